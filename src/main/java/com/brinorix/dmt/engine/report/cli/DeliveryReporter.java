/*
 * Builds a delivery comparison report for one application version from the command line.
 * checkOptions walks index files from the delivery folder's data directory down to the chosen
 * version's package index. It also locates a previous version's package index, either named by an
 * option or taken from the version history. process then visits every source-files package item
 * and sets packagePath and previousPackagePath. processDMTCommand reads each package's tree dump,
 * and the previous one when found, and hands them to FolderTreeReportBuilder with an XML summary
 * writer and, when requested, a CSV detail writer. The fields set by checkOptions must be filled
 * before process runs, since process reads packageIndex and the version folder paths.
 */
package com.brinorix.dmt.engine.report.cli;

import com.brinorix.cli.CommandLineApplication;
import com.brinorix.dmt.engine.foldertree.FolderTreeFileReader;
import com.brinorix.dmt.engine.foldertree.FolderTreeReportBuilder;
import com.brinorix.util.FileHelper;
import com.brinorix.util.StringHelper;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;
import com.brinorix.util.xml.AbstractXMLFileWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Stack;

public class DeliveryReporter extends CommandLineApplication {
	/**
	 * Both report files are written into each package folder under these fixed names.
	 */
	public static final String RESULT_FILE_PATH= "extended_scan_report.pmx";
	public static final String DETAILED_RESULT_FILE_PATH= "detailed_scan_report.csv";

	/**
	 * Type values matched against each index item's type property when resolving the application,
	 * version and package entries.
	 */
	private static final String APPLICATION_TYPE= "delivery.Application";
	private static final String VERSION_TYPE= "delivery.Version";
	private static final String PACKAGE_TYPE= "delivery.SourceFilesPackage";

	/**
	 * Set by checkOptions and read by process. packagePath and previousPackagePath change per
	 * package, and previousPackagePath is null when no matching earlier package exists.
	 */
	private String versionFolderPath;
	private String previousVersionFolderPath;
	private Index packageIndex;
	private Index previousPackageIndex;
	private String packagePath;
	private String previousPackagePath;

	/**
	 * Name of the tree dump file looked for inside each package folder; openResult returns null
	 * when it is absent.
	 */
	static final String TREEDUMP_FILE_PATH= "sources.CastSourceTreeDump";

	/**
	 * ExtractionReport writer.
	 */
	static class ExtractionReportWriter extends AbstractXMLFileWriter implements FolderTreeReportBuilder.IFolderTreeReport {
		// report root
		private static final String TAG_DOCUMENT= "document";

		private static final String ATT_VERSION= "version";
		private static final String TAG_LOT= "lot";
		private static final String ATT_LABEL= "label";
		private static final String ATT_SYMBOL= "symbol";
		private static final String TAG_REPORT_ROOT= "delivery.ReportRoot";

		// ExtractionReport items
		private static final String TAG_EXTRACTION_REPORT= "extractionReport";
		private static final String TAG_EXTRACTION_REPORT_CONTENT= "ExtractionReport";
		private static final String TAG_ITEMS= "items";
		private static final String TAG_EXTRACTIONREPORTITEM= "ExtractionReportItem";

		// ExtractionReportItem
		private static final String ATT_TOTAL= "total";
		private static final String ATT_ADDED= "added";
		private static final String ATT_REMOVED= "removed";
		private static final String ATT_CHANGED= "changed";
		private static final String ATT_UNCHANGED= "unchanged";

		private static final String ATT_TOTALSIZE= "totalSize";
		private static final String ATT_PREVIOUSTOTALSIZE= "previousTotalSize";
		private static final String ATT_ADDEDSIZE= "addedSize";
		private static final String ATT_REMOVEDSIZE= "removedSize";
		private static final String ATT_CHANGEDSIZE= "changedSize";
		private static final String ATT_UNCHANGEDSIZE= "unchangedSize";

		private static final String ATT_ROOTPATH= "rootPath";
		private static final String ATT_EXTENSION= "extension";

