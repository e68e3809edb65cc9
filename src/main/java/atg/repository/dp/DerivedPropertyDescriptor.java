package atg.repository.dp;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Collection;
import java.util.Map;

/**
 * A property whose value is computed by its Derivation from other
 * properties of the item. If the derivation has an override property and
 * that holds a value, the value is taken from there.
 */
public class DerivedPropertyDescriptor extends RepositoryPropertyDescriptor
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/DerivedPropertyDescriptor.java#2 $$Change: 651448 $";

  Derivation mDerivation;

  //-------------------------------------
  public DerivedPropertyDescriptor() {
    super();
    setDerived(true);
  }

  public DerivedPropertyDescriptor(String pPropertyName) {
    super(pPropertyName);
    setDerived(true);
  }

  public DerivedPropertyDescriptor(String pPropertyName, Class pPropertyType, String pShortDescription) {
    super(pPropertyName, pPropertyType, pShortDescription);
    setDerived(true);
  }

  //-------------------------------------
  /** true for null, empty strings, collections, maps and arrays */
  public static boolean isEmpty(Object pValue) {
    if (pValue == null || pValue == RepositoryItemImpl.NULL_OBJECT)
      return true;
    if (pValue instanceof String)
      return ((String) pValue).length() == 0;
    if (pValue instanceof Collection)
      return ((Collection) pValue).isEmpty();
    if (pValue instanceof Map)
      return ((Map) pValue).isEmpty();
    if (pValue.getClass().isArray())
      return java.lang.reflect.Array.getLength(pValue) == 0;
    return false;
  }

  //-------------------------------------
  public Derivation getDerivation() { return mDerivation; }

  public void setDerivation(Derivation pDerivation) {
    mDerivation = pDerivation;
    if (pDerivation != null && pDerivation.getPropertyDescriptor() != this)
      pDerivation.setPropertyDescriptor(this);
  }

  //-------------------------------------
  /** Derived properties are never stored, so they are not cached. */
  public boolean isCacheable() { return false; }

  public boolean isWritable() {
    if (!super.isWritable() || mDerivation == null)
      return false;
    return mDerivation.getOverrideProperty() != null || mDerivation.getDerivationMethod().isWritable();
  }

  public boolean isQueryable() {
    return super.isQueryable() && mDerivation != null && mDerivation.getDerivationMethod().isQueryable();
  }

  //-------------------------------------
  /**
   * The value of the override property if it holds one, else the value
   * the derivation method computes.
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    if (mDerivation == null)
      return null;
    RepositoryPropertyDescriptor override = mDerivation.getOverrideProperty();
    if (override != null) {
      Object v = pItem.getPropertyValue(override.getName());
      if (!isEmpty(v))
        return v;
    }
    try {
      return mDerivation.getDerivationMethod().derivePropertyValue(pItem);
    }
    catch (RepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  /**
   * Stores the value in the override property if there is one, else lets
   * the derivation method set it where it comes from.
   */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    if (pValue == RepositoryItemImpl.NULL_OBJECT)
      pValue = null;
    RepositoryPropertyDescriptor override = mDerivation == null ? null : mDerivation.getOverrideProperty();
    if (override != null) {
      pItem.setPropertyValue(override.getName(), pValue);
      return;
    }
    if (mDerivation == null)
      throw new IllegalArgumentException(DerivedProperties.format(ERR_NO_DERIVATION_KEY, getName()));
    mDerivation.getDerivationMethod().setPropertyValue(pItem, pValue);
  }

  static final String ERR_NO_DERIVATION_KEY = "ERR_NO_METHOD";
}
