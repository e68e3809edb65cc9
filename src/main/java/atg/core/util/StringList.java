package atg.core.util;

import java.io.Serializable;

/**
 * This class exists to wrap a list of strings.  It should be used when you want to
 * have a property that is a list of Strings, and you want to use a generic component
 * editor for showing a list of Strings.
 *
 * Using this class makes it possible for customers to provide their own
 * custom editor for this property.
 */
public class StringList
  implements Serializable
{


  /**
   * Generated serial version UID for serialization
   * @beaninfo
   *          serialVersionUID: -1158097736758536091L
   */
  static final long serialVersionUID = -1158097736758536091L;  //-----------------------------------
  // constants
  //-----------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/StringList.java#2 $$Change: 651448 $";



  //-----------------------------------
  // member variables
  //-----------------------------------

  private String[] mList;


  //-----------------------------------
  // constructors
  //-----------------------------------

  /**
   * empty constructor
   */
  public StringList() {
    // An empty array rather than null, so stringAt, size and hashCode always have an array to
    // read.
    mList = new String[0];
  }

  /**
   * constructor that takes an initial list
   * @param pList List to be stored.
   */
  public StringList(String[] pList) {
    // setStrings keeps the caller's array without copying, so later changes to it show through
    // this object.
    setStrings(pList);
  }

  //-----------------------------------
  // access methods
  //-----------------------------------

  /** Retrieves the list of strings that this StringList object holds.
   *
   * @return the array that this object holds.
   */

  public String[] getStrings() {
    // Returns the internal array; writing to it changes this StringList.
    return mList;
  }

  /** Sets the list of strings that this StringList object holds.
   *
   * pList the array that this object holds.
   */

  public void setStrings(String[] pList) {
    // If the list passed in is non-null...
    if (pList != null) {
      // Use the passed in list
      mList = pList;
    } else {
      // otherwise use an empty array.
      mList = new String[0];
    }
  }

  public String stringAt(int i) {
    // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
    return mList[i];
  }

  public void setStringAt(String pString, int i) {
    mList[i] = pString;
  }

  public int size() {
    // if the mList has not been allocated then we consider it to have 0 items
    if (mList == null) return 0;
    else return mList.length;
  }



  //-----------------------------------
  // overridden methods
  //-----------------------------------

  public boolean equals(Object obj) {
    if (!(obj instanceof StringList)) return false;

    StringList that = (StringList) obj;

    return StringUtils.arrayEquals(this.mList,that.mList);
  }

  public int hashCode() {
    int hashcode = 0;
    // XOR ignores order and cancels pairs: ["a", "b"] and ["b", "a"] hash alike, and ["a", "a"]
    // hashes to 0 like an empty list. Null elements are skipped.
    for (int i = 0;i < mList.length; i++) {
      if (mList[i] != null) {
        hashcode ^= mList[i].hashCode();
      }
    }
    return hashcode;
  }

}