		// ExtractionReportItem/files
		private static final String TAG_FILES= "files";
		private static final String TAG_FILE= "File";
		private static final String ATT_IDENTIFIER= "identifier";
		private static final String ATT_NAME= "name";
		private static final String ATT_PATH= "path";

		// ExtractionReportItem/folders
		private static final String TAG_FOLDERS= "folders";
		private static final String TAG_FOLDER= "Folder";

		// ExtractionReportItem/containers
		private static final String TAG_CONTAINERS= "containers";
		private static final String TAG_CONTAINER= "Container";

		/**
		 * rootsOnly keeps only statistics of folders flagged as roots. Each skip flag suppresses a
		 * whole list section, covering its opening, its entries and its closing together, so the
		 * XML stays balanced.
		 */
		private final boolean rootsOnly;
		private final boolean skipContainers;
		private final boolean skipFiles;
		private final boolean skipDirectories;
		private final String outputFilePath;
		private final Writer writer;

		/**
		 * Holds the enclosing folder paths while folder statistics nest. startFolderStatistics
		 * pushes the current path and endFolderStatistics pops it back, so the two calls must be
		 * paired.
		 */
		private final Stack<String> folderPaths;
		private String currentFolderPath;
		private boolean currentFolderIsRoot;

		/**
		 * Shorter form that keeps both the directory and the file lists.
		 */
		ExtractionReportWriter(boolean rootsOnly, boolean skipContainers, String outputFilePath, Writer writer) {
			this(rootsOnly, skipContainers, false, false, outputFilePath, writer);
		}

		ExtractionReportWriter(boolean rootsOnly, boolean skipContainers, boolean skipDirectories, boolean skipFiles, String outputFilePath, Writer writer) {
			this.rootsOnly= rootsOnly;
			this.skipContainers= skipContainers;
			this.skipDirectories= skipDirectories;
			this.skipFiles= skipFiles;
			this.outputFilePath= outputFilePath;
			this.writer= writer;
			setUnicodeEncoding(true);
			folderPaths= new Stack<>();
		}

		@Override
		public void open(String xmlFilePath) {
			// unused
		}

		/**
		 * Opens five nested elements: document, lot, report root, extraction report and its
		 * content. endReport closes exactly these five, so the two methods must stay in step if an
		 * element is added.
		 */
		@Override
		public void startReport() {
			startDocument(outputFilePath, writer);
			startElement(TAG_DOCUMENT);
			addAttribute(ATT_VERSION, "1.1");
			endElement(false);
			startElement(TAG_LOT);
			addAttribute(ATT_LABEL, "Report");
			addAttribute(ATT_SYMBOL, "Report");
			endElement(false);
			startElement(TAG_REPORT_ROOT);
			endElement(false);
			startElement(TAG_EXTRACTION_REPORT);
			endElement(false);
			startElement(TAG_EXTRACTION_REPORT_CONTENT);
			endElement(false);
		}

		/**
		 * Opens the items list and clears the current folder. Statistics reported outside any
		 * folder therefore get an empty root path and count as non-root.
		 */
		@Override
		public void startFoldersStatistics() {
			startElement(TAG_ITEMS);
			endElement(false);
			currentFolderPath= "";
			currentFolderIsRoot= false;
		}

		/**
		 * parentFolderId, folderId and folderLevel are not used; only the path and the root flag
		 * shape the items written for this folder.
		 */
		@Override
		public void startFolderStatistics(String parentFolderId, String folderId, String folderPath, int folderLevel, boolean folderIsRoot) {
			folderPaths.push(currentFolderPath);
			currentFolderPath= folderPath;
			currentFolderIsRoot= folderIsRoot;
		}

