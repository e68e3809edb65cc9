/*
 * Keeps a repository property's value in an HTTP session attribute while a servlet request is
 * current, and otherwise uses the inherited property storage. Reads prefer the session attribute
 * and fall back to the inherited value when it is absent. The attribute name is taken from the
 * "sessionAttributeName" descriptor attribute or defaults to the property name, and the property
 * reports itself as not queryable.
 */
package atg.repository;

import atg.servlet.ServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionPropertyDescriptor
  extends RepositoryPropertyDescriptor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SessionPropertyDescriptor.java#2 $$Change: 651448 $";
  static final String SESSION_ATTRIBUTE_NAME = "sessionAttributeName";
  String mSessionAttributeName;
  
  public SessionPropertyDescriptor() {}
  
  public SessionPropertyDescriptor(String pPropertyName)
  {
    super(pPropertyName);
  }
  
  public SessionPropertyDescriptor(String pPropertyName, Class pPropertyType, String pShortDescription)
  {
    super(pPropertyName, pPropertyType, pShortDescription);
  }
  
  public boolean isQueryable()
  {
    return false;
  }
  
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    HttpServletRequest req = ServletUtil.getCurrentRequest();
    if (req == null)
    {
      super.setPropertyValue(pItem, pValue);
    }
    else
    {
      // Passing true asks the container to create a session if needed, so the null branch covers
      // only a container that still returns none.
      HttpSession session = req.getSession(true);
      if (session == null) {
        super.setPropertyValue(pItem, pValue);
      } else {
        // The item itself is not written, so within a request the value lives only in the session.
        session.setAttribute(getSessionAttributeName(), pValue);
      }
    }
  }
  
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    HttpServletRequest req = ServletUtil.getCurrentRequest();
    if (req == null) {
      return super.getPropertyValue(pItem, pValue);
    }
    HttpSession session = req.getSession(true);
    if (session == null) {
      return super.getPropertyValue(pItem, pValue);
    }
    Object currentValue = session.getAttribute(getSessionAttributeName());
    // Null is treated as unset, so a stored null cannot hide the inherited value.
    if (currentValue == null) {
      return super.getPropertyValue(pItem, pValue);
    }
    return currentValue;
  }
  
  public void setValue(String pAttributeName, Object pValue)
  {
    super.setValue(pAttributeName, pValue);
    // Null names or values still reach the superclass but never change the session attribute name.
    if ((pValue == null) || (pAttributeName == null)) {
      return;
    }
    if (pAttributeName.equalsIgnoreCase("sessionAttributeName")) {
      this.mSessionAttributeName = pValue.toString();
    }
  }
  
  String getSessionAttributeName()
  {
    if (this.mSessionAttributeName == null) {
      // Without a configured name the property name is used, so two descriptors with the same
      // property name share one session attribute.
      return getName();
    }
    return this.mSessionAttributeName;
  }
}
