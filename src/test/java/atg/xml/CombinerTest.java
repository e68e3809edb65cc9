/*
 * Runs the XML combining tools on small layered files. Combiner.main merges a base and a layer,
 * and CombinerReverser.main derives the layer that turns the base into that result. Recombining
 * base with it must print the same tree as the combined file. Other tests combine per-layer files
 * through XMLFile under a started Nucleus and add local JMS destinations to the shipped messaging
 * file. The remaining tests cover doctype detection and per-thread results of the default prolog
 * parser. The helpers write files into the temporary folder, parse one file to a ParsedTag and
 * print a tag tree.
 */
package atg.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import atg.xml.service.XMLDeclAndPIParser;

/**
 * The Combiner and CombinerReverser command lines on two layered
 * XML files (test DTD atg/dtds/test/catalog_1.0.dtd).
 */
public class CombinerTest
{
  /**
   * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so names such as
   * base.xml can repeat across tests.
   */
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  /**
   * Shared by BASE and LAYER; the first test checks that it survives into the combined output.
   */
  static final String DOCTYPE =
    "<?xml version=\"1.0\"?>\n<!DOCTYPE catalog SYSTEM \"http://www.dtd-host.example/dtds/test/catalog_1.0.dtd\">\n";

  static final String BASE = DOCTYPE +
    "<catalog>\n  <title>Base</title>\n" +
    "  <item name=\"apple\" color=\"red\"><price>1</price><tag>fruit</tag></item>\n" +
    "  <item name=\"pear\"><price>2</price></item>\n" +
    "  <!-- kept -->\n</catalog>\n";

  /**
   * The layer overrides the title and apple's color. It appends a second tag to apple without
   * matching it against the base one. It removes pear through xml-combine="remove" and adds plum.
   */
  static final String LAYER = DOCTYPE +
    "<catalog>\n  <title>Layer</title>\n" +
    "  <item name=\"apple\" color=\"green\"><tag xml-combine=\"append-without-matching\">sweet</tag></item>\n" +
    "  <item name=\"pear\" xml-combine=\"remove\"/>\n" +
    "  <item name=\"plum\"><price>3</price></item>\n</catalog>\n";