		/**
		 * Writes one item per extension group of the current folder. Unchanged values are total
		 * minus added minus changed: 10 files with 3 added and 2 changed give 5 unchanged, and
		 * sizes are derived the same way. An empty group is labelled "<No extension>", and group
		 * "java" becomes "*.java".
		 */
		@Override
		public void addFileGroupStatistics(String fileGroup, int totalFilesNb, int addedFilesNb, int removedFilesNb, int changedFilesNb, long totalFilesSize, long addedFilesSize, long removedFilesSize,
				long changedFilesSize, long previousTotalFilesSize) {
			if (rootsOnly && !currentFolderIsRoot) {
				return;
			}
			String extension= StringHelper.isEmpty(fileGroup) ? "<No extension>" : new StringBuilder("*.").append(fileGroup).toString();
			startElement(TAG_EXTRACTIONREPORTITEM);
			addAttribute(ATT_EXTENSION, extension);
			addAttribute(ATT_ROOTPATH, currentFolderPath);
			addAttribute(ATT_ADDED, String.valueOf(addedFilesNb));
			addAttribute(ATT_REMOVED, String.valueOf(removedFilesNb));
			addAttribute(ATT_CHANGED, String.valueOf(changedFilesNb));
			addAttribute(ATT_UNCHANGED, String.valueOf(totalFilesNb - addedFilesNb - changedFilesNb));
			addAttribute(ATT_TOTAL, String.valueOf(totalFilesNb));
			addAttribute(ATT_ADDEDSIZE, String.valueOf(addedFilesSize));
			addAttribute(ATT_REMOVEDSIZE, String.valueOf(removedFilesSize));
			addAttribute(ATT_CHANGEDSIZE, String.valueOf(changedFilesSize));
			addAttribute(ATT_UNCHANGEDSIZE, String.valueOf(totalFilesSize - addedFilesSize - changedFilesSize));
			addAttribute(ATT_TOTALSIZE, String.valueOf(totalFilesSize));
			addAttribute(ATT_PREVIOUSTOTALSIZE, String.valueOf(previousTotalFilesSize));
			endElement(true);
		}

		/**
		 * Restores the enclosing folder path but leaves the root flag false. Under rootsOnly,
		 * groups reported for the parent after a nested folder ends are therefore not written.
		 */
		@Override
		public void endFolderStatistics() {
			currentFolderPath= folderPaths.pop();
			currentFolderIsRoot= false;
		}

		/**
		 * Closes the items list opened by startFoldersStatistics.
		 */
		@Override
		public void endFoldersStatistics() {
			endElement(true);
		}

		/**
		 * The directory, file and container sections share one pattern: start opens a list, add
		 * writes one self-closed entry with identifier, name and relative path, and end closes the
		 * list. All three calls return early when the section's skip flag is set.
		 */
		@Override
		public void startDirectories() {
			if (skipDirectories) {
				return;
			}
			startElement(TAG_FOLDERS);
			endElement(false);
		}

		@Override
		public void addDirectory(String directoryId, String directoryName, String relativeDirectoryPath) {
			if (skipDirectories) {
				return;
			}
			startElement(TAG_FOLDER);
			addAttribute(ATT_IDENTIFIER, directoryId);
			addAttribute(ATT_NAME, directoryName);
			addAttribute(ATT_PATH, relativeDirectoryPath);
			endElement(true);
		}

		@Override
		public void endDirectories() {
			if (skipDirectories) {
				return;
			}
			endElement(true);
		}

		@Override
		public void startFiles() {
			if (skipFiles) {
				return;
			}
			startElement(TAG_FILES);
			endElement(false);
		}

		/**
		 * fileSize is not written; a file entry carries only identifier, name and path.
		 */
		@Override
		public void addFile(String fileId, String fileName, long fileSize, String relativeFilePath) {
			if (skipFiles) {
				return;
			}
			startElement(TAG_FILE);
			addAttribute(ATT_IDENTIFIER, fileId);
			addAttribute(ATT_NAME, fileName);
			addAttribute(ATT_PATH, relativeFilePath);
			endElement(true);
		}

		@Override
		public void endFiles() {
			if (skipFiles) {
				return;
			}
			endElement(true);
		}

		@Override
		public void startContainers() {
			if (skipContainers) {
				return;
			}
			startElement(TAG_CONTAINERS);
			endElement(false);
		}

