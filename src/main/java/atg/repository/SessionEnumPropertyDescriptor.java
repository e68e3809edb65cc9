/*
 * An enum property descriptor that, during a servlet request, keeps its value in an HTTP session
 * attribute instead of on the item. Without a current request or session it falls back to the
 * inherited behavior. The attribute name comes from the "sessionAttributeName" descriptor
 * attribute and otherwise defaults to the property name.
 */
package atg.repository;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.servlet.ServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionEnumPropertyDescriptor
  extends EnumPropertyDescriptor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SessionEnumPropertyDescriptor.java#2 $$Change: 651448 $";
  static final String SESSION_ATTRIBUTE_NAME = "sessionAttributeName";
  String mSessionAttributeName;
  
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
      // getSession(true) creates a session when none exists, so even a read through
      // getPropertyValue can start one.
      HttpSession session = req.getSession(true);
      if (session == null) {
        super.setPropertyValue(pItem, pValue);
      } else {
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
    // A missing attribute falls back to the inherited value rather than returning null.
    if (currentValue == null) {
      return super.getPropertyValue(pItem, pValue);
    }
    return currentValue;
  }
  
  public void setValue(String pAttributeName, Object pValue)
  {
    super.setValue(pAttributeName, pValue);
    if ((pValue == null) || (pAttributeName == null)) {
      return;
    }
    // Matched case-insensitively, and only after the superclass has also recorded the attribute.
    if (pAttributeName.equalsIgnoreCase("sessionAttributeName")) {
      this.mSessionAttributeName = pValue.toString();
    }
  }
  
  String getSessionAttributeName()
  {
    if (this.mSessionAttributeName == null) {
      return getName();
    }
    return this.mSessionAttributeName;
  }
}
