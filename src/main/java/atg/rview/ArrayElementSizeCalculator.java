package atg.rview;

/**
 * This class is used to calculate the size of objects stored in arrays.
 *
 * @see SizeCalculator
 */

class ArrayElementSizeCalculator
  extends SizeCalculator
{

  //-------------------------------------
  // CLASS VERSION
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/ArrayElementSizeCalculator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member fields
  //-------------------------------------

  int mElementIndex;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Create an ArrayElementSizeCalculator for the array element at
   * pElementIndex.
   */

  public ArrayElementSizeCalculator(int pElementIndex, Class pObjectType)
  {
    super(pObjectType);
    mElementIndex = pElementIndex;
  }

  //-------------------------------------
  // public methods
  //-------------------------------------
  
  // ArrayElementSizeCalculator:SizeCalculator
  public Object getValueFromSource(Object pSource)
    throws java.sql.SQLException
  {
    Object ret;
    // Returns null rather than throwing when pSource is null, not an Object[], or too short; e.g.
    // index 3 of a 3-element array gives null.
    if (pSource == null) {
      ret = null;
    } else if (!(pSource instanceof Object[])) {
      ret = null;
    } else {
      Object[] arr = (Object[])pSource;
      // Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException.
      if (mElementIndex >= arr.length) {
        ret = null;
      } else {
        ret = arr[mElementIndex];
      }
    }

    return ret;
  }

  // ArrayElementSizeCalculator:Object
  public String toString()
  {
    return "PropertySizeCalculator(objectType: " + getObjectType() +
      "  baseSize: " + getBaseSize() + 
      "  hasAdditionalSize: " + getHasAdditionalSize() +
      "  elementIndex: " + mElementIndex + ")";
  }

}
