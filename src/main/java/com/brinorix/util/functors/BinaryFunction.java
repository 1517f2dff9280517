package com.brinorix.util.functors;

/**
 *
 * @param <R>
 * @param <A1>
 * @param <A2>
 */
public interface BinaryFunction<R, A1, A2> extends BinaryFunctor<R, A1, A2, RuntimeException> {
}
