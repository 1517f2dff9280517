/*
 * Function object taking three arguments, returning R, possibly throwing T.
 */
package com.brinorix.util.functors;

public interface TernaryFunctor<R,A1,A2,A3, T extends Throwable> {
    R evaluate(A1 first, A2 second, A3 third) throws T;
}