		@Override
		public void addContainer(String containerId, String containerName, String relativeContainerPath) {
			if (skipContainers) {
				return;
			}
			startElement(TAG_CONTAINER);
			addAttribute(ATT_IDENTIFIER, containerId);
			addAttribute(ATT_NAME, containerName);
			addAttribute(ATT_PATH, relativeContainerPath);
			endElement(true);
		}

		@Override
		public void endContainers() {
			if (skipContainers) {
				return;
			}
			endElement(true);
		}

		/**
		 * Closes the five elements opened by startReport. endDocument receives true only when the
		 * constructor got a null writer, as processDMTCommand passes.
		 */
		@Override
		public void endReport() {
			endElement(true);
			endElement(true);
			endElement(true);
			endElement(true);
			endElement(true);
			endDocument(writer == null);
		}

		@Override
		public void close() {
			// unused
		}
	}

	/**
	 * Writes one CSV line per file: quoted path, status name and extension, ending in CRLF. It
	 * closes its writer in endReport, so nothing can be added after that.
	 */
	@SuppressWarnings("synthetic-access")
	static class DetailedExtractionReportWriter implements FolderTreeReportBuilder.IDetailedFolderTreeReport {
		private final Writer writer;

		DetailedExtractionReportWriter(String outputFilePath) {
			this(getWriter(outputFilePath));
		}

		DetailedExtractionReportWriter(Writer writer) {
			this.writer= writer;
		}

		/**
		 * Returns null when the path is null or the file cannot be opened (the error is logged),
		 * so callers must check the result. Otherwise it truncates any existing file and writes
		 * UTF-8 through a buffer.
		 */
		private static Writer getWriter(String outputFilePath) {
			FileOutputStream fileOutputStream= null;
			try {
				if (outputFilePath != null) {
					fileOutputStream= new FileOutputStream(outputFilePath, false);
				}
			} catch (FileNotFoundException e) {
				Logging.managedError("IO_FILE_ERROR", "SYSLOG", e.getMessage());
				return null;
			}
			if (fileOutputStream == null) {
				return null;
			}
			return new BufferedWriter(new OutputStreamWriter(fileOutputStream, Charset.forName("UTF-8")));
		}

		@Override
		public void startReport() {
			// unused
		}

		/**
		 * Both size arguments are ignored; only the path, status and extension are written.
		 */
		@Override
		public void addFile(String filePath, FolderTreeReportBuilder.IDetailedFolderTreeReport.FileStatus fileStatus, long fileSize, long previousFileSize) {
			writeCSVField(filePath, true, false);
			writeCSVField(fileStatus.name(), false, false);
			writeCSVField(FileHelper.getFileExtension(filePath), false, true);
		}

		/**
		 * Wraps the text in double quotes and doubles any embedded quote, so a"b becomes "a""b";
		 * null is written as an empty quoted field. A comma precedes every field but the first,
		 * and CRLF follows the last. An IOException is logged and the rest of the line is still
		 * attempted.
		 */
		private void writeCSVField(String text, boolean isFirstFieldInLine, boolean isLastFieldInLine) {
			String escapedText= (text != null) ? text.replace("\"", "\"\"") : "";
			try {
				if (!isFirstFieldInLine) {
					writer.write(",");
				}
				writer.write("\"");
				writer.write(escapedText);
				writer.write("\"");
				if (isLastFieldInLine) {
					writer.write("\r\n");
				}
			} catch (IOException e) {
				Logging.managedError("IO_FILE_ERROR", "SYSLOG", e.getMessage());
			}
		}

		/**
		 * Closing flushes the buffered output; a failure is logged rather than thrown.
		 */
		@Override
		public void endReport() {
			try {
				writer.close();
			} catch (IOException e) {
				Logging.managedError("IO_FILE_ERROR", "SYSLOG", e.getMessage());
			}
		}
	}

