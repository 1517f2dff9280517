/*
 * Parses a folder-tree XML document and replays it as calls on an IFolderTreeInterpreter,
 * optionally computing each node's path relative to the tree. The handler keeps a stack of folder
 * paths: RootParent, Root, Directory and Container push their path when they start and pop it when
 * they end. File and TextFile only read the top of the stack, so every path is built from the
 * innermost enclosing folder. TextFile takes its own route: its hex-encoded text is collected from
 * a nested Content element, and its callbacks and metadata are sent only at its end tag, after a
 * size check. When the handler's process returns false, the public process throws the error built
 * by Logging.error.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;
import com.brinorix.util.StringHelper;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;
import com.brinorix.util.xml.AbstractXMLFileReader;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;

public class FolderTreeFileReader implements IFolderTreeProcessor {

  static class FolderTreeXMLHandler extends AbstractXMLFileReader {
    // Verbose flag
    private final boolean isVerbose;
    // Input file path
    private final String inputFilePath;
    private final Reader reader;
    // Temporary file content
    private final StringBuilder currentFileContent;
    // Temporary folder paths
    private final Stack<String> currentFolderPaths;
    // Temporary meta data list
    private final List<TreeFile.Metadata> currentMetaDataList;
    // Temporary relative path flag
    private boolean currentBuildRelativePath;
    // Temporary folder tree interpreter
    private IFolderTreeInterpreter currentFolderTreeInterpreter;
    // Temporary parsing indicators
    private boolean inFile;
    /**
     * Set from the TextFile start to the TextFile end; while it is set, MetaData goes into
     * currentMetaDataList instead of to the interpreter. The constructor does not assign it, so it
     * starts as Java's default false.
     */
    private boolean delayMetaData;
    private String currentFileId;
    private String currentFileName;
    private long currentFileSize;

    // Ctor
    FolderTreeXMLHandler(String inputFilePath, Reader reader) {
      super(Logging.createLegacyLoggerWrapper());
      this.isVerbose = false;
      this.inputFilePath = inputFilePath;
      this.reader = reader;
      this.currentFileContent = new StringBuilder();
      this.currentFolderPaths = new Stack<String>();
      this.currentMetaDataList =  new ArrayList<TreeFile.Metadata>();
      this.currentBuildRelativePath = false;
      this.currentFolderTreeInterpreter = null;
      this.inFile = false;
      this.currentFileId = null;
      this.currentFileName = null;
      this.currentFileSize = 0;
    }

    // Process
    boolean process(boolean buildRelativePath, IFolderTreeInterpreter folderTreeInterpreter) {
      // Setup the interpreter and the folder path stack
      this.currentBuildRelativePath = buildRelativePath;
      this.currentFolderTreeInterpreter = folderTreeInterpreter;
      // Cleared so that entries left over from an earlier call cannot prefix the paths of this
      // run.
      this.currentFolderPaths.clear();
      // Process XML
      if (reader == null) {
        return readFile(folderTreeInterpreter, inputFilePath, this.isVerbose);
      }
      else {
        return readContents(folderTreeInterpreter, inputFilePath, reader, this.isVerbose);
      }
    }

    // Start element
    @Override
    protected void startElement(String elementName, Attributes attributes) {
      if ("Tree".equals(elementName)) {
        // Tree
        String packageId = getString(attributes, "id");
        String packageName = getString(attributes, "name");
        String packageType = getString(attributes, "type");
        String versionId = getString(attributes, "version");
        String connectionPath = getString(attributes, "path");
        this.currentFolderTreeInterpreter.startTree(packageId, packageName, packageType, versionId, connectionPath);
      }
      else if ("RootParent".equals(elementName)) {
        // Root parent
        String rootParentId = getString(attributes, "id");
        String rootParentName = getString(attributes, "name");
        // The path is built before the push, so it is joined to the enclosing folder and not to
        // itself.
        String relativeRootParentPath = this.buildRelativePath(rootParentName);
        this.currentFolderPaths.push(relativeRootParentPath);
        this.currentFolderTreeInterpreter.startRootParent(rootParentId, rootParentName, relativeRootParentPath);
      }
      else if ("Root".equals(elementName)) {
        // Root
        String rootId = getString(attributes, "id");
        String rootName = getString(attributes, "name");
        String rootType = getString(attributes, "type");
        String relativeRootPath = this.buildRelativePath(rootName);
        this.currentFolderPaths.push(relativeRootPath);
        this.currentFolderTreeInterpreter.startRoot(rootId, rootName, relativeRootPath, rootType);
      }
      else if ("Directory".equals(elementName)) {
        // Directory
        String directoryId = getString(attributes, "id");
        String directoryName = getString(attributes, "name");
        String relativeDirectoryPath = this.buildRelativePath(directoryName);
        this.currentFolderPaths.push(relativeDirectoryPath);
        this.currentFolderTreeInterpreter.startDirectory(directoryId, directoryName, relativeDirectoryPath);
      }
      else if ("File".equals(elementName)) {
        // File
        String fileId = getString(attributes, "id");
        String fileName = getString(attributes, "name");
        // File neither pushes nor pops, so its path uses the current folder and the stack is
        // unchanged after it.
        long fileSize = getLong(attributes, "size");
        String relativeFilePath = this.buildRelativePath(fileName);
        this.currentFolderTreeInterpreter.startFile(fileId, fileName, fileSize, relativeFilePath);
      }
      else if ("TextFile".equals(elementName)) {
        // Text file (with content)
        this.currentFileId = getString(attributes, "id");
        this.currentFileName = getString(attributes, "name");
        this.currentFileSize = getLong(attributes, "size");
        // Reset because the same builder is reused for every TextFile in the document.
        this.currentFileContent.setLength(0);
        // Delay meta data registration
        this.delayMetaData = true;
      }
      else if ("Content".equals(elementName)) {
        // File content
        this.inFile = true;
      }
      else if ("Container".equals(elementName)) {
        // Container
        String containerId = getString(attributes, "id");
        String containerName = getString(attributes, "name");
        long containerSize = getLong(attributes, "size");
        String relativeContainerPath = this.buildRelativePath(containerName);
        this.currentFolderPaths.push(relativeContainerPath);
        this.currentFolderTreeInterpreter.startContainer(containerId, containerName, containerSize, relativeContainerPath);
      }
      else if ("MetaData".equals(elementName)) {
        // Meta data
        String name = getString(attributes, "name");
        String value = getString(attributes, "value");
        // Outside a TextFile, metadata is forwarded at once, after the start callback of its
        // enclosing element.
        if (this.delayMetaData) { this.currentMetaDataList.add(new TreeFile.Metadata(name, value)); }
        else { this.currentFolderTreeInterpreter.addMetadata(name, value); }
      }
    }

    // Characters
    @Override
    public void characters(char ch[], int start, int length) {
      // Accumulate characters in current file, if necessary
      if (!this.inFile) { return; }
      // A parser may deliver one text node in several chunks, so each chunk is appended rather
      // than assigned.
      this.currentFileContent.append(ch, start, length);
    }

    // End element
    @Override
    protected void endElement(String elementName) {
      // Process this XML element
      if ("Tree".equals(elementName)) {
        // The Tree end empties the stack instead of popping it, because Tree never pushes.
        this.currentFolderPaths.clear();
        this.currentFolderTreeInterpreter.endTree();
      }
      else if ("RootParent".equals(elementName)) {
        this.currentFolderPaths.pop();
        this.currentFolderTreeInterpreter.endRootParent();
      }
      else if ("Root".equals(elementName)) {
        this.currentFolderPaths.pop();
        this.currentFolderTreeInterpreter.endRoot();
      }
      else if ("Directory".equals(elementName)) {
        this.currentFolderPaths.pop();
        this.currentFolderTreeInterpreter.endDirectory();
      }
      else if ("File".equals(elementName)) {
        this.currentFolderTreeInterpreter.endFile();
      }
      else if ("TextFile".equals(elementName)) {
        // Decodes the collected hex into bytes and reads them as UTF-8, so the text must be the
        // hex of the file's UTF-8 bytes.
        String content = new String(StringHelper.fromHexString(this.currentFileContent.toString()), StringHelper.UTF8_CHARSET);
        // Check the file size against the decoded content
        if (this.currentFileSize == content.getBytes(StringHelper.UTF8_CHARSET).length) {
          String relativeFilePath = this.buildRelativePath(this.currentFileName);
          // startTextFile, then the buffered metadata, then endFile, which is the same start,
          // MetaData, end sequence that a File element produces.
          this.currentFolderTreeInterpreter.startTextFile(this.currentFileId, this.currentFileName, this.currentFileSize, relativeFilePath, content);
          for (TreeFile.Metadata metaData : this.currentMetaDataList) {
            this.currentFolderTreeInterpreter.addMetadata(metaData.getName(), metaData.getValue());
          }
          this.currentFolderTreeInterpreter.endFile();
        }
        else {
          // Display an error message (but continue)
          String filePath = this.buildRelativePath(this.currentFileName);
          Logging.managedError("cast.dmt.engine.foldertree.wrongFileSize", "FILE_PATH", filePath);
        }
        // Cleared in both branches so that metadata never carries over into the next TextFile.
        this.currentMetaDataList.clear();
        this.delayMetaData = false;
      }
      else if ("Content".equals(elementName)) {
        this.inFile = false;
      }
      else if ("Container".equals(elementName)) {
        this.currentFolderPaths.pop();
        this.currentFolderTreeInterpreter.endContainer();
      }
    }

    // Helper - Build the relative path from the current parent path and relative name
    private String buildRelativePath(String name) {
      // With relative paths off, every path is null, including the paths pushed on the stack.
      if (!this.currentBuildRelativePath) { return null; }
      // An element with no enclosing folder uses its own name as its path, or an empty string when
      // the name is null.
      if (this.currentFolderPaths.isEmpty()) { return name == null ? "" : name; }
      // Otherwise the name is joined to the innermost folder's path; for example, a Directory
      // named src inside a Root named R gets the join of R and src.
      return FileHelper.buildPortableFilePath(this.currentFolderPaths.peek(), name);
    }
  }

  // XML file handle
  private final FolderTreeXMLHandler xmlHandler;
  // Input file path, for error management
  private final String inputFilePath;

  // Ctor
  public FolderTreeFileReader(String inputFilePath) {
    this(inputFilePath, null);
  }

  // Ctor
  public FolderTreeFileReader(String inputFilePath, Reader reader) {
    this.inputFilePath = inputFilePath;
    this.xmlHandler = new FolderTreeXMLHandler(inputFilePath, reader);
  }

  @Override
  public void process(boolean buildRelativePath, IFolderTreeInterpreter folderTreeInterpreter) throws LogException {
    // A false result from the handler becomes the LogException returned by Logging.error, keyed to
    // the input path.
    if (!this.xmlHandler.process(buildRelativePath, folderTreeInterpreter)) {
      throw Logging.error("cast.dmt.engine.foldertree.processError", "FILE_PATH", this.inputFilePath);
    }
  }
}
