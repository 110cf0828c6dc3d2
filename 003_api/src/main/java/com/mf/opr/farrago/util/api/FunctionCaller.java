/*
 * Runs lambdas and method references of zero to eight arguments through overloaded call methods,
 * so a caller can invoke any such function through one object. Four families of nested functional
 * interfaces cover each arity: F returns a value, VF returns nothing, CF returns a value and may
 * throw a checked exception of type E, and CVF throws the same way with no result. Each call
 * overload takes one of these interfaces plus its arguments and passes the arguments to apply in
 * the same order. It hands back the result or the thrown exception untouched. No state is kept
 * between calls, so calls need no set order.
 */
package com.mf.opr.farrago.util.api;

/**
 * The class has no fields, so one instance can serve any number of callers without calls affecting
 * each other. Every method is a single delegation to apply with no extra logic.
 */
public class FunctionCaller {

    /**
     * F8 is the widest member of the value-returning family, which runs from F0 to F8. Its apply
     * declares no checked exceptions, so an implementation may throw only unchecked ones.
     */
    @FunctionalInterface
    public interface F8<T1, T2, T3, T4, T5, T6, T7, T8, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    @FunctionalInterface
    public interface F7<T1, T2, T3, T4, T5, T6, T7, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    @FunctionalInterface
    public interface F6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    @FunctionalInterface
    public interface F5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    @FunctionalInterface
    public interface F4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    @FunctionalInterface
    public interface F3<T1, T2, T3, R> {
        R apply(T1 t1, T2 t2, T3 t3);
    }

    @FunctionalInterface
    public interface F2<T1, T2, R> {
        R apply(T1 t1, T2 t2);
    }

    @FunctionalInterface
    public interface F1<T1, R> {
        R apply(T1 t1);
    }

    /**
     * F0 takes no arguments and only produces a value, so it fits any zero-argument lambda with a
     * result.
     */
    @FunctionalInterface
    public interface F0<R> {
        R apply();
    }

    /**
     * The VF family mirrors F arity for arity but returns void, for functions run only for their
     * side effects.
     */
    @FunctionalInterface
    public interface VF8<T1, T2, T3, T4, T5, T6, T7, T8> {
        void apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    @FunctionalInterface
    public interface VF7<T1, T2, T3, T4, T5, T6, T7> {
        void apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    @FunctionalInterface
    public interface VF6<T1, T2, T3, T4, T5, T6> {
        void apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    @FunctionalInterface
    public interface VF5<T1, T2, T3, T4, T5> {
        void apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    @FunctionalInterface
    public interface VF4<T1, T2, T3, T4> {
        void apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    @FunctionalInterface
    public interface VF3<T1, T2, T3> {
        void apply(T1 t1, T2 t2, T3 t3);
    }

    @FunctionalInterface
    public interface VF2<T1, T2> {
        void apply(T1 t1, T2 t2);
    }

    @FunctionalInterface
    public interface VF1<T1> {
        void apply(T1 t1);
    }

    @FunctionalInterface
    public interface VF0 {
        void apply();
    }

    /**
     * The CF family adds the type parameter E bounded by Throwable so apply can declare one
     * checked exception type. A lambda that throws IOException can target CF1<String, Integer,
     * IOException>, which F1 would reject at compile time.
     */
    @FunctionalInterface
    public interface CF8<T1, T2, T3, T4, T5, T6, T7, T8, R, E extends Throwable> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8) throws E;
    }

    @FunctionalInterface
    public interface CF7<T1, T2, T3, T4, T5, T6, T7, R, E extends Throwable> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7) throws E;
    }

