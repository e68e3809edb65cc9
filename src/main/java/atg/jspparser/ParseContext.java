package atg.jspparser;

import java.util.ArrayList;

/**
 * State shared by the parsers of a page and the files it includes: the
 * stack of URIs being parsed (for circular includes), the character set
 * a page directive declared, and the tag library prefixes and URIs.
 */
public class ParseContext
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParseContext.java#1 $$Change: 651448 $";

  //-------------------------------------
  ArrayList mURIStack = new ArrayList();
  String mCharset;
  ArrayList mTaglibPrefixes = new ArrayList();
  ArrayList mTaglibUris = new ArrayList();

  //-------------------------------------
  public ParseContext() {
  }

  //-------------------------------------
  public void pushURI(String pURI) {
    mURIStack.add(pURI);
  }

  public String popURI() {
    return (String) mURIStack.remove(mURIStack.size() - 1);
  }

  public boolean isURIInStack(String pURI) {
    return mURIStack.contains(pURI);
  }

  //-------------------------------------
  /** The character set declared by a page directive, or null */
  public String getCharset() {
    return mCharset;
  }

  public void setCharset(String pCharset) {
    mCharset = pCharset;
  }

  //-------------------------------------
  /** Record a tag library declared with the given prefix */
  public void addTaglib(String pPrefix, String pUri) {
    if (!mTaglibPrefixes.contains(pPrefix)) {
      mTaglibPrefixes.add(pPrefix);
      mTaglibUris.add(pUri);
    }
  }

  public boolean isTaglibPrefix(String pPrefix) {
    return mTaglibPrefixes.contains(pPrefix);
  }

  public boolean containsPrefixUri(String pUri) {
    return mTaglibUris.contains(pUri);
  }

  public ArrayList getTaglibPrefixes() {
    return mTaglibPrefixes;
  }

  public ArrayList getTaglibUris() {
    return mTaglibUris;
  }
}
