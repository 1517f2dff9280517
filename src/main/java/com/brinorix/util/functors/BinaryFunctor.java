package com.brinorix.util.functors;

/** Defines a binary function object.
 *
 * @param <R> The type of result of evaluation
 * @param <A1> The type of first argument
 * @param <A2> The type of second argument
 */
public interface BinaryFunctor<R, A1, A2, T extends Throwable> {

    /**
     * @param  argFirst A1
     * @param  argSecond A2
     * @throws  T
     * @return  R
     */
	R evaluate(A1 argFirst, A2 argSecond) throws T;
}
