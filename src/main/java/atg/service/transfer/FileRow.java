package atg.service.transfer;

import java.util.HashMap;
import java.util.Map;

//------------------------------------------------------------------------------
/**
 *
 * The FileRow class encapsulates the value or values for a given file row.
 * The class encapsulates both a row number, which provides information about
 * where the row exists in a given file, as well as the row values.
 *
 */

public class
FileRow
{
  //--------------------------------------------------------------------------
  /*
   *  The class version string
   */
  public static String  CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/FileRow.java#2 $$Change: 651448 $";
  
  //--------------------------------------------------------------------------
  /**
   * The line row number for the first record encountered when entering
   * FileRow created by the FileOperation parsing the file.
   */
  int mRowNumber;

  /**
   * The row values represented as a Map with properties as keys and the values
   * as the values.
   */
  Map<String,String> mRowValues;

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------------------------------------------
  /////////////////////
  // RowValues property
  /////////////////////
  //---------------------------------------------------------------------------

  /**
   * Sets the map of keys and values for this row
   *
   * @param pRowValues map containing the keys and values for this column.
   */

  public void setRowValues(Map<String,String> pRowValues) { 
    // The map is kept by reference, so later addRowValue calls write into the caller's map.
    // Passing null makes the next addRowValue start a fresh HashMap.
    mRowValues = pRowValues; 
  }

  /**
   * @beaninfo
   * description:  Defines the values associated with this row stored as a Map of columnname
   * mapped to columnvalue
   */

  public Map<String,String> getRowValues() { 
    // Null if neither setRowValues nor addRowValue has run.
    return mRowValues;
  }

  //---------------------------------------------------------------------------
  /////////////////////
  // RowNumber property
  /////////////////////
  //---------------------------------------------------------------------------

  /**
   * Sets the LineNumber.
   *
   * @param pRowNumber The LineNumber value to set.
   */

  public void setRowNumber(int pRowNumber) { 
    // Defaults to 0 when never set.
    mRowNumber=pRowNumber; 
  }

  /**
   * @beaninfo
   * description:  Defines the LineNumber of this row relative to the import file as created by
   * the FileImportoperation.
   */

  public int getRowNumber() { 
    return mRowNumber; 
  }

  //---------------------------------------------------------------------------

  /**
   * Adds a key/value pair into the map of RowValues.  If the map does not
   * currently exists, it will be created.
   *
   * @param pPropertyName The column/property name.
   * @param pPropertyValue The value associated with the pPropertyName.
   */

  public synchronized void addRowValue(String pPropertyName, String pPropertyValue) {
    if (mRowValues == null) {
      // Created lazily, so a row with no values keeps a null map. Only this method holds the lock;
      // the setter and getter do not.
      mRowValues    = new HashMap<String,String>();
    }
    // A repeated name overwrites the earlier value, and the HashMap keeps no column order. For
    // example, adding a=1 then a=2 leaves only a=2.
    mRowValues.put(pPropertyName,pPropertyValue);
  }

} // end:  public class FileRow
