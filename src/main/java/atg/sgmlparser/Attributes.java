package atg.sgmlparser;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of a tag, in the order written.  Names are compared
 * without regard to case.
 */
public class Attributes
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/Attributes.java#1 $$Change: 651448 $";

  List<Attribute> mAttributes = new ArrayList<Attribute>();

  public void addAttribute(Attribute pAttribute) { mAttributes.add(pAttribute); }

  public int numAttributes() { return mAttributes.size(); }

  public Attribute getAttribute(int pIndex) { return mAttributes.get(pIndex); }

  /** The attribute of the name, or null */
  public Attribute getAttribute(String pName) {
    for (Attribute a : mAttributes)
      if (a.getName().getName().equalsIgnoreCase(pName)) return a;
    return null;
  }

  /** The value of the named attribute, or null */
  public AttributeValue getAttributeValue(String pName) {
    Attribute a = getAttribute(pName);
    return a == null ? null : a.getValue();
  }

  /** The text of the named attribute's value, or null */
  public String getAttributeStringValue(String pName) {
    AttributeValue v = getAttributeValue(pName);
    return v == null ? null : v.getValue();
  }

  /** The attributes as written, each preceded by a space */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Attribute a : mAttributes) sb.append(' ').append(a);
    return sb.toString();
  }
}
