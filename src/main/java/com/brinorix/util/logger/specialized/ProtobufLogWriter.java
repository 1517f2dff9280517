package com.brinorix.util.logger.specialized;

import com.brinorix.util.logger.AbstractLogWriter;
import com.brinorix.util.logger.IContextInfo;
import com.brinorix.util.logger.Level;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.FatalLogException;
import com.brinorix.util.logger.exceptions.LogException;
import com.brinorix.util.logger.specialized.ProtobufLogDefinition.Exception;
import com.brinorix.util.logger.specialized.ProtobufLogDefinition.FinishContext;
import com.brinorix.util.logger.specialized.ProtobufLogDefinition.LogMessage;
import com.brinorix.util.logger.specialized.ProtobufLogDefinition.Message;
import com.brinorix.util.logger.specialized.ProtobufLogDefinition.StackLine;
import com.brinorix.util.logger.specialized.ProtobufLogDefinition.StartContext;
import com.brinorix.util.logger.specialized.ProtobufLogDefinition.Uuid;
import com.brinorix.util.logger.specialized.ProtobufLogDefinition.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Writes the log resulting from a logger into a Protobuf-based format.
 * <p>
 * This log writer sets a file lock on the output file, to prevent accidentally outputing
 * the same file from multiple sources.
 * 
 */
public class ProtobufLogWriter extends AbstractLogWriter
{
	/** Lock used for populating the set of registered instances */
	private static final Object INSTANCES_LOCK = new Object();
	
	/** Managed instances of log writers */
	private static final Map<String, ProtobufLogWriter> fileLoggerMap = new HashMap<>();

	/** Builder used for building messages. This builder is contained by this instance
	 * 	and reused to prevent from reallocating lots of messages, causing heavy garbage
	 * 	collector work.
	 */
	private final LogMessage.Builder builder;
	
	/** Output of the log */
	private final FileOutputStream stream;
	/** Lock of the log file */
	private final FileLock lockFileLock;
	/** Stream used for the lock file */
	private final FileOutputStream lockStream;
	/** Path of the log file */
	private final String path;
	/** Lock file */
	private final File lockFile;

	/**
	 * Builds a new log writer
	 * @param path Initial path of the file on which this log writer writes
	 * @param lockFile File used for storing lock information
	 * @param stream Main stream used for the built log
	 * @param lockStream Stream used for locking the built log
	 * @param lock Initial lock of the resource
	 */
	protected ProtobufLogWriter(final String path, final File lockFile, final FileOutputStream stream, final FileOutputStream lockStream, final FileLock lock)
	{
		super(false);

		this.builder = LogMessage.newBuilder();

		this.path = path;
		this.stream = stream;
		this.lockStream = lockStream;
		this.lockFileLock = lock;
		this.lockFile = lockFile;
	}

	/**
	 * Obtain a shared instance of the log writer contained for the file described
	 * 	by the given file, or create a new instance if one was not already present
	 * @param configuration Configuration for the shared instance
	 * @return A new file-managing instance specific to the file described in the file 
	 * 	represented by this object
	 * @throws IOException If there's any problem creating or locking the necessary IO resources
	 */	
	static ProtobufLogWriter getSharedInstance(final ProtobugLogConfiguration configuration) throws IOException
	{
		// Writers are shared per absolute path string, so callers in this JVM reach one instance
		// per path.
		final String path = configuration.getInitialLogFile().getAbsolutePath();

		ProtobufLogWriter logger;

		while (true) {
			// Lookup and creation both happen under INSTANCES_LOCK, so two callers cannot create
			// two writers for the same path.
			synchronized (INSTANCES_LOCK) {
				// see whether a logger was already registered, and if yes, return it
				logger = fileLoggerMap.get(path);
				if (logger == null) {
					logger = createLogWriter(configuration);
					fileLoggerMap.put(path, logger);
					return logger;
				}
			}

			// INSTANCES_LOCK is released before the reference lock is taken, so the two locks are
			// never held together here.
			synchronized (logger.getReferenceLock()) {
				// increase the reference count and return
				if (! logger.isReferenced()) {
					// The writer found is no longer referenced, so retry until releaseResources
					// has removed it from the map and a fresh writer is created.
					continue;
				}

				logger.increaseReferences();
				break;
			}
		}

		return logger;
	}

