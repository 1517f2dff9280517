/*
 * Collects version records from XML entity files into one Versions object. read(String) lists the
 * files in a folder whose names match *.entity.xml and passes each one to a single handler. For
 * every delivery.Version element whose entry starts with uuid:, the handler registers a version.
 * The handler and its Versions object are shared across all files and all read calls on this
 * reader, so results accumulate rather than being replaced.
 */
package com.brinorix.dmt.engine.report.cli;

import com.brinorix.util.MaskFileFilter;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.xml.AbstractXMLFileReader;
import com.brinorix.util.xml.IInterpreter;

import java.io.File;
import java.io.Reader;

import org.xml.sax.Attributes;

class VersionsReader {

	static class VersionsXMLFileHandler extends AbstractXMLFileReader implements IInterpreter {

		// TAGs
		private static final String TAG_LOT = "lot";
		private static final String TAG_APPLICATIONLIST = "delivery.ApplicationList";
		private static final String TAG_APPLICATIONS = "applications";
		private static final String TAG_APPLICATION = "delivery.Application";
		private static final String TAG_VERSIONS = "versions";
		private static final String TAG_VERSION = "delivery.Version";
		// Attributes
		private static final String ATT_ENTRY = "entry";
		private static final String ATT_SHORTNAME = "shortName";
		private static final String ATT_DIRECTORYNAME = "directoryName";
		private static final String ATT_PREVIOUSVERSIONENTRY = "previousVersionEntry";

		private final boolean isVerbose;
		private final Versions versions;

		VersionsXMLFileHandler() {
			super(Logging.createLegacyLoggerWrapper());
			isVerbose = false;
			versions = new Versions();
		}

		boolean read(String inputFile, Reader reader) {
			if (reader == null) {
				// A null reader makes the base class read the named file itself; otherwise the
				// contents come from the given reader.
				return readFile(this, inputFile, isVerbose);
			}
			return readContents(this, inputFile, reader, isVerbose);
		}

		Versions getVersions() {
			return versions;
		}

		protected void startElement(String elementName, Attributes attributes) {
			if (TAG_LOT.equals(elementName)) { // Do nothing
			} else if (TAG_APPLICATIONLIST.equals(elementName)) { // Do nothing
			} else if (TAG_APPLICATIONS.equals(elementName)) { // Do nothing
			} else if (TAG_APPLICATION.equals(elementName)) { // Do nothing
			} else if (TAG_VERSIONS.equals(elementName)) { // Do nothing
			} else if (TAG_VERSION.equals(elementName)) {
				final String entry = getString(attributes, ATT_ENTRY);
				// The prefix is stripped by its length, so an entry of uuid:abc yields the key
				// abc. Entries without the prefix add no version.
				final int uuidPrefixSize = "uuid:".length();
				if (entry.startsWith("uuid:")) {
					final String uuid = entry.substring(uuidPrefixSize);
					final String name = getString(attributes, ATT_SHORTNAME);
					final String directoryName = getString(attributes, ATT_DIRECTORYNAME);
					final Versions.Version version = versions.addVersion(uuid, name, directoryName);
					final String previousVersionEntry = getString(attributes, ATT_PREVIOUSVERSIONENTRY);
					// The previous-version link is set only when the attribute is present and
					// carries the same uuid: prefix; otherwise no link is set.
					if (previousVersionEntry != null && previousVersionEntry.startsWith("uuid:")) {
						final String previousVersionUUID = previousVersionEntry.substring(uuidPrefixSize);
						version.setPreviousVersionUUID(previousVersionUUID);
					}
				}
			}
		}

		protected void endElement(String elementName) {
		}

		public void init() {
		}

		public void open(String resourceId) {
		}

		public void close() {
		}

		public void done() {
		}

	}

	private final VersionsXMLFileHandler xmlHandler = new VersionsXMLFileHandler();

	Versions read(String rootFolderPath) {
		final File rootFolder = new File(rootFolderPath);
		// A missing folder yields null rather than an empty Versions.
		if (!rootFolder.exists()) {
			return null;
		}

		final MaskFileFilter entityFileFilter = new MaskFileFilter();
		entityFileFilter.setFileMask("*.entity.xml");
		// File.listFiles returns null when the path is not a directory or cannot be listed, and
		// that case is also reported as null.
		final File[] inputFiles = rootFolder.listFiles(entityFileFilter);
		if (inputFiles == null) {
			return null;
		}

		for (final File inputFile : inputFiles) {
			final String inputFilePath = inputFile.getAbsolutePath();
			// The boolean result for each file is discarded, and the loop goes on to the next file
			// either way.
			read(inputFilePath, null);
		}

		return xmlHandler.getVersions();
	}

	boolean read(String inputFilePath, Reader reader) {
		return xmlHandler.read(inputFilePath, reader);
	}
}