	/**
	 * Declares the options read by checkOptions and detailedReport; delivery defaults to the
	 * current folder, and the detailed CSV is on by default.
	 */
	DeliveryReporter() {
		super("Delivery Reporter", "1.0.3", "Copyright (c) 2016 CAST");
		addFolderOption("delivery", "Source Code Delivery Folder Path", "Source Code Delivery Folder Path", ".");
		addStringOption("application", "Application Name", "Application Name", "");
		addStringOption("version", "Current Version Name", "Current Version Name", "");
		addStringOption("previousversion", "Previous Version Name", "Previous Version Name", "");
		addBooleanOption("detailed", "Detailed Report", "Detailed Report", Boolean.TRUE);
	}

	/**
	 * Runs for the package that process placed in packagePath. A missing tree dump makes
	 * openResult return null, which is passed on unchanged, and the previous reader stays null
	 * when there is no previous package. The summary writer uses rootsOnly and skipContainers and
	 * gets no Writer. The detailed writer is created only when the option is on and the CSV file
	 * could be opened.
	 */
	@SuppressWarnings("resource")
	protected void processDMTCommand() throws LogException {
		FolderTreeFileReader folderTreeReader= openResult(getPackageDirectory());
		FolderTreeFileReader previousFolderTreeReader= null;
		if (getPreviousPackageVersionDirectory() != null) {
			previousFolderTreeReader= openResult(getPreviousPackageVersionDirectory());
		}
		File outputFile= new File(getOutputDirectory(), RESULT_FILE_PATH);
		FolderTreeReportBuilder.IFolderTreeReport reportWriter= new ExtractionReportWriter(true, true, outputFile.getPath(), null);
		FolderTreeReportBuilder.IDetailedFolderTreeReport detailedReportWriter= null;
		if (detailedReport()) {
			File detailedOutputFile= new File(getOutputDirectory(), DETAILED_RESULT_FILE_PATH);
			Writer detailedWriter= DetailedExtractionReportWriter.getWriter(detailedOutputFile.getPath());
			if (detailedWriter != null) {
				detailedReportWriter= new DetailedExtractionReportWriter(detailedWriter);
			}
		}
		FolderTreeReportBuilder.buildReport(folderTreeReader, previousFolderTreeReader, reportWriter, detailedReportWriter);
	}

	/**
	 * Items not of the package type are skipped. previousPackagePath is cleared for each package
	 * so the last package's path cannot carry over. A previous package is used only when the
	 * previous index holds an item with the same UUID that is also a package. The first
	 * LogException stops the loop, sets error code 1001 and logs an abort instead of the end
	 * message.
	 */
	@Override
	protected void process() {
		Logging.info("cast.dmt.report.start");
		boolean ok= true;
		try {
			for (Index.Item packageItem : packageIndex.getItems()) {
				if (!StringHelper.isEqual(packageItem.getType(), PACKAGE_TYPE)) {
					continue;
				}
				String packageUUID= packageItem.getUUID();
				packagePath= packageItem.buildFolderPath(versionFolderPath);
				previousPackagePath= null;
				if (previousPackageIndex != null) {
					Index.Item previousPackageItem= previousPackageIndex.getItem(packageUUID, false);
					if (previousPackageItem != null && StringHelper.isEqual(previousPackageItem.getType(), PACKAGE_TYPE)) {
						previousPackagePath= previousPackageItem.buildFolderPath(previousVersionFolderPath);
					}
				}
				processDMTCommand();
			}
		} catch (LogException e) {
			ok= false;
			Logging.managedError(e, "cast.dmt.report.error");
		}
		if (ok) {
			Logging.info("cast.dmt.report.end");
		} else {
			setErrorCode(1001);
			Logging.info("cast.dmt.report.abort");
		}
	}