	/**
	 * Create a new protobuf log writer based on the given configuration
	 * @param configuration Configuration used for building the new instance
	 * @return A new instance, not <code>null</code>
	 * @throws IOException If there was any problem during the creation of the stream
	 * 	resources used by this writer
	 */
	private static ProtobufLogWriter createLogWriter(final ProtobugLogConfiguration configuration) throws IOException
	{
		final File logFile = configuration.getInitialLogFile();
		final String path = logFile.getAbsolutePath();

		// Get the lock file
		final File lockFile = new File(path + ".lock");
		// Opening the lock file creates or truncates it. The lock on it guards against other
		// processes; sharing inside this JVM goes through the map.
		final FileOutputStream lockStream = new FileOutputStream(lockFile);
		final FileChannel channel = lockStream.getChannel();
		
		boolean clearFile = false;

		try {
			// tryLock returns null when another program holds the lock, instead of waiting for it.
			final FileLock lock = channel.tryLock();
			if (lock == null) {
				// Someone already has the lock
				throw new IOException("Lock not available for " + path);
			}

			// Registered so the lock file is removed at JVM exit even if this writer is never
			// released.
			lockFile.deleteOnExit();

			if (! logFile.exists()) {
				logFile.createNewFile();
			}
			
			// The append flag takes effect only here. Later configurations sharing this writer do
			// not change it.
			final FileOutputStream stream = new FileOutputStream(logFile, configuration.isAppendMode());

			final ProtobufLogWriter logger = new ProtobufLogWriter(path, lockFile, stream, lockStream, lock);
			try {
				logger.writeVersionInfo();
			} catch (final RuntimeException e) {
				try {
					stream.close();
				} catch (final IOException closeError) {
					e.addSuppressed(closeError);
				}
				throw e;
			}
			// From this point the writer owns the channel, so the finally block must not close it.
			clearFile = true;
			
			return logger;
		} finally {
			// The channel is only closed when the writer could not be created
			if (! clearFile && channel != null) {
				channel.close();
			}
		}
	}

	/**
	 * Write information about the Protobuf version
	 */
	private void writeVersionInfo()
	{
		// Every newly created writer starts with a version record. In append mode, a file can
		// therefore hold several version records.
		final Version version = Version.newBuilder()
				.setId("2.0")
				.setDescription("Protobuf-based log system")
				.build();
		final Message message = Message.newBuilder()
				.setVersion(version)
				.build();
		printMessage(message);
	}

	/**
	 * Generate a protobuf structure presenting the given exception
	 * @param cause Exception to convert into a proto structure
	 * @return The generated protobuf structure
	 */
	private static Exception buildException(final Throwable cause)
	{
		final Exception.Builder exception = Exception.newBuilder();
		
		exception.setClassName(RemoteProxyThrowable.getThrowableClassname(cause));
		if (cause.getMessage() != null) {
			exception.setMessage(cause.getMessage());
		}
		for (final StackTraceElement element : cause.getStackTrace()) {
			final StackLine.Builder line = StackLine.newBuilder();
			line.setClassPath(element.getClassName());
			line.setMethodName(element.getMethodName());
			// The line number is only recorded together with a file name.
			if (element.getFileName() != null) {
				line.setClassFile(element.getFileName());
				line.setLine(element.getLineNumber());
			}
			exception.addStack(line.build());
		}
		
		if (cause.getCause() != null) {
			exception.setCause(buildException(cause.getCause()));
		}
		
		return exception.build();
	}
	
	/**
	 * Print the given protobuf message into the underlying stream
	 * @param message Message to write
	 * @exception FatalLogException In case there's an IO exception, e.g. if the protobuf writer truly dies
	 */
	private void printMessage(final Message message)
	{
		synchronized (this) {
			try {
				// Each record is a 4-byte big-endian length followed by the serialized message. A
				// size of 300 is written as 0x00 0x00 0x01 0x2C. Readers must read the length
				// first.
				final int size = message.getSerializedSize();
				this.stream.write((size >>> 24) & 0xFF);
				this.stream.write((size >>> 16) & 0xFF);
				this.stream.write((size >>>  8) & 0xFF);
				this.stream.write((size >>>  0) & 0xFF);
				message.writeTo(this.stream);
				// Flushing and syncing every record gets it onto disk before the call returns, at
				// the cost of one sync per message.
				this.stream.flush();
				this.stream.getFD().sync();
			} catch (final IOException ioe) {
				// printMessage declares no checked exceptions, so FatalLogException must be
				// unchecked; I/O failures propagate to the logging caller.
				throw new FatalLogException(ioe, "cast.utilities.logger.protobuf.ioException");
			}
		}
	}

