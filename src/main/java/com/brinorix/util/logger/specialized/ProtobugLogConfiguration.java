package com.brinorix.util.logger.specialized;

import com.brinorix.util.logger.ILogWriter;
import com.brinorix.util.logger.ILogWriterConfiguration;
import com.brinorix.util.logger.LogWriterConfigurationHelper;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration used for outputing the log into a Protobuf-based file
 * <p>
 * This configuration configures the file opened as a singleton; if there are multiple paths pointing
 * 	the the same file, then a unique log writer will be shared for all of these.
 * 
 */
public class ProtobugLogConfiguration implements ILogWriterConfiguration
{
	/** File to write the log at */
	private final File logFile;
	/** If true, appends the message at the end of the file */
	private final boolean appendMode;

	/**
	 * Constructor for this configuration, initializes the configuration to overwrite the
	 * 	destination stream
	 * @param logFile Initial location of the stored log
	 */
	public ProtobugLogConfiguration(final File logFile)
	{
		this(logFile, false);
	}

	/**
	 * Constructor for this configuration
	 * @param logFile Initial location of the stored log
	 * @param appendMode If true, then the given configuration will be used for appending
	 * 	data at the end of the file. Otherwise, the file is overwritten
	 */
	public ProtobugLogConfiguration(final File logFile, final boolean appendMode)
	{
		// The absolute file keys the shared writer. getAbsoluteFile does not resolve ".." or
		// links, so differently spelled paths to one file are not merged.
		this.logFile = logFile.getAbsoluteFile();
		this.appendMode = appendMode;
	}

	/**
	 * Provide the initial location of the log file targetted by this configuration
	 * @return Log file, not <code>null</code>
	 */
	File getInitialLogFile()
	{
		return this.logFile;
	}

	/**
	 * Return the append mode requested by this configuration. The append mode requested by
	 * 	this configuration will only be used on the first log writer creation.
	 * @return <code>true</code> if the instantiated log writer will use an append mode, <code>false</code>
	 * 	otherwise
	 */
	boolean isAppendMode()
	{
		return this.appendMode;
	}

	@Override
	public ILogWriter getWriter() throws LogException
	{
		try {
			// Returns the existing writer for this path, with its reference count increased, or
			// creates one.
			final ILogWriter writer = ProtobufLogWriter.getSharedInstance(this);
			return writer;
		} catch (final FileNotFoundException e) {
			throw Logging.error(e, "cast.utilities.logger.protobuf.fileNotFound", "FILE", this.logFile);
		} catch (final IOException e) {
			throw Logging.error(e, "cast.utilities.logger.protobuf.creationError", "FILE", this.logFile);
		}
	}

	@Override
	public String getConfiguration()
	{
		// Values are stored as strings, including the boolean.
		final Map<String, Object> config = new HashMap<>();
		config.put("logFile", this.logFile.getAbsolutePath());
		config.put("appendMode", Boolean.toString(this.appendMode));
		
		return LogWriterConfigurationHelper.encodeConfiguration(config);
	}
}
