package com.brinorix.util.tuples;

/**
 * Getter for a trio of three immutable values.
 *
 * @param <One>   Type of first element
 * @param <Two>   Type of second element
 * @param <Three> Type of third element
 */
public interface Triple<One, Two, Three> extends Pair<One, Two> {
    /**
     * @return The third immutable value of this trio
     */
    public Three get3();
}
