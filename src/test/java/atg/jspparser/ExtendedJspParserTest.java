package atg.jspparser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** G4: the JSP parser (standard and XML syntax) behind ExtendedJspParser's command line */
public class ExtendedJspParserTest
{
  Map<String, String> mPages = new HashMap<String, String>();

  ParserHandler mHandler = new ParserHandler() {
    public InputStream getInputStreamForURI(String pURI) throws FileNotFoundException {
      String page = mPages.get(pURI);
      if (page == null) throw new FileNotFoundException(pURI);
      return new ByteArrayInputStream(page.getBytes());
    }
  };

  String jsp(ParsedFile pFile) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    pFile.printJsp(new PrintStream(out, true));
    return out.toString();
  }

  @Test
  public void testStandardPageToXmlViewAndBack() throws Exception {
    String page = "<%@ taglib uri=\"/dspTaglib\" prefix=\"dsp\" %><dsp:page>" +
      "<dsp:param name=\"a\" value=\"<%= x(\"q\") %>\"/><% int i = 1; %>a <\\% b" +
      "<%@ include file=\"inc/part.jspf\" %></dsp:page>";
    mPages.put("/dir/page.jsp", page);
    mPages.put("/dir/inc/part.jspf", "<p><%= i %></p>");
    ParsedFile pf = ExtendedJspParser.parse(mHandler, "/dir/page.jsp");
    assertFalse(pf.printParseErrors(new PrintStream(new ByteArrayOutputStream())));
    assertEquals(page, jsp(pf));
    ParsedAction param = (ParsedAction) pf.getElements().get(2);
    assertTrue(param.isEmpty());
    assertTrue(((ParsedAttribute) param.getAttributes().get(1)).isRuntimeExpression());

    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    XmlJspPrintWriter w = new XmlJspPrintWriter(xml);
    pf.printXmlJsp(w, false);
    w.close();
    String view = xml.toString("UTF-8");
    assertTrue(view, view.contains("xmlns:dsp=\"/dspTaglib\""));
    assertTrue(view, view.contains("<jsp:expression><![CDATA[ i ]]></jsp:expression>"));

    // the XML view parses back to the same actions and scripting elements
    mPages.put("/x.jsp", view.replace("<jsp:root ", "<jsp:root version=\"1.2\" "));
    String back = jsp(ExtendedJspParser.parse(mHandler, "/x.jsp"));
    assertTrue(back, back.contains("<dsp:param name=\"a\" value=\"<%= x(\"q\") %>\"></dsp:param>"));
    assertTrue(back, back.contains("<p><%= i %></p>"));
  }

  @Test
  public void testCircularIncludeAndUndeclaredPrefix() throws Exception {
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
