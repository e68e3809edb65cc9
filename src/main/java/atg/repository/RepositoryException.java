package atg.repository;

import atg.core.exception.ContainerException;

/**
 * <P>Exception raised by repository operations.
 *
 */

public class RepositoryException extends ContainerException
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryException.java#2 $$Change: 651448 $";

  /**
   * Id of the failing item, or null when unknown. Set only by setId or the two-argument
   * constructor.
   */
  String mId;
  
  //-------------------------------------
  /**
   * set property to record id of item which we encountered error with
   * or null if not id not known
   */
  public void setId(String pId)
  { mId = pId; }

    
  //-------------------------------------
  /**
   * return property value revealing id of item which we encountered error with
   * or null if not id not known
   */
  public String getId()
  { return mId; }

  //-------------------------------------
  String mItemDescriptorName=null;

  //-------------------------------------
  /**
   * set property to of name of  item descriptor which we encountered error with
   * or null if not id not known
   */
  public void setItemDescriptorName(String pItemDescriptorName)
  { mItemDescriptorName = pItemDescriptorName; }
  
  //-------------------------------------
  /**
   * return property value revealing name of item descriptor which we encountered error with
   * or null if not id not known
   */
  public String getItemDescriptorName()
  { return mItemDescriptorName; }

  //-------------------------------------
  public RepositoryException() {
    super();
  }

  //-------------------------------------
  /**
   * constructor that records id of item which we encountered error with.
   * This allows for tracking back problem items.  If id is not
   * known, null should be passed in,
   */
  public RepositoryException(String pId, String pItemDescriptorName) {
    // Records the failing item and its item descriptor for tracing. No message or cause is set.
    super();
    mId = pId;
    mItemDescriptorName=pItemDescriptorName;
  }


  //-------------------------------------
  public RepositoryException(String pStr) {
    super(pStr);
  }

  //-------------------------------------
  public RepositoryException(Throwable pSourceException)
  {
    // Keeps the source exception as the cause, through ContainerException.
    super(pSourceException);
  }

  public RepositoryException(String s, Throwable pSourceException) {
    super(s, pSourceException);
  }

}
