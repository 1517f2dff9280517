package com.brinorix.util.credentials.authkey;

/** Module-specific exceptions.
 *
 */
public class AuthKeyException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     *
     * @param  argMessage String
     */
    public AuthKeyException(final String argMessage) {
        super(argMessage);
    }

    /**
     *
     * @param  argMessage String
     * @param  argCause Throwable
     */
    public AuthKeyException(final String argMessage, final Throwable argCause) {
        super(argMessage, argCause);
    }
}
