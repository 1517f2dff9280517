/*
 * Three-argument function object whose evaluation throws no checked exceptions.
 */
package com.brinorix.util.functors;

public interface TernaryFunction<R,A1,A2,A3> extends TernaryFunctor<R,A1,A2,A3,RuntimeException> {}