	@Override
	public void logOpenContext(final IContextInfo contextInfo)
	{
		final StartContext.Builder startBuilder = StartContext.newBuilder();
		startBuilder.setContextUuid(buildUUID(contextInfo.getUUID()));
		if (contextInfo.getParentUUID() != null) {
			startBuilder.setParentContextUuid(buildUUID(contextInfo.getParentUUID()));
		}
		startBuilder.build();
		
		final Message message = Message.newBuilder().setStartContext(startBuilder).build();
		printMessage(message);
	}
	
	/**
	 * Create a UUID proto structure for the given UUID
	 * @param uuid UUID to pass to the protobuf
	 * @return A proto tructure representing the given UUID
	 */
	private static Uuid buildUUID(final UUID uuid)
	{
		final Uuid.Builder uuidBuilder = Uuid.newBuilder();
		uuidBuilder.setMostSignificant(uuid.getMostSignificantBits());
		uuidBuilder.setLeastSignificant(uuid.getLeastSignificantBits());
		
		return uuidBuilder.build();
	}

	@Override
	public void logMessage(final IContextInfo contextInfo, final Throwable cause,
			final Level level, final String messageId, Object... parameters)
	{
		// The shared builder requires the lock. printMessage takes the same monitor again, which
		// Java allows.
		synchronized (this) {
			// Done before the record starts: an odd count logs a warning through this writer,
			// which reuses the builder.
			final String[] parametersAsString = transformParameters(contextInfo, messageId, parameters);
			this.builder.clear();
			this.builder.setContextUuid(buildUUID(contextInfo.getUUID()));
			this.builder.setTimestamp(this.getUTCTimestamp());
			// Level names must match the proto enum constants exactly, or valueOf throws
			// IllegalArgumentException.
			this.builder.setLevel(LogMessage.Level.valueOf(level.toString()));
			this.builder.setMessageId(messageId);
			
			for (final String parameter : parametersAsString) {
				this.builder.addParameters(parameter);
			}

			if (cause != null) {
				this.builder.setException(buildException(cause));
			}
			
			this.builder.build();
			
			final Message wrappedMessage = Message.newBuilder().setMessage(this.builder).build();
			printMessage(wrappedMessage);
		}
	}

	@Override
	public void logCloseContext(final IContextInfo contextInfo)
	{
		final FinishContext.Builder finishBuilder = FinishContext.newBuilder();
		finishBuilder.setContextUuid(buildUUID(contextInfo.getUUID()));
		finishBuilder.build();
		
		final Message message = Message.newBuilder().setFinishContext(finishBuilder).build();
		printMessage(message);
	}

	@Override
	protected void releaseResources() throws LogException
	{
		// The writer is removed from the map before closing, under the same lock getSharedInstance
		// uses, so it cannot be handed out mid-release.
		synchronized (INSTANCES_LOCK) {
			fileLoggerMap.remove(this.path);

			// Every close step is attempted even if an earlier one fails; only the first exception
			// is reported.
			IOException closeException = null;

			try {
				this.stream.flush();
			} catch (final IOException e) {
				closeException = e;
			}
			try {
				this.lockFileLock.release();
			} catch (final IOException e) {
				if (closeException == null) {
					closeException = e;
				}
			}
			try {
				this.lockStream.close();
				this.lockFile.delete();
			} catch (final IOException e) {
				if (closeException == null) {
					closeException = e;
				}
			}
			try {
				this.stream.close();
			} catch (final IOException e) {
				if (closeException == null) {
					closeException = e;
				}
			}

			if (closeException != null) {
				throw Logging.error(closeException, "cast.utilities.logger.protobuf.closeFileError", "PATH", this.path);
			}
		}
	}
}
