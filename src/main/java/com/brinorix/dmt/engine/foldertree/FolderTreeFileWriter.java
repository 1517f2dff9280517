/*
 * Turns interpreter events into an XML document: startTree opens the document and the Tree
 * element, each start method writes one element with its attributes and ends it with
 * endElement(false), and each end method closes the innermost element with endElement(true), so
 * events must arrive properly nested. open and close do nothing, since the document lives from
 * startTree to endTree. Relative paths passed with the events are not written; only the Tree
 * element carries a path attribute.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.StringHelper;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.xml.AbstractXMLFileWriter;

import java.io.Writer;

public class FolderTreeFileWriter extends AbstractXMLFileWriter implements IFolderTreeInterpreter {

	/**
	 * Tag and attribute names have package visibility, so code in the same package can refer to
	 * them.
	 */
	static final String TAG_TREE = "Tree";
	
	static final String ATT_ID = "id";
	static final String ATT_VERSION = "version";
	static final String TAG_ROOT_PARENT = "RootParent";
	static final String TAG_ROOT = "Root";
	static final String ATT_PATH = "path";
	static final String ATT_TYPE = "type";
	static final String TAG_DIRECTORY = "Directory";
	static final String TAG_FILE = "File";
	static final String ATT_SIZE = "size";
	static final String TAG_TEXTFILE = "TextFile";
	static final String TAG_CONTAINER = "Container";
	static final String TAG_CONTENT = "Content";
	static final String TAG_METADATA = "MetaData";
	static final String ATT_NAME = "name";
	static final String ATT_VALUE = "value";
	
	private final String outputFilePath;
	/**
	 * Null when built through the public constructor; endTree passes whether it is null to
	 * endDocument.
	 */
	private final Writer writer;
	
	public FolderTreeFileWriter(final String outputFilePath) {
		this(outputFilePath, null);
	}
	
	/**
	 * Package-private, so only same-package code can supply its own Writer.
	 */
	FolderTreeFileWriter(final String outputFilePath, final Writer writer) {
		setUnicodeEncoding(true);
		this.outputFilePath = outputFilePath;
		this.writer = writer;
	}

	/**
	 * Nothing to do here; startTree opens the document.
	 */
	@Override
	public void open(final String outputFilePath) {
	}

	@Override
	public void close() {
	}

	@Override
	public void startTree(final String packageId, final String packageName, final String packageType, final String versionId, final String connectionPath) {
		Logging.debug("cast.dmt.engine.foldertree.startTree", "PACKAGE_ID", packageId);
		// The document is opened here and not in open, so every tree goes through startTree before
		// any other element is written.
		startDocument(outputFilePath, writer);
		startElement(TAG_TREE);
		addAttribute(ATT_ID, packageId);
		addAttribute(ATT_NAME, packageName);
		addAttribute(ATT_TYPE, packageType);
		addAttribute(ATT_VERSION, versionId);
		addAttribute(ATT_PATH, connectionPath);
		endElement(false);
	}

	@Override
	public void startRootParent(final String rootParentId, final String rootParentName, final String relativeRootParentPath) {
		Logging.debug("cast.dmt.engine.foldertree.startRootParent", "ROOT_PARENT_ID", rootParentId);
		startElement(TAG_ROOT_PARENT);
		addAttribute(ATT_ID, rootParentId);
		addAttribute(ATT_NAME, rootParentName);
		endElement(false);
	}
	
	@Override
	public void startRoot(final String rootId, final String rootName, final String relativeRootPath, final String rootType) {
		Logging.debug("cast.dmt.engine.foldertree.startRoot", "ROOT_ID", rootId);
		startElement(TAG_ROOT);
		// The reader passes the root folder path as this id, so the id attribute holds that path.
		addAttribute(ATT_ID, rootId);
		addAttribute(ATT_NAME, rootName);
		addAttribute(ATT_TYPE, rootType);
		endElement(false);
	}

	@Override
	public void startDirectory(final String directoryId, final String directoryName, final String relativeDirectoryPath) {
		Logging.debug("cast.dmt.engine.foldertree.startDirectory", "DIRECTORY_ID", directoryId);
		startElement(TAG_DIRECTORY);
		addAttribute(ATT_ID, directoryId);
		addAttribute(ATT_NAME, directoryName);
		endElement(false);
	}

	@Override
	public void startFile(final String fileId, final String fileName, final long fileSize, final String relativeFilePath) {
		Logging.debug("cast.dmt.engine.foldertree.startFile", "FILE_ID", fileId);
		startElement(TAG_FILE);
		addAttribute(ATT_ID, fileId);
		addAttribute(ATT_NAME, fileName);
		addAttribute(ATT_SIZE, String.valueOf(fileSize));
		endElement(false);
	}

	@Override
	public void startTextFile(final String fileId, final String fileName, final long fileSize, final String relativeFilePath, final String content) {
		Logging.debug("cast.dmt.engine.foldertree.startTextFile", "FILE_ID", fileId);
		
		startElement(TAG_TEXTFILE);
		addAttribute(ATT_ID, fileId);
		addAttribute(ATT_NAME, fileName);
		addAttribute(ATT_SIZE, String.valueOf(fileSize));
		endElement(false);

		// With null content no Content element is written, and the TextFile element stays open
		// until endFile.
		if (content != null)
		{
			startElement(TAG_CONTENT);
			endTextElement(false);
			// The content is encoded as UTF-8 bytes and then converted with
			// StringHelper.toHexString before it is written as the element text.
			addSafeText(StringHelper.toHexString(content.getBytes(StringHelper.UTF8_CHARSET)));
			endTextElement(true);
		}
	}

	@Override
	public void endFile() {
		Logging.debug("cast.dmt.engine.foldertree.endFile");
		// Closes both File and TextFile elements, since the reader maps endTextFile to this
		// method.
		endElement(true);
	}


	@Override
	public void startContainer(final String containerId, final String containerName, final long containerSize, final String relativeContainerPath) {
		Logging.debug("cast.dmt.engine.foldertree.startContainer", "CONTAINER_ID", containerId);
		startElement(TAG_CONTAINER);
		addAttribute(ATT_ID, containerId);
		addAttribute(ATT_NAME, containerName);
		addAttribute(ATT_SIZE, String.valueOf(containerSize));
		endElement(false);
	}

	@Override
	public void endContainer() {
		Logging.debug("cast.dmt.engine.foldertree.endContainer");
		endElement(true);
	}
	
	@Override
	public void endDirectory() {
		Logging.debug("cast.dmt.engine.foldertree.endDirectory");
		endElement(true);
	}

	@Override
	public void addMetadata(final String name, final String value) {
		// Metadata is a leaf: it is opened and closed at once, so it needs no matching end event.
		startElement(TAG_METADATA);
		addAttribute(ATT_NAME, name);
		addAttribute(ATT_VALUE, value);
		endElement(true);
	}
	
	@Override
	public void endRoot() {
		Logging.debug("cast.dmt.engine.foldertree.endRoot");
		endElement(true);
	}
	
	@Override
	public void endRootParent() {
		Logging.debug("cast.dmt.engine.foldertree.endRootParent");
		endElement(true);
	}

	@Override
	public void endTree() {
		Logging.debug("cast.dmt.engine.foldertree.endTree");
		endElement(true);
		// Closes the Tree element before the document itself is ended.
		endDocument(writer == null);
	}
	
}
