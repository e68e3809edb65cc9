/*
 * Exposes another property of the same item, the reference property, converted to a configured
 * Java type, and writes values back in the reference property's own type. setValue records the two
 * configuration attributes and clears the derived types. The first getter or accessor then
 * recomputes them through determinePropertyTypes. Scalar values are converted one at a time. For a
 * List, Set or Map reference property, reads return a cached view that converts on access, and
 * writes convert every element into the existing reference collection.
 */
package atg.repository;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.core.util.ClassAlias;
import atg.core.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Exposes the value of another property of the same item (the reference
 * property) converted to the configured referenced value data type.
 * When the reference property is a List, Set or Map, the value is a
 * view over that collection which converts elements on access.
 *
 * <p>Configured through the attributes <code>referenceProperty</code> and
 * <code>referencedValueDataType</code>.</p>
 */

public class ReferencedValuePropertyDescriptor extends RepositoryPropertyDescriptor
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ReferencedValuePropertyDescriptor.java#2 $$Change: 651448 $";


    //-------------------------------------
    static final String MY_RESOURCE_NAME = "atg.repository.RepositoryResources";
    /**
     * Resource bundle for the default locale; it supplies the localized text of each
     * IllegalArgumentException and NullPointerException thrown here.
     */
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle (MY_RESOURCE_NAME,
                                                                              Locale.getDefault());


    //-------------------------------------
    // converter used between values and references
    static final DynamicPropertyConverter CONVERTER = DynamicPropertyConverterImpl.CONVERTER;

    // attribute names
    static final String REFERENCE_PROPERTY = "referenceProperty";
    static final String REFERENCED_VALUE_DATA_TYPE = "referencedValueDataType";
    /**
     * Name under which the static block registers this descriptor class.
     */
    static final String TYPE_NAME = "referencedValue";

    
    /**
     * Name of the property on the same item descriptor whose value is converted; set only through
     * setValue.
     */
    String mReferenceProperty = null;
    /**
     * Type exposed to callers, resolved from the referencedValueDataType attribute; it is the
     * element type when the reference property is a collection.
     */
    Class mReferencedValueDataType = null;
    
    
    /**
     * Derived types, recomputed lazily from the two fields above; a null mPropertyType means they
     * must be determined again before use.
     */
    Class mPropertyType = null;
    Class mComponentPropertyType = null;
    /**
     * Type that values are converted back to on writes: the reference property's own type, or its
     * component type for collections.
     */
    Class mReferenceDataType = null;

    //-------------------------------------
    // register this descriptor class under its type name
    static {
        RepositoryPropertyDescriptor.registerPropertyDescriptorClass(TYPE_NAME, ReferencedValuePropertyDescriptor.class);
    }

    /**
     * Returns without change when no reference property is set, so the getters then return null.
     * Example: a List reference property with Integer components and a String data type gives
     * mPropertyType List, mComponentPropertyType String and mReferenceDataType Integer. A plain
     * Integer reference property gives mPropertyType String and mReferenceDataType Integer.
     */
    void determinePropertyTypes() {
        if(mReferenceProperty != null) {
            // Requires the named property to exist on this descriptor's own item descriptor.
            RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor)getItemDescriptor().getPropertyDescriptor(mReferenceProperty);
            Class pt = pd.getPropertyType();
            Class cpt = pd.getComponentPropertyType();
            // A non-null component type marks the reference property as a collection, which must
            // be a List, Set or Map.
            if(cpt != null) {
                if(List.class.isAssignableFrom(pt))
                    mPropertyType = List.class;
                else
                if(Set.class.isAssignableFrom(pt))
                    mPropertyType = Set.class;
                else
                if(Map.class.isAssignableFrom(pt))
                    mPropertyType = Map.class;
                else {
                    // Any other collection kind is rejected, naming this property, the reference
                    // property and its type.
                    Object[] args = {getName(), mReferenceProperty, pt.toString()};
                    throw new IllegalArgumentException(ResourceUtils.getMsgResource("referencedValueUnsupportedComplexDataType", MY_RESOURCE_NAME,
                                                                                    sResourceBundle, args));

                }
                
                mComponentPropertyType = mReferencedValueDataType;
                mReferenceDataType = cpt;
            }
            else {
                mPropertyType = mReferencedValueDataType;
                mReferenceDataType = pt;
            }
        }
    }

    /**
     * Null stays null; anything else is converted by CONVERTER to the reference property's type.
     */
    Object valueToReference (Object pValue) {
        if(pValue == null)
            return null;
        return CONVERTER.convertValue(mReferenceDataType, pValue);
    }

    /**
     * Inverse of valueToReference: converts a stored reference to the exposed data type, passing
     * null through.
     */
    Object referenceToValue (Object pReference) {
        if(pReference == null)
            return null;
        return CONVERTER.convertValue(mReferencedValueDataType, pReference);
    }

    public String getTypeName() {
        return TYPE_NAME;
    }

    /**
     * Triggers lazy type resolution. The result stays null until a reference property is
     * configured.
     */
    public Class getPropertyType () {
        if(mPropertyType == null)
            determinePropertyTypes();       
        return mPropertyType;
    }

    /**
     * Resolves the types when needed; mComponentPropertyType is null for scalar reference
     * properties.
     */
    public Class getComponentPropertyType () {
        if(mPropertyType == null)
            determinePropertyTypes();       
        return mComponentPropertyType;        
    }

    /**
     * Always false, so query building cannot target this property directly.
     */
    public boolean isQueryable() {
        return false;
    }

    /**
     * The superclass always sees the attribute first. Only the two attributes named below are
     * interpreted here.
     */
    public void setValue(String pAttributeName, Object pValue) {
        super.setValue(pAttributeName, pValue);
        
        // A null name or value changes nothing here and keeps the derived types as they were.
        if(pValue == null || pAttributeName == null)
            return;

        if(pAttributeName.equalsIgnoreCase(REFERENCE_PROPERTY)) {
            mReferenceProperty = pValue.toString();
        }
        else
        if(pAttributeName.equalsIgnoreCase(REFERENCED_VALUE_DATA_TYPE)) {
            try {
                // Resolves the configured type name to a Class. A lookup failure becomes an
                // IllegalArgumentException naming the value, this property and the cause.
                mReferencedValueDataType = ClassAlias.decodeClassName(pValue.toString());
            } catch (ClassNotFoundException e) {
                Object[] args = {pValue.toString(), getName(), e.toString()};                
                throw new IllegalArgumentException(ResourceUtils.getMsgResource("referencedValueUnknownReferencedValueDataType", MY_RESOURCE_NAME,
                                                                                sResourceBundle, args));

               
            }
        }

        // force recalculation of property types.
        mPropertyType = null;
        // Each non-null setting clears the derived types, so the next access recomputes them from
        // the current configuration.
        mComponentPropertyType = null;
        mReferenceDataType = null;
    }

    /**
     * pValue is the value already cached for this property, if any. For collections it is reused
     * only when it still wraps the current reference collection.
     */
    public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {

        // Both attributes must be set before the types are resolved. Otherwise a scalar property
        // would end up with a null type and fall through to the scalar conversion.
        if(mPropertyType == null) {
            // property types not determined yet
            if(mReferenceProperty == null) {
                Object[] args = {getName()};                
                throw new java.lang.NullPointerException(ResourceUtils.getMsgResource("referencedValueNoReferenceProperty", MY_RESOURCE_NAME,
                                                                                      sResourceBundle, args));

            }
            if(mReferencedValueDataType == null) {
                Object[] args = {getName()};                
                throw new java.lang.NullPointerException(ResourceUtils.getMsgResource("referencedValueNoReferencedValueDataType", MY_RESOURCE_NAME,
                                                                                      sResourceBundle, args));

            }
            determinePropertyTypes();
        }

        // A null reference value gives null, whatever the property kind.
        Object reference = pItem.getPropertyValue(mReferenceProperty);
        if(reference == null)
            return null;

        if(mPropertyType == List.class) {
            if(pValue != null) {
                // cache already exists, is it the same cache?
                ReferencedValueList valueList = (ReferencedValueList)pValue;
                // Identity check: the cached view is returned only while the item still holds the
                // same collection object. After the collection is replaced, a new view is built
                // and cached.
                if(valueList.mReferenceList == reference)
                    return pValue;  // return old cache
            }

            // create a new cache list
            List valueList = new ReferencedValueList((List)reference, this);
            // Caching the view on the item lets the next read pass it back as pValue.
            pItem.setPropertyValueInCache(this, valueList);
            return valueList;
        }
        else
        if(mPropertyType == Set.class) {
            if(pValue != null) {
                // cache already exists, is it the same cache?
                ReferencedValueSet valueSet = (ReferencedValueSet)pValue;
                if(valueSet.mReferenceSet == reference)
                    return pValue;  // return old cache
            }

            // create a new cache set
            Set valueSet = new ReferencedValueSet((Set)reference, this);
            pItem.setPropertyValueInCache(this, valueSet);
            return valueSet;
        }
        else
        if(mPropertyType == Map.class) {
            if(pValue != null) {
                // cache already exists, is it the same cache?
                ReferencedValueMap valueMap = (ReferencedValueMap)pValue;
                if(valueMap.mReferenceMap == reference)
                    return pValue;  // return old cache
            }

            // create a new cache map
            Map valueMap = new ReferencedValueMap((Map)reference, this);
            pItem.setPropertyValueInCache(this, valueMap);
            return valueMap;
        }

        // Scalar case: the reference value is converted to the referenced value data type.
        return referenceToValue(reference);
    }

    /**
     * Has the same configuration preconditions as getPropertyValue. It writes through the
     * reference property, converting each value with valueToReference.
     */
    public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {

        if(mPropertyType == null) {
            // property types not determined yet
            if(mReferenceProperty == null) {
                Object[] args = {getName()};                
                throw new java.lang.NullPointerException(ResourceUtils.getMsgResource("referencedValueNoReferenceProperty", MY_RESOURCE_NAME,
                                                                                      sResourceBundle, args));
            }
            if(mReferencedValueDataType == null) {
                Object[] args = {getName()};                
                throw new java.lang.NullPointerException(ResourceUtils.getMsgResource("referencedValueNoReferencedValueDataType", MY_RESOURCE_NAME,
                                                                                      sResourceBundle, args));

            }
            determinePropertyTypes();
        }

        // Null clears the reference property for every property kind.
        if(pValue == null)
            pItem.setPropertyValue(mReferenceProperty, null);
        else
        if(mPropertyType == List.class){
            // Copy taken before the reference list is cleared, so the values survive even when
            // pValue reads from that list.
            List valueList = new ArrayList((List)pValue);
            List referenceList = (List)pItem.getPropertyValue(mReferenceProperty);
            // An existing collection is cleared and refilled in place, so it keeps its identity
            // and a view cached over it stays valid for the identity check in getPropertyValue.
            if(referenceList != null) 
                referenceList.clear();
            else {
                referenceList = new ArrayList();
                pItem.setPropertyValue(mReferenceProperty, referenceList);
            }
            Object value;
            int numValues = valueList.size();
            for(int i=0; i<numValues; i++) {
                value = valueList.get(i);
                referenceList.add(valueToReference(value));
            }
           
        }
        else
        if(mPropertyType == Set.class){
            // Copy for the same reason as the list case. Values that convert to equal references
            // merge into one element of the reference set.
            Set valueSet = new HashSet((Set)pValue);
            Set referenceSet = (Set)pItem.getPropertyValue(mReferenceProperty);
            if(referenceSet != null) 
                referenceSet.clear();
            else {
                referenceSet = new HashSet();
                pItem.setPropertyValue(mReferenceProperty, referenceSet);
            }
            Object value;
            for(Iterator iter = valueSet.iterator(); iter.hasNext(); ) {
                value = iter.next();
                referenceSet.add(valueToReference(value));
            }
        }
        else
        if(mPropertyType == Map.class){
            // Copy for the same reason as the list case; only the map's values are converted,
            // while keys are stored unchanged.
            Map valueMap = new HashMap((Map)pValue);
            Map referenceMap = (Map)pItem.getPropertyValue(mReferenceProperty);
            if(referenceMap != null) 
                referenceMap.clear();
            else {
                referenceMap = new HashMap();
                pItem.setPropertyValue(mReferenceProperty, referenceMap);
            }
            Map.Entry entry;
            for(Iterator iter = valueMap.entrySet().iterator(); iter.hasNext(); ) {
                entry = (Map.Entry)iter.next();
                referenceMap.put(entry.getKey(), valueToReference(entry.getValue()));
            }
        }
        else
            pItem.setPropertyValue(mReferenceProperty, valueToReference(pValue));
    }
}