    @FunctionalInterface
    public interface CF6<T1, T2, T3, T4, T5, T6, R, E extends Throwable> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6) throws E;
    }

    @FunctionalInterface
    public interface CF5<T1, T2, T3, T4, T5, R, E extends Throwable> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5) throws E;
    }

    @FunctionalInterface
    public interface CF4<T1, T2, T3, T4, R, E extends Throwable> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4) throws E;
    }

    @FunctionalInterface
    public interface CF3<T1, T2, T3, R, E extends Throwable> {
        R apply(T1 t1, T2 t2, T3 t3) throws E;
    }

    @FunctionalInterface
    public interface CF2<T1, T2, R, E extends Throwable> {
        R apply(T1 t1, T2 t2) throws E;
    }

    @FunctionalInterface
    public interface CF1<T1, R, E extends Throwable> {
        R apply(T1 t1) throws E;
    }

    /**
     * CF0 is the zero-argument, value-returning form that may throw E.
     */
    @FunctionalInterface
    public interface CF0<R, E extends Throwable> {
        R apply() throws E;
    }

    /**
     * The CVF family combines the void result of VF with the declared exception E of CF, again
     * from zero to eight arguments.
     */
    @FunctionalInterface
    public interface CVF8<T1, T2, T3, T4, T5, T6, T7, T8, E extends Throwable> {
        void apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8) throws E;
    }

    @FunctionalInterface
    public interface CVF7<T1, T2, T3, T4, T5, T6, T7, E extends Throwable> {
        void apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7) throws E;
    }

    @FunctionalInterface
    public interface CVF6<T1, T2, T3, T4, T5, T6, E extends Throwable> {
        void apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6) throws E;
    }

    @FunctionalInterface
    public interface CVF5<T1, T2, T3, T4, T5, E extends Throwable> {
        void apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5) throws E;
    }

    @FunctionalInterface
    public interface CVF4<T1, T2, T3, T4, E extends Throwable> {
        void apply(T1 t1, T2 t2, T3 t3, T4 t4) throws E;
    }

    @FunctionalInterface
    public interface CVF3<T1, T2, T3, E extends Throwable> {
        void apply(T1 t1, T2 t2, T3 t3) throws E;
    }

    @FunctionalInterface
    public interface CVF2<T1, T2, E extends Throwable> {
        void apply(T1 t1, T2 t2) throws E;
    }

    @FunctionalInterface
    public interface CVF1<T1, E extends Throwable> {
        void apply(T1 t1) throws E;
    }

    @FunctionalInterface
    public interface CVF0<E extends Throwable> {
        void apply() throws E;
    }

    /**
     * Returns exactly what f.apply returns, including null; a null f fails with
     * NullPointerException when apply is reached.
     */
    public <R> R call(final F0<R> f) {
        return f.apply();
    }

    /**
     * The SuppressWarnings annotation here and on the following overloads only silences
     * unused-member warnings and does not change what the method does.
     */
    @SuppressWarnings("unused")
    public <T1, R> R call(final F1<T1, R> f, final T1 t1) {
        // The argument is passed as the same reference, so any change f makes to a mutable t1 is
        // visible to the caller afterwards.
        return f.apply(t1);
    }

    @SuppressWarnings("unused")
    public <T1, T2, R> R call(final F2<T1, T2, R> f, final T1 t1, final T2 t2) {
        // For a function (a, b) -> a + b called with 2 and 3, apply receives t1 = 2 and t2 = 3 and
        // the method returns 5.
        return f.apply(t1, t2);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, R> R call(final F3<T1, T2, T3, R> f, final T1 t1, final T2 t2, final T3 t3) {
        return f.apply(t1, t2, t3);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, R> R call(final F4<T1, T2, T3, T4, R> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4) {
        // Arguments keep their declared positions, so swapping t2 and t3 at the call site swaps
        // them inside f as well.
        return f.apply(t1, t2, t3, t4);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, R> R call(final F5<T1, T2, T3, T4, T5, R> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4, final T5 t5) {
        return f.apply(t1, t2, t3, t4, t5);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, R> R call(final F6<T1, T2, T3, T4, T5, T6, R> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4, final T5 t5, final T6 t6) {
        return f.apply(t1, t2, t3, t4, t5, t6);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, T7, R> R call(final F7<T1, T2, T3, T4, T5, T6, T7, R> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4, final T5 t5, final T6 t6, final T7 t7) {
        return f.apply(t1, t2, t3, t4, t5, t6, t7);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, T7, T8, R> R call(final F8<T1, T2, T3, T4, T5, T6, T7, T8, R> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4, final T5 t5, final T6 t6, final T7 t7, final T8 t8) {
        // Eight arguments is the widest arity any family offers; functions with more parameters
        // have no matching overload.
        return f.apply(t1, t2, t3, t4, t5, t6, t7, t8);
    }

    /**
     * Nothing is returned; any unchecked exception from f propagates to the caller because no try
     * block surrounds apply.
     */
    public void call(final VF0 f) {
        f.apply();
    }

    @SuppressWarnings("unused")
    public <T1> void call(final VF1<T1> f, final T1 t1) {
        // Passing a variable declared as VF1 selects this overload without relying on lambda
        // shape.
        f.apply(t1);
    }

    @SuppressWarnings("unused")
    public <T1, T2> void call(final VF2<T1, T2> f, final T1 t1, final T2 t2) {
        f.apply(t1, t2);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3> void call(final VF3<T1, T2, T3> f, final T1 t1, final T2 t2, final T3 t3) {
        f.apply(t1, t2, t3);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4> void call(final VF4<T1, T2, T3, T4> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4) {
        f.apply(t1, t2, t3, t4);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5> void call(final VF5<T1, T2, T3, T4, T5> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4, final T5 t5) {
        // Side effects of f happen before this method returns, since apply runs on the caller's
        // thread.
        f.apply(t1, t2, t3, t4, t5);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6> void call(final VF6<T1, T2, T3, T4, T5, T6> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4, final T5 t5, final T6 t6) {
        f.apply(t1, t2, t3, t4, t5, t6);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, T7> void call(final VF7<T1, T2, T3, T4, T5, T6, T7> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4, final T5 t5, final T6 t6, final T7 t7) {
        f.apply(t1, t2, t3, t4, t5, t6, t7);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, T7, T8> void call(final VF8<T1, T2, T3, T4, T5, T6, T7, T8> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4, final T5 t5, final T6 t6, final T7 t7, final T8 t8) {
        f.apply(t1, t2, t3, t4, t5, t6, t7, t8);
    }

    /**
     * The method rethrows whatever f throws and declares the same E. When the lambda throws no
     * checked exception, the compiler infers E as RuntimeException, so the call site needs no
     * catch or throws clause.
     */
    public <R, E extends Throwable> R call(final CF0<R, E> f) throws E {
        return f.apply();
    }

    @SuppressWarnings("unused")
    public <T1, R, E extends Throwable> R call(final CF1<T1, R, E> f, final T1 t1) throws E {
        // If f throws a checked exception of type E, it leaves this method unchanged, so the
        // caller's handler sees the original exception object.
        return f.apply(t1);
    }

    @SuppressWarnings("unused")
    public <T1, T2, R, E extends Throwable> R call(final CF2<T1, T2, R, E> f, final T1 t1, final T2 t2) throws E {
        return f.apply(t1, t2);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, R, E extends Throwable> R call(final CF3<T1, T2, T3, R, E> f, final T1 t1, final T2 t2, final T3 t3)
            throws E {
        return f.apply(t1, t2, t3);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, R, E extends Throwable> R call(final CF4<T1, T2, T3, T4, R, E> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4)
            throws E {
        // The result is returned only when apply completes normally; on an exception no value is
        // produced.
        return f.apply(t1, t2, t3, t4);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, R, E extends Throwable> R call(final CF5<T1, T2, T3, T4, T5, R, E> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4,
                                                               final T5 t5) throws E {
        return f.apply(t1, t2, t3, t4, t5);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, R, E extends Throwable> R call(final CF6<T1, T2, T3, T4, T5, T6, R, E> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4,
                                                                   final T5 t5, final T6 t6) throws E {
        return f.apply(t1, t2, t3, t4, t5, t6);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, T7, R, E extends Throwable> R call(final CF7<T1, T2, T3, T4, T5, T6, T7, R, E> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4,
                                                                       final T5 t5, final T6 t6, final T7 t7) throws E {
        return f.apply(t1, t2, t3, t4, t5, t6, t7);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, T7, T8, R, E extends Throwable> R call(final CF8<T1, T2, T3, T4, T5, T6, T7, T8, R, E> f, final T1 t1, final T2 t2, final T3 t3,
                                                                           final T4 t4, final T5 t5, final T6 t6, final T7 t7, final T8 t8) throws E {
        // The eight-argument checked form keeps the same positional order as F8 and adds only the
        // declared E.
        return f.apply(t1, t2, t3, t4, t5, t6, t7, t8);
    }

    /**
     * The void checked form takes no arguments; with a lambda that throws nothing checked, E again
     * resolves to RuntimeException.
     */
    public <E extends Throwable> void call(final CVF0<E> f) throws E {
        f.apply();
    }

    @SuppressWarnings("unused")
    public <T1, E extends Throwable> void call(final CVF1<T1, E> f, final T1 t1) throws E {
        // Runs f for its effect on t1 and propagates any E thrown.
        f.apply(t1);
    }

    @SuppressWarnings("unused")
    public <T1, T2, E extends Throwable> void call(final CVF2<T1, T2, E> f, final T1 t1, final T2 t2) throws E {
        f.apply(t1, t2);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, E extends Throwable> void call(final CVF3<T1, T2, T3, E> f, final T1 t1, final T2 t2, final T3 t3)
            throws E {
        f.apply(t1, t2, t3);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, E extends Throwable> void call(final CVF4<T1, T2, T3, T4, E> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4)
            throws E {
        f.apply(t1, t2, t3, t4);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, E extends Throwable> void call(final CVF5<T1, T2, T3, T4, T5, E> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4,
                                                               final T5 t5) throws E {
        // Arguments are forwarded positionally as with every other overload.
        f.apply(t1, t2, t3, t4, t5);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, E extends Throwable> void call(final CVF6<T1, T2, T3, T4, T5, T6, E> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4,
                                                                   final T5 t5, final T6 t6) throws E {
        f.apply(t1, t2, t3, t4, t5, t6);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, T7, E extends Throwable> void call(final CVF7<T1, T2, T3, T4, T5, T6, T7, E> f, final T1 t1, final T2 t2, final T3 t3, final T4 t4,
                                                                       final T5 t5, final T6 t6, final T7 t7) throws E {
        f.apply(t1, t2, t3, t4, t5, t6, t7);
    }

    @SuppressWarnings("unused")
    public <T1, T2, T3, T4, T5, T6, T7, T8, E extends Throwable> void call(final CVF8<T1, T2, T3, T4, T5, T6, T7, T8, E> f, final T1 t1, final T2 t2, final T3 t3,
                                                                           final T4 t4, final T5 t5, final T6 t6, final T7 t7, final T8 t8) throws E {
        // The last overload mirrors CVF8: eight arguments, no result, and E passed straight
        // through.
        f.apply(t1, t2, t3, t4, t5, t6, t7, t8);
    }
}
