package atg.beans;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  A really simple typer for Maps
 *
 *
 */
public class MapTyper
    implements DynamicBeanTyper
{
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/MapTyper.java#2 $$Change: 651448 $";

    // Create MapInfo from a Map.
    public synchronized DynamicBeanInfo getBeanInfoFromType (Object pBeanType)
        throws IntrospectionException
    {
        // Builds a new MapInfo from the map's contents at this moment, so keys added later are not
        // described. pBeanType must be a Map.
        return new MapInfo ((Map)pBeanType);
    }



    static class MapInfo
        implements DynamicBeanInfo, Serializable
    {
        static final long serialVersionUID = 3502010598520933462L;

        DynamicBeanDescriptor mBeanDescriptor;
        String [] mPropertyNames;
        DynamicPropertyDescriptor [] mProperties;
        HashMap mPropertyMap = new HashMap();

        //-----------------------------------
        /**
         * Create a MapInfo from a Map
         *
         */
        MapInfo (Map map)
            throws IntrospectionException
        {
            // Set up an arrays
            mPropertyNames = new String[map.size()];
            // Both arrays are sized to the whole map, including entries whose value is null.
            mProperties = new DynamicPropertyDescriptor[map.size()];
            mBeanDescriptor = createDynamicBeanDescriptor ();
            // As we go through the map, fill in the array we set up above
            int i = 0;
            // The map's iteration order fixes the array order.
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                // A null-valued entry gets no descriptor and leaves its slot null, because i
                // advances regardless. {a=1, b=null, c=2}, in that order, gives the names [a,
                // null, c].
                if (value != null) {  // only entries with non-null values
                    // Names come from key.toString(). Two keys with the same text share one
                    // mPropertyMap entry, and the later one wins. A null key throws
                    // NullPointerException.
                    String propName = key.toString();
                    DynamicPropertyDescriptor dpd =
                        createDynamicPropertyDescriptor (propName, value);
                    mPropertyNames[i] = propName;
                    mProperties[i] = dpd;
                    mPropertyMap.put (propName, mProperties[i]);
                }
                i++;
            }
        }

        /**
         * Leaves the descriptor and the arrays null.
         */
        MapInfo () {
        }

        //-----------------------------------
        /**
         * Returns a description of the entire bean.
         *
         * @return A BeanDescriptor describing the entire bean. May
         *		return null if no information is available.
         */
        public DynamicBeanDescriptor getBeanDescriptor () {
            return mBeanDescriptor;
        }

        //-----------------------------------
        /**
         * Get the bean properties
         */
        public DynamicPropertyDescriptor [] getPropertyDescriptors () {
            // Returns the internal array, not a copy. It may hold null slots for null-valued
            // entries.
            return mProperties;
        }

        //-----------------------------------
        /**
         * Validate that a property name is valid for this map
         *
         * @param pPropertyName
         * @return true if pPropertyName is valid for this map
         */
        public boolean hasProperty (String pPropertyName) {
            // False for keys whose value was null when this info was built.
            return mPropertyMap.containsKey(pPropertyName);
        }

        //-----------------------------------
        /**
         * Get the names of the properties of this map.
         *
         * @return an array of Strings with the names of the
         * different properties of this MapInfo, which are the
         * possible keys in the Map
         */
        public String [] getPropertyNames () {
            // Returns the internal array, aligned by index with getPropertyDescriptors.
            return mPropertyNames;
        }

        public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName)
        {
	    return (DynamicPropertyDescriptor) mPropertyMap.get(pPropertyName);
        }

        //-----------------------------------
        /**
         * @param pObj an object to be tested
         *
         * @return true if pObj is an instance of an class
         *         whose DynamicBeanInfo is equivalent to this one
         *
         * <p> If getBeanInfoFromType returns this DynamicBeanInfo
         * instance, then isInstance must returns true
         *
         * <p> If isInstance returns true, then getBeanInfoFromType
         * must return a DynamicBeanInfo equivalent to this one
         *
         * @see areInstances
         */
        public boolean isInstance(Object pObj) {
            // we only know about Maps, so any Map qualifies
            return (pObj instanceof Map);
        }

        //-----------------------------------
        /**
         * Verify that pDynamicBeanInfo is also a MapInfo
         * @param pDynamicBeanInfo The beanInfo we will inspect
         */
        public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo)
        {
            // Any two MapInfo objects count as equivalent, whatever keys they describe.
            return (pDynamicBeanInfo instanceof MapInfo);
        }

        //-----------------------------------
        /**
         * This method can be overridden to create something more interesting
         * for the Bean Descriptor.
         * @return a Bean Descriptor for this Dynamic Bean
         */
        DynamicBeanDescriptor createDynamicBeanDescriptor ()
        {
            return new DynamicBeanDescriptor ("Map");
        }

        //-----------------------------------
        /**
         * Generate a property descriptor for a dynamic property
         *
         * This method can be overridden to create something more interesting
         * for the Property Descriptors.
         *
         * @param name Name of the property to generate the property descriptor
         * @param value value of the property
         */
        DynamicPropertyDescriptor createDynamicPropertyDescriptor (String name, Object value) {
            DynamicPropertyDescriptor dpd =
                new DynamicPropertyDescriptor (name);
            // value is never null here, since the constructor skips null values.
            dpd.setPropertyType (value.getClass ());
            dpd.setReadable (true);
            dpd.setWritable (true);
            return dpd;
        }


    }
}
