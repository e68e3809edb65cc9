/*
 * Presents a map whose values are converted on the fly by the descriptor: reads pass stored
 * references through referenceToValue, and writes pass new values through valueToReference before
 * they reach the backing map. The view holds no entries of its own, so size, lookups, removal and
 * clearing all act on the backing map directly, and entrySet builds a live view whose entries and
 * iterator also work on that map.
 */
package atg.repository;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map view of a referenced-value property: the keys are those of the
 * reference map, each value is the converted reference. Changes go through
 * to the reference map.
 */
class ReferencedValueMap extends AbstractMap
{
    //-------------------------------------
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ReferencedValueMap.java#2 $$Change: 651448 $";

    Map mReferenceMap;
    ReferencedValuePropertyDescriptor mDescriptor;

    //-------------------------------------
    public ReferencedValueMap(Map pReferenceMap, ReferencedValuePropertyDescriptor pDescriptor) {
        super();
        mReferenceMap = pReferenceMap;
        mDescriptor = pDescriptor;
    }

    public int size() {
        return mReferenceMap.size();
    }

    public boolean containsKey(Object pKey) {
        return mReferenceMap.containsKey(pKey);
    }

    public Object get(Object pKey) {
        return mDescriptor.referenceToValue(mReferenceMap.get(pKey));
    }

    public Object put(Object pKey, Object pValue) {
        // The new value is converted to a reference before storing, and the displaced reference is
        // converted back so callers get the previous value in value form; for an absent key the
        // backing map returns null, which is also passed through referenceToValue.
        return mDescriptor.referenceToValue(mReferenceMap.put(pKey, mDescriptor.valueToReference(pValue)));
    }

    public Object remove(Object pKey) {
        return mDescriptor.referenceToValue(mReferenceMap.remove(pKey));
    }

    public void clear() {
        mReferenceMap.clear();
    }

    /**
     * AbstractMap builds keySet, values, containsValue, equals and hashCode on this set, so those
     * see converted values too.
     */
    public Set entrySet() {
        return new AbstractSet() {
            public int size() {
                return mReferenceMap.size();
            }
            public Iterator iterator() {
                return new Iterator() {
                    // Each iterator wraps a fresh iterator over the backing entries, so remove
                    // below deletes from the backing map.
                    Iterator mReferenceIterator = mReferenceMap.entrySet().iterator();
                    public boolean hasNext() {
                        return mReferenceIterator.hasNext();
                    }
                    public Object next() {
                        final Map.Entry e = (Map.Entry) mReferenceIterator.next();
                        return new Map.Entry() {
                            public Object getKey() { return e.getKey(); }
                            public Object getValue() { return mDescriptor.referenceToValue(e.getValue()); }
                            // Writes through the backing entry, converting in both directions as
                            // put does.
                            public Object setValue(Object pValue) {
                                return mDescriptor.referenceToValue(e.setValue(mDescriptor.valueToReference(pValue)));
                            }
                        };
                    }
                    public void remove() {
                        mReferenceIterator.remove();
                    }
                };
            }
        };
    }
}
