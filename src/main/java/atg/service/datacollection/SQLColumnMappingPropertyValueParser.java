package atg.service.datacollection;

import atg.nucleus.PropertyValueParseException;
import atg.nucleus.PropertyValueParser;

/**
 * PropertyValueParser for atg/service/datacollection/SQLColumnMapping objects.
 * This PropertyValueParser parses a String of the form <i>property</i>:<i>column</i> or 
 * <i>property</i>:<i>column</i>:<i>method</i> or 
 * &#37;<i>variable</i>:<i>column</i> or &#37;<i>variable</i>:<i>column</i>:<i>method</i>,
 * where the percent sign is a literal &#37;.  <i>Property</i> or <i>variable</i> is the name
 * of a property or of an available variable,
 * <i>column</i> is a column name in the SQL table, and <i>method</i>
 * is one of <code>add</code> or <code>set</code>, indicating whether in the case of a prepared
 * statement if the data is to be added to or to replace the data already present.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/SQLColumnMappingPropertyValueParser.java#2 $
 */

public class SQLColumnMappingPropertyValueParser
  implements PropertyValueParser {

  // -------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/SQLColumnMappingPropertyValueParser.java#2 $$Change: 651448 $";


  // -------------------------------------
  /** Legal separator character **/

  public static final char SEPARATOR_CHAR = ':';
  public static final char VARIABLE_INTRODUCER_CHAR = '%';
  public static final String ADD_COLUMN_TAG = "add";
  public static final String SET_COLUMN_TAG = "set";

  // -------------------------------------
  // Methods
  // -------------------------------------

  /**
   * Convert the value from a String into an Object.
   * @param pString the String representation of a single property value
   * @param pClass the class of the property
   * @return the Object which represents the String
   */

  public Object parsePropertyValue(String pString, Class pClass)
    throws PropertyValueParseException
  {
    if (pString == null)
      throw new
	PropertyValueParseException ("cannot parse a null String");

    if (pString.length() == 0)
      throw new
	PropertyValueParseException ("cannot parse an empty String");

    SQLColumnMapping scm = new SQLColumnMapping();

    String ma = pString;

    // The first colon splits name from column. Text with no colon, an empty name, or nothing after
    // that colon is rejected.
    int idx = ma.indexOf(SEPARATOR_CHAR);
    if (idx < 1 || idx == ma.length()-1)
      throw new PropertyValueParseException ("invalid mapping: " + pString);
    String col = ma.substring(idx+1);
    // The last colon of the remainder begins the method, so earlier colons stay in the column
    // name.
    int methodIdx = col.lastIndexOf(':');
    if (methodIdx == col.length()-1)
      throw new PropertyValueParseException ("invalid mapping: " + pString);

    // An optional trailing :add or :set selects how the column is updated.
    if (methodIdx == -1) { 
      scm.setUpdateMethod (SQLColumnMapping.NO_METHOD);
    } 
    else {
      if (col.substring(methodIdx+1).equals(ADD_COLUMN_TAG))
	scm.setUpdateMethod (SQLColumnMapping.ADD_METHOD);
      else if (col.substring(methodIdx+1).equals(SET_COLUMN_TAG))
	scm.setUpdateMethod (SQLColumnMapping.SET_METHOD);
      else 
	throw new PropertyValueParseException ("only :add and :set methods supported: " +
					       pString);
      // Strips the method suffix, so "COL:set" leaves "COL".
      col = col.substring(0,methodIdx);
    }
    scm.setColumnName (col);

    // "%n:C" yields a VARIABLE_TYPE mapping named "n". "n:C" yields a PROPERTY_TYPE mapping named
    // "n" with NO_METHOD.
    if (ma.charAt(0) == VARIABLE_INTRODUCER_CHAR) {
      scm.setName (ma.substring(1,idx));
      scm.setType (SQLColumnMapping.VARIABLE_TYPE);
    }
    else {
      scm.setName (ma.substring(0,idx));
      scm.setType (SQLColumnMapping.PROPERTY_TYPE);
    }

    return scm;
  }

}
