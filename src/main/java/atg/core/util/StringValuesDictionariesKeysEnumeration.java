package atg.core.util;

import atg.servlet.ParamStackQueryParams;

import java.util.ArrayList;
import java.util.Dictionary;

//--------------------------------------------------
/**
 * Wraps several dictionaries resembling in recognizing the duplication of keys and deriving values from the dictionaries in order.
 * In addition, the enumeration can skip values that belong to a pre-defined set.
 * <p>
 * The enumeration goes through the dictionaries in order.Duplicate keys are skipped, skipping dictionary object instances are also 
 * skipped.  This limits the enumeration to keys that have values that will be returned by the getValue()/getParsedValue();
 * </p>
 **/
public class StringValuesDictionariesKeysEnumeration
  extends DictionariesKeysEnumeration
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/StringValuesDictionariesKeysEnumeration.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------
  //-------------------------------------
  /**
   * Creates the iterator that goes through the dictionaries inspecting them for unique keys.  The returned
   * values must not contain values that belong to a predefined set.
   *
   * @param pDictionaryList the array list of dictionaries we are going to enumerate
   * @param pSkipValuesForEnumeration an array of values that the enumeration should skip in order to return the true
   * values of the dictionary enumeration, i.e., the actual values available  after parsing.
   **/
  public StringValuesDictionariesKeysEnumeration(ArrayList pDictionaryList, Object[] pSkipValuesForEnumeration, boolean pReturnValues)
  {
    super(pDictionaryList, pSkipValuesForEnumeration, pReturnValues);
  } // constructor


  //-------------------------------------
  /**
   * Creates the iterator that goes through the dictionaries inspecting them for unique keys.  The returned
   * values must not contain values that belong to a predefined set.
   *
   * @param pDictionaryList the array list of dictionaries we are going to enumerate
   * @param pSkipValuesForEnumeration an array of values that the enumeration should skip in order to return the true
   * values of the dictionary enumeration, i.e., the actual values available  after parsing.
   **/
  public StringValuesDictionariesKeysEnumeration(ArrayList pDictionaryList, Object[] pSkipValuesForEnumeration)
  {
    this(pDictionaryList, pSkipValuesForEnumeration, false);
  } // constructor


  //-------------------------------------
  /**
   * Creates the iterator that goes through the dictionaries inspecting them for unique keys.
   *
   * @param pDictionaryList the array list of dictionaries we are going to enumerate
   **/
  public StringValuesDictionariesKeysEnumeration(ArrayList pDictionaryList)
  {
    // This form passes no skip values, so IsKeyUnique then applies only the duplicate-key check
    // and not the value-type filter.
    this(pDictionaryList, null);
  } // constructor


  //-------------------------------------
  /**
   * In addition to recognizing a duplicate key like the parent class, also examine and recognize
   * parsed values as separate from its dictionary instances. In other words, the enumeration will
   * skip key-value pairs if the values are one that are related to the parsed query string or the parsed cookie value.
   **/
  @Override
  protected boolean IsKeyUnique(Object pKey)
  {
    // Value filtering runs only when skip values were given.
    if ( mSkipValuesForEnumeration != null ) {

      // skip null values, values that are not plain string-like values, and parsed values

      Dictionary dictCurrent = (Dictionary)mDictionaryList.get(mDictionaryListIndex);

      // The value is read from the dictionary currently being enumerated, the one at
      // mDictionaryListIndex.
      Object objValue = dictCurrent.get(pKey);

      // A key is skipped when its value here is null or of any type other than these four.
      if ( objValue == null  || !( objValue instanceof String || objValue instanceof String[]  || objValue instanceof Integer || objValue instanceof ParamStackQueryParams ))
        return false;

      // Skip values are compared by identity (==), so an equal but distinct object is not skipped.
      for (int i = 0; i < mSkipValuesForEnumeration.length; i++) {
        if ( mSkipValuesForEnumeration[i] == objValue )
          return false;
      }
    }

    // parent's method now..

    for (int ii = 0; ii < mDictionaryListIndex; ii++) {
      // Any earlier dictionary holding a non-null value for the key claims it. The first
      // dictionary in the list wins, and later duplicates are skipped.
      Dictionary dict = (Dictionary) mDictionaryList.get(ii);

      Object val = dict.get(pKey);

         if  ( val != null)
            return false;
    } // for

    // Reached only when no earlier dictionary has the key.
    return true;
  } // IsKeyUnique()
} // StringValuesDictionariesKeysEnumeration
