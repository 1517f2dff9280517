/*
 * Tests a folder-tree model by driving an IFolderTreeInterpreter with one fixed sequence of calls
 * and checking the result. createSimpleFolderTree makes that sequence: a tree with metadata, one
 * root, a directory holding a file, a file with no metadata and a text file, an empty directory,
 * and a container. The same sequence is fed to an in-memory FolderTree, to a FolderTreeFileWriter
 * that writes XML, and through process() to other interpreters. checkSimpleFolderTree then walks a
 * FolderTree and asserts every id, name, relative path, content and metadata entry. The
 * writer-then-reader test closes the loop by parsing the written XML back into a FolderTree.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.mock.xml.MockXml;
import com.brinorix.util.StringHelper;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.StringReader;
import java.io.StringWriter;

import junit.framework.Assert;

import org.easymock.EasyMock;
import org.easymock.IMocksControl;
import org.junit.Test;

/**
 * Holds the JUnit tests plus the public static builders that other tests can use to feed the same
 * trees into any interpreter.
 */
public class FolderTreeTests {
	
	/**
	 * Builds the tree straight into a FolderTree, which checks that the model keeps what the
	 * interpreter calls describe.
	 */
	@Test
	public void createSimpleFolderTree() {
		FolderTree folderTree = new FolderTree();
		
		createSimpleFolderTree(folderTree);
		checkSimpleFolderTree(folderTree);
	}
	
	/**
	 * Checks that process(false, target) replays a built tree into a second interpreter and that
	 * the copy passes the same assertions as the source.
	 */
	@Test
	public void processSimpleFolderTree() {
		FolderTree folderTree = new FolderTree();
		
		createSimpleFolderTree(folderTree);
		
		FolderTree clonedFolderTree = new FolderTree();
		
		// The first argument is false, the same flag value that createSimpleFolderTree(folderTree)
		// used when it built the source tree.
		folderTree.process(false, clonedFolderTree);
		checkSimpleFolderTree(clonedFolderTree);
	}
	
	/**
	 * Checks that process(true, ...) gives the same call sequence each time it runs; the test does
	 * not compare that sequence with createSimpleFolderTree(true, ...).
	 */
	@Test
	public void processSimpleFolderTreeWithRelativePaths()
	{
		FolderTree folderTree = new FolderTree();
		
		createSimpleFolderTree(folderTree);
		
		// A strict control makes verify fail if any call comes in a different order than recorded,
		// not just if the set of calls differs.
		IMocksControl mockCtrl = EasyMock.createStrictControl();
		
		IFolderTreeInterpreter folderTreeInterpreter = (IFolderTreeInterpreter) mockCtrl.createMock(IFolderTreeInterpreter.class);
		
		// Record the expected calls.
		folderTree.process(true, folderTreeInterpreter);
		
		// The process call just above ran while the mock was in record state, so each interpreter
		// call it made became an expectation; replay switches the mock so the next run is checked
		// against those expectations.
		mockCtrl.replay(); // Ready to process.
		
		folderTree.process(true, folderTreeInterpreter);
		
		// Fails if the second run skipped, added or reordered any call, or passed different
		// arguments.
		mockCtrl.verify(); // Processing done.
	}
	
