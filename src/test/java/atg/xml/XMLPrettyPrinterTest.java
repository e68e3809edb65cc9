package atg.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * XMLPrettyPrinter with an encoding other than UTF-8 on text that is not ASCII.
 */
public class XMLPrettyPrinterTest
{
  static final String TEXT = "caf\u00e9";

  // Text printed in ISO-8859-1, and text that declares that encoding, keep their characters.
  @Test
  public void keepsTextInAnotherEncoding() throws Exception
  {
    XMLPrettyPrinter printer = new XMLPrettyPrinter();
    String printed = printer.prettyPrintDocumentToString("<a>" + TEXT + "</a>", "ISO-8859-1");
    assertEquals(printed, TEXT, printer.getParsedDocument(printed).getDocumentElement().getTextContent());
    String declared = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>" + TEXT + "</a>";
    assertEquals(TEXT, printer.getParsedDocument(declared).getDocumentElement().getTextContent());
  }
}
