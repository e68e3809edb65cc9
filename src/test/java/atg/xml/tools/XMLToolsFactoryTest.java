/*
 * Exercises the XML tools factory, mostly through DefaultXMLToolsFactory and in some tests also
 * through JAXXMLToolsFactory. Tests parse to DOM, run a stylesheet with a parameter, query with
 * XPath select and match, and format documents. Others cover union syntax in queries, a context
 * class loader that sees only the JDK, and doctype keeping when formatting. The last three check
 * stylesheet parameters after a failed transform, logging of a parse warning that wraps an
 * IOException, and bean marshaling of text that contains the CDATA end.
 */
package atg.xml.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.junit.Test;

import atg.xml.tools.marshal.BeanParser;
import atg.xml.tools.marshal.BeanToXMLArgs;
import atg.xml.tools.marshal.StringBeanHandler;
import atg.xml.tools.marshal.StringHandlerContext;
import atg.xml.tools.marshal.StringMarshalResult;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * The XML tools factory over JAXP (Xerces, Xalan): DOM parsing,
 * XSL transformation with parameters, XPath queries, formatting.
 */
public class XMLToolsFactoryTest
{
  /**
   * Two items with text 1 and 2, so their sum is 3 and /catalog/item selects two nodes.
   */
  static final String XML = "<catalog><item name='a'>1</item><item name='b'>2</item></catalog>";
  /**
   * Outputs a total element whose label attribute comes from the label parameter and whose text is
   * the sum of all item values.
   */
  static final String XSL =
    "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>" +
    "<xsl:param name='label'/>" +
    "<xsl:template match='/'><total label='{$label}'><xsl:value-of select='sum(//item)'/></total></xsl:template>" +
    "</xsl:stylesheet>";

  @Test
  public void parsesTransformsQueriesAndFormats() throws Exception
  {
    XMLToolsFactory f = DefaultXMLToolsFactory.getInstance();
    XMLToDOMParser parser = f.createXMLToDOMParser();
    Document doc = parser.parse(new ByteArrayInputStream(XML.getBytes("UTF-8")), false, null);
    Document xsl = parser.parse(new ByteArrayInputStream(XSL.getBytes("UTF-8")), false, null);

    Map params = new HashMap();
    params.put("label", "sum");
    // Parameters are keyed by name; the result is a new Document whose root is total.
    Document out = f.createXSLProcessor().process(doc, xsl, params, null);
    assertEquals("3", out.getDocumentElement().getTextContent());
    assertEquals("sum", out.getDocumentElement().getAttribute("label"));

    XSLQueryEngine q = f.createXSLQueryEngine();
    // select returns every match as an Enumeration, while match returns one node, or null as for
    // name c.
    Enumeration items = q.select("/catalog/item", doc, null);
    assertEquals(2, Collections.list(items).size());
    Node b = q.match("//item[@name='b']", doc, null);
    assertEquals("2", b.getTextContent());
    assertNull(q.match("//item[@name='c']", doc, null));

    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    // The source used single quotes, but the formatted output writes the attribute with double
    // quotes.
    f.createDocumentFormatter().formatToXML(doc, bout, "UTF-8", true, false, 0);
    assertTrue(bout.toString("UTF-8"), bout.toString("UTF-8").contains("<item name=\"b\">2</item>"));
  }

