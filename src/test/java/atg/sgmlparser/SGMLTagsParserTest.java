/*
 * Drives SGMLTagsParser over one string with a proxy SGMLTagsProcessor that records each callback
 * as a short string. The whole record is then compared in order.
 */
package atg.sgmlparser;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The tag scanner reports tags with their attributes, comments, server-side
 * includes, JSP elements and text.
 */
public class SGMLTagsParserTest
{
  @Test
  public void reportsTagsAttributesAndOtherPieces() throws Exception {
    final List<String> seen = new ArrayList<String>();
    SGMLTagsProcessor p = (SGMLTagsProcessor) java.lang.reflect.Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class[] { SGMLTagsProcessor.class },
      (proxy, m, args) -> {
        String n = m.getName();
        if (n.equals("handleStartTag")) {
          Attributes a = (Attributes) args[5];
          // Attributes arrive as the sixth argument. NAME is looked up in upper case while the
          // input has it in lower case, and the expected title shows the lookup still finds it.
          seen.add("<" + args[0] + ">" + a.getAttributeStringValue("NAME") + "|" + a.getAttributeStringValue("content"));
          return Boolean.TRUE;
        }
        if (n.equals("handleSSI")) seen.add("ssi " + args[0] + ((Attributes) args[5]).getAttributeStringValue("file"));
        else if (n.equals("handleComment")) seen.add("comment" + args[0]);
        else if (n.equals("handleEndTag")) seen.add("</" + args[0] + ">");
        else if (n.equals("handleStartJSP")) seen.add("jsp " + args[0]);
        else if (n.equals("handleContent") && ((String) args[0]).trim().length() > 0) seen.add("text " + ((String) args[0]).trim());
        // handleErrors answers FALSE and handleStartTag TRUE; all other callbacks return null.
        return n.equals("handleErrors") ? Boolean.FALSE : null;
      });
    SGMLTagsParser.parse(new StringReader(
      "<html><meta name=\"title\" content='A b'><!-- note --><!--#include file=\"x.html\" -->" +
      "<%= 1 + 2 %>Hi <br/></html>"), p);
    // Tags without attributes record null|null. The comment keeps its surrounding spaces, and the
    // SSI directive is joined with its file attribute. The JSP expression is reported by its
    // opening marker, and the self-closing br shows only as a start tag.
    assertEquals("[<html>null|null, <meta>title|A b, comment note , ssi includex.html, jsp <%=, text Hi, <br>null|null, </html>]",
                 seen.toString());
  }
}
