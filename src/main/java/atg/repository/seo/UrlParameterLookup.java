package atg.repository.seo;

import atg.beans.DynamicBeans;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import javax.servlet.ServletRequest;

/**
 * Where the values of URL template parameters named "&lt;name&gt;.&lt;property&gt;"
 * come from: a repository item, given directly or found in the request
 * under the lookup's name.
 */
public class UrlParameterLookup implements Cloneable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/seo/UrlParameterLookup.java#2 $$Change: 651448 $";

  ApplicationLogging mLogger;
  String mName;
  String mType;
  RepositoryItem mRepositoryItem;

  //-------------------------------------
  public UrlParameterLookup(ApplicationLogging pLogger, String pName, String pType) {
    mLogger = pLogger;
    mName = pName;
    mType = pType;
  }

  public String getName() { return mName; }
  public String getType() { return mType; }

  public RepositoryItem getRepositoryItem() { return mRepositoryItem; }
  public void setRepositoryItem(RepositoryItem pItem) { mRepositoryItem = pItem; }

  //-------------------------------------
  /**
   * The value of a property (path) of the lookup's item, as a string.
   * @param pPropertyName the property path; null or empty for the item id
   * @param pRequest where the item is found under the lookup's name when
   *   none was set (may be null)
   * @param pDefault the value when there is no item or no value
   */
  public String getValue(String pPropertyName, ServletRequest pRequest, String pDefault)
    throws RepositoryException
  {
    RepositoryItem item = mRepositoryItem;
    if (item == null && pRequest != null && pRequest.getAttribute(mName) instanceof RepositoryItem)
      item = (RepositoryItem) pRequest.getAttribute(mName);
    if (item == null)
      return pDefault;
    if (pPropertyName == null || pPropertyName.length() == 0)
      return item.getRepositoryId();
    Object v;
    try {
      v = DynamicBeans.getSubPropertyValue(item, pPropertyName);
    }
    catch (Exception e) {
      throw new RepositoryException(e);
    }
    return v == null ? pDefault : v.toString();
  }

  //-------------------------------------
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  public String toString() { return "UrlParameterLookup[" + mName + ":" + mType + "]"; }
}
