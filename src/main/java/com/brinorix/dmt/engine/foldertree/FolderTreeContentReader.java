/*
 * Replays a folder-tree content XML document as calls on an IFolderTreeContentInterpreter, reusing
 * the tag and attribute constants of FolderTreeContentWriter. The public class only wraps a nested
 * handler. Its process stores the interpreter in the handler and then starts parsing, and the
 * parser's element callbacks forward each Content, MetaData and Root element to that interpreter
 * in document order. A Content start tag becomes startContent and its end tag becomes endContent,
 * so the interpreter gets the same sequence of calls the writer received.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.logger.Logging;
import com.brinorix.util.xml.AbstractXMLFileReader;

import java.io.Reader;

import org.xml.sax.Attributes;

public final class FolderTreeContentReader implements IFolderTreeContentProcessor {
  /**
   * Holds the interpreter between process and the parser callbacks; every element callback uses
   * it, so process must store it before parsing starts.
   */
  static class FolderTreeContentXMLFileHandler extends AbstractXMLFileReader {
    // Verbose flag
    private final boolean isVerbose;
    // Input file path
    private final String inputFilePath;
    private final Reader reader;
    // Temporary interpreter
    private IFolderTreeContentInterpreter currentFolderTreeContentInterpreter;

    // Ctor
    FolderTreeContentXMLFileHandler(String inputFilePath, Reader reader) {
      super(Logging.createLegacyLoggerWrapper());
      isVerbose = false;
      this.inputFilePath = inputFilePath;
      this.reader = reader;
      currentFolderTreeContentInterpreter = null;
    }

    // Process
    public void process(IFolderTreeContentInterpreter folderTreeContentInterpreter) {
      currentFolderTreeContentInterpreter = folderTreeContentInterpreter;
      // A null Reader selects readFile on the path; otherwise readContents parses the given
      // Reader, and the path is passed along with it, as the tests do with a StringReader.
      if (reader == null) { readFile(folderTreeContentInterpreter, inputFilePath, isVerbose); }
      else { readContents(folderTreeContentInterpreter, inputFilePath, reader, isVerbose); }
    }

    // Start element
    @Override
    protected void startElement(String elementName, Attributes attributes) {
      if (FolderTreeContentWriter.TAG_CONTENT.equals(elementName)) {
        String packageId = getString(attributes, FolderTreeContentWriter.ATT_ID);
        String packageName = getString(attributes, FolderTreeContentWriter.ATT_NAME);
        String packageType = getString(attributes, FolderTreeContentWriter.ATT_TYPE);
        String versionId = getString(attributes, FolderTreeContentWriter.ATT_VERSION);
        String originalPath = getString(attributes, FolderTreeContentWriter.ATT_PATH);
        currentFolderTreeContentInterpreter.startContent(
            packageId, packageName, packageType, versionId, originalPath
        );
      }
      else if (FolderTreeContentWriter.TAG_METADATA.equals(elementName)) {
        String name = getString(attributes, FolderTreeContentWriter.ATT_NAME);
        String value = getString(attributes, FolderTreeContentWriter.ATT_VALUE);
        currentFolderTreeContentInterpreter.addMetadata(name, value);
      }
      else if (FolderTreeContentWriter.TAG_ROOT.equals(elementName)) {
        String rootIdStr = getString(attributes, FolderTreeContentWriter.ATT_ID);
        // The writer's addRoot stores the id as the decimal text of an int, so it is parsed back
        // to an int here; a non-numeric id makes Integer.parseInt throw NumberFormatException.
        int rootId = Integer.parseInt(rootIdStr);
        String rootPath = getString(attributes, FolderTreeContentWriter.ATT_PATH);
        String rootType = getString(attributes, FolderTreeContentWriter.ATT_TYPE);
        currentFolderTreeContentInterpreter.addRoot(rootId, rootPath, rootType);
      }
    }

    // End element
    @Override
    protected void endElement(String elementName) {
      // Only Content needs an end callback, since MetaData and Root carry everything in their
      // attributes.
      if (FolderTreeContentWriter.TAG_CONTENT.equals(elementName)) {
        currentFolderTreeContentInterpreter.endContent();
      }
    }
  }

  // XML file handle
  private final FolderTreeContentXMLFileHandler xmlHandler;

  // Ctor
  public FolderTreeContentReader(String inputFilePath) {
    this(inputFilePath, null);
  }

  // Ctor
  public FolderTreeContentReader(String inputFilePath, Reader reader) {
    this.xmlHandler = new FolderTreeContentXMLFileHandler(inputFilePath, reader);
  }

  // Process
  @Override
  public void process(IFolderTreeContentInterpreter folderTreeContentInterpreter) {
    this.xmlHandler.process(folderTreeContentInterpreter);
  }
}
