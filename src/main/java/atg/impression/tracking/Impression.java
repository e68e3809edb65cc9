/*
 * Abstract serializable base for a displayed item, holding a Long id and a communications channel;
 * subclasses supply the underlying object through getObject.
 */
package atg.impression.tracking;

import java.io.Serializable;

public abstract class Impression
  implements Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/Impression.java#2 $$Change: 651448 $";
  private static final long serialVersionUID = 1L;

  public Long getId()
  {
    return mId;
  }

  public void setId(Long pId)
  {
    mId = pId;
  }

  Long mId;

  public String getCommunicationsChannel()
  {
    return mCommunicationsChannel;
  }

  /**
   * Writes the same field as setCommunicationsChannel.
   */
  public void setCommsChannel(String pCommunicationsChannel)
  {
    mCommunicationsChannel = pCommunicationsChannel;
  }

  public void setCommunicationsChannel(String pCommunicationsChannel)
  {
    mCommunicationsChannel = pCommunicationsChannel;
  }

  String mCommunicationsChannel;

  /**
   * The primitive id is boxed into a Long, so getId returns non-null unless setId(null) is called
   * later.
   */
  public Impression(long pId){
    setId(pId);
  }
  
  public abstract Object getObject() throws Exception;

} // End of atg.impression.tracking.Impression