	/**
	 * Builds the expected XML event stream by hand, then writes the simple tree through
	 * FolderTreeFileWriter and compares the two.
	 */
	@Test
	public void writeSimpleFolderTree()
	{
		MockXml mockXml = new MockXml();
		
		mockXml.startDocument();
		// startTree's five arguments map to the attributes id, name, type, version and path, in
		// that order; the attribute array alternates name and value.
		mockXml.startElement("Tree", new String[] { "id", "treeId", "name", "packageName", "type", "packageType", "version", "0.0", "path", "connectionPath" });
		{
			mockXml.startElement("MetaData", new String[] { "name", "treeMetaDataName", "value", "treeMetaDataValue" });
			mockXml.endElement("MetaData");
			
			// The root's id, name and type appear here, but not the relative path: the tree is
			// built with relative paths set to null, and no path attribute is expected at any
			// level.
			mockXml.startElement("Root", new String[] { "id", "1", "name", "rootPath", "type", "rootType" });
			{
				mockXml.startElement("MetaData", new String[] { "name", "root1MetaDataName1", "value", "root1MetaDataValue1" });
				mockXml.endElement("MetaData");
	
				mockXml.startElement("MetaData", new String[] { "name", "root1MetaDataName2", "value", "root1MetaDataValue2" });
				mockXml.endElement("MetaData");
				
				mockXml.startElement("Directory", new String[] { "id", "directoryId", "name", "directoryName" });
				{
					mockXml.startElement("MetaData", new String[] { "name", "directoryMetaDataName", "value", "directoryMetaDataValue" });
					mockXml.endElement("MetaData");
					
					// A file's byte count is written as a size attribute, and its metadata becomes
					// nested MetaData elements.
					mockXml.startElement("File", new String[] { "id", "directoryFileId", "name", "directoryFileName.ext", "size", "5" });
					{
						mockXml.startElement("MetaData", new String[] { "name", "directoryFileMetaDataName", "value", "directoryFileMetaDataValue" });
						mockXml.endElement("MetaData");
					}
					mockXml.endElement("File");
					
					// A file with no metadata is expected as an empty File element.
					mockXml.startElement("File", new String[] { "id", "directoryNoMetaDataFileId", "name", "directoryNoMetaDataFileName.ext2", "size", "6" });
					mockXml.endElement("File");
					
					// Size 24 is the length of "directoryTextFileContent": 9 + 4 + 4 + 7
					// characters.
					mockXml.startElement("TextFile", new String[] { "id", "directoryTextFileId", "name", "directoryTextFileName.ext", "size", "24" });
					{
						// The Content element comes before the MetaData element, even though the
						// builder adds the metadata after startTextFile has passed the content.
						mockXml.startElement("Content", new String[] { });
						// Content is expected as the hex string of the text's UTF-8 bytes, not as
						// the raw text.
						mockXml.characters(StringHelper.toHexString("directoryTextFileContent".getBytes(StringHelper.UTF8_CHARSET)));
						mockXml.endElement("Content");
						
						mockXml.startElement("MetaData", new String[] { "name", "directoryTextFileMetaDataName", "value", "directoryTextFileMetaDataValue" });
						mockXml.endElement("MetaData");
					}
					mockXml.endElement("TextFile");
				}
				mockXml.endElement("Directory");
				
				// An empty directory is still written, as an element with no children.
				mockXml.startElement("Directory", new String[] { "id", "emptyDirectoryId", "name", "emptyDirectoryName" });
				mockXml.endElement("Directory");
				
				// A Container carries a size attribute like a file and can hold files and text
				// files.
				mockXml.startElement("Container", new String[] { "id", "containerId", "name", "containerName", "size", "35" });
				{
					mockXml.startElement("MetaData", new String[] { "name", "containerMetaDataName", "value", "containerMetaDataValue" });
					mockXml.endElement("MetaData");
					
					mockXml.startElement("File", new String[] { "id", "containerFileId", "name", "containerFileName.ext", "size", "7" });
					{
						mockXml.startElement("MetaData", new String[] { "name", "containerFileMetaDataName", "value", "containerFileMetaDataValue" });
						mockXml.endElement("MetaData");
					}
					mockXml.endElement("File");
					
					// This text file name has no extension, unlike the one in the directory; size
					// 24 again equals the length of "containerTextFileContent".
					mockXml.startElement("TextFile", new String[] { "id", "containerTextFileId", "name", "containerTextFileName", "size", "24" });
					{
						mockXml.startElement("Content", new String[] { });
						mockXml.characters(StringHelper.toHexString("containerTextFileContent".getBytes(StringHelper.UTF8_CHARSET)));
						mockXml.endElement("Content");
						
						mockXml.startElement("MetaData", new String[] { "name", "containerTextFileMetaDataName", "value", "containerTextFileMetaDataValue" });
						mockXml.endElement("MetaData");
					}
					mockXml.endElement("TextFile");
				}
				mockXml.endElement("Container");
			}
			mockXml.endElement("Root");
		}
		mockXml.endElement("Tree");
		mockXml.endDocument();
		
		StringWriter writer = new StringWriter();
		// The writer sends its XML into the StringWriter, so the output can be read back as a
		// string once the builder has finished.
		FolderTreeFileWriter folderTreeWriter = new FolderTreeFileWriter("MemoryTest", writer);
		
		createSimpleFolderTree(folderTreeWriter);
		
		String xmlOutput = writer.toString();
		
		// Compares the expected event stream with the XML the writer produced.
		mockXml.verify(xmlOutput);
	}
	
