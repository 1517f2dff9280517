package com.brinorix.util.logger.specialized;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Proxy immutable {@code Throwable} received by the {@link RemoteLogServer}.
 */
public final class RemoteProxyThrowable extends Throwable {
    private static final long serialVersionUID = 2120120866070659642L;

    /**
     * Proxies report their remote class name, so a throwable that has already been relayed keeps
     * its original name when it is sent again.
     */
    public static String getThrowableClassname(Throwable throwable) {
        if (throwable instanceof RemoteProxyThrowable)
            return ((RemoteProxyThrowable) throwable).getClassname();
        return throwable.getClass().getName();
    }

    private final String className;
    private final String message;
    private final RemoteProxyThrowable subCause;
    private final StackTraceElement[] stackTrace;

    /**
     * Used on the receiving side. The message, cause and stack trace are stored as given and may
     * be null.
     */
    public RemoteProxyThrowable(String className, String message, RemoteProxyThrowable cause, StackTraceElement[] stackTrace) {
        this.className = className;
        this.message = message;
        this.subCause = cause;
        this.stackTrace = stackTrace;
    }

    public String getClassname() {
        return className;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getLocalizedMessage() {
        return message;  // No localization on remote side, so return message
    }

    @Override
    public Throwable getCause() {
        return subCause;
    }

    /**
     * The cause stays fixed. This returns null rather than this.
     */
    @Override
    public synchronized Throwable initCause(Throwable cause) {
        // Modification of a remote object on client side is impossible
        return null;
    }

    @Override
    public String toString() {
        // This uses the same "class: message" shape as Throwable, but with the remote class name.
        return (message == null ? className : className + ": " + message);
    }

    @Override
    public void printStackTrace() {
        // Useless
    }

    @Override
    public void printStackTrace(PrintStream s) {
        // Useless
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        // Useless
    }

    /**
     * Throwable's constructor calls this method, so returning without capturing keeps the local
     * stack off the proxy. getStackTrace returns the received trace instead.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        // Returned throwable is remote, no sense of stack trace on our side
        return null;
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    /**
     * The call is ignored, so the received trace cannot be replaced.
     */
    @Override
    public void setStackTrace(StackTraceElement[] stackTrace) {
        // Modification of a remote object on client side is impossible
    }
}
