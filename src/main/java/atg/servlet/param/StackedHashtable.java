package atg.servlet.param;

import atg.core.util.DictionariesKeysEnumeration;
import atg.core.util.EmptyEnumeration;
import atg.core.util.IntStack;
import atg.core.util.StringValuesDictionariesKeysEnumeration;
import atg.core.util.UnsynchronizedHashtable;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * ********************************************************************
 * StackedHashtable is a handy little class that is designed to behave like
 * a generic implementation of the Demarcated dictionary interface.  Demarcated
 * dictionaries support pushFrame() and popFrame() as well as pushParameters()
 * and popParameters();  pushParameters() and popParameters() can be used inside
 * and outside of frames.  Users can use this implementation of the Demarcated
 * dictionary to implement their own dictionary-based data-structures.
 *
 */
public class StackedHashtable
        extends Dictionary
        implements Map, ParamDictionary {
    //-------------------------------------
    // class members
    //-------------------------------------

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/param/StackedHashtable.java#2 $$Change: 651448 $";

    //-------------------------------------
    // member variables
    //-------------------------------------

    /**
     * Each level of the frame stack is a mark in an IntStack of StackedHashtable.mParametersStack
     */
    IntStack mFrameStack = new IntStack(6);
    
    /**
     * The primary member of the StackedHashtable class, mParametersStack is a
     * simple array with expanding capacity to store the many dictionaries
     * pushed to the StackedHashtable
     */
    Dictionary[] mParametersStack;

    /**
     * The next index of ParameterStack to be used.
     */
    int mCurParameters;
    /**
     * An array of Object that should not appear in the enumerations returned
     * by keys() and elements() on the StackedHashtable.  Defaults to
     * NULL_OBJECT_ARRAY; a skip value passed to the constructor is added to it.
     */
    Object[] mSkipValuesArray = NULL_OBJECT_ARRAY;

    //-------------------------------------

    /**
     * Unique NULL_OBJECT for comparison to null.  This is used to push "null"
     * while still echoing the correct value upon being pushed.
     */
    final static Object NULL_OBJECT = new Object();
    
    /**
     * Growth factor used when the mParametersStack has to be enlarged
     * because too many dictionaries were pushed onto the stack.
     */
    final static int INCREMENT_SIZE = 10;
    /**
     * Initial capacity for hashtables created lazily by remove() and by frame writes. put() uses
     * the hashtable's default instead.
     */
    final static int DEFAULT_SIZE = 31;
    
    /**
     * Object array for internal use.  NULL_OBJECT naturally cannot be the key or
     * value of a new pushed dictionary.
     */
    final static Object[] NULL_OBJECT_ARRAY = { NULL_OBJECT };
    
    final static boolean kDebug = false;
    
    //-------------------------------------
    // Constructors
    //-------------------------------------

    /**
     * The default constructor simply pushes an empty dictionary to the
     * mParametersStack
     */
    public StackedHashtable() {
        this(null);
    }

    public StackedHashtable(Object pSkipValueForEnumeration) {
        // NULL_OBJECT stays first in the skip list, so removal markers are still filtered when a
        // skip value is added.
        if (pSkipValueForEnumeration != null)
            mSkipValuesArray = new Object[] { NULL_OBJECT, pSkipValueForEnumeration };

        // Pushes the base dictionary outside any frame, so put() works before the first pushFrame.
        pushParameters();
    }

    //-------------------------------------
    /**
     * Gets the value for a particular key from the StackedHashtable.  Search
     * the mParametersStack in reverse (LIFO) order to get the first appearance
     * in the stack of the key.
     */
    public Object get(Object pKey) {
        Object objFound = null;
        // Null placeholders are skipped, and the first non-null hit from the top decides.
        for (int i=mCurParameters-1; i>=0; i--) {
            if (mParametersStack[i] != null) {
                objFound = mParametersStack[i].get(pKey);
                if (objFound != null) {
                    // NULL_OBJECT marks a key that was removed or set to null at this level.
                    // Returning here ends the search, so entries further down stay hidden.
                    if (objFound == NULL_OBJECT) return null;
                    return objFound;
                }
            }
        }
        // null was found
        if (objFound == NULL_OBJECT) objFound = null;

        return objFound;
    }
    
    //----------------------------------------
    /**
     * Places the key-value pair into the last dictionary of the given frame,
     * creating that dictionary if it does not exist yet.
     */
    Object putIntoFrame(Object pKey, Object pValue, int pFrame)    {
        return getLastDictionaryOfFrame(pFrame).put(pKey, pValue);
    }

    //----------------------------------------
    /**
     *  Returns the last Dictionary in the stack of the Frame
     */
    Dictionary getLastDictionaryOfFrame(int pFrame) {
        // Until pushFrame is called the last frame index is -1, so every non-negative pFrame is
        // rejected. A frame ends one below where the next frame starts. With marks [0, 3] and five
        // dictionaries, frame 0 ends at 2 and frame 1 at 4.
        int idxLastFrame = mFrameStack.size() - 1;

        if (pFrame > idxLastFrame)
            throw new IllegalArgumentException("Frame index out of bounds");
        
        int idxDict;
        
        if (idxLastFrame == pFrame)
            idxDict = mCurParameters - 1;
        else {
            int idxPrevious = mFrameStack.elementAt(pFrame + 1);
            idxDict = idxPrevious - 1;
        }
        // A null slot, as pushed by pushFrame, is replaced by a hashtable on the first write.
        if (null == mParametersStack[idxDict])
            mParametersStack[idxDict] = new UnsynchronizedHashtable(DEFAULT_SIZE);
    
        return mParametersStack[idxDict];
    }

    //----------------------------------------
    public Object removeFromFrame(Object pKey, int pFrame) {
    
        // Writing NULL_OBJECT instead of deleting leaves a marker that stops lookups in this
        // frame. A value for the same key in an earlier frame stays hidden.
        Object objResult = getLastDictionaryOfFrame(pFrame).put(pKey, NULL_OBJECT);
    
        if (objResult == NULL_OBJECT)
            objResult = null;
    
        return objResult;
    }
    
    //----------------------------------------
    /**
     * Spans the parameters pushed between the first appearance of the
     * beginning frame and the last set of parameters of the last frame. If
     * the end frame is before the begin frame, the frames are switched.
     *
     */
    public Object getFromFrames(Object pKey, int pBeginFrame, int pEndFrame) {
        Object objFound = null;
    
        int idxLastFrame = mFrameStack.size() - 1;

    
        // Negative frame numbers count from the top: with three frames, -1 means frame 2 and -3
        // means frame 0.
        if (pBeginFrame < 0)
            pBeginFrame = idxLastFrame + 1 + pBeginFrame;
    
        if (pEndFrame < 0)
            pEndFrame = idxLastFrame + 1 + pEndFrame;

        // After the swap, pBeginFrame is the later frame, and the search runs from it down to
        // pEndFrame.
        if (pEndFrame > pBeginFrame) {
            int temp = pEndFrame;
            pEndFrame = pBeginFrame;
            pBeginFrame = temp;
        }
    
        int idxBegin, idxEnd;
        // getFromParams turns -1 into the top dictionary index. With marks [0, 2, 5], seven
        // dictionaries and frames (-1, 1), the search covers slots 6 down to 2.
        if (pBeginFrame >= idxLastFrame)
            idxBegin = -1;
        else
            idxBegin = mFrameStack.elementAt(pBeginFrame + 1) - 1;
    
    
        idxEnd = mFrameStack.elementAt(pEndFrame);
    
        objFound = getFromParams(pKey, idxBegin, idxEnd);
        return objFound;
    }

    /**
     * Spans the parameters pushed starting from endParameter and ending at
     * beginParameter.  No parameter or frame manipulation of any kind is done
     * by this method
     */
    public Object getFromParams(Object pKey, int pBeginParameters, int pEndParameters) {
        Object objFound = null;
    
        // A null key always yields null without searching.
        if (pKey != null) {
            int stopIndex = pBeginParameters;
            int startIndex = pEndParameters;

            // Negative indices count back from the count, so -1 is the top dictionary. Both ends
            // are inclusive and may come in either order.
            if (startIndex < 0)
                startIndex = mCurParameters + startIndex;
    
            if (stopIndex < 0)
                stopIndex = mCurParameters + stopIndex;
    
            if (stopIndex > startIndex) {
                int temp = startIndex;
                startIndex = stopIndex;
                stopIndex = temp;
            }

            // The search runs from the higher index down, so the most recently pushed value wins.
            for (int i=startIndex; i>=stopIndex; i--) {
                if (mParametersStack[i] != null && (objFound = mParametersStack[i].get(pKey)) != null) {
                    if (objFound == NULL_OBJECT) {
                        objFound = null;
                        return null;
                    }

                    return objFound;
                }
            }
        }
    
        return objFound;
    }

    /**
     * Simply adds a NULL_OBJECT to the put()
     */
    public Object remove(Object pKey) {
        // The top slot may be null after pushParameters(null), so it is created here.
        if (mParametersStack[mCurParameters-1] == null)
            mParametersStack[mCurParameters-1] = new UnsynchronizedHashtable(DEFAULT_SIZE);

        // The marker goes into the top dictionary only. Lower dictionaries keep their entries,
        // which show again once this level is popped. The returned value is what the top
        // dictionary held, so a key set only further down yields null here.
        Object objResult = mParametersStack[mCurParameters-1].put(pKey, NULL_OBJECT);
        if (objResult == NULL_OBJECT) return null;
        return objResult;
    }

    //-------------------------------------
    /**
     * Inserts a value into the dictionary.
     * returns the old value for the key, or null if not previously set.
     */
    public Object put(Object pKey, Object pValue) {
        // This throws after clear(), which pops even the base dictionary.
        if (this.mCurParameters == 0)
            throw new IllegalStateException("Dictionary stack is empty... nowhere to push");

        if (this.mCurParameters > 0) {
            if (mParametersStack[mCurParameters-1] == null)
                mParametersStack[mCurParameters-1] = new UnsynchronizedHashtable();

            // A null value is stored as NULL_OBJECT, so put(k, null) hides any value for k in
            // lower dictionaries.
            if (pValue == null) pValue = NULL_OBJECT;

            Object objResult = mParametersStack[mCurParameters-1].put(pKey, pValue);
            if (objResult == NULL_OBJECT) return null;
            return objResult;
        }
        else
            return null;
    }
    
    //----------------------------------------
    /**
     * Pushes parameters to the current frame.. Frames can have more than
     * one parameter Dictionary in them.
     */
    public synchronized void pushParameters()    {    	
    	pushParameters(null);
    }    
    
	//----------------------------------------
	/**
	 * ensure that the internal array has capacity this size
	**/
	protected void ensureCapacity(int pSize) {
		if (mParametersStack != null) {
			if (mParametersStack.length >= pSize) {
				return;
			}
		}
		
		int mult = pSize / INCREMENT_SIZE;
		if (pSize % INCREMENT_SIZE != 0) {
			mult++;
		}
		if (mult > 0) {
			// mult only decides whether to grow at all. The new length is pSize times
			// INCREMENT_SIZE: the constructor's first push gives 10 slots, and needing 11 gives
			// 110. Only the first mCurParameters entries are copied.
			int newSize = pSize * INCREMENT_SIZE;
			Dictionary[] paramsNew = new Dictionary[newSize];
			if (mCurParameters > 0) {
				System.arraycopy(mParametersStack, 0, paramsNew, 0, mCurParameters);
			}
			mParametersStack = paramsNew;
		}
	}	
	
    /**
     * Pushes parameters to the end of the mParametersStack
     */
    public synchronized void pushParameters(Dictionary pDictionary) {
        ensureCapacity(mCurParameters + 1);
        // A null entry is a valid level. Reads skip it, and the first put or remove fills it with
        // a hashtable.
        mParametersStack[mCurParameters++] = pDictionary;
    }

    /**
     * Removes a parameters array from the end of the stack
     */
    public synchronized void popParameters() {
        // At least one dictionary must be pushed. The frame stack is not adjusted, so pops should
        // not go below the start of the current frame. Nulling the slot drops the reference to the
        // popped dictionary.
        mCurParameters--;
        if (null != mParametersStack[mCurParameters]) {
            mParametersStack[mCurParameters] = null;
        }
    }

    //----------------------------------------
    public void pushDefaultParameters(Dictionary pDict) {
        ensureCapacity(mCurParameters + 1);
        // This needs a pushed frame. The default goes into the frame's first slot and the frame's
        // own dictionaries move up one, so defaults are searched after everything else in the
        // frame. With the frame at 3 and five dictionaries, slots 3 and 4 move to 4 and 5, pDict
        // lands in 3, and the count becomes 6.
        int idxFrameBegin = mFrameStack.peek();
        if (idxFrameBegin < mCurParameters ) {
            System.arraycopy(mParametersStack, idxFrameBegin, mParametersStack, idxFrameBegin + 1, mCurParameters - idxFrameBegin);
        }
        mCurParameters++;
        mParametersStack[idxFrameBegin] = pDict;
    }

    //----------------------------------------
    public void popDefaultParameters() {
        int idxRemove = mFrameStack.peek();
        // When the default is the frame's only dictionary, the whole frame is popped, its mark
        // included, instead of shifting.
        if (idxRemove == mCurParameters - 1) {
            popFrame();
        }
        else {
            try {
                // Shifts the frame's later dictionaries down one over the removed default. The
                // count drops only after the copy succeeds.
                System.arraycopy(
                                 mParametersStack,
                                 idxRemove+1,
                                 mParametersStack,
                                 idxRemove,
                                 mCurParameters - idxRemove - 1);
                mCurParameters--;
            }
            catch(java.lang.RuntimeException e) {
                // Prints the array length and count, then rethrows the same exception.
                System.out.println("!!!paramstack.length = "+mParametersStack.length+", curParameters="+mCurParameters);
                throw e;
            }
            catch(java.lang.Error e) {
                System.out.println("!!!paramstack.length = "+mParametersStack.length+", curParameters="+mCurParameters);
                throw e;
            }
        }
    }

    //----------------------------------------
    /**
     * This method pushes a "demarcator", the index marking the border of
     * a frame, onto the mFrameStack.  New frames record the index of the dictionary
     * that they are currently on.  To finish a frame is simply to remove all
     * dictionaries from the mParametersStack down to that index.
     */
    public void pushFrame() {
        // The mark is the index of the frame's first dictionary. The null placeholder pushed next
        // gives every frame at least one slot, which getLastDictionaryOfFrame and
        // getEnumerationForFrame rely on.
        mFrameStack.push(mCurParameters);
    
        // just add a new empty array
        pushParameters((Dictionary)null);
    }

    //----------------------------------------
    public void popFrame() {
        // Resetting the count drops every dictionary pushed since the matching pushFrame, defaults
        // included. The slots are not cleared; later pushes overwrite them.
        mCurParameters = mFrameStack.pop();
    }

    //----------------------------------------
    public void reset() {
        // clear stack
        mCurParameters = 0;
        // clear frame pointers
        mFrameStack.reset();
        // set stack to default
        pushParameters();
    }

    //-------------------------------------
    /**
     * Returns an Enumerator of all keys or all elements in all
     * objects in the StackedHashtable.
     *
     */
    public Enumeration getEnumeration(boolean pGetValues) {
        if (mCurParameters == 0)
            // there are no dictionary
            return EmptyEnumeration.getOneof();
    
        // With one dictionary, its own enumeration is returned directly, without the
        // mSkipValuesArray filtering used for several dictionaries.
        if (mCurParameters == 1) {
            // default case: there is only one dictionary
            if (mParametersStack[mCurParameters-1] == null)
                return EmptyEnumeration.getOneof();
            if (pGetValues)
                return mParametersStack[mCurParameters-1].elements();
            return mParametersStack[mCurParameters-1].keys();
        }
    
        //    else more than one dictionary, need to return complex enumeration
        // First, put the non-null dictionaries in stack order in the alistDictionaries list.
        ArrayList alistDictionaries = new ArrayList(mCurParameters);
        // Dictionaries are listed bottom to top, with null placeholders left out.
        for (int i=0; i<mCurParameters; i++) {
            Dictionary dictCur = mParametersStack[i];
            if (dictCur != null)
                alistDictionaries.add(dictCur);
        }
        // Second, create the keysEnumeration from that list...
        if (alistDictionaries.size() == 0)
            // then there are no dictionaries...
            return EmptyEnumeration.getOneof();

        DictionariesKeysEnumeration dictionaryKeys = null;
        // Need to filter the keys ...

        dictionaryKeys = new DictionariesKeysEnumeration(alistDictionaries, mSkipValuesArray, pGetValues);

        return dictionaryKeys;
    }
    
    //----------------------------------------
    public Enumeration getEnumerationForFrame(boolean pGetValues, int pFrame) {
    
        int idxLastFrame = mFrameStack.size() - 1;

        if (pFrame > idxLastFrame)
            throw new IllegalArgumentException("Frame index out of bounds");

        if (mCurParameters == 0)
            // there are no dictionary
            return EmptyEnumeration.getOneof();
        
    
        int idxDictLast, idxDictFirst;
        // A frame spans from its mark to its last index, both inclusive, with the same bounds as
        // getLastDictionaryOfFrame.
        if (idxLastFrame == pFrame)
            idxDictLast = mCurParameters - 1;
        else {
            int idxPrevious = mFrameStack.elementAt(pFrame + 1);
            idxDictLast = idxPrevious - 1;
        }
        idxDictFirst = mFrameStack.elementAt(pFrame);
    
        ArrayList alistDictionaries = new ArrayList(idxDictLast - idxDictFirst + 1);
        for (int i=idxDictFirst; i<=idxDictLast; i++) {
            Dictionary dictCur = mParametersStack[i];
            if (dictCur != null)
                alistDictionaries.add(dictCur);
        }
        // Second, create the keysEnumeration from that list...
        if (alistDictionaries.size() == 0)
            // then there are no dictionaries...
            return EmptyEnumeration.getOneof();

        // Need to filter the keys ...
        DictionariesKeysEnumeration dictionaryKeys = new DictionariesKeysEnumeration(alistDictionaries, mSkipValuesArray, pGetValues);
    
     return dictionaryKeys;
    }

    //-------------------------------------
    /**
     * Returns enumeration of keys from all dictionaries
     * on the parameter stack.
     */
    public Enumeration keys() {
        return getEnumeration(false);
    }

    //-------------------------------------
    /**
     * Returns enumeration of elements from all dictionaries
     * on the parameter stack.
     */
    public Enumeration elements() {
        return getEnumeration(true);
    }
    
    //-------------------------------------
    /**
     * Returns true iff all dictionaries are empty.
     */
    public boolean isEmpty() {
        // first, if there are no dictionaries pushed, return true
        for (int i=0; i<mCurParameters; i++) {
            Dictionary dictCur = mParametersStack[i];
            // A dictionary holding only NULL_OBJECT markers still counts as non-empty.
            if (dictCur != null && !dictCur.isEmpty())
                return false;
        }
        return true;
    }

    //-------------------------------------
    public int size() {
        // if there are no dictionary, return 0;
        if (mCurParameters == 0)
            return 0;

        // With one dictionary, its own size is returned, which also counts keys stored with
        // NULL_OBJECT.
        if (mCurParameters == 1) {
            // default case: there is only one dictionary
            if (mParametersStack[0] == null)
                return 0;
            return mParametersStack[0].size();
        }

        // else return size measured with an enumeration
        Enumeration enumKeys = keys();
        int i = 0;
        while (enumKeys.hasMoreElements()) {
            enumKeys.nextElement();
            i++;
        }
        return i;
    }
    
    //-------------------------------------
    /**
     * Returns true iff parameter object is a key of a dictionary
     * in the parameter Array.
     */
    public boolean containsKey(Object pKey) {
        // A key that was removed or set to null reports false, because get() maps NULL_OBJECT to
        // null.
        return null != get(pKey);
    }
    
    //-------------------------------------
    /**
     * Returns true iff parameter object is a value of a dictionary
     * in the parameter Array.
     */
    public boolean containsValue(Object pValue) {
        // null is never reported as contained.
        if (pValue == null) return false;

        Enumeration enumValues = elements();
        while (enumValues.hasMoreElements()) {
            Object objCur = enumValues.nextElement();
            if (pValue == objCur || pValue.equals(objCur))
                return true;
        }
        return false;
    }
    
    
    //----------------------------------------
    public void putAll(Map t) {
        // Every entry goes into the top dictionary, and null values become NULL_OBJECT markers.
        Iterator i = t.entrySet().iterator();
        Map.Entry e;
        while (i.hasNext()) {
            e = (Map.Entry)i.next();
            put(e.getKey(), e.getValue());
        }
    }

    //----------------------------------------
    public void clear() {
        // Pops every dictionary, base included, and leaves the frame marks. put() then throws
        // until pushParameters() or reset() is called.
        while (mCurParameters > 0)
            popParameters();
    }
    
    //----------------------------------------
    public void clearDictionariesOfFrame(int pFrame) {
        int idxLastFrame = mFrameStack.size() - 1;
    
        if (pFrame > idxLastFrame)
            throw new IllegalArgumentException("Frame index out of bounds");
    
        if (mCurParameters == 0)
            // there are no dictionary
            return;
    
        int idxDictLast;
        // Same frame bounds as getLastDictionaryOfFrame: from the frame's mark to its last index,
        // inclusive.
        if (idxLastFrame == pFrame)
            idxDictLast = mCurParameters - 1;
        else {
            int idxPrevious = mFrameStack.elementAt(pFrame + 1);
            idxDictLast = idxPrevious - 1;
        }
        int idxDictFirst = mFrameStack.elementAt(pFrame);


        // Clear each dictionary belonging to the frame.
        for (int i=idxDictFirst; i<=idxDictLast; i++) {
            Dictionary dictCur = mParametersStack[i];
            // Map instances are cleared in place, so any other holder of the same dictionary sees
            // it emptied. Other dictionaries are only dropped from their slot.
            if (dictCur != null)
                if (dictCur instanceof Map)
                    ((Map)dictCur).clear();
                else if (dictCur instanceof Hashtable)
                    ((Hashtable)dictCur).clear();
                else
                    mParametersStack[i] = (Dictionary)null;
        }
    }
    
    
    //----------------------------------------
    
    private transient Set keySet = null;
    private transient Set entrySet = null;
    private transient Collection values = null;
    
    //----------------------------------------
    /**
     * Returns a set view of the keys contained in this map.  The set is
     * backed by the map, so changes to the map are reflected in the set.
     * The set supports <tt>Set.remove</tt> and <tt>clear</tt>; its iterator
     * does not support <tt>remove</tt>, and the <tt>add</tt> and
     * <tt>addAll</tt> operations are not supported.
     */
    public Set keySet() {
        // The view is built once and cached, and it reads the live table on every call.
        if (keySet == null) {
            keySet = new AbstractSet() {
                    public Iterator iterator() {
                        return new EnumIterator(keys());
                    }
                    public int size() {
                        return StackedHashtable.this.size();
                    }
                    public boolean contains(Object o) {
                        return StackedHashtable.this.containsKey(o);
                    }
                    public boolean remove(Object o) {
                        // True only when the top dictionary held a non-null value for the key.
                        return (null != StackedHashtable.this.remove(o));
                    }
                    public void clear() {
                        StackedHashtable.this.clear();
                    }
                };
        }
        return keySet;
    }
    //----------------------------------------
    /**
     * Returns a collection view of the values contained in this map. 
     * The collection is backed by the map, so changes to the map are
     * reflected in the collection.  The collection supports <tt>clear</tt>;
     * its iterator does not support <tt>remove</tt>, and the add and
     * <tt>addAll</tt> operations are not supported.
     */
    public Collection values() {
        if (values == null) {
            values = new AbstractCollection() {
                    public Iterator iterator() {
                        return new EnumIterator(elements());
                    }
                    public int size() {
                        return StackedHashtable.this.size();
                    }
                    public boolean contains(Object o) {
                        return StackedHashtable.this.containsValue(o);
                    }
                    public void clear() {
                        StackedHashtable.this.clear();
                    }
                };
        }
        return values;
    }
    //----------------------------------------
    /**
     * Returns a set view of the mappings contained in this map.
     * Each element in the returned set is a
     * <tt>Map.Entry</tt>.  The set is backed by the
     * map, so changes to the map are reflected in the set.
     * The set supports <tt>Set.remove</tt> and <tt>clear</tt>; its iterator
     * does not support <tt>remove</tt>, and the <tt>add</tt> and
     * <tt>addAll</tt> operations are not supported.
     */
    public Set entrySet() {
        if (entrySet == null) {
            entrySet = new AbstractSet() {
                    public Iterator iterator() {
                        return new EntryDictIterator(StackedHashtable.this);
                    }
                    public boolean contains(Object o) {
                        if (!(o instanceof Map.Entry))
                            return false;
                        Map.Entry entry = (Map.Entry)o;
                        Object key = entry.getKey();
                        // search from topmost to bottom
                        Object objFound = get(key);
                        if(objFound != null && objFound.equals(entry.getValue())) return true;
                        
                        return false;
                    }
                    public boolean remove(Object o) {
                        if (!(o instanceof Map.Entry))
                            return false;
                        Map.Entry entry = (Map.Entry)o;
                        Object key = entry.getKey();
                        // Removal goes by key alone and masks the key with NULL_OBJECT in the top
                        // dictionary.
                        return (null != StackedHashtable.this.remove(key));
                    }
                    public int size() {
                        return StackedHashtable.this.size();
                    }
                    public void clear() {
                        StackedHashtable.this.clear();
                    }
                };
        }
        return entrySet;
    }
    
    //----------------------------------------
    /**
     * Implementation of Iterator to return an iteration of Dictionary elements
     */
    static class EnumIterator implements Iterator {
        Enumeration mEnumBase = null;

        EnumIterator(Enumeration pEnumBase) { mEnumBase = pEnumBase; }
        
        public Object next() { return mEnumBase.nextElement(); }
        
        public boolean hasNext() { return mEnumBase.hasMoreElements(); }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    //----------------------------------------
    /**
     * Implementation of Iterator to return an iteration of Dictionary entries (Map.Entry)
     */
    static class EntryDictIterator implements Iterator {
        Dictionary mDictionary = null;
        Enumeration mKeyEnumeration = null;
        DictEntry mDictEntry = null;
        EntryDictIterator(Dictionary pDictionary) {
            mDictionary = pDictionary;
            mKeyEnumeration = pDictionary.keys();
        }
        
        /**
         * One DictEntry is reused for every call, with only its key changing, so an entry kept
         * from an earlier next() later reports the newest key and value. Copy the key and value
         * before advancing.
         */
        public Object next() { 
            Object objKey = mKeyEnumeration.nextElement(); 
            if (mDictEntry == null)
                mDictEntry = new DictEntry(mDictionary);
            mDictEntry.setKey(objKey);
            return mDictEntry;
        }
        
        public boolean hasNext() { return mKeyEnumeration.hasMoreElements(); }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    //----------------------------------------
    static class DictEntry implements Map.Entry {
        Dictionary mDictionary;
        Object mKey;
        
        DictEntry(Dictionary pDictionary) {
            mDictionary = pDictionary;
        }
        
        public Object getKey() { return mKey; }
        public void setKey(Object pKey) { mKey = pKey; }
        /**
         * The value is read live, so it changes when the key is updated. setValue writes through
         * put() on the backing dictionary.
         */
        public Object getValue() { return mDictionary.get(mKey); }
        public Object setValue(Object pValue) {
            return mDictionary.put(mKey, pValue);
        }
        
        public boolean equals(Object pObject) {
            if (!(pObject instanceof Map.Entry))
                return false;
            Map.Entry e2 = (Map.Entry)pObject;
            return (mKey==null ? e2.getKey()==null : getKey().equals(e2.getKey()))
                && (getValue()==null ? e2.getValue()==null : getValue().equals(e2.getValue()));   
        }
        
        /**
         * Follows the Map.Entry formula: key hash XOR value hash, with 0 for null. The hash
         * changes whenever the live value does.
         */
        public int hashCode() {
        return (getKey()==null ? 0 : getKey().hashCode()) ^
            (getValue()==null ? 0 : getValue().hashCode());
        }
    }
    
    //----------------------------------------
    public Enumeration getKeysWithBaseDictionary(Dictionary pDict) {
        return getKeysWithBaseDictionary(pDict, false);
    }

    //----------------------------------------
    /**
     * Returns an enumeration of the keys of the supplied base dictionary
     * pDict together with the keys of this StackedHashtable.  Use the
     * <i>pOnlyForStringValues</i> argument to limit the enumeration only to
     * those keys whose value is a String.
     */
    public Enumeration getKeysWithBaseDictionary(Dictionary pDict, boolean pOnlyForStringValues) {
        // First, put the base dictionary and then the non-null dictionaries in stack order in the alistDictionaries list.
        ArrayList alistDictionaries = new ArrayList(mCurParameters);
        // The base dictionary goes first, below all stacked dictionaries in enumeration order.
        if (pDict != null)
            alistDictionaries.add(pDict);

        for (int i=0; i<mCurParameters; i++) {
            Dictionary dictCur = mParametersStack[i];
            if (dictCur != null)
                alistDictionaries.add(dictCur);
        }
        // Second, create the keysEnumeration from that list...
        if (alistDictionaries.size() == 0)
            // then there are no dictionaries...
            return EmptyEnumeration.getOneof();

        DictionariesKeysEnumeration dictionaryKeys = null;
        if (pOnlyForStringValues)
            dictionaryKeys = new StringValuesDictionariesKeysEnumeration(alistDictionaries, mSkipValuesArray);
        else
            dictionaryKeys = new DictionariesKeysEnumeration(alistDictionaries, mSkipValuesArray);

        return dictionaryKeys;
    }
    
    
    //-------------------------------------
    public Dictionary getDictionaryRepresentation() { return this; }

    //-------------------------------------
    public String toString() {
        StringBuffer strbuf = new StringBuffer(super.toString());
        strbuf.append("\n");
        // Lists the dictionaries top first, then the start index of each frame.
        for (int i=mCurParameters-1; i>=0; i--) {
            strbuf.append("#").append(i).append("=");
            strbuf.append(mParametersStack[i]).append("\n");
        }
        strbuf.append("Frames: ");
        for (int i=0; i<mFrameStack.size(); i++) {
            if (i != 0) strbuf.append(", ");
            strbuf.append(mFrameStack.elementAt(i));
        }
        return strbuf.toString();
    }

    //========================================
    /**
     * Returns a Map that represents only the top frame of this StackedHashtable.
     */
    public Map getMapForTopFrame() {
        // Passes the top frame index, which is -1 when no frame has been pushed.
        return new FrameViewOfStackedHashtable(this, mFrameStack.size() - 1);
    }
    
    public int getIdForCurrentFrame() {
        // -1 when no frame has been pushed. Valid frame ids run from 0 up to this value.
        return mFrameStack.size() - 1;
    }
    
    public int getIdForCurrentParams() {
        // Index of the top dictionary, usable as a bound for getFromParams.
        return mCurParameters - 1;
    }

    public int getCountOfFrames() {
        return mFrameStack.size();
    }

    //----------------------------------------
    public static void main(String[] pArgs) {

        // Test pushParameters()/popParameters()
        ParamDictionaryTests.testPushPopParameters(new StackedHashtable());
    
        // Test pushFrame() / popFrame()
        ParamDictionaryTests.testPushPopFrames(new StackedHashtable());
    }
};
