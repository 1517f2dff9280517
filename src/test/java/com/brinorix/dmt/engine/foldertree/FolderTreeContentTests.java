/*
 * Tests FolderTreeContent and its XML round trip through FolderTreeContentWriter and
 * FolderTreeContentReader. A single fixed sequence of calls, createSimpleContent, feeds a version,
 * two metadata entries and five roots into any interpreter. checkSimpleProject then asserts the
 * version, the metadata, and the root ids and paths that this sequence produced. The tests build
 * content directly, copy it through process, compare the writer's XML with an expected MockXml
 * document, parse the writer's output back with the reader, and check that a character outside the
 * Basic Multilingual Plane survives the round trip.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.mock.xml.MockXml;

import java.io.StringReader;
import java.io.StringWriter;

import junit.framework.Assert;

import org.junit.Test;

public class FolderTreeContentTests {

  @Test
  public void createOneSimpleProject() {
    FolderTreeContent content = new FolderTreeContent();
    createSimpleContent(content);
    checkSimpleProject(content);
  }

  @Test
  public void processOneSimpleProject() {
    FolderTreeContent content = new FolderTreeContent();
    createSimpleContent(content);
    FolderTreeContent clonedContent = new FolderTreeContent();
    // process replays the calls of the first content into the second, so this checks that the
    // replay keeps everything checkSimpleProject looks at.
    content.process(clonedContent);
    checkSimpleProject(clonedContent);
  }

  @Test
  public void writeContent() {
    MockXml mockXml = new MockXml();
    // The expected document mirrors createSimpleContent call for call: each MetaData and Root is
    // closed right after it opens, and all of them are nested in Content.
    mockXml.startDocument();
    // The attributes follow the order the writer adds them.
    mockXml.startElement(
        FolderTreeContentWriter.TAG_CONTENT,
        new String[] { FolderTreeContentWriter.ATT_ID, "packageId", FolderTreeContentWriter.ATT_NAME, "packageName", FolderTreeContentWriter.ATT_TYPE,
            "packageType", FolderTreeContentWriter.ATT_VERSION, "1.0", FolderTreeContentWriter.ATT_PATH, "originalPath"}
    );
    mockXml.startElement(
        FolderTreeContentWriter.TAG_METADATA,
        new String[] { FolderTreeContentWriter.ATT_NAME, "metaDataName1", FolderTreeContentWriter.ATT_VALUE, "metaDataValue1"}
    );
    mockXml.endElement(FolderTreeContentWriter.TAG_METADATA);
    mockXml.startElement(
        FolderTreeContentWriter.TAG_METADATA,
        new String[] { FolderTreeContentWriter.ATT_NAME, "metaDataName2", FolderTreeContentWriter.ATT_VALUE, "metaDataValue2"}
    );
    mockXml.endElement(FolderTreeContentWriter.TAG_METADATA);
    mockXml.startElement(
        FolderTreeContentWriter.TAG_ROOT,
        new String[] { FolderTreeContentWriter.ATT_ID, "1", FolderTreeContentWriter.ATT_PATH, "A/B/C", FolderTreeContentWriter.ATT_TYPE, "rootType"}
    );
    mockXml.endElement(FolderTreeContentWriter.TAG_ROOT);
    mockXml.startElement(
        FolderTreeContentWriter.TAG_ROOT,
        new String[] { FolderTreeContentWriter.ATT_ID, "2", FolderTreeContentWriter.ATT_PATH, "A/X/Y", FolderTreeContentWriter.ATT_TYPE, "rootType"}
    );
    mockXml.endElement(FolderTreeContentWriter.TAG_ROOT);
    mockXml.startElement(
        FolderTreeContentWriter.TAG_ROOT,
        new String[] { FolderTreeContentWriter.ATT_ID, "3", FolderTreeContentWriter.ATT_PATH, "Y", FolderTreeContentWriter.ATT_TYPE, "rootType"}
    );
    mockXml.endElement(FolderTreeContentWriter.TAG_ROOT);
    mockXml.startElement(
        FolderTreeContentWriter.TAG_ROOT,
        new String[] { FolderTreeContentWriter.ATT_ID, "4", FolderTreeContentWriter.ATT_PATH, "A/B/D/E", FolderTreeContentWriter.ATT_TYPE, "rootType"}
    );
    mockXml.endElement(FolderTreeContentWriter.TAG_ROOT);
    mockXml.startElement(
        FolderTreeContentWriter.TAG_ROOT,
        new String[] { FolderTreeContentWriter.ATT_ID, "5", FolderTreeContentWriter.ATT_PATH, "Z", FolderTreeContentWriter.ATT_TYPE, "rootType"}
    );
    mockXml.endElement(FolderTreeContentWriter.TAG_ROOT);
    mockXml.endElement(FolderTreeContentWriter.TAG_CONTENT);
    mockXml.endDocument();

    StringWriter writer = new StringWriter();
    // With a StringWriter supplied, the finished XML is read back from it by toString once
    // createSimpleContent has called endContent.
    FolderTreeContentWriter contentWriter = new FolderTreeContentWriter("MemoryTest", writer);
    createSimpleContent(contentWriter);
    String xmlOutput = writer.toString();
    // verify compares the expected MockXml document with the text the writer produced.
    mockXml.verify(xmlOutput);
  }

  @Test
  public void readContent() {
    StringWriter writer = new StringWriter();
    FolderTreeContentWriter contentWriter = new FolderTreeContentWriter("MemoryTest", writer);
    createSimpleContent(contentWriter);
    String xmlOutput = writer.toString();

    FolderTreeContent clonedContent = new FolderTreeContent();
    // A non-null StringReader makes the reader parse the string through readContents rather than
    // readFile.
    FolderTreeContentReader contentReader = new FolderTreeContentReader("MemoryTest", new StringReader(xmlOutput));
    contentReader.process(clonedContent);
    checkSimpleProject(clonedContent);
    // checkSimpleProject does not look at the name, so it is asserted here after the round trip.
    Assert.assertEquals("Wrong content's name!", "packageName", clonedContent.getName());
  }

  @Test
  public void readContentOutsideBMP() {
    StringWriter writer = new StringWriter();
    FolderTreeContentWriter contentWriter = new FolderTreeContentWriter("MemoryTest", writer);
    contentWriter.startContent("packageId", "packageName", "packageType", "1.0", "originalPath");
    // The value holds a surrogate pair, one character outside the Basic Multilingual Plane between
    // a and b, and it must come back as the same UTF-16 sequence.
    contentWriter.addMetadata("name", "a\uD83D\uDE00b");
    contentWriter.endContent();

    FolderTreeContent clonedContent = new FolderTreeContent();
    new FolderTreeContentReader("MemoryTest", new StringReader(writer.toString())).process(clonedContent);
    Assert.assertEquals("a\uD83D\uDE00b", clonedContent.getMetaData("name").getValue());
  }

  /**
   * Two metadata entries and five roots with nested and single-segment paths, called in the order
   * the writer needs: startContent first and endContent last.
   */
  private static void createSimpleContent(IFolderTreeContentInterpreter extractionContentInterpreter) {
    extractionContentInterpreter.startContent("packageId", "packageName", "packageType", "1.0", "originalPath");
    extractionContentInterpreter.addMetadata("metaDataName1", "metaDataValue1");
    extractionContentInterpreter.addMetadata("metaDataName2", "metaDataValue2");
    extractionContentInterpreter.addRoot(1, "A/B/C", "rootType");
    extractionContentInterpreter.addRoot(2, "A/X/Y", "rootType");
    extractionContentInterpreter.addRoot(3, "Y", "rootType");
    extractionContentInterpreter.addRoot(4, "A/B/D/E", "rootType");
    extractionContentInterpreter.addRoot(5, "Z", "rootType");
    extractionContentInterpreter.endContent();
  }

  /**
   * Roots are looked up by their int id, the value the writer stores as text and the reader parses
   * back; root types are not checked.
   */
  private static void checkSimpleProject(FolderTreeContent content) {
    Assert.assertEquals("Wrong content's version!", "1.0", content.getVersion());

    TreeFile.Metadata metaData1 = content.getMetaData("metaDataName1");
    Assert.assertNotNull("Content meta data #1 not created!", metaData1);
    Assert.assertEquals("Wrong content meta data #1 name!", "metaDataName1", metaData1.getName());
    Assert.assertEquals("Wrong content meta data #1 value!", "metaDataValue1", metaData1.getValue());

    TreeFile.Metadata metaData2 = content.getMetaData("metaDataName2");
    Assert.assertNotNull("Content meta data #1 not created!", metaData2);
    Assert.assertEquals("Wrong content meta data #1 name!", "metaDataName2", metaData2.getName());
    Assert.assertEquals("Wrong content meta data #1 value!", "metaDataValue2", metaData2.getValue());

    FolderTreeContent.Root root1 = content.getRoot(1);
    Assert.assertNotNull("Root #1 not created!", root1);
    Assert.assertEquals("Wrong root's ID!", 1, root1.getId());
    Assert.assertEquals("Wrong root's path!", "A/B/C", root1.getPath());

    FolderTreeContent.Root root2 = content.getRoot(2);
    Assert.assertNotNull("Root #2 not created!", root2);
    Assert.assertEquals("Wrong root's ID!", 2, root2.getId());
    Assert.assertEquals("Wrong root's path!", "A/X/Y", root2.getPath());

    FolderTreeContent.Root root3 = content.getRoot(3);
    Assert.assertNotNull("Root #3 not created!", root3);
    Assert.assertEquals("Wrong root's ID!", 3, root3.getId());
    Assert.assertEquals("Wrong root's path!", "Y", root3.getPath());

    FolderTreeContent.Root root4 = content.getRoot(4);
    Assert.assertNotNull("Root #4 not created!", root4);
    Assert.assertEquals("Wrong root's ID!", 4, root4.getId());
    Assert.assertEquals("Wrong root's path!", "A/B/D/E", root4.getPath());

    FolderTreeContent.Root root5 = content.getRoot(5);
    Assert.assertNotNull("Root #5 not created!", root5);
    Assert.assertEquals("Wrong root's ID!", 5, root5.getId());
    Assert.assertEquals("Wrong root's path!", "Z", root5.getPath());
  }
}
