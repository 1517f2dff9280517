package com.brinorix.util.tuples;

/**
 * Helper to build tuples
 */
public class TuplesHelper {
    /**
     * Private constructor: utility class do not need to be instantiated
     */
    private TuplesHelper() {
        /* nothing */
    }

    /**
     * Helper to create a pair of two immutable values.
     *
     * @param u   The first immutable value
     * @param v   The second immutable value
     * @param <U> Type of first immutable value to store
     * @param <V> Type of second immutable value to store
     * @return A pair that allow to retrieve the two objects given in parameter
     */
    public static <U, V> Pair<U, V> make(final U u, final V v) {
        // The values are captured as given. No equals or hashCode is defined, so two pairs holding
        // the same values compare by identity.
        return new Pair<U, V>() {
            @Override
            public U get1() {
                return u;
            }

            @Override
            public V get2() {
                return v;
            }
        };
    }

    /**
     * Helper to create a trio of three immutable values.
     *
     * @param u   The first immutable value
     * @param v   The second immutable value
     * @param w   The third immutable value
     * @param <U> Type of first immutable value to store
     * @param <V> Type of second immutable value to store
     * @param <W> Type of third immutable value to store
     * @return A trio that allow to retrieve the three objects given in parameter
     */
    public static <U, V, W> Triple<U, V, W> make(final U u, final V v, final W w) {
        // A Triple is also a Pair, so it can be used wherever get1 and get2 are enough.
        return new Triple<U, V, W>() {
            @Override
            public U get1() {
                return u;
            }

            @Override
            public V get2() {
                return v;
            }

            @Override
            public W get3() {
                return w;
            }
        };
    }
}
