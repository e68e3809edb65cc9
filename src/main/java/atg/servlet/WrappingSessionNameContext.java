package atg.servlet;

import atg.naming.DynamoSessionNameContext;
import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.servlet.sessiontracking.GenericSessionManager;

import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This class wraps the session NameContext so that it can be checked
 * whether the wrapped NameContext is still valid.
 * <p>
 * The wrapped NameContext is held in a transient field, so it is lost when
 * the wrapper is serialized and restored.  In that case the wrapper reports
 * itself as restored, and {@link #getValidNameContext} may look the wrapped
 * NameContext up again through the session manager.
 * <p>
 * The NameContext methods are delegated to the wrapped NameContext.
 **/

public class WrappingSessionNameContext
  implements NameContext, DynamoSessionNameContext, Serializable, HttpSessionBindingListener
{
  /** Class version presented as a CVS version tag */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/WrappingSessionNameContext.java#2 $$Change: 651448 $";

  // State
  //-----------------------------------
  
  /** The wrapped name context, may be transient */
  transient NameContext mNameContext;


  // Methods
  //-----------------------------------

  /** 
   * This is necessary for ensuring that the NameContext's session start
   * method gets called once and only once.
   * @return true if the session start should be fired
   **/

  public boolean shouldFireSessionStart ()
  {
    // A restored wrapper, or one built with null, never reports that session start should fire.
    if (mNameContext == null)
      return false;
    
    // The wrapped context must be a SessionNameContext here, otherwise this throws
    // ClassCastException.
    return ((SessionNameContext) mNameContext).shouldFireSessionStart();
   
  }

  /** 
   * This is called if the NameContext's session start method is
   * called
   **/

  public void sessionStartFired ()
  {
    if (mNameContext != null)
      ((SessionNameContext) mNameContext).sessionStartFired();
  }

  /**
   * Create a wrapping session name context.
   **/

  public WrappingSessionNameContext (NameContext pNameContext)
  {
    // Any NameContext is accepted. Several methods cast it to SessionNameContext or
    // DynamoSessionNameContext and fail if it is neither.
    mNameContext = pNameContext;
  }

  //-----------------------------------
  /**
   * Get the wrapped name context.
   **/

  public NameContext getWrappedNameContext ()
  {
    return mNameContext;
  }
  
  //-----------------------------------
  /**
   * Invalidate the NameContext.  If the wrappedContext is not
   * null, call the invalidate method.
   **/

  public void invalidate (){
    // A restored wrapper does nothing here.
    if(mNameContext != null)
      ((DynamoSessionNameContext) mNameContext).invalidate();
  }

  /**
   * Returns whether the wrapped name context is valid.
   **/

  public boolean isValid ()
  {
    return isWrappedNameContextValid();
  }

  //-----------------------------------
  /** 
   * Returns true if the wrapped NameContext is no longer held, as after
   * deserialization.
   * @return true if the wrapped name context is null
   **/

  public boolean isRestored ()
  {
    // This is also true for a wrapper constructed with null.
    return mNameContext == null;
  }

  //-----------------------------------
  /** 
   * Return the valid NameContext for this session, or null.
   * <p>
   * If the wrapped NameContext is null and the session has no restored
   * marker, null is returned.  If the wrapped NameContext is null but the
   * session was restored, it is looked up through the session manager when
   * the attribute serialization bug is set.  Otherwise this wrapper is
   * returned if the wrapped NameContext is still valid.
   **/
 
  public NameContext getValidNameContext (HttpSession pSession)
  {
    // No wrapped context and no restored marker means the session was never restored, so there is
    // nothing to recover.
    if((mNameContext == null) &&  (pSession.getAttribute(ServletUtil.SESSION_RESTORED_MARKER) == null)){
      return null;
    }

    if(mNameContext == null){
      // Look up the wrapped NameContext by the parent session id when
      // the session manager reports the attribute serialization bug.
      GenericSessionManager manager = (GenericSessionManager)ServletUtil.getSessionManager();
      // The re-lookup happens only when the manager reports the attribute serialization bug.
      // Otherwise a restored wrapper yields null.
      if(manager.getAttributeSerializationBug()){
        String psid = ((SessionRestoredMarker)pSession.getAttribute(ServletUtil.SESSION_RESTORED_MARKER)).mParentId;
        // The result is stored in the transient field, so later calls and the delegating methods
        // use it until the next serialization.
        mNameContext = (NameContext)manager.getElement(psid);
      }
      
      // Null here means the flag was off or the parent session id had no element.
      if(mNameContext == null)
        return null;
    }

    // The field mValid is read directly rather than calling isValid(). The wrapper itself is
    // returned, not the wrapped context.
    return ((SessionNameContext) mNameContext).mValid ? this : null;    
  }

  /**
   * Take note of count of WrappingSessionNameContexts linked to the
   * wrapped Session NameContext
   * 
   * @param pEvent
   */

  public void valueBound (HttpSessionBindingEvent pEvent)
  {
    // Only SessionNameContext tracks wrapper counts. Binding a restored wrapper changes no count.
    if (mNameContext != null 
        && mNameContext instanceof SessionNameContext) {

      ((SessionNameContext) mNameContext).incrementWrapperCount();
    }
  }

  /**
   * Take note of count of WrappingSessionNameContexts linked to the
   * wrapped Session NameContext.
   */

  public void valueUnbound (HttpSessionBindingEvent pEvent)
  {
    // This mirrors valueBound: each unbind of a wrapper holding a SessionNameContext decrements
    // the count once.
    if (mNameContext != null 
        && mNameContext instanceof SessionNameContext) {

      ((SessionNameContext) mNameContext).decrementWrapperCount();
    }
  }

  //-----------------------------------
  
  /**
   * Calls the isValid method of the wrapped NameContext to
   * determine if it is a valid or invalid Name Context.
   * @return true if the wrapped NameContext is still valid
   **/

  boolean isWrappedNameContextValid ()
  {
    // A missing wrapped context counts as invalid.
    if (mNameContext == null)
      return false;

    return ((DynamoSessionNameContext) mNameContext).isValid();
  }

  // NameContext methods
  //-----------------------------------
  /** 
   * Return the element associated with the key String.
   * @param pName the name of the element to retrieve
   *
   * @return the value associated with the name.
   **/

  public Object getElement (String pName)
  {
    // check for the wrapped object being transient
    if(mNameContext == null){
      // Only this lookup tolerates a restored wrapper. The other delegating methods below
      // dereference the wrapped context.
      return null;
    }

    return mNameContext.getElement(pName);
  }

  /**
   * Bind the name and value.
   * @param pName
   * @param pElement
   **/

  public void putElement (String pName, Object pElement)
  {
    // This and the methods below throw NullPointerException when the wrapped context is null, as
    // after deserialization without a re-lookup.
    mNameContext.putElement(pName, pElement);
  }

  /**
   * Remove the binding that corresponds to the named value.
   * @param pName
   **/

  public void removeElement (String pName)
  {
    mNameContext.removeElement(pName);
  }

  //-----------------------------------

  /**
   * Checks to see if the element is bound.
   * @param pName
   * @return true if the element is bound
   **/

  public boolean isElementBound (String pName)
  {
    return mNameContext.isElementBound(pName);
  }
  
  //-----------------------------------

  /**
   * List the names of all bound elements.
   * @return an enumeration of element names
   **/

  public Enumeration listElementNames ()
  {
    return mNameContext.listElementNames();
  }

  //-----------------------------------

  /** 
   * List the values of all elements.
   * @return an enumeration of elements
   **/

  public Enumeration listElements ()
  {
    return mNameContext.listElements();
  }
  
  //-----------------------------------
  /**
   * Get the parent nucleus name context
   * @return the parent nucleus name context
   **/
  
  public NameContext getNameContext ()
  {
    return mNameContext.getNameContext();
  }

  //-----------------------------------

  /** 
   * Returns the name for this entity
   * @return the name of this entity
   **/

  public String getName ()
  {
    return mNameContext.getName();
  }

  // NameContext Listener methods
  //-----------------------------------

  /** 
   * An element of the name context has been bound.  
   * @param pEvent the binding event
   **/
  
  public void nameContextElementBound (NameContextBindingEvent pEvent)
  {
    mNameContext.nameContextElementBound(pEvent);
  }

  //-----------------------------------
  /** 
   * An element of the name context has been unbound.  
   * @param pEvent the binding event
   **/

  public void nameContextElementUnbound (NameContextBindingEvent pEvent)
  {
    mNameContext.nameContextElementUnbound(pEvent);
  }
}
