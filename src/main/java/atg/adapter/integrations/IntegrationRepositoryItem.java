package atg.adapter.integrations;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An item of the integration repository. Its values are held by an item
 * of the local repository (the cache of the remote system); the
 * properties set on it are remembered as changed until the item is sent.
 */
public class IntegrationRepositoryItem implements MutableRepositoryItem, Serializable {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationRepositoryItem.java#2 $$Change: 651448 $";

  private IntegrationRepositoryItemDescriptor mItemDescriptor;
  private MutableRepositoryItem mLocalItem;
  private Map mChangedProperties = new HashMap();

  public IntegrationRepositoryItem(IntegrationRepositoryItemDescriptor pItemDescriptor,
                                   MutableRepositoryItem pLocalItem) {
    mItemDescriptor = pItemDescriptor;
    mLocalItem = pLocalItem;
  }

  /** The local repository item holding the values */
  public MutableRepositoryItem getLocalMutableRepositoryItem() { return mLocalItem; }

  /** The properties set since the item was read or sent: name to new value */
  public Map getChangedProperties() { return mChangedProperties; }

  /** Forgets the changed properties (after they have been sent) */
  public void clearChangedProperties() { mChangedProperties.clear(); }

  public String getRepositoryId() { return mLocalItem.getRepositoryId(); }

  public Object getPropertyValue(String pPropertyName) {
    return mItemDescriptor.getIntegrationRepository()
      .wrapValue(mLocalItem.getPropertyValue(pPropertyName));
  }

  public void setPropertyValue(String pPropertyName, Object pPropertyValue) {
    Object value = pPropertyValue instanceof IntegrationRepositoryItem ?
      ((IntegrationRepositoryItem) pPropertyValue).getLocalMutableRepositoryItem() : pPropertyValue;
    mLocalItem.setPropertyValue(pPropertyName, value);
    mChangedProperties.put(pPropertyName, pPropertyValue);
  }

  public Repository getRepository() { return mItemDescriptor.getIntegrationRepository(); }

  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }

  public boolean isTransient() { return mLocalItem.isTransient(); }

  public String getItemDisplayName() { return mLocalItem.getItemDisplayName(); }

  public Collection<String> getContextMemberships() throws RepositoryException {
    return mLocalItem.getContextMemberships();
  }

  public boolean equals(Object pOther) {
    return pOther instanceof IntegrationRepositoryItem &&
      ((IntegrationRepositoryItem) pOther).mLocalItem.equals(mLocalItem);
  }

  public int hashCode() { return mLocalItem.hashCode(); }

  public String toString() {
    return mItemDescriptor.getItemDescriptorName() + ":" + getRepositoryId();
  }
}
