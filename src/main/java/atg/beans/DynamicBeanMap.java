/*
 * Presents a dynamic bean as a java.util.Map whose keys are property names, reading and writing
 * through a DynamicPropertyMapper that DynamicBeans supplies for the bean's runtime class. The
 * mapper, bean info and property-name array are looked up on first use, cached by synchronized
 * getters, and cleared together when set_realObject swaps the bean. get resolves dotted keys as
 * sub-property paths and, in recursive mode, wraps dynamic-bean values in further maps, while put,
 * putAll and entry setValue write back to the bean. The key, value and entry views are live and
 * share DynBeanIterator, which walks the cached name array; remove and clear throw
 * UnsupportedOperationException.
 */
package atg.beans;

import atg.core.util.Pair;

import java.beans.IntrospectionException;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The DynamicBeanMap can provide a java.util.Map view on any Dynamic Bean object.
 * <p>
 * Keys are property names. A key containing a "." is resolved as a
 * sub-property path (for example <code>homeAddress.city</code>).
 */

public class DynamicBeanMap implements java.util.Map {
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/DynamicBeanMap.java#2 $$Change: 651448 $" ;

    /** mapper used to access the bean */
    DynamicPropertyMapper mMapper;

    /** bean to map */
    Object mBean;

    /** Cached BeanInfo */
    DynamicBeanInfo mBeanInfo;

    /** cached property names */
    String[] mPropertyNames;

    /**
     * When true, mapifyIfNeeded wraps dynamic-bean values returned by get in another recursive
     * DynamicBeanMap; set_realObject resets it to false.
     */
    boolean mRecursive;

    //--------------------------------------------------
    /** Major constructor. */
    public DynamicBeanMap( Object pBean )
    {
        // Recursion is off, so get returns property values exactly as the mapper gives them.
        this (pBean, false);
    }

    //--------------------------------------------------
    /** Constructor.  If recursive, property values that are
     * dynamic beans are returned wrapped in a DynamicBeanMap.
     */
    public DynamicBeanMap( Object pBean, boolean pRecusive )
    {
        // Only the bean is stored; no mapper or bean info is looked up until a Map method needs
        // it.
        mBean = pBean;
        mRecursive = pRecusive;
    }

    //--------------------------------------------------
    /** get mapper
     * @return the DynamicPropertyMapper that the Map methods use to get
     * at the underlying values.
     */
    protected synchronized DynamicPropertyMapper getMapper() {
        if (mMapper == null) {
            // The mapper is chosen by the bean's runtime class and kept until setMapper or
            // set_realObject replaces or clears it.
            mMapper = DynamicBeans.getPropertyMapper( mBean.getClass() );
        }
        return mMapper;
    }

    //--------------------------------------------------
    /** set mapper
     * @param pMapper the DynamicPropertyMapper that the Map methods use to get
     * at the underlying values.
     */
    protected synchronized void setMapper( DynamicPropertyMapper pMapper ) {
        mMapper = pMapper;
    }

    //--------------------------------------------------
    /** getBeanInfo
     *  @return the DynamicBeanInfo for the underlying bean.
     *  Can be overriden by implementations of DynamicBeanMap.
     */
    protected synchronized DynamicBeanInfo getBeanInfo() {
        if (mBeanInfo == null) {
            try {
                // Map methods cannot declare checked exceptions, so an IntrospectionException is
                // rethrown wrapped in the unchecked ContainerRuntimeException.
                mBeanInfo = getMapper().getBeanInfo( mBean );
            }
            catch (IntrospectionException exc) {
                throw new atg.core.exception.ContainerRuntimeException(exc);
            }
        }
        return mBeanInfo;
    }

    //--------------------------------------------------
    /** getPropertyNames
     *
     * @return  the property names of the object that we are mapping.
     */
    protected synchronized String[] getPropertyNames() {
        if (mPropertyNames == null) {

            // Cached once; DynBeanIterator reads mPropertyNames directly, which is why its
            // constructor calls this method first.
            mPropertyNames = getBeanInfo().getPropertyNames();
        }
        return mPropertyNames;
    }

    //--------------------------------------------------
    /**
     * Returns the mapping of a key to an object.
     */

