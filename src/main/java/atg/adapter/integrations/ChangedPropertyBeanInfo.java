package atg.adapter.integrations;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.UnsupportedFeatureException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Item descriptor for a ChangedPropertyBean.  It exposes only the changed
 * properties of the wrapped item and delegates the remaining calls to the
 * wrapped item's own item descriptor.
 *
 */
public class ChangedPropertyBeanInfo extends ItemDescriptorImpl
{
//-------------------------------------
	/** Class version string */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/ChangedPropertyBeanInfo.java#2 $$Change: 651448 $";

//-------------------------------------
	//-----------------------------------
	// property mPropertyDescriptors
	//
	//-----------------------------------
	private Map mPropertyDescriptors = null;

	/**
	* The property descriptors in a format that is easily returned by a call
	* to getPropertyDescriptors.
	**/
	private DynamicPropertyDescriptor[] mPropertyDescriptorsAsArray = null;


	//-----------------------------------
	// Property changedPropertyBean;
	//-----------------------------------

	private ChangedPropertyBean mChangedPropertyBean;

	/**
	 * Set the ChangedPropertyBean property.
	 * @beaninfo
	 *        description:  the changed property bean that this bean info is encapsulating
	 */
	public void setChangedPropertyBean(ChangedPropertyBean pChangedPropertyBean) {
		// The descriptor reads the wrapped item and changed names through this bean on every call,
		// so replacing it redirects those calls.
		mChangedPropertyBean = pChangedPropertyBean;
	}

	/**
	 * Get the ChangedPropertyBean property.
	 */
	public ChangedPropertyBean getChangedPropertyBean() {
		return mChangedPropertyBean;
	}


	//-----------------------------------
	// Constructor
	//------------------------------------
	ChangedPropertyBeanInfo(ChangedPropertyBean pChangedPropertyBean) {
		// The repository is taken once here, and the wrapped item must already be set. Error
		// logging in the delegating methods below uses this copy.
		super();
		mChangedPropertyBean = pChangedPropertyBean;
		setRepository(pChangedPropertyBean.getRepositoryItem().getRepository());
	}


