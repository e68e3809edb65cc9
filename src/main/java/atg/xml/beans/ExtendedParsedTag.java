package atg.xml.beans;

import atg.core.util.EmptyEnumeration;
import atg.xml.ParsedTag;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * ExtendedParsedTag provides the capability to associate a name with a content
 * element, to preserve the attribute to element association of XML Elements.
 * When persisting beans in XML, the attribute name represents the bean
 * property name and the child element represents a value of the property.
 * This Tag should only be used when it is important to maintain a
 * correlation between attribute names and child element content.
 */
public class ExtendedParsedTag 
  extends ParsedTag
{
  public ExtendedParsedTag(String pName)
  {
    super(pName);
  }

  public ExtendedParsedTag(String pName, Attributes pAttributes)
  {
    super(pName,pAttributes);
  }

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ExtendedParsedTag.java#2 $$Change: 651448 $";

  Hashtable mContentElements;

  /**
   * Add ContentElement associates a child element with an attribute
   * name.  Content associated with this element can be retrieved by
   * attribute name.
   */
  public void addContentElement (String pName, Object pContentElement)
  {
    // The map is created on the first named add, so hasNamedContentElements stays false until
    // then.
    if (mContentElements == null)
      mContentElements = new Hashtable();

    // The element also goes into the plain content list, so it can be reached both by position and
    // by name.
    addContentElement(pContentElement);
    Vector elements = (Vector)mContentElements.get(pName);

    if (elements == null)
      elements = new Vector();
  
    elements.addElement(pContentElement);
    // Putting the Vector back matters only the first time. Later calls store the same Vector
    // again.
    mContentElements.put(pName,elements);
  }

  /**
   * Gets the attribute names associated with this element.
   */
  public Enumeration getContentElementNames()
  {
    return ((mContentElements == null) ? 
            EmptyEnumeration.getOneof() : mContentElements.keys());
  }
      
  /**
   * Whether any of the content elements have associated names.
   */
  public boolean hasNamedContentElements()
  {
    return mContentElements!=null;
  }

  /**
   * Gets the content element associated with the given attribute name.
   */
  public Object getContentElement(String pName, int pIndex)
  {
    if (mContentElements == null)
      return null;
    Vector elements = (Vector)mContentElements.get(pName);
    // Indices follow the order of adds under that name. An unknown name gives null, but an index
    // out of range throws ArrayIndexOutOfBoundsException.
    return ((elements==null) ? null : elements.elementAt(pIndex));
  }

  /**
   * Gets the number content elements associated with the given attribute name.
   */
  public int getContentElementCount(String pName)
  {
    if (mContentElements == null)
      return 0;
    Vector elements = (Vector)mContentElements.get(pName);
    return ((elements==null) ? 0 : elements.size());
  }

}
