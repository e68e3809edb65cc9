package atg.servlet.pagefilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag as the filter parser read it: its name, whether it is a close
 * tag, where it begins and ends in the input, and its attributes.
 */
public class ParsedTag
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagefilter/ParsedTag.java#1 $$Change: 651448 $";

  String mTagName;
  boolean mClose;
  int mTagPos;
  int mTagEndPos;
  List<ParsedAttribute> mAttributes = new ArrayList<ParsedAttribute>();

  public String getTagName() { return mTagName; }
  public void setTagName(String p) { mTagName = p; }
  public boolean isClose() { return mClose; }
  public void setClose(boolean p) { mClose = p; }
  public int getTagPos() { return mTagPos; }
  public void setTagPos(int p) { mTagPos = p; }
  public int getTagEndPos() { return mTagEndPos; }
  public void setTagEndPos(int p) { mTagEndPos = p; }

  public void addAttribute(ParsedAttribute pAttribute) {
    if (!mAttributes.contains(pAttribute))
      mAttributes.add(pAttribute);
  }

  public int getAttributeCount() { return mAttributes.size(); }

  public ParsedAttribute getAttribute(int pIndex) { return mAttributes.get(pIndex); }

  /** The value of the first attribute of the name (case ignored), or null */
  public String getAttributeValue(String pName) {
    for (ParsedAttribute a : mAttributes)
      if (a.getAttributeName() != null && a.getAttributeName().equalsIgnoreCase(pName))
        return a.getAttributeValue();
    return null;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("<");
    if (mClose) sb.append('/');
    sb.append(mTagName);
    for (ParsedAttribute a : mAttributes) sb.append(' ').append(a);
    return sb.append('>').toString();
  }
}
