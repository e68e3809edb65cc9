/*
 * Serves as a minimal read-only JNDI context that maps prefixed names to JMS destinations held in
 * an in-memory hashtable. Destinations enter and leave only through addDestination and
 * removeDestination, which prepend JNDI_PREFIX, while lookup uses the caller's string unchanged,
 * so a lookup name has to carry the prefix itself. Each Name overload converts its argument with
 * toString and defers to the String overload. Every binding, listing, subcontext and name-parsing
 * operation throws OperationNotSupportedException. The environment table is a separate map that no
 * lookup consults.
 */
package atg.dms.local;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.jms.Destination;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * This JNDI Context implementation is used to register
 * destinations.  It's very simple, and simply has a
 * hashtable that maps destination names to destination objects.
 *
 **/

public class  LocalDMSRegistry
  implements Context
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/LocalDMSRegistry.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** The registry */

  public static final LocalDMSRegistry REGISTRY = new LocalDMSRegistry();
  /** The JNDI Prefix for local JNDI */
  public static final String JNDI_PREFIX = "localdms:";

  //-------------------------------------
  // Member variables

  // A dictionary mapping names (with JNDI_PREFIX) to Destination objects
  Dictionary mDestinations;
  /**
   * Holds JNDI environment properties; addToEnvironment, removeFromEnvironment and getEnvironment
   * read and write it, but lookup never reads it.
   */
  Hashtable mEnvironment;

  //-------------------------------------
  /**
   * Constructor.
   **/

  public LocalDMSRegistry ()
  {
    // Both maps are Hashtables, so each get, put and remove is synchronized on the table itself,
    // and neither accepts null keys or values; a null name or destination makes put throw
    // NullPointerException.
    mDestinations = new Hashtable();
    mEnvironment = new Hashtable();
  }


  //-------------------------------------
  // Public access methods 

  /**
   * Add a destination to the registry, with a specified name.  The
   * name is made globally-unique by prepending `JNDI_PREFIX'.
   **/

  public synchronized void addDestination (String pName, Destination pDestination)
  {
    // Example: addDestination("orders", d) stores d under "localdms:orders"; adding the same name
    // again replaces the earlier destination.
    mDestinations.put (JNDI_PREFIX + pName, pDestination);
  }

  //-------------------------------------
  /**
   * Remove a destination
   **/

  public synchronized void removeDestination (String pName)
  {
    // Removing a name that was never added leaves the table unchanged and does not throw.
    mDestinations.remove (JNDI_PREFIX + pName);
  }

  //-------------------------------------
  // Context method implementations    

  /**
   * {@inheritDoc}
   */
  public Object lookup (Name pName)
    throws NamingException
  {
    return lookup (pName.toString());
  }
    
  /**
   * {@inheritDoc}
   */
  public Object lookup (String pName)
    throws NamingException
  {
    // The name is used as given, with no prefix added: after addDestination("orders", d),
    // lookup("localdms:orders") returns d and lookup("orders") returns null. An unknown name
    // yields null rather than a NameNotFoundException.
    return mDestinations.get (pName);
  }
    
  /**
   * {@inheritDoc}
   */
  public void bind (Name pName, Object pObject)
    throws NamingException
  {
    bind (pName.toString(), pObject);
  }
    
  /**
   * {@inheritDoc}
   */
  public void bind (String pName, Object pObject)
    throws NamingException
  {
    // The table changes only through addDestination and removeDestination; the bind, rebind,
    // unbind and rename paths all end in this exception.
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public void rebind (Name pName, Object pObject) 
    throws NamingException
  {
    rebind (pName.toString(), pObject);
  }
    
  /**
   * {@inheritDoc}
   */
  public void rebind (String pName, Object pObject) 
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public void unbind (Name pName)
    throws NamingException
  {
    unbind (pName.toString());
  }
    
  /**
   * {@inheritDoc}
   */
  public void unbind (String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public void rename (Name pOldName, Name pNewName)
    throws NamingException
  {
    rename (pOldName.toString(), pNewName.toString());
  }
    
  /**
   * {@inheritDoc}
   */
  public void rename (String pOldName, String pNewName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public NamingEnumeration list (Name pName)
    throws NamingException
  {
    return list (pName.toString());
  }
    
  /**
   * {@inheritDoc}
   */
  public NamingEnumeration list (String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public NamingEnumeration listBindings (Name pName)
    throws NamingException
  {
    return listBindings (pName.toString());
  }
    
  /**
   * {@inheritDoc}
   */
  public NamingEnumeration listBindings (String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public void destroySubcontext (Name pName)
    throws NamingException
  {
    destroySubcontext(pName.toString());
  }
    
  /**
   * {@inheritDoc}
   */
  public void destroySubcontext (String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public Context createSubcontext (Name pName)
    throws NamingException
  {
    return createSubcontext(pName.toString());
  }
    
  /**
   * {@inheritDoc}
   */
  public Context createSubcontext (String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public Object lookupLink (Name pName)
    throws NamingException
  {
    // No links are stored, so resolving a link is the same as an ordinary lookup.
    return lookup (pName);
  }
    
  /**
   * {@inheritDoc}
   */
  public Object lookupLink (String pName)
    throws NamingException
  {
    return lookup (pName);
  }
    
  /**
   * {@inheritDoc}
   */
  public NameParser getNameParser(Name pName)
    throws NamingException
  {
    return getNameParser (pName.toString());
  }
    
  /**
   * {@inheritDoc}
   */
  public NameParser getNameParser (String pName)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public Name composeName (Name pName1, Name pName2)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public String composeName (String pName1, String pName2)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public Object addToEnvironment (String pPropertyName, Object pValue)
    throws NamingException
  {
    // Returns the value previously stored under that property, or null when there was none.
    return mEnvironment.put (pPropertyName, pValue);
  }
    
  /**
   * {@inheritDoc}
   */
  public Object removeFromEnvironment (String pPropertyName)
    throws NamingException
  {
    return mEnvironment.remove (pPropertyName);
  }
    
  /**
   * {@inheritDoc}
   */
  public Hashtable getEnvironment ()
    throws NamingException
  {
    // Returns the live table rather than a copy, so changes a caller makes to it are seen by later
    // calls.
    return mEnvironment;
  }
    
  /**
   * {@inheritDoc}
   */
  public void close() throws NamingException {}
    
  /**
   * {@inheritDoc}
   */
  public String getNameInNamespace()
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }
    
  /**
   * {@inheritDoc}
   */
  public String toString()
  {
    StringBuffer buf;

    buf = new StringBuffer();
    // The output carries none of the registry's contents, so it is the same for every instance.
    buf.append("LocalDMSRegistry(");
    buf.append(")");

    return buf.toString();
  }
  //-------------------------------------
}  // end of class
