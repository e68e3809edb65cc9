package atg.service.datacollection;

import atg.nucleus.PropertyValueParseException;

import java.beans.PropertyEditorSupport;

/**
 * PropertyEditor for atg/service/datacollection/SQLColumnMapping objects,
 * for use by Dynamo Nucleus.
 *
 * <p>This PropertyEditor parses a String of the form <i>property</i>:<i>column</i> or 
 * <i>property</i>:<i>column</i>:<i>method</i> or 
 * &#37;<i>variable</i>:<i>column</i> or &#37;<i>variable</i>:<i>column</i>:<i>method</i>,
 * where the percent sign is a literal &#37;.  <i>Property</i> or <i>variable</i> is the name
 * of a property or of an available variable,
 * <i>column</i> is a column name in the SQL table, and <i>method</i>
 * is one of <code>add</code> or <code>set</code>, indicating whether in the case of a prepared
 * statement if the data is to be added to or to replace the data already present.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/SQLColumnMappingEditor.java#2 $
 */

public class SQLColumnMappingEditor
  extends PropertyEditorSupport
{

  // -------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/SQLColumnMappingEditor.java#2 $$Change: 651448 $";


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
   * Convert the value to a String
   * @return a String of the format accepted by
   * <code>parsePropertyValue</code>.
   */

  public String getAsText () {
    Object val = getValue();
    // A null value gives null text, not the string "null".
    return (val == null) ? null : val.toString();
  }

  /**
   * Convert the value from a String into an Object.
   * @param pValue the value to be converted and set
   * @exception IllegalArgumentException thrown if the PropertyValue
   * cannot be parsed using this PropertyEditor
   */

  public void setAsText(String pValue)
    throws IllegalArgumentException 
  {
    Object val;
    try {
      val = parsePropertyValue(pValue);
      // setValue runs only after a successful parse, so bad text leaves the previous value in
      // place.
      setValue (val);
    }
    catch (PropertyValueParseException exc) {
      // PropertyEditor callers expect IllegalArgumentException for bad text, so the parse error is
      // wrapped and only its toString text is kept.
      throw new IllegalArgumentException (exc.toString());
    }
  }

  /**
   * Convert the value from a String into an Object.
   * @param pString the String to be converted
   * @return the Object which represents the String
   * @exception atg.nucleus.PropertyValueParseException if the String
   * is not a valid mapping
   */

  public Object parsePropertyValue(String pString)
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

    // The first colon ends the name. idx < 1 rejects text with no colon or with nothing before it.
    // A colon as the last character rejects an empty column.
    int idx = ma.indexOf(SEPARATOR_CHAR);
    if (idx < 1 || idx == ma.length()-1)
      throw new PropertyValueParseException ("invalid mapping: " + pString);
    String col = ma.substring(idx+1);
    // Only the last colon in the rest can start a method. "a:b:c:set" therefore gives column
    // "b:c". A column holding a colon with no method fails below.
    int methodIdx = col.lastIndexOf(':');
    // A trailing colon, as in "a:b:", names an empty method and is rejected.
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
      // Drops the colon and method, so "b:add" leaves column "b".
      col = col.substring(0,methodIdx);
    }
    scm.setColumnName (col);

    // For "%count:HITS:add" this gives name "count" without the %, VARIABLE_TYPE, column "HITS"
    // and ADD_METHOD.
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