	/**
	   * Return the descriptors of the changed properties, building and
	   * caching them on the first call.
	   **/
	@Override
	  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
		// Cached after the first build, so changes to the changed-name set afterwards are not
		// seen.
		if (mPropertyDescriptorsAsArray != null) {
			return mPropertyDescriptorsAsArray;
		}
		Set changedProps = getChangedPropertyBean().getChangedPropertyNames();
		// One slot per changed name, filled in the set's iteration order. That order is the order
		// callers see.
		mPropertyDescriptorsAsArray = new DynamicPropertyDescriptor[changedProps.size()];
		mPropertyDescriptors = new HashMap();
		try {
			RepositoryItemDescriptor itemDesc = getChangedPropertyBean().getRepositoryItem().getItemDescriptor();
			Iterator changerator = changedProps.iterator();
			int i = 0;
			while (changerator.hasNext()) {
				String prop = (String)changerator.next();
				// A name the wrapped descriptor does not know yields a null entry here and a null
				// map value. hasProperty then reports false for it.
				mPropertyDescriptorsAsArray[i] = itemDesc.getPropertyDescriptor(prop);
				mPropertyDescriptors.put(prop, mPropertyDescriptorsAsArray[i]);
				i++;
			}
			return mPropertyDescriptorsAsArray;
		} catch (RepositoryException exc) {
			mPropertyDescriptorsAsArray = null;
			mPropertyDescriptors.clear();
			// Errors are logged only when the repository implements ApplicationLogging; otherwise
			// the exception is dropped silently.
			Repository r = getChangedPropertyBean().getRepositoryItem().getRepository();
			if (r instanceof ApplicationLogging) {
				ApplicationLogging logger = (ApplicationLogging) r;
				if (logger.isLoggingError()) {
					logger.logError(exc);
				}
			}
			return null;
		}
	}

	/**
	 * Check to see if this repository item descriptor includes a property with
	 * the specified name.
	 *
	 * @param pPropertyName name of the property in question
	 * @return true if this descriptor includes a property with that name
	 */
	@Override
	public boolean hasProperty(String pPropertyName) {
		// True only for changed properties that resolved to a descriptor in the wrapped item's
		// item descriptor.
		return getPropertyDescriptor(pPropertyName) != null;
	}


	/**
	 * Get the names of this item descriptor's properties.
	 *
	 * @return A string array of all the property names.
	 */
	@Override
	public String[] getPropertyNames() {
		Set changedProps =
			getChangedPropertyBean().getChangedPropertyNames();
		if (changedProps != null) {
			// Names come straight from the changed set, so they may include names for which
			// getPropertyDescriptor returns null. A null set gives null rather than an empty
			// array.
			return (String[]) changedProps.toArray(new String[changedProps.size()]);
		}
		return null;
	}


	/**
	 * Return the property descriptor for a specified property.
	 *
	 * @param pPropertyName name of the property.
	 * @return The property descriptor for the specified property.  If there
	 * is no such property, return null.
	 */
	@Override
	public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
		// The map is filled as a side effect of building the array, so lookups can come before any
		// call to getPropertyDescriptors.
		if (mPropertyDescriptorsAsArray == null) {
			// initialize the property descriptors
			getPropertyDescriptors();
		}
		return (DynamicPropertyDescriptor)mPropertyDescriptors.get(pPropertyName);
	}


	/**
	 * Return the item descriptor name.
	 *
	 * @return Item descriptor name
	 */
	@Override
	  public String getItemDescriptorName() {
		try {
			// Unlike the property descriptors, the name is read from the wrapped item's descriptor
			// on every call and is never cached.
			return getChangedPropertyBean().getRepositoryItem().getItemDescriptor().getItemDescriptorName();
		} catch (RepositoryException r) {
			// Uses the repository captured in the constructor, which may differ from the wrapped
			// item's current repository.
			Repository rep = getRepository();
			if (rep != null && rep instanceof ApplicationLogging) {
				ApplicationLogging logger = (ApplicationLogging) rep;
				if (logger.isLoggingError()) {
					logger.logError(r);
				}
			}
			return null;
		}
	}


	/**
	 * Get the repository view under which the item descriptor
	 * was originally defined.
	 *
	 * @return The repository view in which this item descriptor is defined.
	 */
	@Override
	  public RepositoryView getRepositoryView() {
		try {
			return getChangedPropertyBean().getRepositoryItem().getItemDescriptor().getRepositoryView();
		} catch (RepositoryException r) {
			Repository rep = getRepository();
			if (rep != null && rep instanceof ApplicationLogging) {
				ApplicationLogging logger = (ApplicationLogging) rep;
				if (logger.isLoggingError()) {
					logger.logError(r);
				}
			}
			return null;
		}
	}


	/**
	 * Adding property descriptors is not supported.
	 *
	 * @param pPropertyDescriptor RepositoryPropertyDescriptor object describing
	 * the property to be added to this descriptor.
	 * @throws UnsupportedFeatureException always
	 */
	@Override
	  public synchronized void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor)
	  throws RepositoryException {
		// The exposed properties are fixed by the changed-name set, so the descriptor refuses
		// structural edits.
		throw new UnsupportedFeatureException();
	}


	/**
	 * Updating property descriptors is not supported.
	 *
	 * @param pPropertyDescriptor RepositoryPropertyDescriptor object describing
	 * the property to be updated.
	 * @throws UnsupportedFeatureException always
	 */
	@Override
	  public void updatePropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor)
	  throws RepositoryException {
		throw new UnsupportedFeatureException();
	}


	/**
	 * Removing property descriptors is not supported.
	 *
	 * @param pPropertyName String name of the property.
	 * @throws UnsupportedFeatureException always
	 */
	@Override
	  public synchronized void removePropertyDescriptor(String pPropertyName) throws RepositoryException {
		throw new UnsupportedFeatureException();
	}


	/**
	 * Returns true if this item descriptor represents an item whose id consists
	 * of more than one property.
	 *
	 * @return boolean true if this item descriptor has a composite key.
	 */
	@Override
	public boolean hasCompositeKey() {
		try {
			// On failure this reports no composite key rather than throwing.
			return getChangedPropertyBean().getRepositoryItem().getItemDescriptor().hasCompositeKey();
		} catch (RepositoryException r) {
			Repository rep = getRepository();
			if (rep != null && rep instanceof ApplicationLogging) {
				ApplicationLogging logger = (ApplicationLogging) rep;
				if (logger.isLoggingError()) {
					logger.logError(r);
				}
			}
			return false;
		}
	}

	/*
    Generates the composite id of the item-descriptor given the
    array of idValues(parts of the id). The order of the values
    in the array should match the order in which the property ids
    are expected by the descriptor.
    Meaning of the each sub property can be obtained from the property
    descriptors.
   */
	@Override
	public String encodeCompositeKey(String[] pIdValues)
		throws RepositoryException
	{
	  // Unlike the other delegating methods, a RepositoryException here reaches the caller.
	  return getChangedPropertyBean().getRepositoryItem().getItemDescriptor().encodeCompositeKey(pIdValues);
	}

}
