package atg.servlet.sessiontracking;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * This class implements a generic HttpSession.
 */
public class GenericHttpSession 
  implements HttpSession
{

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/GenericHttpSession.java#2 $$Change: 651448 $";

  /**
   * Taken once at construction and never updated afterwards, so it also serves as the last
   * accessed time.
   */
  long mCreationTime  = System.currentTimeMillis();
  /**
   * Kept only when the no-argument constructor is used; the other constructor stores the given ID
   * as is.
   */
  String mId = "notdefined";
  /**
   * Backed by a Hashtable, so a null name or null value makes get, put and remove throw
   * NullPointerException.
   */
  Dictionary mAttributes = new Hashtable ();
  /**
   * Starts at zero. It is only stored and returned; nothing in this class acts on it.
   */
  int mMaxInactiveInterval;

  /**
   * Constructor.
   */
  public GenericHttpSession()
  {
  }

  /**
   * Constructor.
   */
  public GenericHttpSession(String pId)
  {
    mId = pId;
  }

  /**
   * Returns the time at which this session was first created,
   * returning a value in the format used by the Date object.
   * @return long the time this session was created
   */
  public long getCreationTime()
  {
    return mCreationTime;
  }

  /**
   * Returns session identifier assigned to this session.  An HttpSession's
   * identifier is a unique String that is managed internally to identify the
   * session.  
   * @return String the session ID
   */
  public String getId()
  {
    return mId;
  }
  
  /**
   * Returns the last accessed time of this session.  This implementation
   * always returns the creation time.
   * @return long the last accessed time
   */
  public long getLastAccessedTime()
  {
    // Same as the creation time, because no access is ever recorded.
    return mCreationTime;
  }

  /**
   * Sets the maximum interval of time, in seconds, that should be allowed
   * between client requests before invalidating the session.
   * @param pInterval the maxInactiveTime
   */
  public void setMaxInactiveInterval(int pInterval)
  {
    mMaxInactiveInterval = pInterval;
  }

  /**
   * Returns the maximum interval of time, in seconds, that should be allowed
   * between client requests before invalidating the session.
   * @return int the maxInactiveInterval
   */
  public int getMaxInactiveInterval()
  {
    return mMaxInactiveInterval;
  }

  /**
   * SessionContext is a deprecated feature of the HttpSession API.
   * This returns null.
   * @deprecated
   * @return the session context
   */
  public HttpSessionContext getSessionContext()
  {
    return null;
  }

  /**
   * Returns the object bound to the given name in this  session.
   * Returns null if there are no objects bound to this session with
   * that name.  
   * @param pName the name of the desired object
   * @return the desired object
   */
  public Object getAttribute(String pName)
  {
    return mAttributes.get (pName);
  }

  /**
   * Returns the object bound with the specified name in this session, or
   * null if there is none.
   * @param pName the name of the desired object
   * @return the desired object
   */
  public Object getValue (String pName)
  {
    return getAttribute (pName);
  }

  /**
   * Returns an enumeration of String names of objects  bound to this session.
   * @return Enumeration a list of names of objects  bound to this session
   */
  public Enumeration getAttributeNames ()
  {
    return mAttributes.keys ();
  }

  /**
   * Returns an array containing the names of all the objects
   * bound to this session.  
   * @return String[] the array containing object names
   */
  public String[] getValueNames ()
  {
    ArrayList l = new ArrayList ();
    for (Enumeration e = getAttributeNames (); e.hasMoreElements (); )
      l.add (e.nextElement ());

    // The order follows the Hashtable's key enumeration, not insertion order. With no attributes
    // the result is an empty array, never null.
    return (String[])l.toArray (new String[l.size ()]);
  }

  /**
   * Bind an object to this session, using the specified name.
   * @param pName the name of the object
   * @param pValue the object to bind
   */
  public void setAttribute (String pName, Object pValue)
  {
    if (pValue == null)
      mAttributes.remove (pName);
    else
      mAttributes.put (pName, pValue);
  }

  /**
   * Assigns the specified name to an object that is placed within this
   * session.  If an object is already bound to the given name, this method
   * replaces the existing object.
   * @param pName the name of the object
   * @param pValue the object to bind
   */
  public void putValue (String pName, Object pValue)
  {
    setAttribute (pName, pValue);
  }

  /**
   * Removes the object bound with the specified name from this session.  
   * If the session does not have an object bound with that name, this 
   * method does nothing.
   * @param pName the name of the object
   */
  public void removeAttribute (String pName)
  {
    mAttributes.remove (pName);
  }

  /**
   * Removes the object bound with the specified name from this session, or does
   * nothing if the session does not have an object bound with the specified name.
   * @param pName the name of the object
   */
  public void removeValue (String pName)
  {
    removeAttribute (pName);
  }
  
  /**
   * Does nothing.
   */
  public void invalidate ()
  {
  }

  /**
   * Always returns false.
   */
  public boolean isNew ()
  {
    return false;
  }

  /**
   * Always returns null.
   */
  public ServletContext getServletContext()
  {
    return null;
  }
}
