package atg.servlet;

import java.io.Serializable;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

//--------------------------------------------------------------------------------
/**
    A class whose only purpose in life is to be stored as an attribute
    in wrapping HttpSession objects, holding the parent session id.
    Implements the HttpSessionActivationListener interface so that 
    the parent session id is cleared when the session is activated.
    
    @see SessionNameContextManager
    @see WrappingHttpSession
    */
//--------------------------------------------------------------------------------
public class SessionRestoredMarker implements Serializable, HttpSessionActivationListener
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/SessionRestoredMarker.java#2 $$Change: 651448 $";

  // -----------------------------------
  /**
    Used for serialization.
    */
  private SessionRestoredMarker()
  {
  }

  // ============================
  // The parent session id; transient so it is not serialized
  // ============================
  public transient String mParentId = null;
  
  //--------------------------------------------------------------------------------
  /**
      The constructor
      */
  public SessionRestoredMarker(String pParentId)
  {
    mParentId = pParentId;
  }

  /**
   * pRestored is ignored, so this behaves exactly like the one-argument constructor.
   */
  public SessionRestoredMarker(String pParentId, boolean pRestored)
  {
    mParentId = pParentId;
  }

  //--------------------------------------------------------------------------------
  /**
      Returns true if this attribute was restored
      */
  public boolean isRestored()
  { return (mParentId == null); }

  //--------------------------------------------------------------------------------
  /**
      Sets the parent session id
      */
  public void reset(String pId)
  { mParentId = pId; }

  //--------------------------------------------------------------------------------
  //HttpSessionActivationListener implementation 

  public void sessionDidActivate(HttpSessionEvent pEvent)
  {
    // Activation clears the id. mParentId is also transient, so it is null after deserialization,
    // and isRestored then returns true.
    mParentId = null;
  }

  //-----------------------------------
  public void sessionWillPassivate(HttpSessionEvent pEvent)
  {
  }

  public String getParentSessionId(){
    // This is null after activation or deserialization. unboundFromSessionManager reads the same
    // field directly.
    return mParentId;
  }
  //--------------------------------------------------------------------------------
}
