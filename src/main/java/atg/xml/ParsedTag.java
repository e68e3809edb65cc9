package atg.xml;

import atg.xml.beans.OpenTagLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;

/**
 * One element of a parsed XML file: its name, its attributes in document
 * order, and its contents (child tags or other objects made from them,
 * and text strings), with the positions of its open and close tags.
 */
public class ParsedTag
  implements OpenTagLocation
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/ParsedTag.java#2 $$Change: 651448 $";

  //-------------------------------------
  String mName;

  /** Attribute names and values, in document order */
  List mAttributeNames = new ArrayList();
  List mAttributeValues = new ArrayList();

  /** The contents: Strings and child objects */
  Vector mContents = new Vector();

  /** True if this tag holds a single atomic (text) value */
  boolean mAtom;

  String mSystemId;
  int mStartOpenTagLine = -1, mStartOpenTagColumn = -1;
  int mEndOpenTagLine = -1, mEndOpenTagColumn = -1;
  int mStartCloseTagLine = -1, mStartCloseTagColumn = -1;
  int mEndCloseTagLine = -1, mEndCloseTagColumn = -1;

  //-------------------------------------
  public ParsedTag(String pName)
  {
    mName = pName;
  }

  //-------------------------------------
  public ParsedTag(String pName, Attributes pAttributes)
  {
    mName = pName;
    if (pAttributes != null) {
      for (int i = 0; i < pAttributes.getLength(); i++)
        setAttributeValue(pAttributes.getQName(i), pAttributes.getValue(i));
    }
  }

  //-------------------------------------
  /** The element name */
  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }

  //-------------------------------------
  /** Returns the value of the named attribute, or null if it is not set */
  public String getAttributeValue(String pName)
  {
    int i = mAttributeNames.indexOf(pName);
    return (i < 0) ? null : (String)mAttributeValues.get(i);
  }

  /** Sets (or adds, at the end) the named attribute */
  public void setAttributeValue(String pName, String pValue)
  {
    int i = mAttributeNames.indexOf(pName);
    if (i < 0) {
      mAttributeNames.add(pName);
      mAttributeValues.add(pValue);
    }
    else
      mAttributeValues.set(i, pValue);
  }

  /** Removes the named attribute */
  public void removeAttribute(String pName)
  {
    int i = mAttributeNames.indexOf(pName);
    if (i >= 0) {
      mAttributeNames.remove(i);
      mAttributeValues.remove(i);
    }
  }

  /** The attribute names, in document order */
  public String[] getAttributeNames()
  {
    return (String[])mAttributeNames.toArray(new String[mAttributeNames.size()]);
  }

  //-------------------------------------
  /** The contents of the tag: Strings and child objects, in order */
  public Vector getContents() { return mContents; }

  public void addContentElement(Object pContentElement)
  {
    mContents.addElement(pContentElement);
  }

  /**
   * Adds text content. Unless whitespace is preserved, text that is
   * only whitespace is dropped.
   */
  public void addContentElement(String pContent, boolean pPreserveWhitespace)
  {
    if (!pPreserveWhitespace && pContent.trim().length() == 0)
      return;
    mContents.addElement(pContent);
  }

  /** The child tags, in order */
  public List getChildTags()
  {
    List ret = new ArrayList();
    for (int i = 0; i < mContents.size(); i++)
      if (mContents.elementAt(i) instanceof ParsedTag)
        ret.add(mContents.elementAt(i));
    return ret;
  }

  /** The text of the tag's String contents, concatenated */
  public String getText()
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < mContents.size(); i++)
      if (mContents.elementAt(i) instanceof String)
        buf.append((String)mContents.elementAt(i));
    return buf.toString();
  }

  //-------------------------------------
  /** Whether this tag is atomic: holds a single text value */
  public boolean isAtom() { return mAtom; }
  public void setAtom(boolean pAtom) { mAtom = pAtom; }

  //-------------------------------------
  /** Records the system id of the document the tag came from */
  public void setLocator(Locator pLocator)
  {
    if (pLocator != null)
      mSystemId = pLocator.getSystemId();
  }

  public String getSystemId() { return mSystemId; }

  public void setStartOpenTagLineAndColumn(int pLineNumber, int pColumnNumber)
  {
    mStartOpenTagLine = pLineNumber; mStartOpenTagColumn = pColumnNumber;
  }
  public int getStartOpenTagLineNumber() { return mStartOpenTagLine; }
  public int getStartOpenTagColumnNumber() { return mStartOpenTagColumn; }

  public void setEndOpenTagLineAndColumn(int pLineNumber, int pColumnNumber)
  {
    mEndOpenTagLine = pLineNumber; mEndOpenTagColumn = pColumnNumber;
  }
  public int getEndOpenTagLineNumber() { return mEndOpenTagLine; }
  public int getEndOpenTagColumnNumber() { return mEndOpenTagColumn; }

  public void setStartCloseTagLineAndColumn(int pLineNumber, int pColumnNumber)
  {
    mStartCloseTagLine = pLineNumber; mStartCloseTagColumn = pColumnNumber;
  }

  public void setEndCloseTagLineAndColumn(int pLineNumber, int pColumnNumber)
  {
    mEndCloseTagLine = pLineNumber; mEndCloseTagColumn = pColumnNumber;
  }

  //-------------------------------------
  /** A shallow copy: same name and attributes, a new contents list */
  public ParsedTag copyTag()
  {
    ParsedTag ret = new ParsedTag(mName);
    ret.mAttributeNames.addAll(mAttributeNames);
    ret.mAttributeValues.addAll(mAttributeValues);
    ret.mContents.addAll(mContents);
    ret.mAtom = mAtom;
    ret.mSystemId = mSystemId;
    return ret;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer("<").append(mName);
    for (int i = 0; i < mAttributeNames.size(); i++)
      buf.append(' ').append(mAttributeNames.get(i)).append("=\"").append(mAttributeValues.get(i)).append('"');
    return buf.append('>').toString();
  }
}
