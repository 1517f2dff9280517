/*
 * Streams log events over one socket to a remote log server. The constructor connects, sends the
 * authentication token and blocks for a boolean acknowledgement. If any step fails, the shared
 * connection stays null and every later call returns at once. Each open-context, message or
 * close-context call writes one record: a common header, then, for messages only, the level,
 * message id, parameters and cause chain. All writes and the final close lock the connection
 * reference, so records from different threads never interleave. The first I/O failure closes and
 * clears the connection, and the writer goes silent from then on.
 */
package com.brinorix.util.logger.specialized;

import com.brinorix.util.logger.AbstractLogWriter;
import com.brinorix.util.logger.IContextInfo;
import com.brinorix.util.logger.Level;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class to write connected log to a remote {@link RemoteLogServer}
 */
public class RemoteLogWriter extends AbstractLogWriter {
    /**
     * Each record starts with this constant's ordinal, so reordering the constants changes the
     * numbers the server reads.
     */
    public static enum LogType {
        OpenContext,
        Message,
        CloseContext
    }
    /**
     * Null means no usable connection, and each log method then returns early; the object is also
     * the lock for every write and for the close.
     */
    private final AtomicReference<Socket> remoteConnection = new AtomicReference<Socket>(null);
    private DataOutputStream out;

    /**
     * Construct a remote writer, that opens a connection to the specified log server.
     * @param hostname The host name of the log server to use
     * @param port The port to use
     * @param authenticationToken The authentication token to provide to the remote server
     */
    RemoteLogWriter(String hostname, int port, String authenticationToken) {
        super(false);

        Socket connection = null;
        try {
            connection = new Socket(hostname, port);
            out = new DataOutputStream(connection.getOutputStream());
            out.writeUTF(authenticationToken);
            DataInputStream in = new DataInputStream(connection.getInputStream());
            // Blocks until the server answers; false means the token was refused.
            boolean acknowledged = in.readBoolean();  // To be sure of connection start

            if (!acknowledged) {
                connection.close();
                connection = null;
                // The connection was set to null above, so the set at the end stores null and
                // logging is disabled.
                Logging.managedError("cast.utilities.logger.remoteLog.connectionNotAcknowledged");
            }
        } catch (IOException e) {
            // Non-null when the socket opened but writing the token or reading the answer failed,
            // so the open socket must still be closed.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e1) {
                    Logging.warn(e1, "cast.utilities.logger.remoteLog.connectionCloseFallbackException");
                }
            }
            connection = null;
            Logging.managedError(e, "cast.utilities.logger.remoteLog.connectionException");
        }
        // Set once, whatever the outcome of the steps above.
        remoteConnection.set(connection);
    }

    @Override
    public void logOpenContext(IContextInfo contextInfo) {
        // Check and write happen under one lock, so releaseResources cannot close the socket
        // between them.
        synchronized (remoteConnection) {
            if (remoteConnection.get() == null)
                return;
            try {
                writerHeader(contextInfo, LogType.OpenContext);
            } catch (IOException e) {
                try {
                    // getAndSet clears the reference before closing, so even if close throws,
                    // later calls see null and return early.
                    remoteConnection.getAndSet(null).close();
                } catch (IOException e1) {
                    Logging.warn(e1, "cast.utilities.logger.remoteLog.connectionCloseFallbackException");
                }
                Logging.managedError(e, "cast.utilities.logger.remoteLog.openContextException");
            }
        }
    }

    @Override
    public void logMessage(IContextInfo contextInfo, Throwable cause, Level level, String messageId, Object... parameters) {
        synchronized (remoteConnection) {
            if (remoteConnection.get() == null)
                return;
            try {
                // Done before the record starts: an odd count logs a warning through this writer.
                final String[] stringParameters = transformParameters(contextInfo, messageId, parameters);
                writerHeader(contextInfo, LogType.Message);
                // Level goes out as its ordinal, like the record type.
                out.writeInt(level.ordinal());
                out.writeUTF(messageId);
                // The count comes before the strings so the reader knows how many to read.
                out.writeInt(stringParameters.length);
                for (String parameter: stringParameters)
                    out.writeUTF(parameter);
                // A presence flag comes before each throwable in the chain. For A caused by B, the
                // stream holds: true, A's fields, true, B's fields, false.
                out.writeBoolean(cause != null);
                while (cause != null) {  // Serialize chain of cause
                    // For a RemoteProxyThrowable this sends its stored class name, so a forwarded
                    // remote cause keeps the name it had on the sender's side.
                    out.writeUTF(RemoteProxyThrowable.getThrowableClassname(cause));
                    String message = cause.getMessage();
                    // writeUTF rejects null, so each optional string is preceded by a presence
                    // flag.
                    out.writeBoolean(message != null);
                    if (message != null)
                        out.writeUTF(message);
                    final StackTraceElement[] stackTrace = cause.getStackTrace();
                    out.writeBoolean(stackTrace != null);
                    if (stackTrace != null) {
                        out.writeInt(stackTrace.length);
                        for (StackTraceElement element: stackTrace) {
                            out.writeUTF(element.getClassName());
                            out.writeUTF(element.getMethodName());
                            String filename = element.getFileName();
                            out.writeBoolean(filename != null);
                            if (filename != null)
                                out.writeUTF(filename);
                            // Written as given; a StackTraceElement reports a negative number when
                            // the line is unknown.
                            out.writeInt(element.getLineNumber());
                        }
                    }
                    cause = cause.getCause();
                    out.writeBoolean(cause != null);
                }
            } catch (IOException e) {
                try {
                    remoteConnection.getAndSet(null).close();
                } catch (IOException e1) {
                    Logging.warn(e1, "cast.utilities.logger.remoteLog.connectionCloseFallbackException");
                }
                Logging.managedError(e, "cast.utilities.logger.remoteLog.logMessageException");
            }
        }
    }

    @Override
    public void logCloseContext(IContextInfo contextInfo) {
        synchronized (remoteConnection) {
            if (remoteConnection.get() == null)
                return;
            try {
                writerHeader(contextInfo, LogType.CloseContext);
            } catch (IOException e) {
                try {
                    remoteConnection.getAndSet(null).close();
                } catch (IOException e1) {
                    Logging.warn(e1, "cast.utilities.logger.remoteLog.connectionCloseFallbackException");
                }
                Logging.managedError(e, "cast.utilities.logger.remoteLog.closeContextException");
            }
        }
    }

    /**
     * Helper methods to write a common header that defines the log type
     * @param contextInfo The log context
     * @param logType The type of {@link com.brinorix.util.logger.ILogWriter ILogWriter} call
     * @throws IOException if an exception occurs while sending to the server
     */
    private void writerHeader(IContextInfo contextInfo, LogType logType) throws IOException {
        // Header order is type ordinal, label, optional parent UUID, then this context's UUID,
        // each UUID sent as its string form.
        out.writeInt(logType.ordinal());
        out.writeUTF(contextInfo.getLabel());
        final UUID parentUuid = contextInfo.getParentUUID();
        out.writeBoolean(parentUuid != null);
        if (parentUuid != null)
            out.writeUTF(parentUuid.toString());
        out.writeUTF(contextInfo.getUUID().toString());
    }

    @Override
    protected void releaseResources() throws LogException {
        synchronized (remoteConnection) {
            Socket connection = remoteConnection.get();
            if (connection == null)
                return;
            // Cleared before closing, so a failed close still leaves the writer disabled.
            remoteConnection.set(null);
            try {
                connection.close();
            } catch (IOException e) {
                Logging.managedError(e, "cast.utilities.logger.remoteLog.releaseResourcesCloseException");
            }
        }
    }
}
