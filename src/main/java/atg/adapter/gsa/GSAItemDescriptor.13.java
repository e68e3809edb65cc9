package atg.adapter.gsa;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.query.SupportedQueries;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item descriptor of a GSA repository.
 */
public class GSAItemDescriptor
	extends ItemDescriptorImpl
	implements java.io.Serializable, Constants, RepositoryItemDescriptorContainer, Comparable, ContentPropertyItemDescriptor
{

  //--------------------------------------------------------------------------
  // Constants
  //--------------------------------------------------------------------------

	/**
	 * Static SupportedQueries to inform the Repository about how GSAQL queries can be written.
	 * see atg.adapter.gsa.query.GSAQL
	 */
	static final SupportedQueries SUPPORTED_QUERIES = new SupportedQueries ();

	static {
    // -------------------------------------
    // Customizing our Supported Queries
    // -------------------------------------
    // ElementAt, IndexOf and count query expressions are not supported.
    SUPPORTED_QUERIES.setElementAtQueryExpressionSupported(false);
    SUPPORTED_QUERIES.setIndexOfQueryExpressionSupported(false);
    SUPPORTED_QUERIES.setCountQueryExpressionSupported(false);
    // Also tell the Repository that IncludesAll queries are not supported.
    SUPPORTED_QUERIES.setIncludesAllQuerySupported(false);
    // Tell the Repository that TextSearchQuerys are supported.
    SUPPORTED_QUERIES.setTextSearchQuerySupported(true);
    // Tell the Repository that IncludesItemQueries are supported.
    SUPPORTED_QUERIES.setIncludesItemQuerySupported(true);
    // Tell the Repository that ReferencedByQueries are supported.
    SUPPORTED_QUERIES.setReferencedByQuerySupported(true);
			// Pattern match queries may ignore case.
			SUPPORTED_QUERIES.setPatternMatchIgnoreCaseSupported(true);
	}

	/**
	 * If true, this item descriptor caches null items via nullItems Map.
	 * default is false.
	 */
	transient boolean mCacheNullItems = false;

	/**
	 * Set of ReciprocalPropertyRelations.
	 */
	Set mReciprocalPropertyRelations = new HashSet ();

	/**
	 * Asks to create appropriate <code>GSAId</code>.
	 *
	 * @param pValues ID value elements
	 * @param pRemoveNulls true to remove incomplete ids
	 * @return null if the id is incomplete and pRemoveNulls is true
	 * @see #setItemDescriptorType
	 */
	public GSAId generateGSAId(Object[] pValues, boolean pRemoveNulls) {
		GSAId id = generateGSAId(pValues);


		// Null only when pValues was null. Every non-null array yields an id.
		if (id == null) {

			return null;
		}

		if (pRemoveNulls) {
			// An incomplete id is dropped only on request. Otherwise it is returned as built.
			if (Utils.isIncompleteId(id)) {

				return null;
			}
		}

		return id;
	}

	/**
	 * Asks to create appropriate <code>GSAId</code>.
	 *
	 * @param pValues property values
	 * @return appropriate <code>GSAId</code> subclass instance
	 * @see #setItemDescriptorType
	 */
	public GSAId generateGSAId(Object[] pValues) {
		if (pValues == null) {

			return null;
		}

		GSAId gid;
		// Arity picks the id class. A single value needs no separator. Zero or four or more values
		// fall to MultiValueGSAId.
		switch (pValues.length) {
		case 1 :
            gid = new SingleValueGSAId(pValues[0]);
			break;
		case 2 :
			gid = new DoubleValueGSAId(pValues, getIdSeparator());
			break;
		case 3 :
			gid = new TripleValueGSAId(pValues, getIdSeparator());
			break;
		default :
			gid = new MultiValueGSAId(pValues, getIdSeparator());
			break;
		}

		return gid;
	}

	/**
	 * Checks if a Map contains only null data, like GSAPropertyMap
	 *
	 * @param pValues to analyze
	 * @return true if all values in pValues are null
	 */
	private boolean isAllPropertyValuesNull(Map pValues) {
		boolean allNull = true;
		for (Iterator iterValues = pValues.values().iterator(); iterValues.hasNext();) {
			Object value = iterValues.next();
			// GSAItem.NULL_OBJECT counts as null here. An empty map yields true.
			if (value != null && value != GSAItem.NULL_OBJECT) {
				allNull = false;
				break;
			}
		}

		return allNull;
	}

	/**
	 * @see #generateGSAId
	 * @param pGSAId
	 * @param pType
	 * @return pGSAId set by itemDescriptor belonging to typeDescriptor
	 */
	public GSAId setItemDescriptorType(GSAId pGSAId, Object pType) {
		GSAItemDescriptor gsaItemDesc = null;
		// Falls back to this descriptor when there is no type map, no type, or no entry for the
		// type.
		if (getTypeDescriptorMap() != null && pType != null) {
			gsaItemDesc =
				(GSAItemDescriptor) getTypeDescriptorMap().get(pType);
		}
		if (gsaItemDesc == null) {
			gsaItemDesc = this;
		}
		// The id passed in is changed in place and returned. Any other GSAId subclass passes
		// through unchanged.
		if (pGSAId instanceof SingleValueGSAId) {
			((SingleValueGSAId) pGSAId).setGSAItemDescriptor(gsaItemDesc);
		} else
			if (pGSAId instanceof DoubleValueGSAId) {
				((DoubleValueGSAId) pGSAId).setGSAItemDescriptor(gsaItemDesc);
			} else
				if (pGSAId instanceof TripleValueGSAId) {
					((TripleValueGSAId) pGSAId).setGSAItemDescriptor(gsaItemDesc);
				} else
					if (pGSAId instanceof MultiValueGSAId) {
						((MultiValueGSAId) pGSAId).setGSAItemDescriptor(gsaItemDesc);
					}

		return pGSAId;
	}

	//---------------------------------------
	// Composite Key Support
	//---------------------------------------
  /**
   * Returns true if the primary table has more than one id column.
   */
	public boolean hasCompositeKey() {
		Table pri = getPrimaryTable();
		// With no primary table the key is never composite.
		if (pri == null) {
			return false;
		}
		// Two or more id columns make the key composite.
		return pri.getIdColumnCount() > 1;
	}

  /**
   * Joins the id values with the id separator; their count must match the
   * number of id columns of the primary table.
   */
	public String encodeCompositeKey(String[] pIdValues)
		throws RepositoryException {
		Table pri = getPrimaryTable();
		// Without a primary table, exactly one id value is expected.
		int idColCnt = 1;
		if (pri != null) {
			idColCnt = pri.getIdColumnCount();
		}
		// A null array or a wrong count is rejected before anything is joined.
		if (pIdValues == null || pIdValues.length != idColCnt) {
			throw new RepositoryException(format("ERR_INVALID_KEY_VALUES", getItemDescriptorName()));
		}
		StringBuffer tmp = new StringBuffer();
		// Values are joined in column order. With separator ":" the values {"a", "b"} give "a:b".
		// A null element is appended as the text "null".
		for (int i = 0; i < pIdValues.length; i++) {
			if (i > 0) {
				tmp.append(getIdSeparator());
			}
			tmp.append(pIdValues[i]);
		}
		return tmp.toString();
	}

	//---------------------------------------
	/**
	 * Determines if remove-nulls may be used for this item descriptor within an update call.
	 *
	 * @param pItem the item that we are performing the update on
	 * @return false if the item is no GSAItem; the version descriptor wrapper's answer if
	 * there is one; otherwise true if the item's item descriptor is this one
	 * @throws RepositoryException if the version descriptor wrapper fails
	 */
	public boolean allowRemoveNullsUpdate(RepositoryItemImpl pItem)
		throws RepositoryException {
		if (!(pItem instanceof GSAItem))
			return false;
		// A version descriptor wrapper, when present, decides on its own, and the item's own
		// descriptor is not consulted.
		if (getVersionDescriptorWrapper() != null) {
			return getVersionDescriptorWrapper().allowRemoveNullsUpdate(pItem);
		}
      
      // Requires the item's descriptor to equal this one, so an item whose descriptor is a
      // different subtype gets false.
      return ((GSAItem)pItem).getGSAItemDescriptor().equals(this);
	}


	/**
	 * True if cache references are made by id.
	 */
	boolean mHasCacheReferencesById = false;

	/**
	 * Setter for mHasCacheReferencesById
	 */
	public void setHasCacheReferencesById(boolean pVal) {
		mHasCacheReferencesById = pVal;
	}

	/**
	 * Getter for mHasCacheReferencesById
	 */
	public boolean getHasCacheReferencesById() {
		return mHasCacheReferencesById;
	}

	/**
	 * Removes an entry from the nullItems Map
	 * @param id - the GSAId to remove
	 */
	protected void removeNullItem(GSAId id) {
		// Only touches the null item map when null items are cached. Otherwise the call does
		// nothing.
		if (mCacheNullItems) {
			getNullItems().remove(id);
		}
	}
	
		/**
		 * Flag for the update transaction warning when the update method was not called.
		 */
		transient boolean mUpdateTransactionWarningForNotMethodCalled = false;
	

		/**
		 * Sets the update transaction warning flag.
		 */
	public void setUpdateTransactionWarningForNotMethodCalled(boolean pUpdateTransactionWarningForNotMethodCalled) {
		mUpdateTransactionWarningForNotMethodCalled = pUpdateTransactionWarningForNotMethodCalled;
	}

		/**
		 * Returns the update transaction warning flag.
		 */
	public boolean isUpdateTransactionWarningForNotMethodCalled() {
		return mUpdateTransactionWarningForNotMethodCalled;
	}

	/**
	 * A Data Class pairing a property with a value.
	 */
	public static class PropIdRef {
		public final static String CLASS_VERSION =
			"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";
		public GSAPropertyDescriptor prop;
		public Object value;

    /**
     * Default constructor that just initializes the members to the
     * local values
     *
     * @param pProp a <code>GSAPropertyDescriptor</code> value
     * @param pValue an <code>Object</code> value
     */
		public PropIdRef(GSAPropertyDescriptor pProp, Object pValue) {
			prop = pProp;
			value = pValue;
		}
	};

  /**
   * Bundles an item with its transaction state and ids.
   */
	static public class ItemRefList {
		public final static String CLASS_VERSION =
			"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";
		public GSAItem item;
		public ItemTransactionState state;
		public Object[] ids;
		public ItemRefList(GSAItem pItem, ItemTransactionState pState, Object[] pIds) {
			item = pItem;
			state = pState;
			ids = pIds;
		}
	};


	//###########################################
	// CLASS: DirectSqlResult
	// Bundles an id and a map of property values.
	//###########################################
	/**
	 * Bundles an id and a map of property values.
	 */
	public static class DirectSqlResult {
		public final static String CLASS_VERSION =
			"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";
		// The id
		public GSAId id;
		// The default properties
		public Map defaultProps;
		/**
		 * Primary Constructor.  Creates a DirectSqlResult with the specified id.
		 * @param pId the id.
		 */
		public DirectSqlResult(GSAId pId) {
			id = pId;
		}

		/**
		 * Constructor.  Creates a DirectSqlResult with the specified id and the
		 * specified properties.
		 * @param pId the id
		 * @param pDefaultProps the preloaded properties.
		 */
		public DirectSqlResult(GSAId pId, Map pDefaultProps) {
			id = pId;
			defaultProps = pDefaultProps;
		}

	}

	//------------------------------------------------------------------------------------------
	// CLASS: ReciprocalPropertyRelation
	//------------------------------------------------------------------------------------------
	/**
	 * Pairs a property owned by this item descriptor with its reciprocal property
	 * on another item descriptor.
	 */
	class ReciprocalPropertyRelation
		implements Serializable {
		/**
		 * @internal
		 */
		public final static String CLASS_VERSION =
			"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";
		private GSAPropertyDescriptor mOwnedProperty;
		private GSAPropertyDescriptor mReciprocalProperty;
		private GSAItemDescriptor mReciprocalItemDescriptor;

		/**
		 * Constructor for ReciprocalPropertyRelation class.
		 * @param pOwnedProperty the property owned by this descriptor
		 * @param pReciprocalProperty the reciprocal property; its item descriptor becomes the
		 * reciprocal item descriptor
		 */
		public ReciprocalPropertyRelation(GSAPropertyDescriptor pOwnedProperty, GSAPropertyDescriptor pReciprocalProperty) {
			mOwnedProperty = pOwnedProperty;
			mReciprocalProperty = pReciprocalProperty;
			// The reciprocal property's item descriptor must be a GSAItemDescriptor, or this cast
			// throws ClassCastException.
			mReciprocalItemDescriptor = (GSAItemDescriptor) pReciprocalProperty.getItemDescriptor();
		}

		/**
		 * Getter for property ownedProperty.
		 * @return Value of property ownedProperty.
		 */
		public GSAPropertyDescriptor getOwnedProperty() {
			return mOwnedProperty;
		}

		/**
		 * Getter for property reciprocalProperty.
		 * @return Value of property pReciprocalProperty.
		 */
		public GSAPropertyDescriptor getReciprocalProperty() {
			return mReciprocalProperty;
		}

		/**
		 * Getter for property reciprocalItemDescriptor.
		 * @return Value of property reciprocalItemDescriptor.
		 */
		public GSAItemDescriptor getReciprocalItemDescriptor() {
			return mReciprocalItemDescriptor;
		}

		/**
		 * @internal
		 */
		public boolean equals(Object pObj) {
			if (!(pObj instanceof ReciprocalPropertyRelation))
				return false;
			// Comparing hash codes first also makes the reciprocal item descriptor's name count
			// toward equality, since the field checks below compare only the two properties.
			if (pObj.hashCode() != hashCode())
				return false;
			ReciprocalPropertyRelation other = (ReciprocalPropertyRelation) pObj;
			if (!mOwnedProperty.equals(other.mOwnedProperty))
				return false;
			if (!mReciprocalProperty.equals(other.mReciprocalProperty))
				return false;
			return true;
		}

		/**
		 * @internal
		 */
		public int hashCode() {
			// Built only from names, so equal relations hash alike. Owned property "x", reciprocal
			// "y" on descriptor "z" gives "x:y:z".
			String check =
				mOwnedProperty.getName()
					+ ":"
					+ mReciprocalProperty.getName()
					+ ":"
					+ mReciprocalItemDescriptor.getItemDescriptorName();
			return check.hashCode();
		}

		/**
		 * The toString
		 */
		String mString = null;
		/**
		 * @internal
		 */
		public String toString() {
			// Computed once and kept. The three fields are set only in the constructor, so the
			// cached text stays accurate.
			if (mString == null) {
				StringBuffer buff = new StringBuffer();
				buff.append(" OwnedProperty=");
				buff.append(mOwnedProperty.getName());
				buff.append(" ReciprocalProperty=");
				buff.append(mReciprocalProperty.getName());
				buff.append(" ReciprocalItemDescriptor=");
				buff.append(mReciprocalItemDescriptor.getItemDescriptorName());
				mString = buff.toString();
			}
			return mString;
		}

	}

	/**
	 * Adds a relation between a property of this item descriptor and its
	 * reciprocal property on another item descriptor.
	 *
	 * @param pOwnedProperty the property owned by this item descriptor
	 * @param pReciprocalProperty the reciprocal property
	 */
	public void addReciprocalPropertyRelation(GSAPropertyDescriptor pOwnedProperty, GSAPropertyDescriptor pReciprocalProperty) {
		ReciprocalPropertyRelation rpr = new ReciprocalPropertyRelation(pOwnedProperty, pReciprocalProperty);
		// The set drops a relation equal to one already added, so registering the same pair twice
		// keeps a single entry.
		mReciprocalPropertyRelations.add(rpr);
	}

	/**
	 * Asks if a property has reciprocal properties
	 *
	 * @param pOwnedProperty the property to check for
	 * @return reciprocal properties; null if none found
	 */
	public GSAPropertyDescriptor[] getReciprocalProperties(GSAPropertyDescriptor pOwnedProperty) {
		Iterator iter = mReciprocalPropertyRelations.iterator();
		List reciprocalProperties = new ArrayList();
		while (iter.hasNext()) {
			ReciprocalPropertyRelation rpr = (ReciprocalPropertyRelation) iter.next();
			RepositoryPropertyDescriptor p = rpr.getOwnedProperty();
			// Matching is by property name, so a different descriptor object with the same name
			// also matches.
			if (p.getName().equals(pOwnedProperty.getName())) {
				reciprocalProperties.add(rpr.getReciprocalProperty());
			}
		}
		// Callers get null rather than an empty array when nothing matches, and must check for it.
		if (!reciprocalProperties.isEmpty()) {
			return (GSAPropertyDescriptor[])reciprocalProperties.toArray(new GSAPropertyDescriptor[reciprocalProperties.size()]);
		}
		return null;
	}


	/**
	 * Returns the reciprocal property of a property on the given item descriptor
	 *
	 * @param pOwnedProperty property
	 * @param pReciprocalItemDescriptor the reciprocal item descriptor
	 * @return the reciprocal property; null if none found
	 */
	public GSAPropertyDescriptor getReciprocalPropertyForItemDescriptor(GSAPropertyDescriptor pOwnedProperty, GSAItemDescriptor pReciprocalItemDescriptor) {
		Iterator iter = mReciprocalPropertyRelations.iterator();
		while (iter.hasNext()) {
			ReciprocalPropertyRelation rpr = (ReciprocalPropertyRelation) iter.next();
			RepositoryPropertyDescriptor p = rpr.getOwnedProperty();
			if (p.getName().equals(pOwnedProperty.getName())) {
				// Returns the first relation whose owned property name and reciprocal descriptor
				// name both match. Set iteration order is not fixed, so which one wins among
				// several matches is not guaranteed.
				if (rpr.getReciprocalItemDescriptor().getItemDescriptorName().equals(pReciprocalItemDescriptor.getItemDescriptorName())) {
					return rpr.getReciprocalProperty();
				}
			}
		}
		return null;
	}

}
