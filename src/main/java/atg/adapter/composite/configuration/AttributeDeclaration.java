/*
 * Holds one name/value pair set from an attribute element and prints it as a name=value line.
 */
package atg.adapter.composite.configuration;

import java.io.Serializable;

/**
 * A name/value attribute of a composite view or property declaration.
 */
public class AttributeDeclaration implements Serializable {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/AttributeDeclaration.java#2 $$Change: 651448 $";

  String mName;
  public void setName(String pName) { mName = pName; }
  public String getName() { return mName; }

  String mValue;
  public void setValue(String pValue) { mValue = pValue; }
  public String getValue() { return mValue; }

  /** Prints the attribute, indented by pIndent spaces */
  public void print(StringBuffer pBuf, int pIndent) {
    // Each line ends in a newline; a null name or value prints as null.
    for (int i = 0; i < pIndent; i++) pBuf.append(' ');
    pBuf.append(getName()).append('=').append(getValue()).append('\n');
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    print(buf, 0);
    return buf.toString();
  }
}