	/**
	 * Resolves the option values into index files step by step and returns false at the first
	 * missing option, unreadable index or unknown name. It reads data/index.xml under the delivery
	 * folder, then index.xml in the application folder, then index.xml in the version folder, each
	 * folder named by an item's UUID in braces.
	 */
	@Override
	protected final boolean checkOptions() {
		String deliveryFolderPath= decode(getStringOption("delivery"));
		if (StringHelper.isEmpty(deliveryFolderPath)) {
			return false;
		}
		deliveryFolderPath= FileHelper.buildFilePath(deliveryFolderPath, "data");
		String applicationName= decode(getStringOption("application"));
		if (StringHelper.isEmpty(applicationName)) {
			return false;
		}
		String versionName= decode(getStringOption("version"));
		if (StringHelper.isEmpty(versionName)) {
			return false;
		}
		Index applicationIndex= IndexReader.read(FileHelper.buildFilePath(deliveryFolderPath, "index.xml"));
		if (applicationIndex == null) {
			return false;
		}
		Index.Item applicationItem= applicationIndex.findByNameAndType(applicationName, APPLICATION_TYPE);
		if (applicationItem == null) {
			return false;
		}
		String applicationFolderPath= applicationItem.buildFolderPath(deliveryFolderPath);
		Index versionIndex= IndexReader.read(FileHelper.buildFilePath(applicationFolderPath, "index.xml"));
		if (versionIndex == null) {
			return false;
		}
		Index.Item versionItem= versionIndex.findByNameAndType(versionName, VERSION_TYPE);
		if (versionItem == null) {
			return false;
		}
		versionFolderPath= versionItem.buildFolderPath(applicationFolderPath);
		packageIndex= IndexReader.read(FileHelper.buildFilePath(versionFolderPath, "index.xml"));
		if (packageIndex == null) {
			return false;
		}
		// A previous version named by the option wins; only when it yields no index does the code
		// fall back to the version history read from the application folder.
		previousPackageIndex= null;
		previousVersionFolderPath= null;
		String previousVersionName= decode(getStringOption("previousversion"));
		Index.Item previousVersionItem= versionIndex.findByNameAndType(previousVersionName, VERSION_TYPE);
		if (previousVersionItem != null) {
			previousVersionFolderPath= previousVersionItem.buildFolderPath(applicationFolderPath);
			previousPackageIndex= IndexReader.read(FileHelper.buildFilePath(previousVersionFolderPath, "index.xml"));
			if (previousPackageIndex == null) {
				return false;
			}
		}
		// A previous index found by name ends the check here.
		if (previousPackageIndex != null) {
			return true;
		}
		VersionsReader versionsReader= new VersionsReader();
		Versions versions= versionsReader.read(applicationFolderPath);
		if (versions == null) {
			return false;
		}
		Versions.Version version= versions.findByName(versionName);
		if (version == null) {
			return false;
		}
		// A version with no predecessor leaves previousPackageIndex null, which still counts as
		// success; the report then has no previous version to compare against.
		Versions.Version previousVersion= version.getPreviousVersion();
		if (previousVersion != null) {
			previousVersionFolderPath= previousVersion.buildFolderPath(applicationFolderPath);
			previousPackageIndex= IndexReader.read(FileHelper.buildFilePath(previousVersionFolderPath, "index.xml"));
			if (previousPackageIndex == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Strips one pair of surrounding double quotes, so a quoted "My App" becomes My App; unquoted
	 * text and null pass through.
	 */
	private static String decode(String text) {
		if (text == null) {
			return null;
		}
		if (text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	/**
	 * Reports go into the current package folder, next to its tree dump.
	 */
	private String getOutputDirectory() {
		return packagePath;
	}

	private File getPreviousPackageVersionDirectory() {
		if (previousPackagePath == null) {
			return null;
		}
		return new File(previousPackagePath);
	}

	private File getPackageDirectory() {
		return new File(packagePath);
	}

	private boolean detailedReport() {
		return getBooleanOption("detailed");
	}

	/**
	 * When the dump is missing, logs a warning with its absolute path and returns null instead of
	 * failing.
	 */
	static FolderTreeFileReader openResult(File packageDirectory) {
		File sourcesFile= new File(packageDirectory, TREEDUMP_FILE_PATH);
		if (sourcesFile.exists()) {
			return new FolderTreeFileReader(sourcesFile.getPath());
		}
		Logging.warn("cast.dmt.report.missingTreeDumpFile", "FILE", sourcesFile.getAbsolutePath());
		return null;
	}

	public static void main(String[] args) {
		new DeliveryReporter().run(args);
	}
}
