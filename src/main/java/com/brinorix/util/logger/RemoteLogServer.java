/*
 * Accepts at most one authenticated localhost connection on a system-chosen port and replays the
 * log records it receives into this JVM's log writers. run() opens the listener, publishes the
 * port by moving to READY, accepts one client, checks the token sent first and then reads records
 * until the stream ends. Other threads call waitUntilReady before getPort, and waitUntilFinished
 * to request shutdown and block until it completes. The status reference, the finishRequested flag
 * and waitingLock coordinate these threads. Records are decoded field by field by readRemoteLog,
 * readLogMessage and readCause, in the order the client writes them.
 */
package com.brinorix.util.logger;

import com.brinorix.util.logger.specialized.RemoteLogWriter;
import com.brinorix.util.logger.specialized.RemoteProxyThrowable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Server object that can be used by localhost sockets to write to the current JVM's Logger objects.
 */
public class RemoteLogServer implements Runnable {

	/**
	 * States only move forward in declaration order; updateStatus asserts this and the wait loops
	 * compare ordinals.
	 */
	private static enum Status {
		NOT_INITIALIZED, READY, CONNECTED, FINISHED
	}

	/**
	 * Guards status changes together with finishRequested, so a shutdown request cannot slip in
	 * between the check and the move to READY in run.
	 */
	private final Object waitingLock = new Object();
	private final AtomicReference<Status> status = new AtomicReference<Status>(Status.NOT_INITIALIZED);
	private final AtomicBoolean finishRequested = new AtomicBoolean(false);
	/**
	 * Random per-instance token; the client must send its string form first or none of its records
	 * are read.
	 */
	private final UUID authenticationUuid = UUID.randomUUID();
	private int port;
	private final AtomicReference<ServerSocket> listeningSocket = new AtomicReference<ServerSocket>();

	/**
	 * Get the port number where this remote logger server accepts connections
	 * 
	 * @return the port number
	 */
	public int getPort() {
		// The port is assigned only inside run, so reading it before READY would return 0.
		if (Status.READY != this.status.get()) {
			throw Logging.fatal("cast.utilities.logger.remoteLogServer.mustWaitUntilReady");
		}
		return this.port;
	}

	/**
	 * Get the authentication token for clients to connect to this Logger server
	 * 
	 * @return the authentication token
	 */
	public String getAuthencationToken() {
		return this.authenticationUuid.toString();
	}

	private void updateStatus(final Status status) {
		// notifyAll wakes the loops in waitUntilReady and waitUntilFinished.
		assert this.status.get().ordinal() <= status.ordinal();
		synchronized (this.waitingLock) {
			this.status.set(status);
			this.waitingLock.notifyAll();
		}
	}

	@Override
	public void run() {
		// The instance serves a single session; running it again after FINISHED does nothing.
		assert this.status.get() == Status.NOT_INITIALIZED || this.status.get() == Status.FINISHED;
		if (this.status.get() == Status.FINISHED) {
			return;
		}
		try {
			this.listeningSocket.set(null);
			Socket socket = null;
			try {
				// Port 0 asks the system for a free port, with a backlog of one, bound to the
				// localhost address.
				ServerSocket localServerSocket = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
				this.port = localServerSocket.getLocalPort();
				this.listeningSocket.set(localServerSocket);
				final boolean doAccept;
				// Because waitUntilFinished runs under the same lock, either it has already set
				// the flag and accept is skipped, or it will see READY and close this listener.
				synchronized (this.waitingLock) {
					doAccept = !this.finishRequested.get();
					if (doAccept) {
						this.updateStatus(Status.READY);
					}
				}

				if (doAccept) {
					boolean readData = true;
					try {
						// A timeout raises SocketTimeoutException, which is not a SocketException,
						// so it reaches the outer catch and is logged.
						localServerSocket.setSoTimeout(300000/* 5 minutes */);
						socket = localServerSocket.accept();
					}
					catch (SocketException e) {
						// Closing the listener from waitUntilFinished makes accept throw; that is
						// expected only when a finish was requested.
						if (this.finishRequested.get()) {
							readData = false;
						}
						else {
							throw e;
						}
					}

					if (readData) {
						assert socket != null;
						this.updateStatus(Status.CONNECTED);

						final DataInputStream in = new DataInputStream(socket.getInputStream());

						// The token is read with readUTF, so the client must send it with
						// writeUTF.
						String authenticationToken = in.readUTF();

						if (this.authenticationUuid.toString().equals(authenticationToken)) {
							final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
							// The acknowledgement is sent only on a match; on a mismatch nothing
							// is written back and the socket is closed.
							out.writeBoolean(true);

							// Reads records until readRemoteLog reports a clean end of stream.
							while (RemoteLogServer.readRemoteLog(in))
								;
						}
						else {
							Logging.managedError("cast.utilities.logger.remoteLogServer.connectionAttemptWithBadToken");
						}
						socket.close();
						socket = null;
					}

					// Waiters are released as soon as the session ends, before the listener is
					// closed below.
					synchronized (this.waitingLock) {
						this.status.set(Status.FINISHED);
						this.waitingLock.notifyAll();
					}
				}
				// Re-read because waitUntilFinished may already have closed the listener and
				// cleared the reference.
				localServerSocket = this.listeningSocket.get();
				if (localServerSocket != null) {
					localServerSocket.close();
					this.listeningSocket.set(null);
				}
			}
			catch (final Throwable e) {
				// A timeout, a malformed record or any other failure is logged rather than
				// propagated, so the thread ends without an uncaught exception.
				Logging.managedError(e, "cast.utilities.logger.remoteLogServer.communicationException");
			}
			finally {
				if (socket != null) {
					try {
						socket.close();
					}
					catch (IOException e) {
						Logging.managedError(e, "cast.utilities.logger.remoteLogServer.fallbackCloseSocketException");
					}
				}
				// On the normal path the reference is already null; this covers exits through an
				// exception.
				ServerSocket localServerSocket = this.listeningSocket.get();
				if (localServerSocket != null) {
					try {
						localServerSocket.close();
					}
					catch (IOException e) {
						Logging.managedError(e, "cast.utilities.logger.remoteLogServer.fallbackCloseServerSocketException");
					}
				}
			}
		}
		finally {
			// Runs even if the logging in the catch blocks throws, so waiters are never left
			// blocked once run ends.
			this.updateStatus(Status.FINISHED);
		}
	}

