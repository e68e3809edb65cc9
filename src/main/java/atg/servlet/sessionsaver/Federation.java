/*
 * A List of SessionIdNode entries backed by an ArrayList, where each node pairs a host address and
 * port with the session ids that host was allocated. add and addAll accept only SessionIdNode
 * objects not already present by equals, so a list filled through them has no duplicates. Most
 * other List methods delegate straight to the backing list. The host lookup methods scan in list
 * order and return new lists of the matching nodes.
 */
package atg.servlet.sessionsaver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A collection of SessionIdNode components which respresent the ip addresses of 
 * servers, and the least common denominator session ids they have been allocated,
 * to store data for.
 *
 */
public class Federation implements List, Serializable, Restoreable {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/Federation.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  ArrayList mArrayList = new ArrayList();

  //---------------------------------------
  public void setFederationList(ArrayList pFederationList) {
    // A null argument empties the current list in place instead of storing null, so the other
    // methods never see a null backing list.
    if (pFederationList == null)
        mArrayList.clear();
    else
      mArrayList = pFederationList;
  }

  //---------------------------------------
  public ArrayList getFederationList() {
    return mArrayList;
  }

  //-------------------------------------
  /**
   * Returns the SessionIdNodes in this federation which have 
   * ipAddress equal to 'pHostAddress'. 
   */
  public List hostLocalSessionIds(String pHostAddress) {
    ArrayList locals = new ArrayList();
        
    int numNodes = this.size();
    for (int i = 0; i < numNodes; i++) {
      SessionIdNode node = (SessionIdNode) get(i);
      // pHostAddress is the receiver of equals, so it must not be null, while a node with a null
      // address simply does not match.
      if (pHostAddress.equals(node.getHostIpAddress())) {
        locals.add(node);
      }
    }
    return locals;
  }

  //-------------------------------------
  /**
   * Returns the SessionIdNodes in this federation which have 
   * ipAddress equal to 'pHostAddress' and port equal 
   * to 'pPort'. 
   */
  public List hostLocalSessionIds(String pHostAddress, int pPort) {
    ArrayList locals = new ArrayList();
        
    int numNodes = this.size();
    for (int i = 0; i < numNodes; i++) {
      SessionIdNode node = (SessionIdNode) get(i);
      // A node matches only when both its address and its port equal the arguments.
      if (pHostAddress.equals(node.getHostIpAddress()) && pPort == node.getHostPort()) {
        locals.add(node);
      }
    }
    return locals;
  }
  
  //---------------------------------------
  public List nodesMatchingHostAddressAndPort(String[] pAddresses, int[] pPorts) {
    
    ArrayList matchingNodes = new ArrayList();
    
    int size = mArrayList.size();
    for (int i = 0; i < size; i++) {
      SessionIdNode node = (SessionIdNode)mArrayList.get(i);
      String nodeAddress = node.getHostIpAddress();
      int nodePort = node.getHostPort();
      // pAddresses and pPorts are read as index-aligned pairs, so pPorts needs at least as many
      // entries as pAddresses. Example: addresses {"a","b"} with ports {1,2} match nodes a:1 and
      // b:2 but not b:1.
      for (int j = 0; j < pAddresses.length; j++) {
        if (pAddresses[j].equals(nodeAddress) && pPorts[j] == nodePort) {
          matchingNodes.add(node);
          // Stops at the first matching pair so a node is added once even if several pairs match
          // it.
          break;
        }
      }
    }
    return matchingNodes;
  }
        
