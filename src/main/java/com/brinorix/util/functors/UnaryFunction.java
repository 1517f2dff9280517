package com.brinorix.util.functors;

/** Defines a unary function object.
 *
 * @param <R> The type of evaluation result
 * @param <A1> The type of argument
 */
public interface UnaryFunction<R, A1> extends UnaryFunctor<R, A1, RuntimeException> {
}