	/**
	 * One record is the type ordinal, label, a flag with an optional parent UUID, the context
	 * UUID, then a payload for messages; returns false only when the stream ends cleanly between
	 * records.
	 */
	private static boolean readRemoteLog(DataInputStream in) throws IOException {
		final RemoteLogWriter.LogType logType;
		try {
			final int logTypeOrdinal = in.readInt();
			// An out-of-range ordinal throws ArrayIndexOutOfBoundsException, which ends the
			// session through the catch in run.
			logType = RemoteLogWriter.LogType.values()[logTypeOrdinal];
		}
		catch (final EOFException ignore) {
			return false;
		}
		catch (SocketException e) {
			try {
				// A socket error with nothing left buffered is treated as the client closing the
				// connection.
				if (in.available() == 0) {
					return false;
				}
			}
			catch (IOException ignore) {
				// Another exception, go through.
			}
			throw e;
		}

		final String label = in.readUTF();
		String parentUuidStr = null;
		final boolean hasParentUuid = in.readBoolean();
		if (hasParentUuid) {
			parentUuidStr = in.readUTF();
		}
		final String contextUuidStr = in.readUTF();

		// UUID.fromString throws IllegalArgumentException on a malformed string, which also ends
		// the session.
		final IContextInfo remoteContextInfo = new BasicContextInfo(contextUuidStr, parentUuidStr, label);
		// Writers are fetched for each record, so writers registered during the session also
		// receive later records.
		final ILogWriter[] writers = Logging.getLogger().getWriters();

		switch (logType) {
		case OpenContext:
			for (ILogWriter writer : writers) {
				writer.logOpenContext(remoteContextInfo);
			}
			break;
		case Message:
			RemoteLogServer.readLogMessage(writers, remoteContextInfo, in);
			break;
		case CloseContext:
			for (ILogWriter writer : writers) {
				writer.logCloseContext(remoteContextInfo);
			}
			break;
		}

		return true;
	}

	/**
	 * Payload is level ordinal, message id, parameter count, that many strings, then the cause
	 * chain. Parameters always arrive as strings, and a negative count throws
	 * NegativeArraySizeException.
	 */
	private static void readLogMessage(final ILogWriter[] writers, final IContextInfo remoteContextInfo,
			final DataInputStream in) throws IOException {
		final int logLevelOrdinal = in.readInt();
		final Level logLevel = Level.values()[logLevelOrdinal];
		final String messageId = in.readUTF();
		final int nbParameters = in.readInt();
		final Object[] parameters = new Object[nbParameters];
		for (int i = 0; i < nbParameters; i++ ) {
			parameters[i] = in.readUTF();
		}
		final RemoteProxyThrowable cause = RemoteLogServer.readCause(in);
		for (ILogWriter writer : writers) {
			writer.logMessage(remoteContextInfo, cause, logLevel, messageId, parameters);
		}
	}

