/*
 * Renders a page fragment once per element of a collection-like "array" parameter. service first
 * reads the parameter, rendering "empty" when it is null. A Map or Dictionary is split into
 * parallel key and element arrays, which sortEntries reorders together; any other value goes
 * through toArray and getSortedArray. Both paths use the one comparator that getComparator builds
 * from sortProperties and reverseOrder. serviceElements then sets the loop parameters on the
 * request and renders outputStart, output for each element, and outputEnd.
 */
package atg.droplet;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import atg.beans.DynamicBeans;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

/**
 * Renders its "output" oparam once for each element of the "array"
 * parameter (an array, Collection, Iterator, Enumeration, Map or
 * Dictionary), setting "index" (0-based), "count" (1-based), "size",
 * "element" and, for maps, "key".  "outputStart"/"outputEnd" are rendered
 * before the first and after the last element, "empty" when there is
 * none.  "sortProperties" ("+name,-age", or "+"/"-" for the elements
 * themselves) and "reverseOrder" sort the elements first; "elementName"
 * and "indexName" rename the element and index parameters.
 */
public class ForEach extends DynamoServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/ForEach.java#1 $$Change: 651448 $";

  public static final ParameterName ARRAY = ParameterName.getParameterName("array");
  public static final ParameterName OUTPUT = ParameterName.getParameterName("output");
  public static final ParameterName OUTPUT_START = ParameterName.getParameterName("outputStart");
  public static final ParameterName OUTPUT_END = ParameterName.getParameterName("outputEnd");
  public static final ParameterName EMPTY = ParameterName.getParameterName("empty");
  public static final ParameterName SORT_PROPERTIES = ParameterName.getParameterName("sortProperties");
  public static final ParameterName REVERSE_ORDER = ParameterName.getParameterName("reverseOrder");
  public static final ParameterName ELEMENT_NAME = ParameterName.getParameterName("elementName");
  public static final ParameterName INDEX_NAME = ParameterName.getParameterName("indexName");
  public static final String INDEX = "index";
  public static final String COUNT = "count";
  public static final String SIZE = "size";
  public static final String ELEMENT = "element";
  public static final String KEY = "key";

  //-------------------------------------
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // A missing "array" parameter renders the "empty" oparam and nothing else.
    Object array = getArray(pRequest);
    if (array == null) {
      pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
      return;
    }
    Object[] keys = null;
    Object[] elems;
    if (array instanceof Map) {
      Map m = (Map) array;
      // The key set is snapshotted first and each element is looked up by its key, so keys[i] and
      // elems[i] always belong to the same entry.
      keys = m.keySet().toArray();
      elems = new Object[keys.length];
      for (int i = 0; i < keys.length; i++) elems[i] = m.get(keys[i]);
    }
    else if (array instanceof Dictionary) {
      Dictionary d = (Dictionary) array;
      keys = new Object[d.size()];
      elems = new Object[keys.length];
      int i = 0;
      // Keys and elements fill the arrays in the dictionary's enumeration order. The arrays are
      // sized from size() beforehand.
      for (Enumeration e = d.keys(); e.hasMoreElements(); i++) {
        keys[i] = e.nextElement();
        elems[i] = d.get(keys[i]);
      }
    }
    else {
      // Here the value is never null, so getSortedArray returns an Object[] and the cast holds.
      elems = (Object[]) getSortedArray(this, toArray(array), pRequest);
    }
    // Only map-like input needs sortEntries, because its keys must move with their elements.
    if (keys != null)
      sortEntries(keys, elems, pRequest);

    String elementName = pRequest.getParameter(ELEMENT_NAME);
    if (elementName == null) elementName = ELEMENT;
    String indexName = pRequest.getParameter(INDEX_NAME);
    if (indexName == null) indexName = INDEX;
    // With no keys the overridable serviceArray is used; map entries go straight to
    // serviceElements so the "key" parameter can be set.
    if (keys == null)
      serviceArray(elems, indexName, elementName, pRequest, pResponse);
    else
      serviceElements(keys, elems, indexName, elementName, pRequest, pResponse);
  }

  //-------------------------------------
  /**
   * Returns the object to loop over: the "array" parameter.
   */
  public Object getArray(DynamoHttpServletRequest pRequest) {
    return pRequest.getObjectParameter(ARRAY);
  }

  //-------------------------------------
  /**
   * Turns arrays of any type, Collections, Iterators and Enumerations
   * into an Object array; any other value is a one-element array.
   */
  protected Object[] toArray(Object pArray) {
    // An Object[] is returned as is, without a copy.
    if (pArray instanceof Object[]) return (Object[]) pArray;
    // Primitive arrays are boxed one element at a time through reflection; for example, int[]{3,1}
    // becomes {Integer 3, Integer 1}.
    if (pArray.getClass().isArray()) {
      Object[] r = new Object[Array.getLength(pArray)];
      for (int i = 0; i < r.length; i++) r[i] = Array.get(pArray, i);
      return r;
    }
    if (pArray instanceof Collection) return ((Collection) pArray).toArray();
    List l = new ArrayList();
    // An Iterator or Enumeration is used up by this call.
    if (pArray instanceof Iterator) {
      for (Iterator i = (Iterator) pArray; i.hasNext(); ) l.add(i.next());
      return l.toArray();
    }
    if (pArray instanceof Enumeration) {
      for (Enumeration e = (Enumeration) pArray; e.hasMoreElements(); ) l.add(e.nextElement());
      return l.toArray();
    }
    // Any other value, such as a single String, is looped over as one element.
    return new Object[] { pArray };
  }

  //-------------------------------------
  /**
   * Returns the array sorted as the sortProperties and reverseOrder
   * parameters say (a new array), or the array itself when it is not
   * to be sorted.
   */
  protected Object getSortedArray(DynamoServlet pServlet, Object pArray,
                                  DynamoHttpServletRequest pRequest)
    throws ServletException
  {
    if (pArray == null) return null;
    Object[] array = toArray(pArray);
    Comparator c = getComparator(pRequest);
    // With no sort requested, elements keep their original order.
    if (c == null) return array;
    // Sorting a clone keeps the caller's array unchanged, since toArray may return that very
    // array.
    Object[] sorted = array.clone();
    java.util.Arrays.sort(sorted, c);
    return sorted;
  }

  /** Sorts map entries by key, or as sortProperties says */
  void sortEntries(final Object[] pKeys, final Object[] pElems, DynamoHttpServletRequest pRequest)
    throws ServletException
  {
    final Comparator c = getComparator(pRequest);
    if (c == null) return;
    // Sorting a permutation of indexes lets the keys and the elements be reordered together.
    Integer[] idx = new Integer[pKeys.length];
    for (int i = 0; i < idx.length; i++) idx[i] = Integer.valueOf(i);
    final String sort = pRequest.getParameter(SORT_PROPERTIES);
    // Sorting is by key when sortProperties is absent or only a sign ("+" or "-"), or when its
    // first entry is "_key" (for example "-_key"). Otherwise the elements are compared, for
    // example by their "name" property for "+name".
    final boolean byKey = sort == null || sort.trim().length() <= 1 || sort.startsWith("_key") ||
      sort.substring(1).startsWith("_key");
    java.util.Arrays.sort(idx, new Comparator<Integer>() {
      public int compare(Integer a, Integer b) {
        return byKey ? c.compare(pKeys[a.intValue()], pKeys[b.intValue()])
                     : c.compare(pElems[a.intValue()], pElems[b.intValue()]);
      }
    });
    // The snapshots are needed because writing the permuted entries back in place would overwrite
    // entries that have not been read yet.
    Object[] k = pKeys.clone(), e = pElems.clone();
    for (int i = 0; i < idx.length; i++) {
      pKeys[i] = k[idx[i].intValue()];
      pElems[i] = e[idx[i].intValue()];
    }
  }

  /** Builds the comparator the sort parameters ask for, or null */
  Comparator getComparator(DynamoHttpServletRequest pRequest) throws ServletException {
    String sort = pRequest.getParameter(SORT_PROPERTIES);
    boolean reverse = "true".equalsIgnoreCase(pRequest.getParameter(REVERSE_ORDER));
    // A null comparator means "do not sort". reverseOrder alone still asks for a sort.
    if ((sort == null || sort.trim().length() == 0) && !reverse) return null;
    final List<String> props = new ArrayList<String>();
    final List<Boolean> ascending = new ArrayList<Boolean>();
    if (sort != null) {
      for (String s : sort.split(",")) {
        s = s.trim();
        if (s.length() == 0) continue;
        // An entry is ascending unless it starts with '-', and the sign is stripped. For example,
        // "+name,-age" gives properties [name, age] with ascending [true, false].
        boolean asc = s.charAt(0) != '-';
        if (s.charAt(0) == '+' || s.charAt(0) == '-') s = s.substring(1);
        // A null property means "compare the value itself", from a bare sign or "_key".
        props.add(s.length() == 0 || s.equals("_key") ? null : s);
        ascending.add(Boolean.valueOf(asc));
      }
    }
    // If no property is named (for example, only reverseOrder=true), the values themselves are
    // compared in ascending order before the reversal.
    if (props.isEmpty()) { props.add(null); ascending.add(Boolean.TRUE); }
    Comparator c = new Comparator() {
      public int compare(Object a, Object b) {
        // Properties are compared in turn, and the first non-zero result decides; it is negated
        // for a descending entry.
        for (int i = 0; i < props.size(); i++) {
          int r = compareValues(value(a, props.get(i)), value(b, props.get(i)));
          if (r != 0) return ascending.get(i).booleanValue() ? r : -r;
        }
        return 0;
      }
    };
    // Reversal wraps the whole comparator, so "-age" with reverseOrder=true ends up sorting by
    // ascending age.
    return reverse ? Collections.reverseOrder(c) : c;
  }

  static Object value(Object pElem, String pProperty) {
    // A null property yields the element itself, and a null element yields null.
    if (pProperty == null || pElem == null) return pElem;
    try {
      return DynamicBeans.getSubPropertyValue(pElem, pProperty);
    }
    catch (Exception e) {
      // A property that cannot be read compares as null, which sorts it first in ascending order.
      return null;
    }
  }

  static int compareValues(Object a, Object b) {
    // Nulls sort before non-nulls. compareTo is used only when b is an instance of a's class;
    // otherwise the strings are compared. For example, Integer 10 against Long 9 compares "10"
    // with "9" and sorts 10 first.
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    if (a instanceof Comparable && a.getClass().isInstance(b))
      return ((Comparable) a).compareTo(b);
    return a.toString().compareTo(b.toString());
  }

  //-------------------------------------
  /**
   * Renders the output oparams for the elements of the array.
   */
  protected void serviceArray(Object[] pArray, String pIndexName, String pElementName,
                              DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    serviceElements(null, pArray, pIndexName, pElementName, pRequest, pResponse);
  }

  void serviceElements(Object[] pKeys, Object[] pArray, String pIndexName, String pElementName,
                       DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // A null or zero-length array renders "empty" instead of outputStart, output and outputEnd.
    if (pArray == null || pArray.length == 0) {
      pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
      return;
    }
    Integer size = Integer.valueOf(pArray.length);
    // size is set before outputStart so that the oparam can already read it.
    pRequest.setParameter(SIZE, size);
    pRequest.serviceLocalParameter(OUTPUT_START, pRequest, pResponse);
    for (int i = 0; i < pArray.length; i++) {
      // Each output rendering sees index (0-based, under the chosen name), count (index plus one)
      // and size, all set again just before it.
      pRequest.setParameter(pIndexName, Integer.valueOf(i));
      pRequest.setParameter(COUNT, Integer.valueOf(i + 1));
      pRequest.setParameter(SIZE, size);
      // "key" is set only for map-like input.
      if (pKeys != null)
        pRequest.setParameter(KEY, pKeys[i]);
      setElementParameter(pRequest, pElementName, pArray[i]);
      pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
    }
    // outputEnd renders once, after the last element.
    pRequest.serviceLocalParameter(OUTPUT_END, pRequest, pResponse);
  }

  //-------------------------------------
  /**
   * Sets the parameter that holds the current element.
   */
  protected void setElementParameter(DynamoHttpServletRequest pRequest, String pElementName,
                                     Object pValue) {
    pRequest.setParameter(pElementName, pValue);
  }
}
