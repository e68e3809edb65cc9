package atg.xml.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the prolog of an XML document (up to its first element): the
 * XML declaration, the processing instructions and the DOCTYPE.
 */
public class XMLDeclAndPIParser
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/service/XMLDeclAndPIParser.java#2 $$Change: 651448 $";

  static ThreadLocal<XMLDeclAndPIParser> sDefaultInstance = ThreadLocal.withInitial(XMLDeclAndPIParser::new);

  /** The calling thread's instance, so another thread's parse leaves its results as they were */
  public static XMLDeclAndPIParser getDefaultInstance() { return sDefaultInstance.get(); }

  static final Pattern DOCTYPE =
    Pattern.compile("<!DOCTYPE\\s+([^\\s\\[>]+)(?:\\s+(?:PUBLIC\\s+(['\"])([^'\"]*)\\2\\s*(['\"])([^'\"]*)\\4|SYSTEM\\s+(['\"])([^'\"]*)\\6))?");

  List mDeclarations;
  String mDocTypeName;
  String mDocTypePublicID;
  String mDocTypeSystemID;

  /**
   * Reads the prolog of the stream. Afterwards getDeclarations is null if
   * the prolog held no declarations.
   */
  public synchronized void parse(InputStream pIn)
    throws IOException
  {
    mDeclarations = null;
    mDocTypeName = mDocTypePublicID = mDocTypeSystemID = null;
    StringBuffer buf = new StringBuffer();
    int c;
    // read until the first element's open tag
    while ((c = pIn.read()) != -1) {
      buf.append((char)c);
      int n = buf.length();
      if (n >= 2 && buf.charAt(n - 2) == '<' && c != '?' && c != '!')
        break;
    }
    String prolog = buf.toString().replaceAll("(?s)<!--.*?-->", "");
    Matcher pi = Pattern.compile("(?s)<\\?.*?\\?>").matcher(prolog);
    while (pi.find())
      add(pi.group());
    Matcher dt = DOCTYPE.matcher(prolog);
    if (dt.find()) {
      add(dt.group());
      mDocTypeName = dt.group(1);
      mDocTypePublicID = dt.group(3);
      mDocTypeSystemID = (dt.group(5) != null) ? dt.group(5) : dt.group(7);
    }
  }

  void add(String pDeclaration)
  {
    if (mDeclarations == null) mDeclarations = new ArrayList();
    mDeclarations.add(pDeclaration);
  }

  /** The declarations and processing instructions read, or null */
  public List getDeclarations() { return mDeclarations; }

  public String getDocTypeName() { return mDocTypeName; }
  public String getDocTypePublicID() { return mDocTypePublicID; }
  public String getDocTypeSystemID() { return mDocTypeSystemID; }
}
