/*
 * Describes where a PrintStreamLogWriter prints, namely a supplied stream, a file, or standard
 * output, along with a filtering level and flags for caller position, localization and timestamps.
 * getWriter picks the target in that order of precedence on each call and builds a new writer
 * around it. Translations are loaded once at construction and shared by every writer built.
 * getConfiguration encodes the settings as a map through LogWriterConfigurationHelper.
 */
package com.brinorix.util.logger.specialized;

import com.brinorix.util.EclipseHelper;
import com.brinorix.util.LocalizationManager;
import com.brinorix.util.io.IOHelper;
import com.brinorix.util.logger.ILogWriter;
import com.brinorix.util.logger.ILogWriterConfiguration;
import com.brinorix.util.logger.Level;
import com.brinorix.util.logger.LogWriterConfigurationHelper;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class PrintStreamLogConfiguration implements ILogWriterConfiguration {

	/**
	 * When an Eclipse workspace path is found, it filters at DEBUG, shows caller positions and
	 * never localizes. Otherwise it filters at INFO, shows no caller positions and localizes as
	 * requested. Neither shows timestamps, and both print to standard output.
	 */
	public static PrintStreamLogConfiguration getDefault(boolean localizeOutput) {
		if (EclipseHelper.getEclipseWorkspacePath() != null) {
			return new PrintStreamLogConfiguration(Level.DEBUG, true, false, false);
		} else {
			return new PrintStreamLogConfiguration(Level.INFO, false, localizeOutput, false);
		}
	}

	public PrintStreamLogConfiguration(Level filteringLevel, boolean outputCodeCallerPosition, boolean localizeOutput, boolean displayTimestamp) {
		// Passes false for closing so that releasing the writer does not close the stream wrapped
		// around standard output.
		this(null, null, filteringLevel, outputCodeCallerPosition, localizeOutput, displayTimestamp, false);
	}
	
	public PrintStreamLogConfiguration(File logFile, Level filteringLevel, boolean outputCodeCallerPosition, boolean localizeOutput, boolean displayTimestamp) {
		// Passes true because getWriter opens this file itself, so the stream belongs to the
		// writer.
		this(null, logFile, filteringLevel, outputCodeCallerPosition, localizeOutput, displayTimestamp, true);
	}

	public PrintStreamLogConfiguration(PrintStream stream, Level filteringLevel, boolean outputCodeCallerPosition, boolean localizeOutput, boolean displayTimestamp, boolean closeStreamOnRelease) {
		this(stream, null, filteringLevel, outputCodeCallerPosition, localizeOutput, displayTimestamp, closeStreamOnRelease);
	}
	
	private PrintStreamLogConfiguration(PrintStream stream, File logFile, Level filteringLevel, boolean outputCodeCallerPosition, boolean localizeOutput, boolean displayTimestamp, boolean closeStreamOnRelease) {
		this.stream = stream;
		// Resolved once, so the path reported by getConfiguration and the directories made by
		// getWriter stay fixed.
		this.logFile = logFile != null ? logFile.getAbsoluteFile() : null;
		this.filteringLevel = filteringLevel;
		this.outputCodeCallerPosition = outputCodeCallerPosition;
		this.localizeOutput = localizeOutput;
		this.displayTimestamp = displayTimestamp;
		this.closeStreamOnRelease = closeStreamOnRelease;

		// Loaded even when localizeOutput is false, because the same manager is handed to every
		// writer.
		this.localization = new LocalizationManager();
		this.localization.loadAllTranslationsFromEclipse();
		this.localization.loadAllTranslationsFromClassLoaders();
	}

	@Override
	public ILogWriter getWriter() throws LogException {
		PrintStream realStream;
		if (this.stream != null)
			realStream = this.stream;
		else if (this.logFile == null)
			realStream = IOHelper.buildUtf8PrintStream(new FileOutputStream(FileDescriptor.out));
		else {
			File parent = logFile.getParentFile();
			// The mkdirs result is ignored: a parent that cannot be created shows up as the
			// FileNotFoundException below.
			if (parent != null)
				parent.mkdirs();
			try {
				// Each call opens the file anew and truncates it, since FileOutputStream is not in
				// append mode.
				realStream = IOHelper.buildUtf8PrintStream(new FileOutputStream(logFile));
			} catch (FileNotFoundException e) {
				// Logging.error builds the exception that is thrown here, with the file passed as
				// the FILE parameter.
				throw Logging.error(e, "cast.utilities.logger.printStream.fileNotFound", "FILE", logFile);
			}
		}
		// The flag after localizeOutput is its inverse, so exactly one of the two is true.
		return new PrintStreamLogWriter(realStream, this.filteringLevel, this.outputCodeCallerPosition, this.localization, this.localizeOutput, !this.localizeOutput, this.displayTimestamp, this.closeStreamOnRelease);
	}

	@Override
	public String getConfiguration() {
		// closeStreamOnRelease is not encoded, and a missing logFile is stored as a null value.
		Map<String, Object> config = new HashMap<>();
		config.put("directStream", Boolean.toString(this.stream == null));
		config.put("logFile", this.logFile == null ? null : this.logFile.getAbsolutePath());
		config.put("filteringLevel", this.filteringLevel.toString());
		config.put("outputCodeCallerPosition", Boolean.toString(this.outputCodeCallerPosition));
		config.put("localizeOutput", Boolean.toString(this.localizeOutput));
		config.put("displayTimestamp", Boolean.toString(this.displayTimestamp));
		
		return LogWriterConfigurationHelper.encodeConfiguration(config);
	}

	private final PrintStream stream;
	private final File logFile;
	private final Level filteringLevel;
	private final boolean outputCodeCallerPosition;
	private final boolean localizeOutput;
	private final boolean displayTimestamp;
	private final boolean closeStreamOnRelease;
	private final LocalizationManager localization;
}
