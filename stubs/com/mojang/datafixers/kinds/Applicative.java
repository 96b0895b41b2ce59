// Stand-in for DataFixerUpper's Applicative: what the Products' apply needs to combine parts.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/**
 * DataFixerUpper's Applicative takes a second type parameter and works through point and ap;
 * combine exists only in this stub.
 */
public interface Applicative<F extends K1> {
    /** Combines the parts, in order, into one whose value the constructor builds from their values. */
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<List<Object>, R> constructor);
}
