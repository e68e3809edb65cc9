package atg.xml.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the XML declaration at the start of a stream. The stream is read
 * only as far as the end of the declaration.
 */
public class XMLDeclarationParser
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/service/XMLDeclarationParser.java#2 $$Change: 651448 $";

  static final int MAX_DECLARATION = 1024;

  /**
   * Returns the declaration at the start of the stream, or null if the
   * stream does not start with one.
   */
  public XMLDeclaration parseXMLDeclaration(InputStream pIn)
    throws IOException
  {
    String decl = readDeclaration(pIn);
    return (decl == null) ? null : new XMLDeclaration(pseudoAttribute(decl, "version"),
                                                      pseudoAttribute(decl, "encoding"),
                                                      pseudoAttribute(decl, "standalone"));
  }

  /** Reads "&lt;?xml ... ?&gt;" (skipping a byte order mark), or null */
  static String readDeclaration(InputStream pIn)
    throws IOException
  {
    StringBuffer buf = new StringBuffer();
    int c;
    while ((c = pIn.read()) != -1 && buf.length() < MAX_DECLARATION) {
      if (buf.length() == 0 && (c == 0xEF || c == 0xBB || c == 0xBF || c == 0xFE || c == 0xFF || c == 0))
        continue;
      buf.append((char)c);
      if (buf.length() == 5 && !buf.toString().equals("<?xml"))
        return null;
      if (c == '>' && buf.charAt(buf.length() - 2) == '?')
        return buf.toString();
    }
    return null;
  }

  /** The value of a pseudo-attribute of a declaration, or null */
  static String pseudoAttribute(String pDecl, String pName)
  {
    Matcher m = Pattern.compile("\\s" + pName + "\\s*=\\s*(['\"])([^'\"]*)\\1").matcher(pDecl);
    return m.find() ? m.group(2) : null;
  }
}