  //---------------------------------------
  private void print(String msg) {
    System.out.println(msg);
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  //---------------------------------------
  public void  sessionRestored() {
  }
  
  //---------------------------------------
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName() + "@" + Integer.toHexString(hashCode()));
    buf.append("=[size: " + this.size() + ", contains:\n");
    // Node strings are appended back to back with no separator between them.
    for (int i = 0; i < this.size(); i++) {
      SessionIdNode d = (SessionIdNode) this.get(i);
      buf.append(d.toString());
    }
    buf.append("\n]\n");
    return buf.toString();
  }
  
  // -----------------------------------------------------
  //                        List Methods
  // -----------------------------------------------------
 
  //---------------------------------------
  public int size() {
      return mArrayList.size();
  }

  //---------------------------------------
  public boolean isEmpty() {
      return mArrayList.isEmpty();
  }

  //---------------------------------------
  public boolean contains(Object o) {
      return mArrayList.contains(o);
  }

  //---------------------------------------
  public Iterator iterator() {
      return mArrayList.iterator();
  }

  //---------------------------------------
  public Object[] toArray() {
      return mArrayList.toArray();
  }

  //---------------------------------------
  public Object[] toArray(Object[] a) {
      return mArrayList.toArray(a);
  }

  //---------------------------------------
  public boolean add(Object pObject){
    // Objects of any other type are refused with false rather than an exception.
    if (!(pObject instanceof SessionIdNode)) {
      return false;
    }
    
    //Verify node isn't already contained.
    int i;
    // Linear scan with equals, so each add costs O(size) and addAll of m nodes into n costs
    // O(n·m).
    for (i = 0; i < this.size(); i++) {
      if (pObject.equals(mArrayList.get(i)))
        return false;
    }
    return mArrayList.add(pObject);
  }

  //---------------------------------------
  public boolean remove(Object o) {
    return mArrayList.remove(o);
  }

  //---------------------------------------
  public boolean containsAll(Collection c) {
    return mArrayList.containsAll(c);
  }

  //---------------------------------------
  public boolean addAll(Collection c) {
    // A null collection returns false instead of throwing.
    if (c == null)
      return false;
    boolean nodesAdded = false;
    Iterator iter = c.iterator();
    while (iter.hasNext()) {
      Object next = iter.next();
      // Each element goes through add, so other types and duplicates (including repeats within c)
      // are skipped; the result is true if at least one node was added.
      if (add(next)) {
      	nodesAdded = true;
      }
    }
    return nodesAdded;
  }

  //---------------------------------------
  public boolean addAll(int index, Collection c) {
    throw new UnsupportedOperationException();
  }

  //---------------------------------------
  public boolean removeAll(Collection c) {
    return mArrayList.removeAll(c);
  }

  //---------------------------------------
  public boolean retainAll(Collection c) {
    return mArrayList.retainAll(c);
  }

  //---------------------------------------
  public void clear() {
    mArrayList.clear();
  }

  //---------------------------------------
  public boolean equals(Object o) {
    // Compares the backing ArrayList with o, so o is equal when it is a List holding the same
    // elements in the same order.
    return mArrayList.equals(o);
  }

  //---------------------------------------
  public int hashCode() {
    return mArrayList.hashCode();
  }

  //---------------------------------------
  public Object get(int index) {
    return mArrayList.get(index);
  }

  //---------------------------------------
  public Object set(int index, Object element) {
    // Writes directly to the backing list, bypassing the type and duplicate checks that add
    // applies.
    return mArrayList.set(index, element);
  }

  //---------------------------------------
  public void add(int index, Object element) throws UnsupportedOperationException {
    // Unsupported: inserting at an index is silently ignored.
  }

  //---------------------------------------
  public Object remove(int index) {
    return mArrayList.remove(index);
  }

  //---------------------------------------
  public int indexOf(Object o) {
    return mArrayList.indexOf(o);
  }

  //---------------------------------------
  public int lastIndexOf(Object o) {
    return mArrayList.lastIndexOf(o);
  }

  //---------------------------------------
  public ListIterator listIterator() {
    return mArrayList.listIterator();
  }

  //---------------------------------------
  public ListIterator listIterator(int index) {
    return mArrayList.listIterator(index);
  }

  //---------------------------------------
  public List subList(int fromIndex, int toIndex) {
    // Returns a view of the backing list, so changes made through it skip add's checks and show up
    // in this federation.
    return mArrayList.subList(fromIndex, toIndex);
  }
  
}