    public Object get( Object pKey )
    {
        Object o = null;
        try {
            // A non-String key fails this cast and is answered with null by the ClassCastException
            // handler below; a null key passes the cast.
            String strkey = (String)pKey;
            // A plain name, or a null key, goes straight to the mapper; a key such as
            // "homeAddress.city" contains a dot and is resolved as a path by
            // DynamicBeans.getSubPropertyValue.
            if (pKey == null || -1 == strkey.indexOf(".")) {
                o = mapifyIfNeeded(getMapper().getPropertyValue( mBean, strkey ));
            }
            else {
                o = mapifyIfNeeded(DynamicBeans.getSubPropertyValue( mBean, strkey ));
            }
            // "_realObject" gives access to the wrapped bean itself
            if (o == null && "_realObject".equals(pKey)) {
                // Reached only when the lookup returned null rather than throwing
                // PropertyNotFoundException, so a non-null property value under that name takes
                // precedence.
                o = get_realObject();
            }
        }
        // non-String keys and unknown properties map to null
        catch (ClassCastException exc) {
            // Non-String keys and unknown property names both map to null here, as the Map
            // contract allows for absent keys.
            return null;
        }
        catch (PropertyNotFoundException exc) { return null; }

        return o;
    }


    //--------------------------------------------------

    public Object put( Object pKey, Object pValue )
    {
        // Unlike get, a non-String key lets the ClassCastException escape, and a dotted key is
        // passed to the mapper as given rather than resolved as a path.
        String strkey = (String)pKey;

        try {
            DynamicPropertyMapper mapper = getMapper();
            // The old value is read before writing so put can return it as the Map contract
            // requires.
            Object objReturn = mapper.getPropertyValue(mBean, strkey);
            mapper.setPropertyValue(mBean, strkey, pValue);
            return objReturn;
        }
        catch (PropertyNotFoundException exc) {
            // An unknown property is an error on write, whereas get answers null for it.
            throw new atg.core.exception.ContainerRuntimeException(exc);
        }
    }

    //--------------------------------------------------
    /**
     * return number of properties
     */

    public int size()
    {
        // Size is the number of declared properties, counting those whose value is null, not the
        // number of non-null values.
        String[] rgstrNames = getPropertyNames();
        if (rgstrNames == null) { return 0; }
        return rgstrNames.length;
    }

    //--------------------------------------------------
    /**
     * True if the bean has no properties.
     */

    public boolean isEmpty()
    {
        return size() == 0;
    }

    //--------------------------------------------------
    /**
     * the property name is the key
     */

    public boolean containsKey( Object pKey )
    {
        if(!(pKey instanceof String)) return false;
        // Only String keys can match; the check goes to the bean info and reads no property value.
        return getBeanInfo().hasProperty((String)pKey);
    }

    //--------------------------------------------------
    /**
     * True if any property of the bean has the given value.
     */

    public boolean containsValue( Object pValue )
    {
        // Names come from the bean info on each call rather than from the cached array.
        String[] rgstrNames = getBeanInfo().getPropertyNames();

        try {
            for (int i = 0; i < rgstrNames.length; i++) {
                Object objCur = getMapper().getPropertyValue(mBean, rgstrNames[i]);

                // The identity test lets a null argument match a property whose value is null.
                if (pValue == objCur) { return true; }

                // A null argument that did not match by identity skips equals, which would
                // otherwise throw NullPointerException.
                if (null == pValue) { continue ; }

                if ( pValue.equals( objCur ) ) { return true; }
            }
        } catch (PropertyNotFoundException exc) {
            throw new atg.core.exception.ContainerRuntimeException(exc);
        }
        return false;
    }

    //--------------------------------------------------

    public Object remove( Object key )
    {
        // Properties cannot be deleted from a bean, so removal is refused.
        throw new UnsupportedOperationException("remove not supported");
    }

    //--------------------------------------------------
    /**
     * put all the items provided into this map.
     */

    public void putAll( java.util.Map pMap )
    {
        // Each entry goes through put, so an unknown property stops the loop with an exception
        // after earlier entries have already been written to the bean.
        Iterator iterEntries = pMap.entrySet().iterator();
        while (iterEntries.hasNext()) {

            java.util.Map.Entry entryCur
                = (java.util.Map.Entry)iterEntries.next();

            put( entryCur.getKey(), entryCur.getValue() );
        }
    }

    //--------------------------------------------------
    /*
     * Equal to any map with the same entries.
     */