	/**
	 * Round-trip test: writes the simple tree as XML, parses it with FolderTreeFileReader, and
	 * checks the rebuilt FolderTree.
	 */
	@Test
	public void readOneSimpleFolderTree() throws LogException
	{
		StringWriter writer = new StringWriter();
		FolderTreeFileWriter folderTreeWriter = new FolderTreeFileWriter("MemoryTest", writer);
		
		createSimpleFolderTree(folderTreeWriter);
		
		String xmlOutput = writer.toString();
		
		// The reader takes the same "MemoryTest" label as the writer and reads from the in-memory
		// XML string.
		FolderTreeFileReader folderTreeReader = new FolderTreeFileReader("MemoryTest", new StringReader(xmlOutput));
		
		FolderTree clonedFolderTree = new FolderTree ();
		
		// With false, the reader replays the parsed XML into the new FolderTree the same way
		// FolderTree.process does for an in-memory tree.
		folderTreeReader.process(false, clonedFolderTree);

		// Passing here shows that ids, names, sizes, hex-coded content and metadata all survive a
		// write and a read.
		checkSimpleFolderTree(clonedFolderTree);
	}
	
	/**
	 * Shortcut that builds the simple tree with null relative paths.
	 */
	public static void createSimpleFolderTree(IFolderTreeInterpreter folderTreeInterpreter) {
		createSimpleFolderTree(false, folderTreeInterpreter);
	}
		
	/**
	 * Drives the interpreter through the whole lifecycle in one fixed order. When
	 * buildRelativePath is true, each node gets a path made by joining its ancestors' names with
	 * "/", such as "rootPath/directoryName/directoryFileName.ext"; when it is false, null is
	 * passed instead.
	 */
	public static void createSimpleFolderTree(boolean buildRelativePath, IFolderTreeInterpreter folderTreeInterpreter) {
		
		folderTreeInterpreter.init();
		// open gets null here, so nothing in this sequence needs a real source or target.
		folderTreeInterpreter.open(null);
		
		// The tree-level arguments are id, name, type, version and connection path, in the order
		// the writer test expects as XML attributes.
		folderTreeInterpreter.startTree("treeId", "packageName", "packageType", "0.0", "connectionPath");
			
			// addMetadata takes no target argument; the expected XML shows each entry going to the
			// element most recently started, here the tree.
			folderTreeInterpreter.addMetadata("treeMetaDataName", "treeMetaDataValue");
			
			// The root's relative path is just its own name, since the root is the top folder.
			folderTreeInterpreter.startRoot("1", "rootPath", buildRelativePath ? "rootPath" : null, "rootType");
				
				folderTreeInterpreter.addMetadata("root1MetaDataName1", "root1MetaDataValue1");
				folderTreeInterpreter.addMetadata("root1MetaDataName2", "root1MetaDataValue2");

				folderTreeInterpreter.startDirectory("directoryId", "directoryName", buildRelativePath ? "rootPath/directoryName" : null);
				
					folderTreeInterpreter.addMetadata("directoryMetaDataName", "directoryMetaDataValue");
					
					folderTreeInterpreter.startFile("directoryFileId", "directoryFileName.ext", 5, buildRelativePath ? "rootPath/directoryName/directoryFileName.ext" : null);
					
						folderTreeInterpreter.addMetadata("directoryFileMetaDataName", "directoryFileMetaDataValue");
						
					// endFile closes both plain files and text files, so each startFile and each
					// startTextFile must be followed by exactly one endFile.
					folderTreeInterpreter.endFile();
					
					folderTreeInterpreter.startFile("directoryNoMetaDataFileId", "directoryNoMetaDataFileName.ext2", 6, buildRelativePath ? "rootPath/directoryName/directoryNoMetaDataFileName.ext2" : null);
					
					// No metadata is added between start and end; checkSimpleFolderTree checks
					// that this file's metadata list stays empty.
					folderTreeInterpreter.endFile();
					
					// The text file's content is the last argument, after the relative path.
					folderTreeInterpreter.startTextFile("directoryTextFileId", "directoryTextFileName.ext", 24, buildRelativePath ? "rootPath/directoryName/directoryTextFileName.ext" : null, "directoryTextFileContent");
					
						folderTreeInterpreter.addMetadata("directoryTextFileMetaDataName", "directoryTextFileMetaDataValue");
					
					folderTreeInterpreter.endFile();
					
				folderTreeInterpreter.endDirectory();

				// The start is followed at once by the end; the check later looks this directory
				// up by name and expects it to exist.
				folderTreeInterpreter.startDirectory("emptyDirectoryId", "emptyDirectoryName", buildRelativePath ? "rootPath/emptyDirectoryName" : null);
				folderTreeInterpreter.endDirectory();
				
				// Containers take a size like files, here 35, and are closed by endContainer, not
				// endDirectory.
				folderTreeInterpreter.startContainer("containerId", "containerName", 35, buildRelativePath ? "rootPath/containerName" : null);
					
					folderTreeInterpreter.addMetadata("containerMetaDataName", "containerMetaDataValue");
					
					folderTreeInterpreter.startFile("containerFileId", "containerFileName.ext", 7, buildRelativePath ? "rootPath/containerName/containerFileName.ext" : null);
						
						folderTreeInterpreter.addMetadata("containerFileMetaDataName", "containerFileMetaDataValue");
						
					folderTreeInterpreter.endFile();
					
					folderTreeInterpreter.startTextFile("containerTextFileId", "containerTextFileName", 24, buildRelativePath ? "rootPath/containerName/containerTextFileName" : null, "containerTextFileContent");
					
						folderTreeInterpreter.addMetadata("containerTextFileMetaDataName", "containerTextFileMetaDataValue");
					
					folderTreeInterpreter.endFile();

				folderTreeInterpreter.endContainer();

			folderTreeInterpreter.endRoot();

		folderTreeInterpreter.endTree();
		
		// close and done come after endTree, reversing open and init at the start.
		folderTreeInterpreter.close();
		folderTreeInterpreter.done();
	}

