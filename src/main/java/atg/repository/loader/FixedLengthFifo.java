package atg.repository.loader;

import java.util.ArrayList;

/**
  *  A first-in-first-out list which has a fixed length.  
  */
public class FixedLengthFifo
  
{ //class
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/FixedLengthFifo.java#2 $$Change: 651448 $";


  /** The Fifo length */
  int mFixedSize=1;

  /** The Elements list */
  ArrayList mList;

  /** Constructor. The default size is 1. @param pSize The max size of this queue */
  public FixedLengthFifo(int pSize) { //constructor
    // Sizes below 1 keep the default of 1; for example, FixedLengthFifo(0) holds one element.
    if(pSize>mFixedSize) mFixedSize=pSize;
    // Initial capacity of pSize avoids resizing the list while it fills up.
    mList= new ArrayList(pSize);
  } //constructor
    
  /** add an item to the Fifo. If you have more items than will fit, then return that one.
    * This allows the client to deal with those as needed. 
    * If returned items is NULL then this means that nothing was pushed 
    * out of the list
    */
  synchronized public Object push( Object pElement ) { //push
    // Null is returned when nothing was evicted. With size 2, pushing a and b returns null both
    // times; pushing c returns a and leaves b, c.
    Object popped=null;
    int size=mList.size();
    // if the size is already at the max, then ...
    if( size==mFixedSize ) {
      // drop the oldest one.
      popped=mList.remove(0);
    }
    // Add the current element to the list.
    mList.add(pElement);
    return popped;
  } // end push


  /** remove an element from the List  */
  synchronized public void remove( Object pElem ) {
    // Removes the first element equal to pElem; nothing happens if it is absent.
    mList.remove(pElem);
  } // end remove
  
  
  /** remove all Items */
  synchronized public void clear() { mList.clear(); }
  

  
  /** return a specific item. Items are maintained in the order in which they were inserted
    * @param pIndex an integer between 0 and size()-1
    */
  public Object get(int pIndex) { return mList.get(pIndex); }


  
    /** get the current size of this Fifo. Very useful for iterating the entries.
     */
    public int size() { return mList.size(); }

} //class FixedLengthFifo