    public boolean equals(Object pObject) {
        if (pObject == this) { return true; }

        if (! (pObject instanceof java.util.Map) ) { return false; }

        java.util.Map mapOther=(java.util.Map)pObject;

        // Comparing sizes first avoids reading every property when the maps cannot be equal.
        if (mapOther.size() != size()) { return false; }

        // AbstractSet.equals calls this view's contains for each entry of the other map, which
        // reads the matching property through get.
        return entrySet().equals( mapOther.entrySet() );
    }

    //--------------------------------------------------
    /*
     * calculate this, according to the java doc.
     * This is required by the Map interface
     */

    public int hashCode()
    {
        // The Map contract defines the hash as the sum of entry hashes; each entry hash reads its
        // property value, so this reads every property.
        Iterator iterEntries = entrySet().iterator();
        int hashCode = 0;
        while (iterEntries.hasNext()) {

            java.util.Map.Entry entryCur
                = (java.util.Map.Entry)iterEntries.next();

            hashCode += entryCur.hashCode();
        }
        return hashCode;
    }

    /**
     * One iterator class serves all three views, with mType choosing whether next yields a key, a
     * value or an entry.
     */
    static class DynBeanIterator implements Iterator {
        int mIndex;
        int mType;
        DynamicBeanMap mMap;
        /**
         * A single entry object is reused and re-keyed on each next, so an entry kept from an
         * earlier step changes key when the iterator advances; copy its key and value first.
         */
        BeanPropEntry mEntry;

        public DynBeanIterator (DynamicBeanMap pMap, int pType) {
            mMap = pMap;
            mType = pType;
            if (mType == ENTRIES)
                mEntry = new BeanPropEntry(mMap);
            // Called for its side effect of filling mPropertyNames, which next and hasNext read
            // directly.
            mMap.getPropertyNames();
        }

        public Object next() {
            Object o = null;
            String strKey = mMap.mPropertyNames[mIndex++];
            if (mType == KEYS) {
                o = strKey;
            }
            else if (mType == VALUES) {
                // Values go through get, so recursive wrapping applies to them as well.
                o = mMap.get( strKey );
            }
            else if (mType == ENTRIES) {
                mEntry.setKey( strKey );
                o = mEntry;
            }
            return o;
        }

