/*
 * A Set view over a reference property's set that stores nothing of its own. Each lookup, add and
 * remove converts the argument with the descriptor's valueToReference, and iteration converts each
 * stored reference back with referenceToValue. size, clear and iterator removal act directly on
 * the backing set, so changes show up in the item's reference property.
 */
package atg.repository;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Set view over the set of a reference property. Values are converted to
 * references on the way in and back to values on the way out through the
 * owning <code>ReferencedValuePropertyDescriptor</code>.
 */
class ReferencedValueSet extends AbstractSet
{
    //-------------------------------------
    // member variables
    //-------------------------------------
    Set mReferenceSet;
    /**
     * Supplies the conversions in both directions; it is the descriptor that created this view.
     */
    ReferencedValuePropertyDescriptor mDescriptor;


    //-------------------------------------
    public ReferencedValueSet(Set pReferenceSet, ReferencedValuePropertyDescriptor pDescriptor) {
        super();
        mReferenceSet = pReferenceSet;
        mDescriptor = pDescriptor;
    }

    //-------------------------------------
    public int size() {
        return mReferenceSet.size();
    }

    //-------------------------------------
    public boolean contains(Object pValue) {
        // Membership is tested on the converted reference, so any value that converts to a stored
        // reference counts as contained.
        return mReferenceSet.contains(mDescriptor.valueToReference(pValue));
    }

    //-------------------------------------
    public boolean add(Object pValue) {
        return mReferenceSet.add(mDescriptor.valueToReference(pValue));
    }

    //-------------------------------------
    public boolean remove(Object pValue) {
        return mReferenceSet.remove(mDescriptor.valueToReference(pValue));
    }

        //-------------------------------------
    public void clear() {
        mReferenceSet.clear();
    }

    //-------------------------------------
    public Iterator iterator() {
        // Walks the backing set directly and converts lazily, one element per next call.
        return new Iterator() {
            Iterator mReferenceIterator = mReferenceSet.iterator();

            public boolean hasNext() {
                return mReferenceIterator.hasNext();
            }
            public Object next() {
                return mDescriptor.referenceToValue(mReferenceIterator.next());
            }
            public void remove() {
                // Removes the current element from the backing reference set.
                mReferenceIterator.remove();
            }
        };
    }

}
