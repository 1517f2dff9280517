package com.brinorix.util.tuples;

/**
 * Getter for a pair of two immutable values.
 *
 * @param <One> Type of first element
 * @param <Two> Type of second element
 */
public interface Pair<One, Two> {
    /**
     * @return The first immutable value of this pair
     */
    public One get1();

    /**
     * @return The second immutable value of this pair
     */
    public Two get2();
}
