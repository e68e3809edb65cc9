package atg.repository.content;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.CaseInsensitiveHashtable;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.UnsupportedFeatureException;
import atg.repository.nucleus.ItemDescriptorAdminServlet;
import atg.repository.query.SupportedQueries;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.servlet.Servlet;

/**
 * <p>This class implements the RepositoryItemDescriptor interface; </p>
 * 
 * @see atg.repository.RepositoryItemDescriptor
 * @see atg.repository.nucleus.ItemDescriptorAdminServlet
 */

public class ContentItemDescriptor
    extends GenericService
    implements RepositoryItemDescriptor, Serializable
{
  /**
   * Keep this value fixed so streams written by writeObject stay readable; changing it makes older
   * serialized descriptors fail to load.
   */
  static final long serialVersionUID = -3143997632881485661L;
  
  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentItemDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
 
  /**
   * static constants
   */
  static final DynamicBeanDescriptor BEAN_DESCRIPTOR = 
     new DynamicBeanDescriptor();
  /**
   * Static, so every instance shares these query capabilities and the bean descriptor that carries
   * them.
   */
  static final SupportedQueries SUPPORTED_QUERIES    = 
     new SupportedQueries();

  /**
   * The Dictionary containing the property descriptors keyed by
   * property name
   */
  Dictionary mPropertyDescriptorTable   = 
             new CaseInsensitiveHashtable();
  /**
   * The property names
   */
  String[]   mPropertyNames             = null;
  /**
   * The property descriptors
   */
  DynamicPropertyDescriptor[] mPropertyDescriptors = 
    new DynamicPropertyDescriptor[0];
  /**
   * The repository
   */
  Repository mRepository;
  /**
   * The repository view
   */
  RepositoryView mRepositoryView;
  /**
   * The item display name property
   */
  String mItemDisplayNameProperty;
  
  //-------------------------------------
  /**
   * Property values
   */
  public void setPropertyDescriptors(
                DynamicPropertyDescriptor[] pPropertyDescriptors) {
    // The caller's array is kept as is, not copied, so later edits to it are not seen by the name
    // table or names array until this setter runs again.
    mPropertyDescriptors = pPropertyDescriptors;
    updateDataStructures(mPropertyDescriptors);
  }

  /**
   * Sets repository
   * 
   * @param pRepository
   *            The repository
   */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  } // end of setRepository()

  /**
   * Returns repository
   * 
   * @return The repository
   */
  public Repository getRepository() {
    return mRepository;
  } // end of getRepository()
  
  /**
   * Sets repository view
   * 
   * @param pRepositoryView
   *            The repository view
   */
  public void setRepositoryView(RepositoryView pRepositoryView) {
    mRepositoryView = pRepositoryView;
  } // end of setRepositoryView()
  
  /**
   * Returns repository view
   * 
   * @return The repository view
   */
  public RepositoryView getRepositoryView() {
    return mRepositoryView;
  } // end of getRepositoryView()
  
  /**
   * Sets items display name property
   * 
   * @param pItemDisplayNameProperty   The items display name property
   */
  public void setItemDisplayNameProperty(String pItemDisplayNameProperty) {
    mItemDisplayNameProperty = pItemDisplayNameProperty;
  } // end of setItemDisplayNameProperty()
  
  /**
   * Returns items display name property
   * 
   * @return The items display name property
   */
  public String getItemDisplayNameProperty() {
    return mItemDisplayNameProperty;
  } // end of getItemDisplayNameProperty()
  
  /**
   * Returns the property descriptor keyed by the property name
   * from the contents of mPropertyDescriptorTable.
   *
   * @param the name of the property 
   * @return the DynamicPropertyDescriptor associated to the property name
   */
  synchronized DynamicPropertyDescriptor
    getPropertyDescriptorValue(String pPropertyName) {
    // Synchronized with swapPropertyDescriptorInfo so a lookup always reads one table reference. A
    // null table, a missing name, or a value that is not a DynamicPropertyDescriptor all yield
    // null.
    DynamicPropertyDescriptor propertyDesc = null;
    if (mPropertyDescriptorTable != null) {
      Object value = mPropertyDescriptorTable.get(pPropertyName);
      if (value instanceof DynamicPropertyDescriptor)
        propertyDesc = (DynamicPropertyDescriptor) value;
    }
    return propertyDesc;
  }

  /**
   * Changes the mPropertyDescriptors table and the mPropertyNames arrays.
   *
   * @param pNewTable new contents of mPropertyDescriptors table
   * @param pPropertyNames new contents of mPropertyNames table
   */
  synchronized void
    swapPropertyDescriptorInfo(Dictionary pNewTable,
                               String[] pPropertyNames) {
    // Both references are replaced together under the lock rather than edited in place, so the
    // synchronized lookup never sees a table that is only partly filled.
    mPropertyDescriptorTable = pNewTable;    
    mPropertyNames = pPropertyNames;
  }

  /**
   * Sets the contents for pTable to contain the property descriptor
   * for key pPropertyName
   *
   * @param pPropertyName name of property to put in the table
   * @param pPropertyValue the property descriptor keyed by the property name
   * @param pTable the properties in the table are keyed to the property name
   */
  void
    setPropertyDescriptorValue(String pPropertyName,
                               Object pPropertyValue,
                               Dictionary pTable) {
    // A null value removes the key instead of storing it, so no entry ever maps to null.
    if (pPropertyValue == null) {
      pTable.remove(pPropertyName);
    } else {
      pTable.put(pPropertyName, pPropertyValue);
    }
  }

  /**
   * Returns this bean's descriptor
   *
   */
  public DynamicBeanDescriptor getBeanDescriptor() {
    return BEAN_DESCRIPTOR;
  }
  /**
   * Returns an array of the properties that may be manipulated on this
   * bean.
   *
   * @return The array of properties
   */
  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    return mPropertyDescriptors;
  }
  /**
   * Returns true if this object contains a property with the given name. 
   *
   * @param pPropertyName  The property to look for
   *
   * @return <code>true</code> if a property with that name exists;
   *         otherwise <code>false</code>
   */
  public boolean hasProperty(String pPropertyName) {
    // A null name answers false without reaching the table.
    if (pPropertyName == null) {
      return false;
    }
    // look for the property descriptor for that name
    DynamicPropertyDescriptor propertyDescriptor = 
      getPropertyDescriptorValue(pPropertyName);

    if (propertyDescriptor != null) {
      // yes
      return true;
    }
    return false;
  }
  /** 
   * Returns an array of the names of the properties supported by this 
   * bean.
   *
   * @return The array of property names.
   */
  public String[] getPropertyNames() {
    return mPropertyNames;
  }

   /**
    * Returns the named property's descriptor, or null if the
    * bean has no such property.
    *
    * @param pPropertyName  The property to look for
    *
    * @return the property descriptor with that name, or
    *         <code>null</code> if none exists
    */
   public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
    if (pPropertyName == null) {
      return null;
    }
    // look for the property descriptor for that name
    return getPropertyDescriptorValue(pPropertyName);
  }
  
  /**
   *
   * It returns true if pObj is an instance of a particular bean.  It may implement
   * this check however it wants, but it must return true if pObj is 
   * this descriptor or a descriptor that refers to the same item,
   * and may return true if areInstances() returns true when applied
   * to pObj.getBeanInfo() and this object.
   * 
   *
   * @param pObj The object to check.
   *
   * @return <code>true</code> if pObj is an instance of this descriptor
   */
  public boolean isInstance(Object pObj) {
    // A non-item argument fails the cast and yields false, as does a RepositoryException from
    // getItemDescriptor. Past the identity check, matching falls to equals, which compares
    // property names only.
    try {
      RepositoryItem item = (RepositoryItem) pObj;
      RepositoryItemDescriptor descriptor = item.getItemDescriptor();
      if (descriptor == this) {
        return true;
      }
      // REVIEW: Should we also compare the repository at this point?  The
      // descriptor could be from a different repository, but have the same
      // properties.
      if (!this.equals(descriptor))
        return false;
    }
    catch (RepositoryException re) {
      return false;
    }
    catch (ClassCastException cce) {
      return false;
    }
    return true;
  }
  

  /**
   * It returns true if both DynamicBeanInfo objects can refer
   * to instances of the same Java class.
   *
   * For java beans, this is usually just this == pDynamicBeanInfo;
   * some implementations may use equivalence (e.g. for RepositoryDescriptor matching),
   * but this method is supposed to be conservative.
   * 
   *
   * @param pDynamicBeanInfo The DynamicBeanInfo to check
   *
   * @return <code>true</code> if pDynamicBeanInfo is this descriptor
   */
  public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
    // Stricter than isInstance: only the very same descriptor object counts, never an equal one.
    return (this == pDynamicBeanInfo);
  }
  
  //-----------------------------------------
  String mItemDescriptorName = null;
  
  //-----------------------------------------
  // set up the bean descriptor;
  // REVIEW: Do we need to send along the repository view to the SupportedQueries constructor?
  static {
    // Declares which query forms this descriptor supports; consumers read it from the bean
    // descriptor under the SupportedQueries class name.
    SUPPORTED_QUERIES.setIncludesAllQuerySupported(false);
    SUPPORTED_QUERIES.setElementAtQueryExpressionSupported(false);    
    SUPPORTED_QUERIES.setIndexOfQueryExpressionSupported(false);
    SUPPORTED_QUERIES.setCountQueryExpressionSupported(false);
    SUPPORTED_QUERIES.setPropertyOfExpressionQueryExpressionSupported(false);
    SUPPORTED_QUERIES.setPatternMatchIgnoreCaseSupported(true); 
    BEAN_DESCRIPTOR.setValue("atg.repository.query.SupportedQueries",
                             SUPPORTED_QUERIES);    
  }
  
  /**
   * Sets item descriptor name
   * 
   * @param pItemDescriptorName
   *            The item descriptor name
   */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  } // end of setItemDescriptorName()
  
  /**
   * Returns item descriptor name
   * 
   * @return The item descriptor name
   * 
   */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  } // end of getItemDescriptorName()

  /**
   * Adds a property descriptor.
   *
   * <strong>N.B.</strong> Adding to the descriptors returned by
   * <code>getPropertyDescriptors()</code> will throw an
   * exception.
   *
   * @param pPropertyDescriptor the new property
   *
   */
  public void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) 
    throws RepositoryException {
    // The property set is read-only through this interface; it changes only through
    // setPropertyDescriptors or deserialization.
    throw new UnsupportedFeatureException();
  } // end of addPropertyDescriptor()

  /**
   * Updates a property descriptor.
   *
   * <strong>N.B.</strong> Updating the descriptors returned by
   * <code>getPropertyDescriptors()</code> will throw an exception.
   *
   * @param pPropertyDescriptor the property to update
   *
   * @see #addPropertyDescriptor
   */
  public void updatePropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) 
    throws RepositoryException {
    throw new UnsupportedFeatureException();
  } // end of updatePropertyDescriptor()

  /**
   * Removes a property descriptor.
   *
   * <strong>N.B.</strong> Removing the descriptors returned by
   * <code>getPropertyDescriptors()</code> will throw an
   * exception.
   *
   * @param pPropertyName the name of the property to remove (case
   * insensitive)
   *
   * @see #addPropertyDescriptor
   */
  public void removePropertyDescriptor(String pPropertyName) 
    throws RepositoryException {
    throw new UnsupportedFeatureException();
  } // end of removePropertyDescriptor()

  //-------------------------------------
  // Generic methods
  //-------------------------------------

  /**
   * Tests for equality 
   * 
   * @param pObj
   *            The object to test for equality.
   * 
   * @return <code>true</code> if this object is equal to the parameter
   *         object; <code>false</code> otherwise.
   */
  @Override
  public boolean equals(Object pObj) {
    // Two descriptors are equal when each one's property names are all properties of the other,
    // whatever their types or repository. Both directions are needed: this with {a,b} against one
    // with {a,b,c} passes the first check and fails the second on c.
    if (pObj instanceof RepositoryItemDescriptor) {
      RepositoryItemDescriptor rid = (RepositoryItemDescriptor) pObj;
      if (this == rid) { // this is a reflexive operation
        return true;
      }
      if (!hasAllProperties(getPropertyNames(), rid)) {
        return false;
      }
      return hasAllProperties(rid.getPropertyNames(), this);
    }
    return false;
  } // equals()
  
  //-------------------------------------
  // Private methods
  //-------------------------------------

  /**
   * Updates the local data structures when the property descriptors
   * are updated
   */
  synchronized void updateDataStructures(DynamicPropertyDescriptor[] pPropertyDescriptors) {
    // A fresh table is built aside and swapped in at the end. Null entries and descriptors with a
    // null name are skipped, though mPropertyDescriptors still holds them. A null array leaves an
    // empty table and null names. With a duplicate name, the table keeps the later descriptor
    // while the name appears twice in the names array.
    Dictionary descriptors = new CaseInsensitiveHashtable();
    String[] propertyNames = null;

    if (pPropertyDescriptors != null){
      // update the property descriptors by name
      int len = pPropertyDescriptors.length;
      Vector v = new Vector();
      for (int c = 0; c < len; c++) {
        DynamicPropertyDescriptor rpd = pPropertyDescriptors[c];        
        if (rpd != null) {
          String name = rpd.getName();
          if (name != null) {
            setPropertyDescriptorValue(name,rpd,descriptors);
            v.addElement(name);
          }
        }
      }
            
      // now update the property names
      int size = v.size();
      propertyNames = new String[size];
      v.copyInto(propertyNames);
    }

    swapPropertyDescriptorInfo(descriptors, propertyNames);
  } // end of updateDataStructures()

  /**
   * Checks if pPropertyNames exist in pDescriptor.
   * 
   * @param pPropertyNames the property names to check
   * @param pDescriptor the descriptor to check against
   * 
   * @return true if each of pPropertyNames has a property descriptor in pDescriptor
   */
  boolean hasAllProperties(String[] pPropertyNames,
                                  RepositoryItemDescriptor pDescriptor) {
    // A null descriptor never matches.
    if (pDescriptor == null) {
      return false;
    }
    // An empty names array passes trivially; a null one matches only a descriptor whose names are
    // also null.
    if (pPropertyNames != null) {
      int len = pPropertyNames.length;
      for (int c = 0; c < len; c++) {
        String pname = pPropertyNames[c];
        if (!pDescriptor.hasProperty(pname))
          return false;
      }
    }
    else {
      // if pDescriptor has property names, the sets are not equal;
      String[] dpns = pDescriptor.getPropertyNames();
      if (dpns != null)
        return false;
    }
    return true;
    
  } // end of hasAllProperties()
  
  //-------------------------------------
  // Methods of GenericService
  //-------------------------------------
  
  /**
   * <p>Create an ItemDescriptorAdminServlet instance, containing
   * references to this service and its Nucleus.</p>
   *
   */
  @Override
  protected Servlet createAdminServlet() {
    // The admin page is built from this descriptor and the Nucleus it is registered in.
    return new ItemDescriptorAdminServlet(this, getNucleus());
  } // end of createAdminServlet()

  //-------------------------------------
  // Private Methods
  //-------------------------------------
  
  /**
   * Serialize the data for this class.  Since most of the data
   * is generated based on the propData passed in, put that out,
   * and rebuild on client side.
   */
  private void writeObject(ObjectOutputStream pStream) throws IOException {
    // just put out the post-swap propertyDescriptors
    pStream.writeObject(mPropertyDescriptors);
  } // end of writeObject()
  
  /**
   * Read in the data for this class.  Unlike the writeObject method above,
   * read up what corresponds to propertyData, and rebuild.
   */
  private void readObject(ObjectInputStream pStream)
    throws IOException, ClassNotFoundException {
    // Only the descriptor array is in the stream, and there is no defaultReadObject, so the table
    // and names must be rebuilt here before any lookup. This class's other fields, such as the
    // repository and item descriptor name, come back unset.
    mPropertyDescriptors = (DynamicPropertyDescriptor[])pStream.readObject();
    updateDataStructures(mPropertyDescriptors);
  } // end of readObject()
  
  
  //-------------------------------------
  // Composite attributes
  //-------------------------------------
  /**
   * Indicates if the item type represented by this item descriptor has a
   * composite key.
   * 
   * @return <code>true</code> if the item type represented by this item
   *         descriptor has a composite key; <code>false</code> otherwise.
   */
  public boolean hasCompositeKey(){
    // Never composite, which is consistent with encodeCompositeKey always throwing.
    return false;
  }

  /**
   * Encodes the key property names of this item type into a String.
   * 
   * @param pIdValues
   *            The values of the ID properties to be encoded into a String
   *            using the delimiter.
   * @return The String representing the property names. 
   * @exception RepositoryException
   *                if thrown in implementations.
   *                
   */
  public String encodeCompositeKey(
                       java.lang.String[] pIdValues) throws RepositoryException{
    throw new UnsupportedFeatureException();
  }
  
  //-------------------------------------
  /**
   * Returns the hash code of this object
   */
  @Override
  public int hashCode(){
     // XOR of the hash codes of the distinct case-folded names, so order and letter case do not
     // matter and null names are skipped. For names {"a","b"}: 97 ^ 98 = 3. A duplicated name
     // counts once, so {"a","a"} hashes the same as {"a"}.
     String[] names = getPropertyNames();
     int hashcode = 0;
     // no property names have been set yet
     if (names == null)
        return hashcode;
     Set seen = new HashSet();
     for(int i=0;i<names.length; i++){
        if(names[i] != null){
           String key = names[i].toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT);
           if (seen.add(key))
              hashcode = hashcode ^ key.hashCode();
        }
     }
     return hashcode;
  }
    
    /**
     * Returns the context membership property.
     */
    public RepositoryPropertyDescriptor getContextMembershipProperty()
    {
      // This is javax.help.UnsupportedOperationException, not the java.lang one; a catch for the
      // java.lang type will not intercept it.
      throw new javax.help.UnsupportedOperationException("Not implemented");
    }
    
    /**
     * True if context membership is enabled on this repository 
     * item type.
     */
    public boolean isContextMembershipEnabled()
    {
      throw new javax.help.UnsupportedOperationException("Not implemented");
    }
      
    /**
     * Returns the display name property.
     */
    public RepositoryPropertyDescriptor getDisplayNameProperty()
    {
      // Always null here; setItemDisplayNameProperty does not affect it.
      return null;
    }
    
 
} // end of ContentItemDescriptor
