// Stand-in for DataFixerUpper's Lifecycle: named only as a mixin parameter type.
package com.mojang.serialization;

/**
 * Empty here; the real Lifecycle has stable(), experimental() and deprecated(int) values that
 * results carry and merge.
 */
public class Lifecycle {
}
