/*
 * Holds one mapping from a property or variable name to an SQL column, with a type flag and an
 * update-method code, and renders it back to the name:column[:add|:set] text that
 * SQLColumnMappingEditor parses.
 */
package atg.service.datacollection;

import java.io.Serializable;

public class SQLColumnMapping
  implements Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/SQLColumnMapping.java#2 $$Change: 651448 $";
  
  public static final int PROPERTY_TYPE = 1;
  public static final int VARIABLE_TYPE = 2;
  
  public static final int NO_METHOD = 10;
  public static final int ADD_METHOD = 11;
  public static final int SET_METHOD = 12;
  
  String mName;
  String mColumnName;
  
  /**
   * Defaults to 0, which is neither type code; toString prints any value other than VARIABLE_TYPE
   * as a plain property name.
   */
  int mType;
  int mUpdateMethod;
  
  public void setName (String pName)
  {
    mName = pName;
  }
  
  public String getName ()
  {
    return mName;
  }
  
  public void setColumnName (String pColumnName)
  {
    mColumnName = pColumnName;
  }
  
  public String getColumnName ()
  {
    return mColumnName;
  }
  
  public void setType (int pType)
  {
    mType = pType;
  }
  
  public int getType ()
  {
    return mType;
  }
  
  public void setUpdateMethod (int pUpdateMethod)
  {
    mUpdateMethod = pUpdateMethod;
  }
  
  public int getUpdateMethod ()
  {
    return mUpdateMethod;
  }
  
  // toString must give the same format as the input to
  // SQLColumnMappingEditor::parsePropertyValue.
  
  public String toString ()
  {
    StringBuffer buf = new StringBuffer();
    // A leading % marks a variable; for example, variable x, column c and ADD_METHOD give
    // "%x:c:add".
    if (mType == VARIABLE_TYPE)
      buf.append('%');
    buf.append(mName);
    buf.append(':');
    buf.append(mColumnName);
    switch (mUpdateMethod) {
    case NO_METHOD:
      break;
    case ADD_METHOD:
      buf.append(":add");
      break;
    case SET_METHOD:
      buf.append(":set");
      break;
    default:
      // Other codes, including the default 0, print as ":?0?", which the parsers reject as an
      // unknown method.
      buf.append(":?" + mUpdateMethod + "?");
    }
    return buf.toString();
  }
}
