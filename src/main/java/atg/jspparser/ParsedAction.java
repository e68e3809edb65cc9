/*
 * Holds the start tag of a prefixed action as the parser found it (prefix, local name, attributes,
 * and whether it ended with "/>"), and reprints it. printJsp rebuilds the tag text from those
 * parts. printXmlJsp writes an XML tag whose body and close come from the elements that follow it.
 */
package atg.jspparser;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start of an action (standard <code>jsp:</code> or a tag library's):
 * <code>&lt;prefix:name attr="value"&gt;</code>, or an empty action
 * ending with <code>/&gt;</code>.
 */
public class ParsedAction extends ParsedElement
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedAction.java#1 $$Change: 651448 $";

  //-------------------------------------
  String mPrefix;
  String mName;
  List mAttributes;
  boolean mEmpty;

  //-------------------------------------
  public ParsedAction(String pPrefix, String pName, List pAttributes,
                      boolean pEmpty, LocationRange pRange) {
    super(pRange);
    mPrefix = pPrefix;
    mName = pName;
    // A null list becomes an empty one, so the print loops and toString need no null check.
    mAttributes = (pAttributes == null) ? new ArrayList() : pAttributes;
    mEmpty = pEmpty;
  }

  public String getPrefix() {
    return mPrefix;
  }

  public String getName() {
    return mName;
  }

  public List getAttributes() {
    return mAttributes;
  }

  /** True if the action has no body (ends with "/&gt;") */
  public boolean isEmpty() {
    return mEmpty;
  }

  //-------------------------------------
  public void printJsp(PrintStream pOut) {
    pOut.print("<" + mPrefix + ":" + mName);
    for (int i = 0; i < mAttributes.size(); i++)
      pOut.print(" " + ((ParsedAttribute) mAttributes.get(i)).toJsp());
    pOut.print(mEmpty ? "/>" : ">");
  }

  public void printXmlJsp(XmlJspPrintWriter pOut) {
    // An action ending in "/>" has no end element, so it becomes one self-closing tag; any other
    // action gets an open tag that a later end element closes.
    if (mEmpty)
      pOut.writeEmptyTag(mPrefix + ":" + mName, mAttributes);
    else
      pOut.writeOpenTag(mPrefix + ":" + mName, mAttributes);
  }

  public String toString() {
    return getKind() + "[" + mRange + "] " + mPrefix + ":" + mName + " " + mAttributes +
      (mEmpty ? " empty" : "");
  }
}
