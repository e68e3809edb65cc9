/*
 * Describes a property of a secured item descriptor. The constructor copies the name, type,
 * description, display name and component type from the wrapped descriptor. Flags, default value,
 * attributes, validation and value access are delegated to the wrapped descriptor. The descriptors
 * of referred items are swapped for the secured repository's descriptors of the same name. That
 * swap happens lazily, once, when getPropertyItemDescriptor or getComponentItemDescriptor first
 * calls initialize.
 */
package atg.adapter.secure;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * A property of a secured item descriptor: it describes the property of
 * the wrapped ("raw") descriptor, but items it refers to are of the
 * secured repository's item descriptors.
 */
public class WrappedRepositoryPropertyDescriptor extends RepositoryPropertyDescriptor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/WrappedRepositoryPropertyDescriptor.java#2 $$Change: 651448 $";

  RepositoryPropertyDescriptor mWrapped;
  /**
   * Set before the lookups in initialize. A call back into initialize on the same thread from
   * those lookups therefore returns at once instead of recursing.
   */
  boolean mInitialized;

  //-------------------------------------
  public WrappedRepositoryPropertyDescriptor(GenericSecuredRepositoryItemDescriptor pItemDescriptor,
                                             RepositoryPropertyDescriptor pWrapped) {
    super(pWrapped.getName(), pWrapped.getPropertyType(), pWrapped.getShortDescription());
    mWrapped = pWrapped;
    setDisplayName(pWrapped.getDisplayName());
    setComponentPropertyType(pWrapped.getComponentPropertyType());
    // secured reads this owner to reach the secured repository; without an owner the raw
    // descriptors are kept.
    setItemDescriptor(pItemDescriptor);
  }

  /** the wrapped property descriptor */
  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor() { return mWrapped; }

  //-------------------------------------
  /** Finds the secured item descriptors of the items the property refers to. */
  public synchronized void initialize() {
    if (mInitialized)
      return;
    mInitialized = true;
    setPropertyItemDescriptor(secured(mWrapped.getPropertyItemDescriptor()));
    setComponentItemDescriptor(secured(mWrapped.getComponentItemDescriptor()));
  }

  /**
   * Returns the secured repository's descriptor with the raw descriptor's name. For a raw
   * descriptor named user, that is the secured descriptor user. It falls back to pRaw when pRaw or
   * the owner is null, when the lookup returns null, or when the lookup throws.
   */
  RepositoryItemDescriptor secured(RepositoryItemDescriptor pRaw) {
    if (pRaw == null || getItemDescriptor() == null)
      return pRaw;
    try {
      RepositoryItemDescriptor d = getItemDescriptor().getRepository().getItemDescriptor(pRaw.getItemDescriptorName());
      return d == null ? pRaw : d;
    }
    catch (RepositoryException e) {
      return pRaw;
    }
  }

  public RepositoryItemDescriptor getPropertyItemDescriptor() {
    initialize();
    return super.getPropertyItemDescriptor();
  }

  public RepositoryItemDescriptor getComponentItemDescriptor() {
    initialize();
    return super.getComponentItemDescriptor();
  }

  //-------------------------------------
  // As the wrapped property
  //-------------------------------------

  public Class getPropertyType() { return mWrapped == null ? super.getPropertyType() : mWrapped.getPropertyType(); }
  /**
   * Unlike getPropertyType, which falls back to super while mWrapped is still null during the
   * superclass constructor, these accessors always read mWrapped.
   */
  public boolean isQueryable() { return mWrapped.isQueryable(); }
  public boolean isWritable() { return mWrapped.isWritable(); }
  public boolean isReadable() { return mWrapped.isReadable(); }
  public boolean isRequired() { return mWrapped.isRequired(); }
  public boolean isCacheable() { return mWrapped.isCacheable(); }
  public boolean isDerived() { return mWrapped.isDerived(); }
  public boolean isIdProperty() { return mWrapped.isIdProperty(); }
  public boolean isPersistent() { return mWrapped.isPersistent(); }
  public boolean isMultiValued() { return mWrapped.isMultiValued(); }
  public boolean isHidden() { return mWrapped.isHidden(); }
  public boolean isExpert() { return mWrapped.isExpert(); }
  public Object getDefaultValue() { return mWrapped.getDefaultValue(); }
  public String getTypeName() { return mWrapped.getTypeName(); }
  public Object getValue(String pAttributeName) { return mWrapped.getValue(pAttributeName); }
  public boolean isValidValue(Object pValue) { return mWrapped.isValidValue(pValue); }

  /**
   * Reads and writes go straight to the wrapped descriptor; no wrapping into secured items happens
   * here.
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    return mWrapped.getPropertyValue(pItem, pValue);
  }

  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    mWrapped.setPropertyValue(pItem, pValue);
  }
}
