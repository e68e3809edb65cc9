package atg.jspparser;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A tag of an XML page that is neither JSP element nor action: the start
 * (type START_TAG) or the end (type END_TAG) of an element passed through
 * as template.
 */
public class XmlParsedTag extends ParsedElement
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/XmlParsedTag.java#1 $$Change: 651448 $";

  /** Type of a start tag */
  public static final int START_TAG = 1;
  /** Type of an end tag */
  public static final int END_TAG = 2;

  //-------------------------------------
  String mQName;
  List mAttributes;
  int mType;

  //-------------------------------------
  public XmlParsedTag(String pQName, List pAttributes, int pType, LocationRange pRange) {
    super(pRange);
    mQName = pQName;
    mAttributes = (pAttributes == null) ? new ArrayList() : pAttributes;
    mType = pType;
  }

  public String getQName() {
    return mQName;
  }

  public int getType() {
    return mType;
  }

  //-------------------------------------
  public void printJsp(PrintStream pOut) {
    if (mType == END_TAG) {
      pOut.print("</" + mQName + ">");
      return;
    }
    pOut.print("<" + mQName);
    for (int i = 0; i < mAttributes.size(); i++)
      pOut.print(" " + ((ParsedAttribute) mAttributes.get(i)).toJsp());
    pOut.print(">");
  }

  public void printXmlJsp(XmlJspPrintWriter pOut) {
    if (mType == END_TAG)
      pOut.writeCloseTag(mQName);
    else
      pOut.writeOpenTag(mQName, mAttributes);
  }

  public String toString() {
    return getKind() + "[" + mRange + "] " + (mType == END_TAG ? "/" : "") + mQName;
  }
}
