/*
 * Presents a DynamicBeanInfo as a read-only RepositoryItemDescriptor under a chosen name.
 * FauxRepositoryItem builds one from its value table. Property names, descriptors and instance
 * checks go straight to the wrapped bean info. The descriptor has no repository, view or
 * display-name property, and those getters return null. Adding, updating or removing property
 * descriptors and encoding composite keys throw RepositoryException. The context-membership
 * queries throw an unchecked exception instead.
 */
package atg.adapter.faux;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

public class BeanInfoRepositoryItemDescriptor implements RepositoryItemDescriptor {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/faux/BeanInfoRepositoryItemDescriptor.java#2 $$Change: 651448 $";

  /**
   * Must be non-null, since every bean-info method dereferences it and the constructor does not
   * check.
   */
  DynamicBeanInfo mBeanInfo;
  String mItemDescriptorName;

  /**
   * Both arguments are stored as given; the name is what getItemDescriptorName returns.
   */
  public BeanInfoRepositoryItemDescriptor(DynamicBeanInfo pBeanInfo, String pItemDescriptorName) {
    mBeanInfo = pBeanInfo;
    mItemDescriptorName = pItemDescriptorName;
  }

  /**
   * @see RepositoryItemDescriptor#getRepository
   */
  @Override
  public Repository getRepository()
  {
    // There is no owning repository, so callers must allow for null here.
    return null;
  }

  /**
   * @see RepositoryItemDescriptor#getItemDescriptorName
   */
  @Override
  public String getItemDescriptorName()
  {
    return mItemDescriptorName;
  }

  /**
   * @see RepositoryItemDescriptor#getRepositoryView
   */
  @Override
  public RepositoryView getRepositoryView()
  {
    // No view exists for this descriptor, so queries cannot be run through it.
    return null;
  }

  /**
   * @see RepositoryItemDescriptor#addPropertyDescriptor
   */
  @Override
  public void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException
  {
    // The property set comes only from the wrapped bean info and cannot be changed through this
    // descriptor.
    throw new RepositoryException("not implemented");
  }

  /**
   * @see RepositoryItemDescriptor#updatePropertyDescriptor
   */
  @Override
  public void updatePropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException
  {
    throw new RepositoryException("not implemented");
  }

  /**
   * @see RepositoryItemDescriptor#removePropertyDescriptor
   */
  @Override
  public void removePropertyDescriptor(String pPropertyName)
    throws RepositoryException
  {
    throw new RepositoryException("not implemented");
  }

  /**
   * @see RepositoryItemDescriptor#hasCompositeKey
   */
  @Override
  public boolean hasCompositeKey()
  {
    // Reports no composite key, which matches encodeCompositeKey always throwing.
    return false;
  }

  /**
   * @see RepositoryItemDescriptor#encodeCompositeKey
   */
  @Override
  public String encodeCompositeKey(String[] pIdValues)
    throws RepositoryException
  {
    throw new RepositoryException("not implemented");
  }

  /**
   * @see DynamicBeanInfo#getBeanDescriptor
   */
  @Override
  public DynamicBeanDescriptor getBeanDescriptor()
  {
    // Each bean-info method from here on delegates directly, so results reflect the wrapped info
    // at call time.
    return mBeanInfo.getBeanDescriptor();
  }

  /**
   * @see DynamicBeanInfo#getPropertyDescriptors
   */
  @Override
  public DynamicPropertyDescriptor[] getPropertyDescriptors()
  {
    return mBeanInfo.getPropertyDescriptors();
  }

  /**
   * @see DynamicBeanInfo#hasProperty
   */
  @Override
  public boolean hasProperty(String pPropertyName)
  {
    return mBeanInfo.hasProperty(pPropertyName);
  }

  /**
   * @see DynamicBeanInfo#getPropertyNames
   */
  @Override
  public String[] getPropertyNames()
  {
    return mBeanInfo.getPropertyNames();
  }

  /**
   * @see DynamicBeanInfo#getPropertyDescriptor
   */
  @Override
  public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName)
  {
    return mBeanInfo.getPropertyDescriptor(pPropertyName);
  }

  /**
   * @see DynamicBeanInfo#isInstance
   */
  @Override
  public boolean isInstance(Object pObj)
  {
    return mBeanInfo.isInstance(pObj);
  }

  /**
   * @see DynamicBeanInfo#areInstances
   */
  @Override
  public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo)
  {
    return mBeanInfo.areInstances(pDynamicBeanInfo);
  }

  @Override
  public RepositoryPropertyDescriptor getContextMembershipProperty()
  {
    // Unchecked and undeclared, so callers that only catch RepositoryException will not intercept
    // it.
    throw new javax.help.UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean isContextMembershipEnabled()
  {
    // Throws instead of returning false, so callers cannot use this to test whether context
    // membership is enabled.
    throw new javax.help.UnsupportedOperationException("Not implemented");
  }

  @Override
  public RepositoryPropertyDescriptor getDisplayNameProperty()
  {
    // No property is designated for display names.
    return null;
  }

}
