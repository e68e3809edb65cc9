/*
 * ArrayList that stands in for a secured property's list value. It holds wrapped elements for
 * callers and keeps the original list in step index by index. Each mutator checks WRITE on the
 * property, applies the unwrapped element to the original list and then applies the element as
 * given to this list. Read methods check READ. A denied check surfaces as
 * RuntimeSecurityException, because List methods cannot throw checked exceptions. Serialization
 * replaces this list with a plain ArrayList copy.
 */
package atg.adapter.secure;

import atg.security.RuntimeSecurityException;
import atg.security.StandardAccessRights;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SecuredList extends ArrayList implements Serializable {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredList.java#2 $" +
    "$Change: 651448 $";

  private GenericSecuredRepository mRepository = null;
  private SecuredRepositoryProperty mProperty = null;


  
  /**
   * The list that every mutation is mirrored into; its index i corresponds to index i here.
   */
  private List                      mOriginalList = null;


  /**
   * Each element is wrapped in order, so positions match the original. super.add bypasses the
   * overridden add, which would check WRITE and append to the original list a second time.
   */
  SecuredList(GenericSecuredRepository pRepository,
              SecuredRepositoryProperty pProperty,
              List pList) {
    
    mRepository = pRepository;
    mProperty = pProperty;
    mOriginalList = pList;
    Iterator itemIter = pList.iterator();
    while (itemIter.hasNext()) {
      Object value = itemIter.next();
      super.add(mRepository.wrapValue(value, pProperty));
    }
  }

  List getOriginalList() {
    return mOriginalList;
  }

  @Override
public void add(int index, Object element) {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    // The original list is changed first, so if that add throws, for example on a bad index, this
    // list is left unchanged.
    mOriginalList.add(index, mRepository.unwrapValue(element));
    super.add(index, element);
  }

  @Override
public boolean add(Object element) {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    mOriginalList.add(mRepository.unwrapValue(element));
    return super.add(element);
  }

  @Override
public boolean addAll(Collection collection) {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }

    // WRITE is checked once for the whole collection. Elements are then appended one at a time to
    // both lists, and true is returned even for an empty collection.
    Iterator elementIter = collection.iterator();
    while (elementIter.hasNext()) {
      Object element = elementIter.next();
      mOriginalList.add(mRepository.unwrapValue(element));
      super.add(element);
    }
    return true;
  }

  @Override
public boolean addAll(int index, Collection collection) {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }

    Iterator elementIter = collection.iterator();
    while (elementIter.hasNext()) {
      Object element = elementIter.next();
      // Both lists insert at the same index before it advances. For example, index 2 with [a, b]
      // places a at 2 and b at 3 in each list.
      mOriginalList.add(index, mRepository.unwrapValue(element));
      super.add(index++, element);
    }
    return true;
  }

  
  @Override
public void clear() {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    mOriginalList.clear();
    super.clear();
  }

  
  /**
   * The comparison is against the elements held here, which are the wrapped values.
   */
  @Override
public boolean contains(Object pElement) {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    return super.contains(pElement);
  }
  
  
  @Override
public Object get(int pIndex) {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    return super.get(pIndex);
  }
  
  
  @Override
public int indexOf(Object pObject) {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    return super.indexOf(pObject);
  }

  
  @Override
public boolean isEmpty() {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    return super.isEmpty();
  }

  
  @Override
public int lastIndexOf(Object pObject) {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    return super.lastIndexOf(pObject);
  }

  
  @Override
public Object remove(int pIndex) {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    // Both lists drop the same position, keeping their indices aligned.
    mOriginalList.remove(pIndex);
    return super.remove(pIndex);
  }

  
  @Override
public boolean remove(Object element) {
	boolean returnVal = false;
	// Removes every occurrence, not just the first; each indexOf checks READ and each remove(int)
	// checks WRITE. For example, [a, b, a] minus a leaves [b] and returns true.
	while (indexOf(element) != -1) {
		if(remove(indexOf(element)) != null)
			returnVal = true;
	}
	return returnVal;
  }
  
  
  @Override
public Object set(int pIndex, Object pElement) {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    // The original list receives the unwrapped value, and this list keeps the element as given.
    mOriginalList.set(pIndex, mRepository.unwrapValue(pElement));
    return super.set(pIndex, pElement);
  }
  
  
  @Override
public int size() {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    return super.size(); 
  }
  
  @Override
public Object[] toArray() {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    return super.toArray();
  }
  
  
  @Override
public Object[] toArray(Object[] pArray) {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
    return super.toArray(pArray);
  }

  // Serialize as a plain ArrayList
  private Object writeReplace() {
    // size() checks READ, so serializing without read access throws RuntimeSecurityException. The
    // copy holds the wrapped elements, not the original list's values.
    ArrayList replacementList = new ArrayList(size());
    Iterator iter = iterator();
    while(iter.hasNext()) {
      replacementList.add(iter.next());
    }
    return replacementList;
  }
}
