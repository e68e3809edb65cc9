package atg.adapter.integrations;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Collection;
import java.util.Set;

/**
 * This class implements the MutableRepositoryItem interface to allow modification and
 * information about changes to be stored.  It is a wrapper for a RepositoryItem and is
 * configured with a reference to that item.  Any calls to get property values get sent to
 * the wrapped item.
 *
 * <p>
 * This class signals which properties actually changed
 *
 */
public class ChangedPropertyBean implements MutableRepositoryItem
{
//-------------------------------------
	/** Class version string */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/ChangedPropertyBean.java#2 $$Change: 651448 $";

//-------------------------------------
	//-----------------------------------
	// Property repositoryItem;
	//-----------------------------------

	private RepositoryItem mRepositoryItem;

	/**
	 * Set the RepositoryItem property.
	 * @beaninfo
	 *        description:  the wrapped repository item
	 */
	public void setRepositoryItem(RepositoryItem pRepositoryItem) {
		// Replacing the wrapped item after getItemDescriptor has been called does not rebuild the
		// cached descriptor, which keeps the repository and property descriptors of the first
		// item.
		mRepositoryItem = pRepositoryItem;
	}

	/**
	 * Get the RepositoryItem property.
	 */
	public RepositoryItem getRepositoryItem() {
		return mRepositoryItem;
	}


	//-----------------------------------
	// Property changedPropertyNames;
	//-----------------------------------

	private Set mChangedPropertyNames;

	/**
	 * Set the ChangedPropertyNames property.
	 * @beaninfo
	 *        description:  set of changed property names
	 */
	public void setChangedPropertyNames(Set pChangedPropertyNames) {
		// The cached descriptor copies its property descriptors from this set on first use, so
		// later changes to the set are not reflected in it.
		mChangedPropertyNames = pChangedPropertyNames;
	}

	/**
	 * Get the ChangedPropertyNames property.
	 */
	public Set getChangedPropertyNames() {
		return mChangedPropertyNames;
	}


	//-----------------------------------
	// Constructor
	//------------------------------------
	ChangedPropertyBean(RepositoryItem pRepositoryItem, Set pChangedPropertyNames) {
		// Package-private, so only classes in this package create the wrapper. Every delegating
		// method below needs a non-null wrapped item.
		mRepositoryItem = pRepositoryItem;
		mChangedPropertyNames = pChangedPropertyNames;
	}

	/**
	 * Set the specified property to the specified value if the wrapped
	 * item is mutable.
	 *
	 * @param pPropertyName - the property name to be set
	 * @param pPropertyValue - the property value to be set
	 */
	public void setPropertyValue (String pPropertyName, Object pPropertyValue) {
		// When the wrapped item is not mutable the call does nothing and gives no error. The name
		// is not added to the changed-property set either way.
		if (getRepositoryItem () instanceof MutableRepositoryItem) {
			((MutableRepositoryItem) getRepositoryItem ())
					.setPropertyValue (pPropertyName, pPropertyValue);
		}
	}

	/**
	 * Returns the value of the property corresponding to <code>pPropertyName</code>.
	 *
	 * @param pPropertyName - the property name who's value should
	 * be returned
	 * @return value of the property called <code>pPropertyName</code>
	 */
	public Object getPropertyValue (String pPropertyName) {
		return getRepositoryItem ().getPropertyValue (pPropertyName);
	}

	/**
	 * Returns a String representation of this item.
	 *
	 * @return a String representation of this item.
	 **/
	public String getItemDisplayName () {
		return getRepositoryItem ().getItemDisplayName ();
	}


	/**
   * Return the repository id for this item.
   **/
	public String getRepositoryId () {
		return getRepositoryItem ().getRepositoryId ();
	}

	/**
	 * Return the repository that this item came from.
	 **/
	public Repository getRepository () {
		return getRepositoryItem ().getRepository ();
	}

	private ChangedPropertyBeanInfo mItemDescriptor = null;

  /**
	 * Return the item descriptor for this item.
	 **/
	public RepositoryItemDescriptor getItemDescriptor ()
	throws RepositoryException {
		// Built once and reused, so each wrapper hands out the same descriptor. The check is not
		// synchronized.
		if (mItemDescriptor == null) {
			mItemDescriptor = new ChangedPropertyBeanInfo (this);
		}

		return mItemDescriptor;
	}

	/**
	 * Returns true if this item was removed before this RepositoryItem was
	 * instantiated. Items that are not transient may be persisted in a
	 * repository.
	 *
	 * @return true if this RepositoryItem is transient.
	 **/
	public boolean isTransient () {
		return getRepositoryItem ().isTransient ();
	}
	
	/**
	 * Gets the contextual membership for this item.
	 * 
	 * @see RepositoryItem#getContextMemberships()
	 */
	public Collection<String> getContextMemberships() throws RepositoryException {
		return getRepositoryItem ().getContextMemberships();
	}
}
