package atg.security.sso;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the properties of a passport cookie's XML: every element named
 * <code>elementName</code> (by default "property") gives the entry whose
 * name and value are its <code>nameAttribute</code> and
 * <code>valueAttribute</code> attributes (by default "name" and "value"),
 * e.g. <code>&lt;property name="principal" value="admin"/&gt;</code>.
 */
public class PassportCookieDefaultHandler
  extends DefaultHandler
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/PassportCookieDefaultHandler.java#2 $$Change: 651448 $";

  String mElementName = "property";
  String mNameAttribute = "name";
  String mValueAttribute = "value";
  Hashtable mProps = new Hashtable();

  //-------------------------------------
  public PassportCookieDefaultHandler()
  {
  }

  public PassportCookieDefaultHandler(String pElementName, String pNameAttribute, String pValueAttribute)
  {
    mElementName = pElementName;
    mNameAttribute = pNameAttribute;
    mValueAttribute = pValueAttribute;
  }

  //-------------------------------------
  public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes)
  {
    String name = (pLocalName == null || pLocalName.length() == 0) ? pQName : pLocalName;
    if (!mElementName.equals(name))
      return;
    String key = pAttributes.getValue(mNameAttribute);
    String value = pAttributes.getValue(mValueAttribute);
    if (key != null && value != null)
      mProps.put(key, value);
  }

  /** Returns the properties read */
  public Hashtable getProps()
  {
    return mProps;
  }
}
