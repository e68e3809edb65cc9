/*
 * Supplies sites without any backing store. getSite builds a new in-memory SimpleSite that holds
 * only the requested id, while lookups by type and for all sites return null. Each SimpleSite
 * reports the adapter's shared SimpleSiteDescriptor as its item descriptor, and that descriptor
 * declares two String properties, "id" and "name". A site answers getPropertyValue only for "id".
 * Nothing is cached, so repeated calls with the same id return distinct objects.
 */
package atg.multisite;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SimpleSiteStorageAdapter extends GenericService implements
    SiteStorageAdapter {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SimpleSiteStorageAdapter.java#2 $$Change: 651448 $";
  
  @Override
  public Site getSite(String pSiteId) throws SiteContextException {
    // Each call creates a new SimpleSite bound to this adapter instance. pSiteId is stored
    // unchecked, so a null id yields a site whose getId is null.
    SimpleSite site = new SimpleSite();
    site.setId(pSiteId);
    return site;
  }

  @Override
  public Site[] getSitesByType(String pType) throws SiteContextException {
    // Returns null rather than an empty array for every type, as getAllSites does.
    return null;
  }

  @Override
  public Site[] getAllSites() throws SiteContextException {
    return null;
  }
  
  /**
   * Every SimpleSite made by this adapter returns this one instance from getItemDescriptor. The
   * field is not final, so reassigning it changes what every existing site reports.
   */
  RepositoryItemDescriptor mSimpleSiteDescriptor = new SimpleSiteDescriptor();
  
  /**
   * An inner, non-static class, so it can read the enclosing adapter's mSimpleSiteDescriptor.
   * Creating one therefore needs an adapter instance.
   */
  public class SimpleSite implements Site {
    
    private String mId;

    public void setId(String pId) {
      mId = pId;
    }
    
    public String getId() {
      return mId;
    }
    
    /**
     * Returns the following property values:
     * <ul>
     *   <li>mId</li>
     * </ul>
     * 
     * @return The property value associated with the specified property name.
     *         (null if the property name does not exist)
     * @param pPropertyName
     *            The name of the property as returned from the datastore.
     *            Example: id, emailAddress
     */
    public Object getPropertyValue(String pPropertyName) {
      // A null name throws NullPointerException here. The match is case-sensitive, so "ID" and the
      // declared "name" property both return null.
      if (pPropertyName.equals("id")) {
        return getId();
      }
      return null;
    }
    
    public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
      // Both branches return the field's current value, including null.
      if (mSimpleSiteDescriptor != null)
        return mSimpleSiteDescriptor;
      return null;
    }

    public String getRepositoryId() {
      // The repository id is the site id itself, so a null id gives a null repository id.
      return getId();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItem#getItemDisplayName()
     */
    public String getItemDisplayName() {
      return null;
    }

    public Repository getRepository() {
      return null;
    }
    
    public boolean isTransient() {
      // Marks the item as transient, consistent with getRepository returning null: the site is not
      // backed by any repository.
      return true;
    }
    
    public Collection<String> getContextMemberships() throws RepositoryException {
      // Returns the shared immutable empty list through a raw, unchecked reference, so every site
      // reports no context memberships.
      return Collections.EMPTY_LIST;
    }
  }
  
  
  public class SimpleSiteDescriptor implements RepositoryItemDescriptor{
    /**
     * Keyed by property name. HashMap iteration order is unspecified, so the arrays built from
     * keySet and values have no fixed order.
     */
    private Map<String, DynamicPropertyDescriptor> mPropDescriptors =
                                                                        new HashMap<String, DynamicPropertyDescriptor>();
    
    public SimpleSiteDescriptor() {
      // n and d are reused for the second entry; each is put into the map before being reassigned,
      // so the map ends with two entries.
      String n = "id";
      DynamicPropertyDescriptor d = new DynamicPropertyDescriptor(n);
      d.setPropertyType(String.class);
      mPropDescriptors.put(n, d);
      n = "name";
      d = new DynamicPropertyDescriptor(n);
      d.setPropertyType(String.class);
      mPropDescriptors.put(n, d);
      
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#getBeanDescriptor()
     */
    public DynamicBeanDescriptor getBeanDescriptor() {
      // Builds a new descriptor on every call, using the same name that getItemDescriptorName
      // returns.
      return new DynamicBeanDescriptor("siteConfiguration");
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#getPropertyDescriptors()
     */
    public DynamicPropertyDescriptor[] getPropertyDescriptors() {
      Collection<DynamicPropertyDescriptor> values = mPropDescriptors.values();
      DynamicPropertyDescriptor[] array = null;
      array = values.toArray(new DynamicPropertyDescriptor[values.size()]);
      return array;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#hasProperty(java.lang.String)
     */
    public boolean hasProperty(String pPropertyName) {
      if (mPropDescriptors == null) {
        return false;
      }
      // Returns false for any undeclared name, including null, since no null key is ever stored.
      return mPropDescriptors.containsKey(pPropertyName);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#getPropertyNames()
     */
    public String[] getPropertyNames() {
      if (mPropDescriptors == null) {
        return null;
      }
      Set<String> keys = mPropDescriptors.keySet();
      String[] array = null;
      array = keys.toArray(new String[keys.size()]);
      return array;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#getPropertyDescriptor(java.lang.String)
     */
    public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
      // A null name returns null before the lookup. An unknown name also yields null from the map.
      if ((mPropDescriptors == null) || (pPropertyName == null)) {
        return null;
      }
      return mPropDescriptors.get(pPropertyName);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#getRepository()
     */
    public Repository getRepository() {
      return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#getItemDescriptorName()
     */
    public String getItemDescriptorName() {
      return "siteConfiguration";
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#getRepositoryView()
     */
    public RepositoryView getRepositoryView() {
      return null;
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#updatePropertyDescriptor(atg.repository.RepositoryPropertyDescriptor)
     */
    public void updatePropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor)
        throws RepositoryException {
      
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#removePropertyDescriptor(java.lang.String)
     */
    public void removePropertyDescriptor(String pPropertyName) throws RepositoryException {
      
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#hasCompositeKey()
     */
    public boolean hasCompositeKey() {
      // Keys are never composite, which fits encodeCompositeKey returning null.
      return false;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.repository.RepositoryItemDescriptor#encodeCompositeKey(java.lang.String[])
     */
    public String encodeCompositeKey(String[] pIdValues) throws RepositoryException {
      return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.beans.DynamicBeanInfo#isInstance(java.lang.Object)
     */
    public boolean isInstance(Object pObj) {
      // Returns false for every object, including SimpleSite instances, and areInstances does the
      // same.
      return false;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see atg.beans.DynamicBeanInfo#areInstances(atg.beans.DynamicBeanInfo)
     */
    public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
      return false;
    }


    /**
     * Adding a descriptor is a no-op, like updating or removing one, so the property set stays
     * fixed at the two entries made in the constructor.
     */
    public void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
    }
    public RepositoryPropertyDescriptor getContextMembershipProperty() {
      return null;
    }
    public boolean isContextMembershipEnabled() {
      // Context membership is disabled, matching the empty list from getContextMemberships and the
      // null membership property.
      return false;
    }
    public RepositoryPropertyDescriptor getDisplayNameProperty() {
      return null;
    }
  }
}
