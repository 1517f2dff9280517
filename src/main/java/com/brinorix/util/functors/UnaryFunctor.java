package com.brinorix.util.functors;

/** Defines a unary function object.
 *
 * @param <R> The type of evaluation result
 * @param <A1> The type of argument
 */
public interface UnaryFunctor<R, A1, T extends Throwable> {

    R evaluate(A1 argFirst) throws T;

}
