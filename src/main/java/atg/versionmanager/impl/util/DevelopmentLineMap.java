/*
 * Presents a RepositoryItemMap of development-line items as a read-only Map whose values are
 * DevelopmentLine wrappers made by the given factory. Reads go to the wrapped map and wrap each
 * item when it is accessed, so no wrappers are kept here. Every mutator throws
 * UnsupportedOperationException. Lookups by line turn the line's ID into a Long key, and entrySet
 * builds new entries keyed the same way. A wrapping failure is logged through the factory's
 * version manager, and the item is then treated as absent.
 */
package atg.versionmanager.impl.util;

import atg.repository.MutableRepositoryItem;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.DevelopmentLineFactoryRepositoryImpl;
import atg.versionmanager.util.RepositoryItemCollection;
import atg.versionmanager.util.RepositoryItemMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DevelopmentLineMap 
    implements Map, Serializable {
    //-------------------------------------
    /**
     * Class version string
     * 
     * @beaninfo
     *        attribute: $Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/util/DevelopmentLineMap.java#2 $$Change: 651448 $
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/util/DevelopmentLineMap.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Instance variables
    //-------------------------------------
    protected RepositoryItemMap m_wrappedMap;
    /**
     * Supplies createLineWrapper and the version manager used for error logging.
     */
    protected DevelopmentLineFactoryRepositoryImpl m_factory;
    
    //-------------------------------------
    public DevelopmentLineMap(RepositoryItemMap pWrappedMap,
                      DevelopmentLineFactoryRepositoryImpl pFactory) {
        m_wrappedMap = pWrappedMap;
        m_factory = pFactory;
    }
    
    public int size() {
        return m_wrappedMap.size();
    }
    
    public boolean isEmpty() {
        return m_wrappedMap.isEmpty();
    }
    
    public boolean containsKey(Object key) {
        // Any key that is not a DevelopmentLine gives false, even if the wrapped map holds it.
        if (key instanceof DevelopmentLine)
            return containsKey((DevelopmentLine)key);
        else
            return false;
    }
    
    public boolean containsKey(DevelopmentLine line) {
        // The Long form of the line's ID is the key looked up in the wrapped map.
        return m_wrappedMap.containsKey(new Long(line.getID()));
    }

    public boolean containsValue(Object value) {
        if (value instanceof DevelopmentLine)
            return containsValue((DevelopmentLine)value);
        else
            return false;
    }

    public boolean containsValue(DevelopmentLine line) {
        // A value counts as present when its line's ID is a key, so wrapper objects are never
        // compared.
        return containsKey(line);
    }

    public Object get(Object key) {
        // Unlike containsKey, this passes the key to the wrapped map unchanged.
        MutableRepositoryItem item = (MutableRepositoryItem)m_wrappedMap.get(key);
        try {
            return m_factory.createLineWrapper(item);
        } catch (VersionException e) {
            if (m_factory.getVersionManager().isLoggingError()) {
                m_factory.getVersionManager().logError(e);
            }
            // Here null means the item could not be wrapped.
            return null;
        }
    }

    // We are immutable
    public Object put(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    // We are immutable
    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    // We are immutable
    public void putAll(Map t) {
        throw new UnsupportedOperationException();
    }

    // We are immutable
    public void clear() {
        throw new UnsupportedOperationException();
    }

    public Set keySet() {
        return m_wrappedMap.keySet();
    }

    public Collection values() {
        // Values are wrapped by DevelopmentLineCollection. This needs the wrapped map's values to
        // be a RepositoryItemCollection, or the cast throws.
        return new DevelopmentLineCollection((RepositoryItemCollection)m_wrappedMap.values(), m_factory);
    }

    // This one is tricky...must iterate
    public Set entrySet() {
        // A new HashSet is filled on each call, so the result is a snapshot of the wrappers built
        // now, and changes to it do not reach this map.
        Set entrySet = new HashSet();
        Iterator iter = m_wrappedMap.values().iterator();
        while (iter.hasNext()) {
            DevelopmentLine line = null;
            try {
                line = m_factory.createLineWrapper((MutableRepositoryItem)iter.next());
            } catch (VersionException e) {
                if (m_factory.getVersionManager().isLoggingError()) {
                    m_factory.getVersionManager().logError(e);
                }
            }
            // Items whose wrapping failed are skipped, so the set can hold fewer entries than
            // size() reports.
            if (line != null) {
                entrySet.add(new DevelopmentLineEntry(line));
            }
        }
        return entrySet;
    }  
    
    /***********************************
     * Entry class for this Map
     */
    class DevelopmentLineEntry
        implements Map.Entry {

        /**
         * The wrapped line supplies both the value and the key, which is the Long form of its ID,
         * the same key containsKey looks up; setValue throws.
         */
        DevelopmentLine m_item;

        DevelopmentLineEntry(DevelopmentLine pItem) {
            m_item = pItem;
        }

        // Not mutable
        public Object getKey() { return new Long(m_item.getID()); }
        public Object getValue() { return m_item; }
        public Object setValue(Object value) { throw new UnsupportedOperationException(); }
    }
}
