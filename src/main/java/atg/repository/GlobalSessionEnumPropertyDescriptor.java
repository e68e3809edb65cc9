package atg.repository;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

public class GlobalSessionEnumPropertyDescriptor 
  extends SessionEnumPropertyDescriptor
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/GlobalSessionEnumPropertyDescriptor.java#2 $$Change: 651448 $";

  static final String GLOBAL_ENUM_PROPERTY_VALUES_PATH=
    "/atg/dynamo/servlet/sessiontracking/GlobalSessionEnumPropertyValues";

  /**
   * Stores the value in the global values component if it can be resolved,
   * otherwise falls back to the session-based behaviour.
   */
  @Override
  public void setPropertyValue(RepositoryItemImpl pItem, 
      Object pValue)
  {
    // Outside a request there is no current request, so the value goes to the session-based
    // superclass.
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    GlobalSessionEnumPropertyValues values = null;
    if (request != null) {
      values = (GlobalSessionEnumPropertyValues) request.resolveName(GLOBAL_ENUM_PROPERTY_VALUES_PATH);
    }
    if (values == null) {
      super.setPropertyValue(pItem,pValue);
    }
    else {
      // Keyed only by the session attribute name, so every item and request using this name shares
      // one global value; pItem is ignored.
      values.setPropertyValue(getSessionAttributeName(), pValue);
    }
  }

  /**
   * Returns the value from the global values component if present,
   * otherwise falls back to the session-based behaviour.
   */
  @Override
  public Object getPropertyValue(RepositoryItemImpl pItem,
      Object pValue)
  {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    GlobalSessionEnumPropertyValues values =null;
    if (request != null) {
      values = (GlobalSessionEnumPropertyValues) request.resolveName(GLOBAL_ENUM_PROPERTY_VALUES_PATH);
    }
    if (values == null) {
      return super.getPropertyValue(pItem,pValue); 
    }
    else {
      Object currentValue = values.getPropertyValue(getSessionAttributeName());
      // A stored null, or a value never set, falls back to the superclass, so null cannot act as a
      // global override.
      if (currentValue == null) {
        return super.getPropertyValue(pItem,pValue);
      }
      else {
        return currentValue;
      }
    }
  }

}
