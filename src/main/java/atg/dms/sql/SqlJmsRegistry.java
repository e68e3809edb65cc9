/*
 * Acts as a read-only JNDI naming context that resolves names to SqlDestination objects through
 * one statically registered SqlJmsManager. A lookup name is reduced to a destination name by
 * taking the text after its first '/', and that mapping is cached in a shared static map. The
 * manager then resolves the destination name. Every overload taking a Name converts it with
 * toString and delegates to the String form. Binding, renaming, listing, subcontexts and name
 * parsing all throw OperationNotSupportedException, while the environment is a plain mutable
 * Hashtable.
 */
package atg.dms.sql;

import java.util.HashMap;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

//--------------------------------------------------------------------------------
/**
 * Because this class implements the Context interface, it can be registered
 * to a JNDI namespace (e.g. RMI or LDAP).
 */

public class SqlJmsRegistry implements Context
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlJmsRegistry.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Singleton -- SqlJmsRegistry.REGISTRY is the standard gateway to the
   * SqlJmsRegistry context.
   **/

  public static final SqlJmsRegistry
    REGISTRY = new SqlJmsRegistry();

  //-------------------------------------
  public static final String JNDI_PREFIX = "sqldms:";

  //-------------------------------------
  Hashtable mEnvironment =
    new Hashtable(89);

  //-------------------------------------
  static SqlJmsManager mManager;
  /**
   * Cache from full JNDI name to destination name, shared by every instance. getDestination
   * creates it lazily under the class lock, and no shown code removes entries.
   */
  static HashMap mJNDINameToDestinationName;

  //-------------------------------------

  public Object lookup(Name pName)
    throws NamingException
  {
    return lookup(pName.toString());
  }

  public Object lookup(String pName)
    throws NamingException
  {
    // Yields null rather than throwing when no manager is registered or the manager's lookup fails
    // with a JMSException.
    return getDestination(pName);
  }

  public void bind(Name pName, Object pObject)
    throws NamingException
  {
    bind(pName.toString(),pObject);
  }

  public void bind(String pName, Object pObject)
    throws NamingException
  {
    // The names this context serves come only from the manager, so every write operation is
    // refused.
    throw new OperationNotSupportedException();
  }

  public void rebind(Name pName, Object pObject)
    throws NamingException
  {
    rebind(pName.toString(),pObject);
  }

  public void rebind(String pName, Object pObject)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public void unbind(Name pName)
    throws NamingException
  {
    unbind(pName.toString());
  }

  public void unbind(String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public void rename(Name pOldName, Name pNewName)
    throws NamingException
  {
    rename(pOldName.toString(), pNewName.toString());
  }

  public void rename(String pOldName, String pNewName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public NamingEnumeration list(Name pName)
    throws NamingException
  {
    return list(pName.toString());
  }

  public NamingEnumeration list(String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public NamingEnumeration listBindings(Name pName)
    throws NamingException
  {
    return listBindings(pName.toString());
  }

  public NamingEnumeration listBindings(String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public void destroySubcontext(Name pName)
    throws NamingException
  {
    destroySubcontext(pName.toString());
  }

  public void destroySubcontext(String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public Context createSubcontext(Name pName)
    throws NamingException
  {
    return createSubcontext(pName.toString());
  }

  public Context createSubcontext(String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public Object lookupLink(Name pName)
    throws NamingException
  {
    // Links are not distinguished from ordinary bindings, so this resolves exactly as lookup does.
    return lookup(pName);
  }

  public Object lookupLink(String pName)
    throws NamingException
  {
    return lookup(pName);
  }

  public NameParser getNameParser(Name pName)
    throws NamingException
  {
    return getNameParser(pName.toString());
  }

  public NameParser getNameParser(String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public Name composeName(Name pName1, Name pName2)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public String composeName(String pName1, String pName2)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public Object addToEnvironment(String pPropertyName, Object pValue)
    throws NamingException
  {
    // Returns the previous value for the key, or null if there was none. Nothing in getDestination
    // consults these entries.
    return mEnvironment.put(pPropertyName, pValue);
  }

  public Object removeFromEnvironment(String pPropertyName)
    throws NamingException
  {
    return mEnvironment.remove(pPropertyName);
  }

  public Hashtable getEnvironment()
    throws NamingException
  {
    // Hands back the live table, so a caller's changes alter this context's environment directly.
    return mEnvironment;
  }

  public void close()
    throws NamingException
  {
  }

  public String getNameInNamespace()
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  /**
   * This class does not represent the complete state of the object.
   **/

  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("SqlJmsRegistry(");

    buf.append(")");

    return buf.toString();
  }

  //-------------------------------------

  static void addManager(SqlJmsManager pManager) {
    // Only one manager is held at a time, and a later call replaces the earlier one for all
    // lookups.
    mManager = pManager;
  } // addManager(SqlJmsManager)

  static void removeManager(SqlJmsManager pManager) {
    // Clears whatever manager is currently set, without comparing it to the argument.
    mManager = null;
  } // removeManager(SqlJmsManager)

  static SqlDestination getDestination(String pJNDIName)
    throws NamingException
  {
    SqlDestination dest = null;

    String destinationName;
    // The class lock makes the lazy map creation and the check-then-put on the cache atomic across
    // threads.
    synchronized (SqlJmsRegistry.class) {
    if (mJNDINameToDestinationName == null) {
      mJNDINameToDestinationName = new HashMap(89);
    }

    destinationName = (String)mJNDINameToDestinationName.get(pJNDIName);

    if(destinationName == null) {

      // Only the first '/' counts. For example, "sqldms:/Orders" gives index 7 and destination
      // "Orders", and "sqldms:/a/b" gives "a/b".
      int index = pJNDIName.indexOf('/');
      // A name with no '/' cannot be split, so it fails with a NamingException and is not cached.
      if(index < 0) {
        String msg = ResourceConstants.BAD_JNDI_NAME;
        Object[] msgArgs = {pJNDIName};
        msg = ResourceConstants.fillInArgs(msg, msgArgs);
        throw new NamingException(msg);
      }
      destinationName = pJNDIName.substring(index + 1);
      mJNDINameToDestinationName.put(pJNDIName, destinationName);
    }
    }

    try {

      // The manager is read outside the lock. If none is registered, dest stays null.
      if (mManager != null) {
        dest = mManager.getDestination(destinationName);
      }

    } catch (JMSException jmse) {
      // The error is only logged, and dest remains null for the caller.
      if(mManager.isLoggingError()) {
        mManager.logError(jmse);
      }
    }

    return dest;

  } // getDestination(String)

} // SqlJmsRegistry