	/**
	 * Asserts the full content of the simple tree. Nodes are found by name and by kind, and
	 * relative paths are expected to be built from the names even when the tree was made with null
	 * paths. It is also checked that lookups for unknown names, or for a name under the wrong
	 * kind, return null.
	 */
	private static void checkSimpleFolderTree (FolderTree folderTree) {
		// Tree
		{
			// Tree metadata is looked up by entry name, and the returned entry keeps both name and
			// value.
			TreeFile.Metadata treeMetaData = folderTree.getMetaData("treeMetaDataName");
			
			Assert.assertNotNull("Tree meta data #1 not created!", treeMetaData);
			Assert.assertEquals("Wrong tree meta data #1 name!", "treeMetaDataName", treeMetaData.getName());
			Assert.assertEquals("Wrong tree meta data #1 value!", "treeMetaDataValue", treeMetaData.getValue());

			// Root
			{
				// Roots are found by path name ("rootPath"), not by their id "1"; the result is
				// not null-checked, so a missing root fails with an exception rather than an
				// assertion.
				TreeFolder.TreeRoot root = folderTree.getRoot("rootPath");
				{
					TreeFile.Metadata root1MetaData1 = root.getMetaData("root1MetaDataName1");
					
					Assert.assertNotNull("Root #1 meta data #1 not created!", root1MetaData1);
					Assert.assertEquals("Wrong root #1 meta data #1 name!", "root1MetaDataName1", root1MetaData1.getName());
					Assert.assertEquals("Wrong root #1 meta data #1 value!", "root1MetaDataValue1", root1MetaData1.getValue());

					TreeFile.Metadata root1MetaData2 = root.getMetaData("root1MetaDataName2");
					
					Assert.assertNotNull("Root #1 meta data #2 not created!", root1MetaData2);
					Assert.assertEquals("Wrong root #1 meta data #1 name!", "root1MetaDataName2", root1MetaData2.getName());
					Assert.assertEquals("Wrong root #1 meta data #1 value!", "root1MetaDataValue2", root1MetaData2.getValue());
					
					// A name that was never added must give null, not a new empty entry.
					TreeFile.Metadata unknownMetaData = root.getMetaData("unknownMetaDataName");
					
					Assert.assertNull("Unknown meta data incorrectly created!", unknownMetaData);

					// Gives "rootPath" even though the tree was built with a null relative path,
					// so the path comes from the names in the hierarchy.
					Assert.assertEquals("Wrong root's relative path!", "rootPath", root.computeRelativePath());
					
					TreeFile unknownFile = root.getFile("unknownFileName");
					
					Assert.assertNull("Unknown file incorrectly created!", unknownFile);

					TreeFile.TreeTextFile unknownTextFile = root.getTextFile("unknownTextFileName");
					
					Assert.assertNull("Unknown text file incorrectly created!", unknownTextFile);

					TreeFolder.TreeDirectory unknownDirectory = root.getDirectory("unknownDirectoryName");
					
					Assert.assertNull("Unknown directory incorrectly created!", unknownDirectory);

					TreeFolder.TreeContainer unknownContainer = root.getContainer("unknownContainerName");
					
					Assert.assertNull("Unknown container incorrectly created!", unknownContainer);

					
					// "directoryName" exists only as a directory, so typed lookups for a text file
					// or container with that name must return null.
					TreeFile.TreeTextFile wrongTextFile = root.getTextFile("directoryName");
					
					Assert.assertNull("Wrong text file incorrectly created!", wrongTextFile);

					TreeFolder.TreeContainer wrongContainer = root.getContainer("directoryName");
					
					Assert.assertNull("Wrong container incorrectly created!", wrongContainer);
																
					// Directory #1
					{
						TreeFolder.TreeDirectory directory = root.getDirectory("directoryName");
						
						Assert.assertNotNull("Directory not created!", directory);
						Assert.assertEquals("Wrong directory's ID!", "directoryId", directory.getId());
						Assert.assertEquals("Wrong directory's name!", "directoryName", directory.getName());
						Assert.assertEquals("Wrong directory's relative path!", "rootPath/directoryName", directory.computeRelativePath());

						// Meta data
						{
							TreeFile.Metadata directoryMetaData = directory.getMetaData("directoryMetaDataName");
							
							Assert.assertNotNull("Directory's meta data not created!", directoryMetaData);
							Assert.assertEquals("Wrong directory's meta data name!", "directoryMetaDataName", directoryMetaData.getName());
							Assert.assertEquals("Wrong directory's meta data value!", "directoryMetaDataValue", directoryMetaData.getValue());
						}
						
						// Works the other way round too: a file's name does not match a directory
						// lookup.
						TreeFolder.TreeDirectory wrongDirectory = directory.getDirectory("directoryFileName.ext");
						
						Assert.assertNull("Wrong directory incorrectly created!", wrongDirectory);

						
						// File
						{
							TreeFile directoryFile = directory.getFile("directoryFileName.ext");
							
							Assert.assertNotNull("Directory file not created!", directoryFile);
							Assert.assertEquals("Wrong directory file's ID!", "directoryFileId", directoryFile.getId());
							Assert.assertEquals("Wrong directory file's name!", "directoryFileName.ext", directoryFile.getName());
							// The path joins root, directory and file names with "/".
							Assert.assertEquals("Wrong directory file's relative path!", "rootPath/directoryName/directoryFileName.ext", directoryFile.computeRelativePath());

							// Meta data
							{
								TreeFile.Metadata directoryFileMetaData = directoryFile.getMetaData("directoryFileMetaDataName");
								
								Assert.assertNotNull("Directory file's meta data not created!", directoryFileMetaData);
								Assert.assertEquals("Wrong directory file's meta data name!", "directoryFileMetaDataName", directoryFileMetaData.getName());
								Assert.assertEquals("Wrong directory file's meta data value!", "directoryFileMetaDataValue", directoryFileMetaData.getValue());
							}
						}

						// File without metadata
						{
							TreeFile directoryNoMetaDataFile = directory.getFile("directoryNoMetaDataFileName.ext2");
							
							Assert.assertNotNull("Directory file without meta data not created!", directoryNoMetaDataFile);
							Assert.assertEquals("Wrong directory file without meta data's ID!", "directoryNoMetaDataFileId", directoryNoMetaDataFile.getId());
							Assert.assertEquals("Wrong directory file without meta data's name!", "directoryNoMetaDataFileName.ext2", directoryNoMetaDataFile.getName());
							Assert.assertEquals("Wrong directory file without meta data's relative path!", "rootPath/directoryName/directoryNoMetaDataFileName.ext2", directoryNoMetaDataFile.computeRelativePath());

							// getMetaData() with no argument returns every entry; any item at all
							// in this loop fails the test.
							for (TreeFile.Metadata metaData : directoryNoMetaDataFile.getMetaData()) {
								Assert.fail("Empty directory file without meta data' meta data wrongly created: " + metaData.getName() + "!");
							}
						}
						
						// Text file
						{
							TreeFile.TreeTextFile directoryTextFile = directory.getTextFile("directoryTextFileName.ext");
							
							Assert.assertNotNull("Directory text file not created!", directoryTextFile);
							Assert.assertEquals("Wrong directory text file's ID!", "directoryTextFileId", directoryTextFile.getId());
							Assert.assertEquals("Wrong directory text file's name!", "directoryTextFileName.ext", directoryTextFile.getName());
							Assert.assertEquals("Wrong directory text file's relative path!", "rootPath/directoryName/directoryTextFileName.ext", directoryTextFile.computeRelativePath());
							// getContent returns the original text, not the hex form used in the
							// XML.
							Assert.assertEquals("Wrong directory text file's content!", "directoryTextFileContent", directoryTextFile.getContent());

							// Meta data
							{
								TreeFile.Metadata directoryTextFileMetaData = directoryTextFile.getMetaData("directoryTextFileMetaDataName");
								
								Assert.assertNotNull("Directory text file's meta data not created!", directoryTextFileMetaData);
								Assert.assertEquals("Wrong directory text file's meta data name!", "directoryTextFileMetaDataName", directoryTextFileMetaData.getName());
								Assert.assertEquals("Wrong directory text file's meta data value!", "directoryTextFileMetaDataValue", directoryTextFileMetaData.getValue());
							}
						}
					}
					
					// Directory #2 (empty)
					{
						// Checks that an empty directory still exists and has a computed path.
						TreeFolder.TreeDirectory emptyDirectory = root.getDirectory("emptyDirectoryName");
						
						Assert.assertNotNull("Empty directory not created!", emptyDirectory);
						Assert.assertEquals("Wrong empty directory's ID!", "emptyDirectoryId", emptyDirectory.getId());
						Assert.assertEquals("Wrong empty directory's name!", "emptyDirectoryName", emptyDirectory.getName());
						Assert.assertEquals("Wrong empty directory's relative path!", "rootPath/emptyDirectoryName", emptyDirectory.computeRelativePath());
					}

					// Container #1
					{
						// Containers are found through getContainer, in the same way as
						// directories under a root.
						TreeFolder.TreeContainer container = root.getContainer("containerName");
						
						Assert.assertNotNull("Container not created!", container);
						Assert.assertEquals("Wrong container's ID!", "containerId", container.getId());
						Assert.assertEquals("Wrong container's name!", "containerName", container.getName());
						Assert.assertEquals("Wrong container's relative path!", "rootPath/containerName", container.computeRelativePath());					

						// Meta data
						{
							TreeFile.Metadata containerMetaData = container.getMetaData("containerMetaDataName");
							
							Assert.assertNotNull("Container's meta data not created!", containerMetaData);
							Assert.assertEquals("Wrong container's meta data name!", "containerMetaDataName", containerMetaData.getName());
							Assert.assertEquals("Wrong container's meta data value!", "containerMetaDataValue", containerMetaData.getValue());
						}
						
						// File
						{
							// Container children are found with getFile and getTextFile, just like
							// directory children.
							TreeFile containerFile = container.getFile("containerFileName.ext");
							
							Assert.assertNotNull("Directory file not created!", containerFile);
							Assert.assertEquals("Wrong container file's ID!", "containerFileId", containerFile.getId());
							Assert.assertEquals("Wrong container file's name!", "containerFileName.ext", containerFile.getName());
							Assert.assertEquals("Wrong container file's relative path!", "rootPath/containerName/containerFileName.ext", containerFile.computeRelativePath());

							// Meta data
							{
								TreeFile.Metadata containerFileMetaData = containerFile.getMetaData("containerFileMetaDataName");
								
								Assert.assertNotNull("Directory file's meta data not created!", containerFileMetaData);
								Assert.assertEquals("Wrong container file's meta data name!", "containerFileMetaDataName", containerFileMetaData.getName());
								Assert.assertEquals("Wrong container file's meta data value!", "containerFileMetaDataValue", containerFileMetaData.getValue());
							}
						}
						
						// Text file
						{
							TreeFile.TreeTextFile containerTextFile = container.getTextFile("containerTextFileName");
							
							Assert.assertNotNull("Directory text file not created!", containerTextFile);
							Assert.assertEquals("Wrong container text file's ID!", "containerTextFileId", containerTextFile.getId());
							Assert.assertEquals("Wrong container text file's name!", "containerTextFileName", containerTextFile.getName());
							Assert.assertEquals("Wrong container text file's relative path!", "rootPath/containerName/containerTextFileName", containerTextFile.computeRelativePath());
							Assert.assertEquals("Wrong container text file's content!", "containerTextFileContent", containerTextFile.getContent());

							// Meta data
							{
								TreeFile.Metadata containerTextFileMetaData = containerTextFile.getMetaData("containerTextFileMetaDataName");
								
								Assert.assertNotNull("Directory text file's meta data not created!", containerTextFileMetaData);
								Assert.assertEquals("Wrong container text file's meta data name!", "containerTextFileMetaDataName", containerTextFileMetaData.getName());
								Assert.assertEquals("Wrong container text file's meta data value!", "containerTextFileMetaDataValue", containerTextFileMetaData.getValue());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a different tree in the same call order as the simple one. It has version "1.0", no
	 * metadata, extra files whose names contain "Transient", a file in the otherwise empty
	 * directory, and a second root "rootPath2" with a file directly under it. Several ids and
	 * names match the simple tree, but the kinds and sizes of some nodes differ.
	 */
	public static void createPreviousSimpleFolderTree(IFolderTreeInterpreter folderTreeInterpreter) {
		
		folderTreeInterpreter.init();
		folderTreeInterpreter.open(null);
		
		// Same tree id, name, type and path as the simple tree; only the version differs, "1.0"
		// instead of "0.0".
		folderTreeInterpreter.startTree("treeId", "packageName", "packageType", "1.0", "connectionPath");
			
			folderTreeInterpreter.startRoot("1", "rootPath", null, "rootType");
				
				folderTreeInterpreter.startDirectory("directoryId", "directoryName", null);
				
					// The names are reused from the simple tree, but "directoryTextFileId" is
					// opened here as a plain file of size 5, and "containerFileId" below is a text
					// file.
					folderTreeInterpreter.startFile("directoryTransientFileId", "directoryTransientFileName.ext", 3, null);
						
					folderTreeInterpreter.endFile();
					
					folderTreeInterpreter.startFile("directoryFileId", "directoryFileName.ext", 4, null);
					
					folderTreeInterpreter.endFile();
					
					folderTreeInterpreter.startFile("directoryTextFileId", "directoryTextFileName.ext", 5, null);
					
					folderTreeInterpreter.endFile();
					
				folderTreeInterpreter.endDirectory();

				// Here "emptyDirectoryName" holds one file, unlike in the simple tree.
				folderTreeInterpreter.startDirectory("emptyDirectoryId", "emptyDirectoryName", null);
				{
					folderTreeInterpreter.startFile("emptyDirectoryTransientFileId", "emptyDirectoryTransientFileName.ext", 6, null);
					
					folderTreeInterpreter.endFile();
				}
				folderTreeInterpreter.endDirectory();
				
				// Container size 30 here, against 35 in the simple tree; every relative path in
				// this builder is null.
				folderTreeInterpreter.startContainer("containerId", "containerName", 30, null);
					
					// Container File #1
					folderTreeInterpreter.startTextFile("containerFileId", "containerFileName.ext", 20, null, "containerFileContent");
					
					folderTreeInterpreter.endFile();
					
					// Container File #2 - Transient
					folderTreeInterpreter.startFile("containerTransientFileId", "containerTransientFileName.ext0", 7, null);
					
					folderTreeInterpreter.endFile();
					
					// Text File #2
					folderTreeInterpreter.startTextFile("containerTextFileId", "containerTextFileName", 24, null, "containerTextFileContent");
					
					folderTreeInterpreter.endFile();

				folderTreeInterpreter.endContainer();

			folderTreeInterpreter.endRoot();

			// A second root; files can sit directly under a root, with no directory in between.
			folderTreeInterpreter.startRoot("2", "rootPath2", null, "root2Type");
				
				folderTreeInterpreter.startFile("root2FileId", "root2FileName.ext", 8, null);
				
				folderTreeInterpreter.endFile();
			
			folderTreeInterpreter.endRoot();
		folderTreeInterpreter.endTree();
		
		folderTreeInterpreter.close();
		folderTreeInterpreter.done();
	}
}
