/*
 * Turns the calls of an IFolderTreeContentInterpreter into XML: one Content element holding
 * MetaData and Root children, written either to a file path or to a Writer supplied by the caller.
 * startContent begins the document and endContent ends it. The calls must therefore run
 * startContent first, then any addMetadata and addRoot calls, then endContent. open and close do
 * nothing.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.xml.AbstractXMLFileWriter;

import java.io.Writer;

public final class FolderTreeContentWriter extends AbstractXMLFileWriter implements IFolderTreeContentInterpreter {
  // Tag and attributes
  static final String TAG_CONTENT = "Content";
  static final String ATT_ID = "id";
  static final String ATT_VERSION = "version";
  static final String TAG_ROOT = "Root";
  static final String ATT_PATH = "path";
  static final String ATT_TYPE = "type";
  static final String TAG_METADATA = "MetaData";
  static final String ATT_NAME = "name";
  static final String ATT_VALUE = "value";

  // Output file path
  private final String outputFilePath;
  // Output writer (as an alternative to the output file path)
  private final Writer writer;

  // Ctor
  public FolderTreeContentWriter(String outputFilePath) {
    this(outputFilePath, null);
  }

  // Ctor
  public FolderTreeContentWriter(String outputFilePath, Writer writer) {
    super();
    // The readContentOutsideBMP test sends a metadata value holding a surrogate pair through this
    // writer and reads it back unchanged.
    this.setUnicodeEncoding(true);
    this.outputFilePath = outputFilePath;
    this.writer = writer;
  }

  // Open
  @Override
  public void open(String xmlFilePath) {
    // Not relevant
  }

  // Close
  @Override
  public void close() {
    // Not relevant
  }

  // Start content
  @Override
  public void startContent(
      String packageId, String packageName, String packageType, String versionId, String originalPath
  ) {
    // init runs at every startContent and done runs at every endContent, pairing the setup and the
    // teardown of each document.
    this.init();
    this.startDocument(this.outputFilePath, this.writer);
    this.startElement(TAG_CONTENT);
    this.addAttribute(ATT_ID, packageId);
    this.addAttribute(ATT_NAME, packageName);
    this.addAttribute(ATT_TYPE, packageType);
    this.addAttribute(ATT_VERSION, versionId);
    this.addAttribute(ATT_PATH, originalPath);
    // Content passes false, while MetaData and Root pass true. The tests expect MetaData and Root
    // nested inside Content, which is closed by the endElement(true) in endContent.
    this.endElement(false);
  }

  // Add meta data
  @Override
  public void addMetadata(String name, String value) {
    this.startElement(TAG_METADATA);
    this.addAttribute(ATT_NAME, name);
    this.addAttribute(ATT_VALUE, value);
    this.endElement(true);
  }

  // Add root
  @Override
  public void addRoot(int id, String path, String type) {
    this.startElement(TAG_ROOT);
    this.addAttribute(ATT_ID, Integer.toString(id));
    this.addAttribute(ATT_PATH, path);
    this.addAttribute(ATT_TYPE, type);
    this.endElement(true);
  }

  // End content
  @Override
  public void endContent() {
    this.endElement(true);
    // The flag is true only when the output goes to the file path rather than to a supplied
    // Writer.
    this.endDocument(writer == null);
    this.done();
  }
}
