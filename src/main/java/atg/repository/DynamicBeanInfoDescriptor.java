package atg.repository;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class should be used to present a DynamicBeanInfo as a RepositoryItemDescriptor
 */

public class DynamicBeanInfoDescriptor implements RepositoryItemDescriptor, Serializable {
  static final long serialVersionUID = -2222832694995556877L;

  /** constant used for out of place versioning. */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/DynamicBeanInfoDescriptor.java#2 $$Change: 651448 $";

  /**
   * Every bean-info query below delegates to this field. Only the constructors set it, and
   * readObject restores it; if it is null, those calls throw NullPointerException.
   */
  protected DynamicBeanInfo mBeanInfo = null;
  String mItemDescriptorName;
  Repository mRepository;
  RepositoryView mRepositoryView;

/**
 * Sets the name of this item descriptor.
 *
 */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
    }

/**
 * Returns the name of the item descriptor.
 *
 */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
    }

/**
 * @beaninfo
 *	  description: The repository associated with this item descriptor
 */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
    }

/**
 * Returns the Repository to which this item descriptor is defined.
 *
 */
  public Repository getRepository() {
    return mRepository;
    }

/**
 * Sets the repository view for items with this descriptor.
 *
 */
  public void setRepositoryView (RepositoryView pRepositoryView) {
    mRepositoryView = pRepositoryView;
    }

/**
 * Returns the repository view for items with this item descriptor.
 *
 */
  public RepositoryView getRepositoryView () {
    return mRepositoryView;
    }
        

/**
 * Create a DynamicBeanInfoDescriptor with the specified beanInfo and repository
 * @param pBeanInfo
 */
  public DynamicBeanInfoDescriptor(DynamicBeanInfo pBeanInfo, Repository pRepository) {
    // This constructor leaves the item descriptor name null until setItemDescriptorName is called.
    mBeanInfo = pBeanInfo;
    mRepository = pRepository;
    }
  
/**
 * Create a DynamicBeanInfoDescriptor with the specified item descriptor name, beanInfo, and repository.
 * @param pBeanInfo
 */
  public DynamicBeanInfoDescriptor(String pName, DynamicBeanInfo pBeanInfo, Repository pRepository) {
    mBeanInfo = pBeanInfo;
    mRepository = pRepository;
    // Goes through the setter, so a subclass override of setItemDescriptorName also runs here.
    setItemDescriptorName (pName);
    }
  

/**
 * Returns the bean descriptor for the Repository item.
 *
 */

  public DynamicBeanDescriptor getBeanDescriptor() {
    return mBeanInfo.getBeanDescriptor();
    }
/**
 * Returns a list of all of the property descriptors for the Repository item.
 *
 */

  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    return mBeanInfo.getPropertyDescriptors();
    }

/**  
 * Returns true if the Repository item has a property with the specified property name.
 *
 */
  public boolean hasProperty(String pPropertyName){
    return mBeanInfo.hasProperty(pPropertyName);
    }

/**  
 * Returns a list of the names of all of the properties of the Repository item.
 *
 */
  public String[] getPropertyNames(){
    return mBeanInfo.getPropertyNames();
    }

/**  
 * Returns the property descriptor of the named property.
 *
 */
  public DynamicPropertyDescriptor getPropertyDescriptor(java.lang.String pPropertyName){
    return mBeanInfo.getPropertyDescriptor(pPropertyName);
    }

/**  
 * Returns true if the specified object is an instance of this item type's BeanDescriptor and as such
 * can be stored in the Repository.
 *
 */
  public boolean isInstance(Object pObj) {
    return mBeanInfo.isInstance(pObj);
    }


  /**
   * Delegates to the wrapped bean info, like the other query methods.
   */
  public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
        return mBeanInfo.areInstances(pDynamicBeanInfo);
      }

/**
 *  Currently, this operation is unsupported.
 */
  public void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException {
       throw new UnsupportedFeatureException();
    }

/**
 *  Currently, this operation is unsupported.
 */
  public void updatePropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException {
      throw new UnsupportedFeatureException();
    }

/**
 *  Currently, this operation is unsupported.
 */
  public void removePropertyDescriptor(String pPropertyName) throws RepositoryException {
    throw new UnsupportedFeatureException();
    }
    
  /**
   * Only the bean info is written. The name, repository and view are not, so after deserialization
   * they are null until set again.
   */
  private void writeObject(ObjectOutputStream pStream) throws IOException {
    pStream.writeObject(mBeanInfo);
    }

  private void readObject(ObjectInputStream pStream) throws IOException, ClassNotFoundException {
    // Reads the single object written by writeObject; the cast must match the type written there.
    mBeanInfo = (DynamicBeanInfo)pStream.readObject();
    }
    
  /**
   * Always false, which is why encodeCompositeKey below always throws.
   */
  public boolean hasCompositeKey() {
    return false;
    }
    
  /**
   * Takes an array of property values and encodes them as a string which can be interpreted as
   * a repository id. This descriptor has no composite key, so the operation is unsupported.
   */
      
  public String encodeCompositeKey(String[] pIdValues) throws RepositoryException {
    throw new UnsupportedFeatureException();
    }

      
  /**
   * Not implemented; always throws.
   */
  public RepositoryPropertyDescriptor getContextMembershipProperty() {
    throw new javax.help.UnsupportedOperationException("Not implemented");
    }
    
  /**
   * Not implemented; always throws.
   */
  public boolean isContextMembershipEnabled() {
    throw new javax.help.UnsupportedOperationException("Not implemented");
    }

    
  /**
   * Returns the property which should be used to display
   * repository items of this type
   */
  public RepositoryPropertyDescriptor getDisplayNameProperty() {
    // Always null: this descriptor defines no display-name property.
    return null;
    }
  }
