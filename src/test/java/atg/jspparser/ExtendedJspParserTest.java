/*
 * Checks the JSP parser on pages held in a map and served by a handler that throws
 * FileNotFoundException for any URI it does not hold. Pages are parsed, printed back as JSP
 * through jsp() and compared with their source. The command line is also run on real files to
 * write the XML view and read it back. Further cases cover a scriptlet with brackets in the XML
 * view, an XML page with a default namespace, and a page with a circular include and a prefix used
 * before its taglib.
 */
package atg.jspparser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The JSP parser (standard and XML syntax) behind ExtendedJspParser's command line */
public class ExtendedJspParserTest
{
  /**
   * Maps each URI to its page text. Includes are looked up by their resolved absolute URI, so
   * inc/part.jspf included from /dir/page.jsp is fetched as /dir/inc/part.jspf.
   */
  Map<String, String> mPages = new HashMap<String, String>();

  ParserHandler mHandler = new ParserHandler() {
    public InputStream getInputStreamForURI(String pURI) throws FileNotFoundException {
      String page = mPages.get(pURI);
      if (page == null) throw new FileNotFoundException(pURI);
      // getBytes uses the platform default charset, and the pages held here are ASCII.
      return new ByteArrayInputStream(page.getBytes());
    }
  };

  /**
   * Prints the parsed file back as JSP into memory and returns it as a string.
   */
  String jsp(ParsedFile pFile) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    pFile.printJsp(new PrintStream(out, true));
    return out.toString();
  }

  @Test
  public void testStandardPageToXmlViewAndBack() throws Exception {
    // The page combines a runtime expression with nested quotes inside an attribute, a scriptlet,
    // an escaped <\% in template text and an include directive.
    String page = "<%@ taglib uri=\"/dspTaglib\" prefix=\"dsp\" %><dsp:page>" +
      "<dsp:param name=\"a\" value=\"<%= x(\"q\") %>\"/><% int i = 1; %>a <\\% b" +
      "<%@ include file=\"inc/part.jspf\" %></dsp:page>";
    mPages.put("/dir/page.jsp", page);
    mPages.put("/dir/inc/part.jspf", "<p><%= i %></p>");
    ParsedFile pf = ExtendedJspParser.parse(mHandler, "/dir/page.jsp");
    assertFalse(pf.printParseErrors(new PrintStream(new ByteArrayOutputStream())));
    // Printing back must reproduce the source exactly, with the include directive kept rather than
    // expanded.
    assertEquals(page, jsp(pf));
    // Element 2 is taken as the dsp:param action. It must be empty, and its second attribute,
    // value, must be a runtime expression.
    ParsedAction param = (ParsedAction) pf.getElements().get(2);
    assertTrue(param.isEmpty());
    assertTrue(((ParsedAttribute) param.getAttributes().get(1)).isRuntimeExpression());

    // the command line writes the XML view, and reads it back to the same actions and scripting elements
    File root = Files.createTempDirectory("jspparser").toFile();
    new File(root, "dir/inc").mkdirs();
    Files.write(new File(root, "dir/page.jsp").toPath(), page.getBytes());
    Files.write(new File(root, "dir/inc/part.jspf").toPath(), mPages.get("/dir/inc/part.jspf").getBytes());
    // -xml writes the XML view of /dir/page.jsp to x.jsp under root.
    ExtendedJspParser.main(new String[] { root.getPath(), "/dir/page.jsp", "-xml", root + "/x.jsp" });
    String view = new String(Files.readAllBytes(new File(root, "x.jsp").toPath()), "UTF-8");
    assertTrue(view, view.contains("xmlns:dsp=\"/dspTaglib\""));
    assertTrue(view, view.contains("<jsp:expression><![CDATA[ i ]]></jsp:expression>"));
    // Reading x.jsp back with -jsp gives the empty dsp:param an explicit end tag and prints the
    // included part's expression inline.
    ExtendedJspParser.main(new String[] { root.getPath(), "/x.jsp", "-jsp", root + "/back.jsp" });
    String back = new String(Files.readAllBytes(new File(root, "back.jsp").toPath()), "UTF-8");
    assertTrue(back, back.contains("<dsp:param name=\"a\" value=\"<%= x(\"q\") %>\"></dsp:param>"));
    assertTrue(back, back.contains("<p><%= i %></p>"));
  }

  @Test
  public void testScriptletWithClosingBracketsSurvivesTheXmlView() throws Exception {
    // The text a[b[0]]>0 contains "]]>", which would end a CDATA section, yet the round trip must
    // give the scriptlet back exactly.
    String page = "<% if (a[b[0]]>0) x(); %>";
    mPages.put("/s.jsp", page);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XmlJspPrintWriter xml = new XmlJspPrintWriter(out);
    ExtendedJspParser.parse(mHandler, "/s.jsp").printXmlJsp(xml, false);
    xml.close();
    // The XML view is stored as a page so it can be parsed like any other.
    mPages.put("/s.xml", out.toString("UTF-8"));
    assertEquals(page, jsp(ExtendedJspParser.parse(mHandler, "/s.xml")));
  }

  @Test
  public void testXmlPageWithDefaultNamespace() throws Exception {
    mPages.put("/d.jsp", "<jsp:root xmlns:jsp=\"http://java.sun.com/JSP/Page\" version=\"1.2\">" +
               "<html xmlns=\"http://www.w3.org/1999/xhtml\"><p>hi</p></html></jsp:root>");
    // The default xhtml namespace declaration is not printed back, leaving only the elements.
    assertEquals("<html><p>hi</p></html>", jsp(ExtendedJspParser.parse(mHandler, "/d.jsp")));
  }

  @Test
  public void testCircularIncludeAndUndeclaredPrefix() throws Exception {
    // x:tag comes before the taglib that declares x, and b.jsp includes /a.jsp back.
    mPages.put("/a.jsp", "<x:tag/><%@ taglib prefix=\"x\" uri=\"u\" %><%@ include file=\"b.jsp\" %>");
    mPages.put("/b.jsp", "<%@ include file=\"/a.jsp\" %>");
    ParsedFile pf = ExtendedJspParser.parse(mHandler, "/a.jsp");
    ByteArrayOutputStream errs = new ByteArrayOutputStream();
    assertTrue(pf.printParseErrors(new PrintStream(errs, true)));
    assertTrue(errs.toString(), errs.toString().contains("The file /a.jsp includes itself"));
    assertTrue(errs.toString(), errs.toString().contains("prefix x was used in template text"));
    // the tag before the declaration stays template text
    assertTrue(pf.getElements().get(0) instanceof ParsedTemplateText);
  }
}
