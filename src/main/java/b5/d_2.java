/*
 * Stateless static wrappers that pass their arguments unchanged to a static method a of another
 * class in this package, returning that method's result where there is one.
 */
package b5;

import g4.s_2;

/* Entry points for the flow operators; each one delegates to its implementing class. */
public final class d_2 {
    public static final <T> b_2<T> a(b_2<? extends T> flow,
            p4.p_2<? super T, ? super i4.d_2<? super Boolean>, ? extends Object> predicate) {
        return h_2.a(flow, predicate);
    }

    /**
     * The collector comes first, then the flow, then the continuation, and they are forwarded in
     * that same order.
     */
    public static final <T> Object b(c_2<? super T> collector, b_2<? extends T> flow, i4.d_2<? super s_2> continuation) {
        return f_2.a(collector, flow, continuation);
    }

    public static final void c(c_2<?> collector) {
        g_2.a(collector);
    }

    public static final <T> Object d(b_2<? extends T> flow, i4.d_2<? super T> continuation) {
        return i_2.a(flow, continuation);
    }

    public static final <T> b_2<T> e(p4.p_2<? super c_2<? super T>, ? super i4.d_2<? super s_2>, ? extends Object> block) {
        return e_2.a(block);
    }
}