        public boolean hasNext() {
            // Ends after the last cached name; a bean with no properties yields nothing.
            if (mIndex >= mMap.mPropertyNames.length) { return false; }
            return true;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Selectors for DynBeanIterator's mType.
     */
    private static final int KEYS = 1;
    private static final int VALUES = 2;
    private static final int ENTRIES = 3;

    
/**
 * @return an iterator over keys, values or entries, depending on pType
 */
Iterator getMapIterator (int pType) {
    // Each call gets its own index, so iterators over the same map advance independently.
    return new DynBeanIterator (this, pType);
}


//--------------------------------------------------
static class BeanPropEntry implements Map.Entry {
    /**
     * Set by the iterator; the value is never stored in the entry.
     */
    String mKey;
    DynamicBeanMap mMap;

    BeanPropEntry(DynamicBeanMap pMap)
    {
        mMap = pMap;
    }

    public Object getKey( )
    {
        return mKey;
    }

    void setKey( Object pKey )
    {
        mKey = (String)pKey;
    }

    public Object getValue( )
    {
        // Reads the bean on every call, so the value reflects the bean at call time, not when the
        // entry was produced.
        return mMap.get(mKey);
    }

    public Object setValue ( Object pObject )
    {
        // Writes through to the bean via put and returns the previous property value.
        return mMap.put( mKey, pObject );
    }

    public boolean equals( Object pObject )
    {
        if (! (pObject instanceof Map.Entry)) {
            return false;
        }

        Map.Entry e = (Map.Entry)pObject;
        // Follows the Map.Entry equality rule, matching null key with null key and null value with
        // null value; getValue reads the bean at most twice here.
        return  (mKey == null
                    ? e.getKey() == null
                    : mKey.equals( e.getKey() ) )
                &&
                (getValue() == null
                    ? e.getValue() == null
                    : getValue().equals( e.getValue() ) );
    }

    public int hashCode( )
    {
        Object value = getValue();
        // XOR of key and value hashes as the Map.Entry contract specifies, so these entries hash
        // like any other map's entries with equal key and value.
        return   (mKey == null   ? 0 : mKey.hashCode())
               ^ (value == null  ? 0 : value.hashCode());
    }

    public String toString( )
    {
        // The leading "" lets a null key print as "null" instead of failing.
        return "" + mKey + "=" + getValue();
    }
}

    //--------------------------------------------------
    /** not supported. */
    public void clear()
    {
        // The key, entry and value views delegate clear here, so clearing through any of them
        // throws as well.
        throw new UnsupportedOperationException();
    }


    //--------------------------------------------------
    /** entries view backed by the bean. */

    public Set entrySet()
    {
        // A new view is built on each call; it holds no data and reads the bean through the
        // enclosing map.
        return new AbstractSet()
        {
            public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/DynamicBeanMap.java#2 $$Change: 651448 $";

            public Iterator iterator()
            {
                return getMapIterator(ENTRIES);
            }

            public boolean contains( Object o )
            {
                if (!(o instanceof java.util.Map.Entry)) {
                    return false;
                }

                java.util.Map.Entry entry = (java.util.Map.Entry)o;
                Object key = entry.getKey();
                // The key check matters: for an entry ("x", null) on a bean without property x,
                // get would also return null and the entry would wrongly match.
                if (! containsKey(entry.getKey()) ) {
                    return false;
                }

                Object v1 = entry.getValue(), v2 = DynamicBeanMap.this.get(key);
                // The identity test covers both values being null; otherwise a null v1 never
                // equals a non-null v2.
                return (v1 == v2) || (v1 == null ? false : v1.equals(v2));
            }

            public boolean remove( Object o )
            {
                throw new UnsupportedOperationException();
            }

            public int size()
            {
                return DynamicBeanMap.this.size();
            }

            public void clear()
            {
                DynamicBeanMap.this.clear();
            }
        };
    }


    //--------------------------------------------------
    /** keys view backed by the bean. */

    public Set keySet()
    {
        // Like entrySet, a fresh live view whose membership test is containsKey.
        return new AbstractSet()
        {
            public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/DynamicBeanMap.java#2 $$Change: 651448 $";

            public Iterator iterator()
            {
                return getMapIterator(KEYS);
            }

            public boolean contains( Object o )
            {
                // Only String keys that name a declared property are members.
                return DynamicBeanMap.this.containsKey(o);
            }

            public boolean remove( Object o )
            {
                throw new UnsupportedOperationException();
            }

            public int size()
            {
                return DynamicBeanMap.this.size();
            }

            public void clear()
            {
                DynamicBeanMap.this.clear();
            }
        };
    }


    //--------------------------------------------------
    /** values view backed by the bean. */

    public Collection values()
    {
        // Values may repeat across properties, so this is a plain collection rather than a set.
        return new AbstractCollection()
        {
            public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/DynamicBeanMap.java#2 $$Change: 651448 $";

            public Iterator iterator()
            {
                return getMapIterator(VALUES);
            }

            public int size()
            {
                return DynamicBeanMap.this.size();
            }

            public boolean contains( Object o )
            {
                // Delegates to containsValue, which reads every property in turn.
                return DynamicBeanMap.this.containsValue(o);
            }

            public void clear()
            {
                DynamicBeanMap.this.clear();
            }
        };
    }

    //--------------------------------------------------
    public String toString()
    {
        // super.toString gives Object's class-and-hash prefix, followed by entries in
        // property-name order, e.g. a bean with a=1 and b=2 prints "...[a=1,b=2]".
        StringBuffer strbuf = new StringBuffer( super.toString() );

        strbuf.append("[");

        Iterator iterEntry = entrySet().iterator();
        boolean bFirst = true;

        while (iterEntry.hasNext()) {
            java.util.Map.Entry entryCur
                = (java.util.Map.Entry)iterEntry.next();

            if (bFirst) { bFirst = false; } else { strbuf.append(","); }

            strbuf.append( entryCur.getKey() ).append("=");
            strbuf.append( entryCur.getValue() );
        }

        strbuf.append("]");

        return strbuf.toString();
    }

    //--------------------------------------------------
    static void printIter ( String pName, Iterator pIter ) {
        // Diagnostic helper for testIterators; prints each element between marker lines.
        System.out.println( "vvvvvvvvvvvvvvvvvv" );
        System.out.println( pName );
        while(pIter.hasNext()) {
            System.out.print("  ");
            System.out.println(pIter.next());
        }
        System.out.println( "^^^^^^^^^^^^^^^^^^" );
    }

    //--------------------------------------------------
    static void dumpMap( Map pMap )
    {
        // Prints the map, its size, emptiness and all three views through printIter.
        System.out.println();
        System.out.println( "pMap = " + pMap );
        System.out.println( "pMap.size = " + pMap.size() );
        System.out.println( "pMap.empty = " + pMap.isEmpty() );

        printIter("keys", pMap.keySet().iterator());
        printIter("values", pMap.values().iterator());
        printIter("entries", pMap.entrySet().iterator());

        System.out.println();

    }


    //--------------------------------------------------
    public static void testIterators( Map pMap )
    {
        // Checks that each view's elements are reported present by containsKey or containsValue
        // and that each view yields exactly size() items, throwing RuntimeException at the first
        // mismatch.
        dumpMap(pMap);
        int size = pMap.size();

        Iterator iterCur = pMap.keySet().iterator();

        int count = 0;
        while (iterCur.hasNext()) {
            Object objKey = iterCur.next();
            if (! pMap.containsKey( objKey ) ) {
                throw
                    new RuntimeException("Map " + pMap + " does not " +
                            "contain key " + objKey +
                            " returned from key iterator." );
            }
            ++count;
        }

        // A count differing from size means the iterator and size disagree on the property names.
        if (count != size) {
            throw new RuntimeException(
                    "Count of key iterators does not equal map.size for map "
                            + pMap);
        }

        iterCur = pMap.values().iterator();

        count = 0;
        while (iterCur.hasNext()) {
            Object objValue = iterCur.next();
            if (! pMap.containsValue( objValue ) ) {
                throw
                    new RuntimeException("Map " + pMap + " does not " +
                            "contain value " + objValue +
                            " returned from values iterator.");
            }
            ++count;
        }

        if (count != size) {
            throw new RuntimeException(
                    "Count of key iterators does not equal map.size for map "
                            + pMap);
        }

        iterCur = pMap.entrySet().iterator();

        count = 0;
        while (iterCur.hasNext()) {
            Map.Entry entryCur = (Map.Entry)iterCur.next();

            // The reused entry is read immediately, before the iterator advances, so its key and
            // value still belong to this step.
            if (! pMap.containsValue( entryCur.getValue() ) ) {
                throw
                    new RuntimeException("Map " + pMap + " does not " +
                            "contain value " + entryCur.getValue() +
                            " returned from entries iterator." );
            }

            if (! pMap.containsKey( entryCur.getKey() ) ) {
                throw
                    new RuntimeException("Map " + pMap + " does not " +
                            "contain key " + entryCur.getKey() +
                            " returned from entries iterator." );
            }

            ++count;
        }

        if (count != size) {
            throw new RuntimeException(
                    "Count of key iterators does not equal map.size for map "
                            + pMap);
        }
    }

/**
 * Wraps a dynamic bean value in a DynamicBeanMap when this map is recursive.
 */
Object mapifyIfNeeded(Object pValue) {
    // Non-recursive maps and null values pass through unchanged.
    if(!mRecursive || pValue == null)
        return pValue;

    // Any Map, including another DynamicBeanMap, is returned as is so it is never wrapped twice.
    if(pValue instanceof Map)
        return pValue;//dont deskew a map of any sort

    // Ordinary objects are returned directly; only dynamic beans get a nested map.
    if(!DynamicBeans.isDynamicBean(pValue.getClass()))
        return pValue;//not a dynamic bean, dont make another bean map

    //if we made it here, we are recursive and we have a dynamic bean so lets go with it:)
    return new DynamicBeanMap(pValue, mRecursive);
}
public Object get_realObject() {
    // Also reachable through get("_realObject") when the mapper returns null for that name.
    return mBean;
}

public void set_realObject(Object pBean) {
    // Swapping the bean invalidates every cache, because the mapper and bean info depend on the
    // bean's class.
    mBean = pBean;
    mMapper = null;
    mBeanInfo = null;
    mPropertyNames = null;
    // Recursion is switched off whatever the constructor chose.
    mRecursive = false;
}

    public static void main( final String [] pArgs ) {

        // A Pair built from two strings serves as a sample bean for testIterators.
        Pair pairMine = new Pair("one","two");

        testIterators( new DynamicBeanMap( pairMine ) );

    }


}
