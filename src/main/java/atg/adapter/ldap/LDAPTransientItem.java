package atg.adapter.ldap;

import atg.core.util.StringUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * A repository item that is not persisted into the repository for lightweight
 * persistence.
 *
 */

public class LDAPTransientItem
  extends LDAPRepositoryItem
{
  //---------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPTransientItem.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  /** The property values, in a synchronized Hashtable */
  Hashtable mPropertyValues = null;

  //-------------------------------------
  // Constructor
  //-------------------------------------
  
  /**
   * Constructor.
   **/

  public LDAPTransientItem (
    String pRepositoryId,
    LDAPRepository pRepository,
    LDAPItemDescriptor pItemDescriptor)
  {
    super (pRepositoryId, pRepository, pItemDescriptor);

    initializePropertyValues (pItemDescriptor);

  } // LDAPTransientItem

  //-------------------------------------
  /**
   * Initialize the property values.
   **/
  
  synchronized void initializePropertyValues (LDAPItemDescriptor pItemDescriptor)
  {
    Hashtable defaultPropertyValues =
      pItemDescriptor.getDefaultPropertyValues ();

    mPropertyValues = (Hashtable)defaultPropertyValues.clone ();

    //----------------------------------
    // Add the ID property
    //----------------------------------

    String idPropertyName = pItemDescriptor.getIdPropertyName ();
    mPropertyValues.put (idPropertyName, getRepositoryId ());

  } // initializePropertyValues

  //--------------------------------------
  /**
   * Generate the attributes from this item and return them, or null
   * if there are none.
   **/

  synchronized javax.naming.directory.Attributes generateAttributes (
    String pPersistentId)
    throws RepositoryException
  {
    if (isLoggingDebug ())
      logDebug (toString () + ": generateAttributes");

    LDAPItemDescriptor itemDescriptor =
      (LDAPItemDescriptor)getItemDescriptor ();
    String idPropertyName = itemDescriptor.getIdPropertyName ();

    Attributes attributes = new BasicAttributes ();

    Enumeration propertyNames = mPropertyValues.keys ();
    while (propertyNames.hasMoreElements ()) {
      String propertyName = (String)propertyNames.nextElement ();
      Attribute attribute = null;

      //----------------------------------
      // If this is the ID property, use the ID attribute.
      //----------------------------------
      
      if (propertyName.equals (idPropertyName)) {
        // If this item descriptor does not have an ID attribute, do not
        // write one.
        if (! itemDescriptor.hasIdAttribute ()) {
          if (isLoggingDebug ()) {
            logDebug (
              toString () + ": generateAttributes skipping id attribute");
          }
          continue;
        }
        
        if (isLoggingDebug ())
          logDebug (toString () + ": generateAttributes creating id attribute " +
                    idPropertyName + " = " + pPersistentId);
        attribute = itemDescriptor.createAttribute (
          idPropertyName, pPersistentId);
      }

      //----------------------------------
      // Otherwise, create the appropriate attribute if there's a value.
      //----------------------------------
      
      else {
        Object propertyValue = mPropertyValues.get (propertyName);
        if (propertyValue.equals ("__NULL__"))
          continue;

        if (isLoggingDebug ())
          logDebug (toString () + ": generateAttributes creating attribute " +
                    propertyName + " = " + propertyValue);

        attribute = itemDescriptor.createAttribute (
          propertyName, propertyValue);
      }
      
      //----------------------------------
      // Add the attribute
      //----------------------------------
      
      attributes.put (attribute);
    }

    //----------------------------------
    // Return the attributes, or null if there are none.
    //----------------------------------
    
    return attributes.size () == 0 ? null : attributes;
    
  } // generateAttributes

  //-----------------------------------
  /**
   * Returns the value of the specified property.
   */
  
  public Object getPropertyValue (String pPropertyName) {
    if (isLoggingDebug ())
      logDebug (toString () + ": getPropertyValue(" + pPropertyName + ")");
      
    //----------------------------------
    // Verify parameters
    //----------------------------------
    
    if (pPropertyName == null) {
      if (isLoggingError ()) {
        logError (
          Utils.formatResourceString ("nullPropertyName"));
      }
      return null;
    }

    //----------------------------------
    // Fire an event for any listeners.
    //----------------------------------
    
    RepositoryUtils.notifyGetPropertyValue (pPropertyName, this);

    //----------------------------------
    // Canonicalize the property name
    //----------------------------------

    String propertyName = StringUtils.toLowerCase (pPropertyName);

    //----------------------------------
    // If this a group property name, return the calculated value.
    //----------------------------------

    Boolean returnValue = getGroupPropertyValue (propertyName);
    if (returnValue != null) {
      return returnValue;
    }

    //----------------------------------
    // Look up the value.
    //----------------------------------

    Object localValue = mPropertyValues.get (propertyName);

    if (localValue != null) {
      Object value = localValue.equals ("__NULL__") ? null : localValue;

      if (isLoggingDebug ())
        logDebug (toString () +
                  ": getPropertyValue(" + pPropertyName +
                  ") returning local value " + value);
          
      return value;
    }

    //----------------------------------
    // Return null if this property is declared in the item descriptor.
    // Assuming null, because otherwise we would have found it in the
    // local values.
    //----------------------------------
    
    if (getItemDescriptor ().hasProperty (propertyName)) {
      if (isLoggingDebug ())
        logDebug (toString () + ": getPropertyValue(" + pPropertyName +
                  ") returning null");
      return null;
    }

    //----------------------------------
    // If the property doesn't exist, report an error and return null.
    //----------------------------------
    
    if (isLoggingError ()) {
      logError (
        Utils.formatResourceString ("invalidPropertyName", pPropertyName));
    }
    return null;

  } // getPropertyValue

  //--------------------------------------
  // Public repository item methods
  //--------------------------------------

  /**
   * @return always true.
   **/
  
  public boolean isTransient () {
    return true;
  }

  //--------------------------------------
  /**
   * Not supported for transient items.
   *
   * @exception RepositoryException if an error occurs while performing
   * the operation.
   **/
  
  public Collection<String> getContextMemberships ()
    throws RepositoryException
  {
    throw new javax.help.UnsupportedOperationException ("no implemented.");

  } // getContextMemberships

  //-------------------------------------
  // Package-protected item methods
  //-------------------------------------

  /**
   * Update this item from the given mutable item.
   **/
  
  @Override
  void update (LDAPMutableItem pMutableItem) {
    if (isLoggingDebug ())
      logDebug (toString () + ": update(" + pMutableItem.toString () + ")");

    //----------------------------------
    // Update the local cache
    //----------------------------------

    Hashtable propertyChanges = pMutableItem.getPropertyChanges ();
    if (propertyChanges == null) {
      // No real changes, so no point in updating.
      return;
    }

    Enumeration propertyNames = propertyChanges.keys ();
    synchronized (this) {
      while (propertyNames.hasMoreElements ()) {
        String propertyName = (String)propertyNames.nextElement ();
        Object propertyValue = propertyChanges.get (propertyName);
        mPropertyValues.put (propertyName, propertyValue);
      }
    }
    
  } // update

} // LDAPTransientItem
