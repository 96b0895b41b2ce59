// Stand-in for DataFixerUpper's Products: the field groups P1..P12 that apply() turns into one value.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.*;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper's, which builds results through the applicative's map and ap and has
 * groups up to P16, each apply here hands the parts as one ordered list to the stub's combine and
 * casts each value back by its position.
 */
@SuppressWarnings("unchecked")
public interface Products {
    record P1<F extends K1, T1>(App<F, T1> t1) {
        public <R> App<F, R> apply(Applicative<F> instance, Function<T1, R> function) {
            return instance.combine(List.of(t1), a -> function.apply((T1) a.get(0)));
        }

        public <T2> P2<F, T1, T2> and(P1<F, T2> other) {
            return new P2<>(t1, other.t1());
        }

        public <T2, T3> P3<F, T1, T2, T3> and(P2<F, T2, T3> other) {
            return new P3<>(t1, other.t1(), other.t2());
        }

        public <T2, T3, T4> P4<F, T1, T2, T3, T4> and(P3<F, T2, T3, T4> other) {
            return new P4<>(t1, other.t1(), other.t2(), other.t3());
        }

        public <T2, T3, T4, T5> P5<F, T1, T2, T3, T4, T5> and(P4<F, T2, T3, T4, T5> other) {
            return new P5<>(t1, other.t1(), other.t2(), other.t3(), other.t4());
        }

        public <T2, T3, T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P5<F, T2, T3, T4, T5, T6> other) {
            return new P6<>(t1, other.t1(), other.t2(), other.t3(), other.t4(), other.t5());
        }

        public <T2, T3, T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P6<F, T2, T3, T4, T5, T6, T7> other) {
            return new P7<>(t1, other.t1(), other.t2(), other.t3(), other.t4(), other.t5(), other.t6());
        }

        public <T2, T3, T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P7<F, T2, T3, T4, T5, T6, T7, T8> other) {
            return new P8<>(t1, other.t1(), other.t2(), other.t3(), other.t4(), other.t5(), other.t6(), other.t7());
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P8<F, T2, T3, T4, T5, T6, T7, T8, T9> other) {
            return new P9<>(t1, other.t1(), other.t2(), other.t3(), other.t4(), other.t5(), other.t6(), other.t7(), other.t8());
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P9<F, T2, T3, T4, T5, T6, T7, T8, T9, T10> other) {
            return new P10<>(t1, other.t1(), other.t2(), other.t3(), other.t4(), other.t5(), other.t6(), other.t7(), other.t8(), other.t9());
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P10<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> other) {
            return new P11<>(t1, other.t1(), other.t2(), other.t3(), other.t4(), other.t5(), other.t6(), other.t7(), other.t8(), other.t9(), other.t10());
        }

        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P11<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> other) {
            return new P12<>(t1, other.t1(), other.t2(), other.t3(), other.t4(), other.t5(), other.t6(), other.t7(), other.t8(), other.t9(), other.t10(), other.t11());
        }
    }

    record P2<F extends K1, T1, T2>(App<F, T1> t1, App<F, T2> t2) {
        public <R> App<F, R> apply(Applicative<F> instance, BiFunction<T1, T2, R> function) {
            return instance.combine(List.of(t1, t2), a -> function.apply((T1) a.get(0), (T2) a.get(1)));
        }
    }

    record P3<F extends K1, T1, T2, T3>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) {
        public <R> App<F, R> apply(Applicative<F> instance, Function3<T1, T2, T3, R> function) {
            return instance.combine(List.of(t1, t2, t3), a -> function.apply((T1) a.get(0), (T2) a.get(1), (T3) a.get(2)));
        }
    }

    record P4<F extends K1, T1, T2, T3, T4>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
        public <R> App<F, R> apply(Applicative<F> instance, Function4<T1, T2, T3, T4, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4), a -> function.apply((T1) a.get(0), (T2) a.get(1), (T3) a.get(2), (T4) a.get(3)));
        }
    }

    record P5<F extends K1, T1, T2, T3, T4, T5>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
        public <R> App<F, R> apply(Applicative<F> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5), a -> function.apply((T1) a.get(0), (T2) a.get(1), (T3) a.get(2), (T4) a.get(3), (T5) a.get(4)));
        }
    }

    record P6<F extends K1, T1, T2, T3, T4, T5, T6>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) {
        public <R> App<F, R> apply(Applicative<F> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6), a -> function.apply((T1) a.get(0), (T2) a.get(1), (T3) a.get(2), (T4) a.get(3), (T5) a.get(4), (T6) a.get(5)));
        }
    }

    record P7<F extends K1, T1, T2, T3, T4, T5, T6, T7>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7) {
        public <R> App<F, R> apply(Applicative<F> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6, t7), a -> function.apply((T1) a.get(0), (T2) a.get(1), (T3) a.get(2), (T4) a.get(3), (T5) a.get(4), (T6) a.get(5), (T7) a.get(6)));
        }
    }

    record P8<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8) {
        public <R> App<F, R> apply(Applicative<F> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8), a -> function.apply((T1) a.get(0), (T2) a.get(1), (T3) a.get(2), (T4) a.get(3), (T5) a.get(4), (T6) a.get(5), (T7) a.get(6), (T8) a.get(7)));
        }
    }

    record P9<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9) {
        public <R> App<F, R> apply(Applicative<F> instance, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9), a -> function.apply((T1) a.get(0), (T2) a.get(1), (T3) a.get(2), (T4) a.get(3), (T5) a.get(4), (T6) a.get(5), (T7) a.get(6), (T8) a.get(7), (T9) a.get(8)));
        }
    }

    record P10<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10) {
        public <R> App<F, R> apply(Applicative<F> instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10), a -> function.apply((T1) a.get(0), (T2) a.get(1), (T3) a.get(2), (T4) a.get(3), (T5) a.get(4), (T6) a.get(5), (T7) a.get(6), (T8) a.get(7), (T9) a.get(8), (T10) a.get(9)));
        }
    }

    record P11<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11) {
        public <R> App<F, R> apply(Applicative<F> instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11), a -> function.apply((T1) a.get(0), (T2) a.get(1), (T3) a.get(2), (T4) a.get(3), (T5) a.get(4), (T6) a.get(5), (T7) a.get(6), (T8) a.get(7), (T9) a.get(8), (T10) a.get(9), (T11) a.get(10)));
        }
    }

    record P12<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12) {
        public <R> App<F, R> apply(Applicative<F> instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12), a -> function.apply((T1) a.get(0), (T2) a.get(1), (T3) a.get(2), (T4) a.get(3), (T5) a.get(4), (T6) a.get(5), (T7) a.get(6), (T8) a.get(7), (T9) a.get(8), (T10) a.get(9), (T11) a.get(10), (T12) a.get(11)));
        }
    }
}