  /**
   * Writes pText as UTF-8 into a new file in the temporary folder; newFile throws if that name was
   * already used in the same test.
   */
  File write(String pName, String pText) throws Exception
  {
    File f = mTmp.newFile(pName);
    Files.write(f.toPath(), pText.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /**
   * Parses one file through Combiner.createTags with one stream, one file and one empty resolver
   * slot, and returns the single tag; the stream is closed in finally even when parsing throws.
   */
  ParsedTag parse(File pFile) throws Exception
  {
    FileInputStream in = new FileInputStream(pFile);
    try {
      return Combiner.createTags(new FileInputStream[] { in }, new File[] { pFile },
                                 new XMLFileEntityResolver[1], false)[0];
    }
    finally {
      in.close();
    }
  }

  @Test
  public void combinesLayersAndReversesThem() throws Exception
  {
    File base = write("base.xml", BASE), layer = write("layer.xml", LAYER);
    File out = new File(mTmp.getRoot(), "out.xml");
    // The files follow -o in layer order, base first, so the layer's values win.
    Combiner.main(new String[] { "-o", out.getPath(), base.getPath(), layer.getPath() });
    String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("<!DOCTYPE catalog SYSTEM \"http://www.dtd-host.example/dtds/test/catalog_1.0.dtd\">"));
    assertTrue(text, text.contains("<title>Layer</title>"));
    assertTrue(text, text.contains("<item name=\"apple\" color=\"green\">"));
    // append-without-matching puts the layer's tag after the base's instead of replacing it.
    assertTrue(text, text.indexOf("<tag>fruit</tag>") < text.indexOf("<tag>sweet</tag>"));
    assertFalse(text, text.contains("pear"));
    assertTrue(text, text.contains("<item name=\"plum\">"));
    assertTrue(text, text.contains("<!-- kept -->"));
    // The combine directives are applied and not written out.
    assertFalse(text, text.contains("xml-combine"));

    // the reverser makes the layer that turns the base into the combined file
    File diff = new File(mTmp.getRoot(), "diff.xml");
    CombinerReverser.main(new String[] { "-o", diff.getPath(), base.getPath(), out.getPath() });
    // Both sides go through parse and print, so the tree content is compared rather than the exact
    // text of out.xml.
    ParsedTag recombined = Combiner.combineFiles(parse(base), parse(diff));
    String again = print(recombined), expected = print(parse(out));
    assertEquals(expected, again);
  }

  /**
   * Prints a tag tree into a UTF-8 string with CommentedXMLTreePrinter.printTag; the reversal
   * check and the comment test both use it, so they compare output of the same printer settings.
   */
  static String print(ParsedTag pTag) throws Exception
  {
    java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
    java.io.PrintStream ps = new java.io.PrintStream(bout, true, "UTF-8");
    atg.xml.comment.CommentedXMLTreePrinter.printTag(pTag, 0, 2, false, ps);
    return bout.toString("UTF-8");
  }

  @Test
  public void printingWithoutCommentsSkipsACommentBesideText() throws Exception
  {
    // The comment sits inside title next to its text; the printed title must keep the text whole
    // and drop the comment.
    File f = write("commented.xml", DOCTYPE + "<catalog>\n  <title>Base<!-- note --></title>\n</catalog>\n");
    String text = print(parse(f));
    assertTrue(text, text.contains("<title>Base</title>"));
  }

  @Test
  public void xmlFileCombinesTheFileOfEachConfigurationLayer() throws Exception
  {
    // The two folders act as configuration layers, each holding atg/test/catalog.xml, the first
    // with BASE and the second with LAYER.
    File l1 = mTmp.newFolder("layer1"), l2 = mTmp.newFolder("layer2");
    new File(l1, "atg/test").mkdirs();
    new File(l2, "atg/test").mkdirs();
    Files.write(new File(l1, "atg/test/catalog.xml").toPath(), BASE.getBytes(StandardCharsets.UTF_8));
    Files.write(new File(l2, "atg/test/catalog.xml").toPath(), LAYER.getBytes(StandardCharsets.UTF_8));
    System.setProperty("atg.license.read", "true");
    // Nucleus starts with both layer paths; stopService runs in finally so a failed assertion does
    // not leave it running.
    atg.nucleus.Nucleus n = atg.nucleus.Nucleus.startNucleus(new String[] { l1.getPath(), l2.getPath() });
    try {
      XMLFile x = new XMLFile("/atg/test/catalog.xml");
      String text = x.getAsString();
      // plum present and pear absent show the second layer was applied over the first.
      assertTrue(text, text.contains("<item name=\"plum\">"));
      assertFalse(text, text.contains("pear"));
      assertTrue(text, text.contains("<!-- result of combining: "));
      // One source file per layer, and a file just built reports no modification.
      assertEquals(2, x.getSourceFiles().length);
      assertFalse(x.hasBeenModified());
    }
    finally {
      n.stopService();
    }
  }

  @Test
  public void aLayerKeepsTheExplicitAttributesItDoesNotName() throws Exception
  {
    String doctype = "<?xml version=\"1.0\"?>\n<!DOCTYPE gsa-template SYSTEM " +
      "\"http://www.dtd-host.example/dtds/gsa/gsa_1.0.dtd\">\n";
    // The base table has an explicit type; the layer names the same table without a type and adds
    // a property.
    File base = write("base.xml", doctype + "<gsa-template><item-descriptor name=\"book\">" +
      "<table name=\"book\" type=\"primary\" id-column-name=\"id\"><property name=\"title\"/></table>" +
      "</item-descriptor></gsa-template>\n");
    File layer = write("layer.xml", doctype + "<gsa-template><item-descriptor name=\"book\">" +
      "<table name=\"book\"><property name=\"author\"/></table></item-descriptor></gsa-template>\n");
    File out = new File(mTmp.getRoot(), "out.xml");
    Combiner.main(new String[] { "-o", out.getPath(), base.getPath(), layer.getPath() });
    String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    // The omitted type keeps the base value and no other type appears, while the layer's property
    // follows the base one.
    assertTrue(text, text.contains("type=\"primary\""));
    assertFalse(text, text.contains("auxiliary"));
    assertTrue(text, text.indexOf("\"title\"") < text.indexOf("\"author\""));
  }

  @Test
  public void aLayerAddsLocalJmsTopicsToTheShippedMessagingSystem() throws Exception
  {
    // The layer adds a local-jms element with two topics and a queue over the messaging file under
    // src/main/config.
    File layer = mTmp.newFolder("layer");
    new File(layer, "atg/dynamo/messaging").mkdirs();
    Files.write(new File(layer, "atg/dynamo/messaging/dynamoMessagingSystem.xml").toPath(),
      ("<?xml version=\"1.0\"?>\n<!DOCTYPE dynamo-message-system SYSTEM " +
       "\"http://www.dtd-host.example/dtds/dms/dynamomessagingsystem_1.0.dtd\">\n" +
       "<dynamo-message-system><local-jms><topic-name>/Orders</topic-name>" +
       "<topic-name>/Returns</topic-name><queue-name>/Mail</queue-name></local-jms>" +
       "</dynamo-message-system>\n").getBytes(StandardCharsets.UTF_8));
    System.setProperty("atg.license.read", "true");
    // Lets InitialContext find URL context factories in atg.jndi.url, which the localdms: lookups
    // below need.
    System.setProperty(javax.naming.Context.URL_PKG_PREFIXES, "atg.jndi.url");
    // Both directories go in one path string joined by the path separator, so the shipped file is
    // the base and the layer combines over it; src/main/config resolves against the working
    // directory.
    atg.nucleus.Nucleus n = atg.nucleus.Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + layer.getPath() });
    try {
      String text = new XMLFile("/atg/dynamo/messaging/dynamoMessagingSystem.xml").getAsString();
      // Equal first and last positions mean the combined text holds no second local-jms element.
      assertEquals(text, text.indexOf("<local-jms>"), text.lastIndexOf("<local-jms>"));
      javax.naming.InitialContext ctx = new javax.naming.InitialContext();
      // Each name from the layer can be looked up under localdms:/local/, topics as Topic and the
      // queue as Queue.
      assertTrue(ctx.lookup("localdms:/local/Orders") instanceof javax.jms.Topic);
      assertTrue(ctx.lookup("localdms:/local/Returns") instanceof javax.jms.Topic);
      assertTrue(ctx.lookup("localdms:/local/Mail") instanceof javax.jms.Queue);
    }
    finally {
      n.stopService();
    }
  }

  @Test
  public void aFileWithoutDoctypeIsNotCombined() throws Exception
  {
    // A document with no doctype counts as schema-typed, while BASE with its DOCTYPE does not.
    assertTrue(Combiner.isSchemaDocumentType(new ByteArrayInputStream("<catalog/>".getBytes())));
    assertFalse(Combiner.isSchemaDocumentType(new ByteArrayInputStream(BASE.getBytes())));
  }

  // A thread reads back its own parse from the default prolog parser, not another thread's.
  @Test
  public void defaultDeclParserKeepsEachThreadsResult() throws Exception
  {
    // The default instance is shared; this thread parses BASE before the other thread runs.
    XMLDeclAndPIParser parser = XMLDeclAndPIParser.getDefaultInstance();
    parser.parse(new ByteArrayInputStream(BASE.getBytes()));
    // The other thread parses a document with no doctype through the same default instance, and
    // join makes it finish before the check.
    Thread other = new Thread(() -> {
      try {
        XMLDeclAndPIParser.getDefaultInstance().parse(new ByteArrayInputStream("<catalog/>".getBytes()));
      }
      catch (java.io.IOException e) {
        throw new RuntimeException(e);
      }
    });
    other.start();
    other.join();
    // This thread still reads BASE's system ID, so the other thread's parse did not replace its
    // result.
    assertEquals("http://www.dtd-host.example/dtds/test/catalog_1.0.dtd", parser.getDocTypeSystemID());
  }
}
