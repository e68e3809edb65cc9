package atg.xml.comment;

import atg.xml.ParsedTag;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Prints a ParsedTag tree as an XML document, indented, with the comments
 * that a CommentPreservingXMLTreeParser kept.
 */
public class CommentedXMLTreePrinter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/comment/CommentedXMLTreePrinter.java#2 $$Change: 651448 $";

  /**
   * Prints the document.
   * @param pTag the document element
   * @param pIndent the number of spaces per level
   * @param pPublicId the DOCTYPE public id, or null
   * @param pSystemId the DOCTYPE system id; no DOCTYPE is printed if null
   * @param pPrintDeclaration true to start with an XML declaration
   * @param pPrintComments true to print the comments of the tree
   */
  public static void printFile(ParsedTag pTag, int pIndent, String pPublicId, String pSystemId,
                               boolean pPrintDeclaration, boolean pPrintComments, PrintStream pOut)
  {
    if (pPrintDeclaration)
      pOut.println("<?xml version=\"1.0\" encoding=\"" + java.nio.charset.Charset.defaultCharset().name() + "\"?>");
    if (pTag == null) return;
    if (pSystemId != null) {
      pOut.println();
      if (pPublicId != null)
        pOut.println("<!DOCTYPE " + pTag.getName() + " PUBLIC \"" + pPublicId + "\" \"" + pSystemId + "\">");
      else
        pOut.println("<!DOCTYPE " + pTag.getName() + " SYSTEM \"" + pSystemId + "\">");
    }
    pOut.println();
    printTag(pTag, 0, pIndent, pPrintComments, pOut);
  }

  /** Prints a tag and its contents at the given depth */
  public static void printTag(ParsedTag pTag, int pLevel, int pIndent, boolean pPrintComments,
                              PrintStream pOut)
  {
    indent(pLevel * pIndent, pOut);
    pOut.print("<" + pTag.getName());
    String[] names = pTag.getAttributeNames();
    for (int i = 0; i < names.length; i++)
      pOut.print(" " + names[i] + "=\"" + escape(pTag.getAttributeValue(names[i]), true) + "\"");
    Vector contents = pTag.getContents();
    boolean hasStructure = false, hasText = false;
    for (int i = 0; i < contents.size(); i++) {
      Object o = contents.elementAt(i);
      if (o instanceof String) hasText |= ((String)o).trim().length() > 0;
      else if (!(o instanceof CommentPreservingXMLTreeParser.Comment) || pPrintComments) hasStructure = true;
    }
    if (!hasStructure && !hasText) {
      pOut.println("/>");
      return;
    }
    pOut.print(">");
    if (!hasStructure) {
      // text only: printed as it is
      for (int i = 0; i < contents.size(); i++)
        if (contents.elementAt(i) instanceof String)
          pOut.print(escape((String)contents.elementAt(i), false));
    }
    else {
      pOut.println();
      for (int i = 0; i < contents.size(); i++) {
        Object o = contents.elementAt(i);
        if (o instanceof ParsedTag)
          printTag((ParsedTag)o, pLevel + 1, pIndent, pPrintComments, pOut);
        else if (o instanceof CommentPreservingXMLTreeParser.Comment) {
          if (pPrintComments) {
            indent((pLevel + 1) * pIndent, pOut);
            pOut.println(o.toString());
          }
        }
        else if (o != null) {
          String s = o.toString().trim();
          if (s.length() > 0) {
            indent((pLevel + 1) * pIndent, pOut);
            pOut.println(escape(s, false));
          }
        }
      }
      indent(pLevel * pIndent, pOut);
    }
    pOut.println("</" + pTag.getName() + ">");
  }

  static void indent(int pSpaces, PrintStream pOut)
  {
    for (int i = 0; i < pSpaces; i++) pOut.print(' ');
  }

  /** Escapes markup characters of text or of an attribute value */
  public static String escape(String pText, boolean pAttribute)
  {
    if (pText == null) return "";
    StringBuffer buf = new StringBuffer(pText.length());
    for (int i = 0; i < pText.length(); i++) {
      char c = pText.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append(pAttribute ? "&quot;" : "\""); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }
}