  @Test
  public void aPipeInsideAPredicateOrALiteralIsNoTopLevelUnion() throws Exception
  {
    XMLToolsFactory f = DefaultXMLToolsFactory.getInstance();
    // Item a has a title child, b has a code attribute, c has neither, and the last item's name
    // holds a pipe.
    String xml = "<catalog><item name='a'><title/></item><item name='b' code='x'/><item name='c'/><item name='d|e'/></catalog>";
    Document doc = f.createXMLToDOMParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), false, null);
    // Both query engines must treat the pipe the same way.
    for (XSLQueryEngine q : new XSLQueryEngine[] {f.createXSLQueryEngine(),
                                                  new atg.xml.tools.jax.JAXXMLToolsFactory().createXSLQueryEngine()}) {
      // The pipe inside the predicate joins title and @code, matching a and b.
      assertEquals(2, Collections.list(q.select("//item[title|@code]", doc, null)).size());
      // The pipe inside the literal is plain text, so only the item named d|e matches.
      assertEquals(1, Collections.list(q.select("//item[@name='d|e']", doc, null)).size());
      // Only this top-level pipe is a union, matching a and c.
      assertEquals(2, Collections.list(q.select("//item[@name='a'] | //item[@name='c']", doc, null)).size());
    }
  }

  @Test
  public void aCallerWhoseLoaderSeesOnlyTheJdkGetsThisModulesParser() throws Exception
  {
    Thread t = Thread.currentThread();
    ClassLoader saved = t.getContextClassLoader();
    // A URLClassLoader with no URLs and a null parent only delegates to the bootstrap loader, so
    // the context loader sees JDK classes only.
    t.setContextClassLoader(new java.net.URLClassLoader(new java.net.URL[0], null));
    try {
      for (XMLToolsFactory f : new XMLToolsFactory[] {DefaultXMLToolsFactory.getInstance(),
                                                      new atg.xml.tools.jax.JAXXMLToolsFactory()}) {
        Document doc = f.createXMLToDOMParser().parse(new ByteArrayInputStream(XML.getBytes("UTF-8")), false, null);
        // Each factory must still produce a document built from org.apache.xerces classes.
        assertTrue(doc.getClass().getName(), doc.getClass().getName().startsWith("org.apache.xerces."));
      }
    }
    finally {
      // Restored in finally so later tests run with the original loader.
      t.setContextClassLoader(saved);
    }
  }

  @Test
  public void formattingKeepsTheDocumentType() throws Exception
  {
    XMLToolsFactory f = DefaultXMLToolsFactory.getInstance();
    String xml = "<!DOCTYPE catalog SYSTEM \"http://www.dtd-host.example/dtds/test/catalog_1.0.dtd\">" + XML;
    Document doc = f.createXMLToDOMParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), false, null);
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    f.createDocumentFormatter().formatToXML(doc, bout, "UTF-8", false, false, 0);
    // The formatted output must still carry the DTD system ID from the doctype.
    assertTrue(bout.toString("UTF-8"), bout.toString("UTF-8").contains("catalog_1.0.dtd"));
  }

  @Test
  public void aFailedTransformLeavesNoParametersOnTheStylesheet() throws Exception
  {
    XMLToolsFactory f = DefaultXMLToolsFactory.getInstance();
    XMLToDOMParser parser = f.createXMLToDOMParser();
    Document doc = parser.parse(new ByteArrayInputStream(XML.getBytes("UTF-8")), false, null);
    // Adds a stop parameter and an xsl:if that ends the transform through xsl:message
    // terminate='yes' when stop equals 'yes'.
    String xsl = XSL.replace("<xsl:param name='label'/>", "<xsl:param name='label'/><xsl:param name='stop'/>")
      .replace("<total", "<xsl:if test=\"$stop='yes'\"><xsl:message terminate='yes'>stop</xsl:message></xsl:if><total");
    XSLProcessor xp = f.createXSLProcessor();
    // Compiled once and reused by both process calls, so a parameter left on the compiled sheet
    // would carry over.
    Object sheet = xp.compileStylesheet(parser.parse(new ByteArrayInputStream(xsl.getBytes("UTF-8")), false, null), null);
    // Rethrowing errors makes the termination surface as a TransformerException.
    ErrorListener rethrow = new ErrorListener() {
      public void warning(TransformerException e) {}
      public void error(TransformerException e) throws TransformerException { throw e; }
      public void fatalError(TransformerException e) throws TransformerException { throw e; }
    };
    Map params = new HashMap();
    params.put("stop", "yes");
    try {
      xp.process(doc, sheet, params, rethrow);
      fail("terminate='yes' should stop the transform");
    }
    catch (TransformerException e) {
    }
    // Run again with no parameters: a leftover stop of "yes" would terminate again, so getting 3
    // shows the failed run left nothing behind.
    assertEquals("3", xp.process(doc, sheet, null, rethrow).getDocumentElement().getTextContent());
  }

  /**
   * The timeout fails the test if handling the warning does not return within 5000 ms.
   */
  @Test(timeout = 5000)
  public void aParseWarningWithANestedIOExceptionIsLogged() throws Exception
  {
    final StringBuffer logged = new StringBuffer();
    LoggingErrorHandler h = new LoggingErrorHandler(new atg.nucleus.logging.ApplicationLoggingImpl() {
      public void logWarning(String pMessage) { logged.append(pMessage); }
    });
    // The SAXParseException wraps an IOException, and the logged warning must include that nested
    // message.
    h.warning(new SAXParseException("bad entity", null, "file:/a.xml", 3, 4,
                                    new java.io.IOException("disk gone")));
    assertTrue(logged.toString(), logged.toString().contains("disk gone"));
  }

  /**
   * Bean with one text property for the marshaler to write.
   */
  public static class Note
  {
    String mText;
    public String getText() { return mText; }
    public void setText(String pText) { mText = pText; }
  }

  @Test
  public void marshalsAValueHoldingTheCdataEndAsWellFormedXML() throws Exception
  {
    // The handler is given class names for its result and context types, so marshal returns a
    // result with a string form.
    StringBeanHandler h = new StringBeanHandler();
    h.setMarshalResultClass(StringMarshalResult.class.getName());
    h.setContextClass(StringHandlerContext.class.getName());
    BeanParser p = new BeanParser();
    p.setBeanHandler(h);
    BeanToXMLArgs args = new BeanToXMLArgs();
    args.setRootElementName("note");
    Note n = new Note();
    // The text holds "]]>", the sequence that ends a CDATA section.
    n.setText("if (a[b[0]]>c) stop");
    String xml = p.marshal(n, args).getStringResult();

    Document doc = DefaultXMLToolsFactory.getInstance().createXMLToDOMParser()
      .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), false, null);
    // The marshaled string must parse and give back the same text; trim drops whitespace around
    // it.
    assertEquals(xml, "if (a[b[0]]>c) stop", doc.getDocumentElement().getTextContent().trim());
  }
}
