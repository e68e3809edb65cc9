/*
 * Keeps two lists in step: this list holds wrapped values, and the backing list holds the
 * repository property's raw values. The constructor fills this list by passing each backing
 * element through MappingTools.wrapValue. The overridden add, set, remove and clear methods first
 * apply the change to the backing list, using unwrapValue, and then to this list, so an index
 * means the same element in both. Lookups and size read only the wrapped side.
 */
package atg.repository.databinding;

import atg.repository.RepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Data object, subclass of ArrayList, which holds wrapped values and privately proxies
 * the backing list value of a repository property, keeping it in step with unwrapped values.
 */
public class MappingList
    extends                ArrayList {

    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION = 
	"$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/MappingList.java#2 $$Change: 651448 $";



    private List mLocalList;
    private MappingTools mMappingTools;

    
    /**
     * package protected constructor,
     * @param pTools - the MappingTools instance
     * @param pList - the backing list - the value of a repository property
     * @param pItemMappingElement - needed to construct wrapper values
     */

    MappingList (MappingTools pTools, List pList, ItemMappingElement pItemMappingElement)
    throws RepositoryException {
        // The backing list is kept by reference, so edits made through this list change the
        // property value itself.
        mLocalList = pList;
	mMappingTools = pTools;
	Iterator itemIter = pList.iterator();
	while (itemIter.hasNext()) {
	    Object value = itemIter.next();
	    // super.add is used so that the overridden add does not append each value back onto the
	    // backing list while it is being iterated.
	    super.add (mMappingTools.wrapValue (value, pItemMappingElement));
	}
    }

    /** package protected getter */
    List getLocalList() {
        return mLocalList;
    }

    
    @Override
    public void add (int index, Object element) {
        // The backing list is changed first, so if it rejects the index or element, this list is
        // left as it was.
        mLocalList.add (index, mMappingTools.unwrapValue(element));
	super.add (index, element);
    }

    
    @Override
    public boolean add (Object element) {
        mLocalList.add (mMappingTools.unwrapValue (element) );
	return super.add (element);
    }
    
    @Override
    public boolean addAll (Collection collection) {
        Iterator elementIter = collection.iterator();
	while ( elementIter.hasNext() ) {
	    Object element = elementIter.next();
	    mLocalList.add (mMappingTools.unwrapValue (element) );	
	    super.add (element);
	}
	// Returns true even when the collection is empty and nothing was added.
	return true;
    }

    
    @Override
    public boolean addAll (int index, Collection collection) {
        Iterator elementIter = collection.iterator();
	while ( elementIter.hasNext() ) {
	    Object element = elementIter.next();
	    mLocalList.add (index, mMappingTools.unwrapValue (element) );		    
	    // The index advances after each insert to keep the collection's order; for example, adding
	    // [a, b] at 2 puts a at 2 and b at 3 in both lists.
	    super.add (index++, element);
	}
	return true;
    }
    
    @Override
    public void clear() {
        mLocalList.clear();    	
    	super.clear();
    }

    
    @Override
    public boolean contains (Object pElement) {
    	return super.contains (pElement); 	
    }

    
    @Override
    public Object get (int pIndex) {
    	return super.get (pIndex);	
    }
    
    @Override
    public int indexOf(Object pObject) {
	return super.indexOf (pObject);
    }

    @Override
    public boolean isEmpty() {
	return super.isEmpty();
    }    
	
    @Override
    public int lastIndexOf (Object pObject) {
	return super.lastIndexOf (pObject);
    }

    @Override
    public Object remove (int pIndex) {
        mLocalList.remove (pIndex);
	return super.remove (pIndex);
    }

    @Override
    public boolean remove (Object pElement) {
        // Matches against the wrapped values, then goes through remove(int) so the backing entry
        // at the same index is removed too; only the first match is removed.
        int index = indexOf (pElement);
        if (index < 0) {
            return false;
        }
        remove (index);
        return true;
    }

    @Override
    public boolean removeAll (Collection pCollection) {
        return removeIf (pCollection::contains);
    }

    @Override
    public boolean retainAll (Collection pCollection) {
        return removeIf (pElement -> !pCollection.contains (pElement));
    }

    @Override
    public boolean removeIf (Predicate pFilter) {
        boolean modified = false;
        // Walks from the end, so removing index i does not shift the indexes still to be tested.
        // Each removal goes through remove(int), keeping both lists aligned for removeAll and
        // retainAll.
        for (int i = size() - 1; i >= 0; i--) {
            if (pFilter.test (get (i))) {
                remove (i);
                modified = true;
            }
        }
        return modified;
    }
    
    @Override
    public Object set (int pIndex, Object pElement) {
        mLocalList.set (pIndex, mMappingTools.unwrapValue (pElement));
	return super.set (pIndex, pElement);
    }

    @Override
    public int size() {
	return super.size();
    }

    @Override
    public Object[] toArray () {
	return super.toArray (); 
    }

    @Override
    public Object[] toArray (Object[] pArray) {
	return super.toArray (pArray);
    }
    
    // serialize as a plain ArrayList of the wrapped values
    private Object writeReplace() {
        // Only the wrapped values are written, so the backing list and tools are left out and a
        // deserialized copy is a plain ArrayList.
        ArrayList replacementList = new ArrayList (size ());

	Iterator iter = iterator();
	while (iter.hasNext()) {
	    replacementList.add (iter.next());
	}
	return replacementList;
    }
}