	/**
	 * Recursive: each link is a flag, class name, optional message, optional stack trace given as
	 * a count then frames, then the next link. A false flag ends the chain, so a chain of three
	 * causes recurses four times.
	 */
	private static RemoteProxyThrowable readCause(final DataInputStream in) throws IOException {
		final boolean hasCause = in.readBoolean();
		if (!hasCause) {
			return null;
		}
		final String className = in.readUTF();
		final boolean hasMessage = in.readBoolean();
		final String message = hasMessage ? in.readUTF() : null;

		final boolean hasStackTrace = in.readBoolean();
		StackTraceElement[] stackTrace = null;
		if (hasStackTrace) {
			final int size = in.readInt();
			stackTrace = new StackTraceElement[size];
			for (int i = 0; i < size; i++ ) {
				final String pieceClassName = in.readUTF();
				final String methodName = in.readUTF();
				final boolean hasFilename = in.readBoolean();
				final String filename = hasFilename ? in.readUTF() : null;
				final int lineNumber = in.readInt();
				stackTrace[i] = new StackTraceElement(pieceClassName, methodName, filename, lineNumber);
			}
		}
		final RemoteProxyThrowable subCause = RemoteLogServer.readCause(in);

		return new RemoteProxyThrowable(className, message, subCause, stackTrace);
	}

	/**
	 * Block the current thread until the current object reaches the ready for connection state.
	 */
	public void waitUntilReady() {
		// Fast path without taking the lock.
		if (Status.READY == this.status.get()) {
			return;
		}
		synchronized (this.waitingLock) {
			// Comparing ordinals lets CONNECTED or FINISHED release the wait too. The one-second
			// timeout re-checks status, and an interrupt is logged while waiting continues.
			while (this.status.get().compareTo(Status.READY) < 0) {
				try {
					this.waitingLock.wait(1000);
				}
				catch (final InterruptedException e) {
					Logging.debug(e, "cast.utilities.logger.remoteLogServer.exceptionWhileWaitingForReady");
				}
			}
		}
	}

	/**
	 * Block the current thread until the current object has finished all work or because it was requested to close and
	 * because it was not able.
	 */
	public void waitUntilFinished() {
		synchronized (this.waitingLock) {
			switch (this.status.get()) {
			case FINISHED:
				return;
			// run has not opened the listener yet; the flag makes it skip accept and finish.
			case NOT_INITIALIZED:
				this.finishRequested.set(true);
				break;
			case READY:
				this.finishRequested.set(true);
				// Closing the listener makes the pending accept throw, which run treats as a
				// requested finish.
				ServerSocket localServerSocket = this.listeningSocket.get();
				if (localServerSocket != null) {
					try {
						localServerSocket.close();
						this.listeningSocket.set(null);
					}
					catch (final IOException e) {
						Logging.debug(e, "cast.utilities.logger.remoteLogServer.exceptionWhileRequestingEarlierServerSocketClosing");
					}
				}
				break;
			// CONNECTED: reading cannot be interrupted here, so this waits for the client to close
			// the stream.
			default:
				break;
			}

			while (Status.FINISHED != this.status.get()) {
				try {
					this.waitingLock.wait(1000);
				}
				catch (final InterruptedException e) {
					Logging.debug(e, "cast.utilities.logger.remoteLogServer.exceptionWhileWaitingForFinished");
				}
			}
		}
	}

	/**
	 * Immutable context built from the strings read off the wire; equality and hashing cover all
	 * three fields.
	 */
	private static final class BasicContextInfo implements IContextInfo {
		private final UUID uuid;
		private final UUID parentUuid;
		private final String label;

		private BasicContextInfo(final String uuid, final String parentUuid, final String label) {
			this.uuid = UUID.fromString(uuid);
			this.parentUuid = parentUuid == null ? null : UUID.fromString(parentUuid);
			this.label = label;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (this.label == null ? 0 : this.label.hashCode());
			result = prime * result + (this.parentUuid == null ? 0 : this.parentUuid.hashCode());
			result = prime * result + (this.uuid == null ? 0 : this.uuid.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (this.getClass() != obj.getClass()) return false;
			final BasicContextInfo other = (BasicContextInfo) obj;
			if (this.label == null) {
				if (other.label != null) return false;
			}
			else if (!this.label.equals(other.label)) return false;
			if (this.parentUuid == null) {
				if (other.parentUuid != null) return false;
			}
			else if (!this.parentUuid.equals(other.parentUuid)) return false;
			if (this.uuid == null) {
				if (other.uuid != null) return false;
			}
			else if (!this.uuid.equals(other.uuid)) return false;
			return true;
		}

		@Override
		public UUID getUUID() {
			return this.uuid;
		}

		@Override
		public UUID getParentUUID() {
			return this.parentUuid;
		}

		@Override
		public String getLabel() {
			return this.label;
		}
	}
}
