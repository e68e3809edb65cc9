package atg.repository.xml;

import atg.core.exception.ContainerException;

import java.util.HashMap;
import java.util.Map;

/**
 * An exception carrying details about a remove operation: the item
 * descriptor, the repository, the removed item ids and a map of errors.
 */

public class DetailedRemoveException
  extends ContainerException {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/DetailedRemoveException.java#2 $$Change: 651448 $";
  /**
  ** Default Constructor
  */
  public DetailedRemoveException() {
    super();
  }

  /**
  ** Constructor with additional message.
  **     @param pStr The additional message
  */
  public DetailedRemoveException(String pStr) {
    super(pStr);
  }

  /**
  ** Constructor with source exception
  **     @param pSourceException The source exception
  */
  public DetailedRemoveException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
  ** Constructor with additional message and source exception.
  **     @param pStr The additional message
  **     @param pSourceException The source exception
  */
  public DetailedRemoveException(String pStr, Throwable pSourceException) {
    super(pStr, pSourceException);
  }
  
  /**
   * None of these fields is set by the constructors. They are filled through the setters after
   * construction.
   */
  String mItemDescriptorName;
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public void setItemDescriptorName(String pItemDescriptorName) { mItemDescriptorName = pItemDescriptorName; }

  String mRepositoryName;
  public String getRepositoryName() { return mRepositoryName; }
  public void setRepositoryName(String pRepositoryName) { mRepositoryName = pRepositoryName; }
  
  String [] mRemovedItemIds;
  /**
   * The array is returned as stored, without a copy.
   */
  public String [] getRemovedItemIds() { return mRemovedItemIds; }
  public void setRemovedItemIds(String [] pRemovedItemIds) { mRemovedItemIds = pRemovedItemIds; }
  
  /**
   * The errors map starts empty rather than null, so getErrorsMap returns a map unless
   * setErrorsMap(null) was called. Neither key nor value types are enforced.
   */
  Map mErrorsMap = new HashMap();
  public Map getErrorsMap() { return mErrorsMap; }
  public void setErrorsMap(Map pErrorsMap) { mErrorsMap = pErrorsMap; }
 
  
}
