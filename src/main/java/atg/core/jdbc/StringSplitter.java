package atg.core.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Utility class that splits string values that are too long for a single column into
 * several columns suitable for storaging large strings through jdbc.
 */

public class StringSplitter {

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/StringSplitter.java#2 $$Change: 651448 $";

  private String fieldName;
  private int maxLength;
  private int numColumns;


  //-------------------------------------------------------
  /**
   * Construct a new StringSplitter
   * @param fieldName The base name of the database columns that will
   * be used to store the string.
   * @param maxLength The maximum size of the string that will be stored in the
   * database.
   */
  public StringSplitter (String fieldName, int maxLength) {
    this.fieldName = fieldName;
    this.maxLength = maxLength;
    // Ceiling of maxLength / 255. For example, 600 gives 2 full columns plus one for the 90 left
    // over, 3 in all, while 510 gives exactly 2.
    this.numColumns = maxLength/255 + (maxLength%255 == 0 ? 0 : 1);
  }


  //-------------------------------------------------------
  /**
   * Return the number of columns the splitter is using.
   */

  public int columnCount () {
    return numColumns;
  }
    
  //-------------------------------------------------------
  /**
   * Create the list of table columns that will be needed to
   * store the string.
   * @param qualifiers Database options like "not null" to be appended
   * to the column definitions.
   * @return The list of column definitions for create table.
   */

  public String createList (String qualifiers) {
    StringBuffer sb = new StringBuffer ();
    int remaining = maxLength;

    for (int i = 0; i < numColumns; i++) {
      if (i > 0)
	sb.append (',');
      sb.append (fieldName);
      sb.append (Integer.toString (i));
      // Every column except possibly the last is 255 wide. For field "t" and length 600 this
      // yields "t0 varchar(255),t1 varchar(255),t2 varchar(90)".
      if (remaining >= 255) {
	sb.append (" varchar(255)");
	remaining -= 255;
      } else {
	sb.append (" varchar(");
	sb.append (Integer.toString (remaining));
	sb.append (')');
	remaining = 0;
      } // if

      // The qualifiers are appended after every column, not just the last.
      if (qualifiers != null) {
	sb.append (' ');
	sb.append (qualifiers);
      } // if
    } // for

    return sb.toString ();
  } // createList


  //-------------------------------------------------------
  /**
   * Extract the text stored in a result set into a string.
   * @param rs The result set from a table for which a string
   * was split.
   * @param firstColumn The first string column number.
   * @return The complete string.
   */

  public String extractString (ResultSet rs, int firstColumn)
    throws SQLException
  {
    StringBuffer sb = new StringBuffer ();
    // The split columns must sit next to each other in the result set, in the order selectList
    // produces.
    int lastColumn = firstColumn + numColumns;
    
    for (int i = firstColumn; i < lastColumn; i++)
      sb.append (rs.getString (i));
    return sb.toString ();
  }


  //-------------------------------------------------------
  /**
   * Return the maximum length string that can be split.
   */

  public int getMaxLength () {
    return maxLength;
  }
    

  //-------------------------------------------------------
  /**
   * Create the list of columns for a select that is
   * needed to construct a full string.
   */

  public String selectList () {
    StringBuffer sb = new StringBuffer ();

    for (int i = 0; i < numColumns; i++) {
      if (i > 0)
	sb.append (',');
      sb.append (fieldName);
      sb.append (Integer.toString (i));
    }
    return sb.toString ();
  }

    
  //-------------------------------------------------------
  /**
   * Set the parameters for the text splitter into a prepared
   * statement
   * @param stmt The PreparedStatement with parameters for the split text.
   * @param firstParameter The first parameter to bind the text to.
   * @param value The complete string.
   */

  public void setParameters (PreparedStatement stmt, int firstParameter,
			     String value)
    throws SQLException
  {
    // A null value is stored as a single space, and columns past the end of the text also get a
    // space, so every parameter is bound to a non-empty string. For example, "abc" over 3 columns
    // binds "abc", " " and " ", which extractString reads back as "abc  ".
    if (value == null)
      value = " ";

    for (int i = 0; i < numColumns; i++) {
      // Only the first numColumns * 255 characters are bound; any text beyond that is not stored.
      if (value.length () > 255) {
	stmt.setString (firstParameter+i, value.substring (0,255));
	value = value.substring (255);
      } else {
	stmt.setString (firstParameter+i, value);
	value = " ";
      } // if
    } // for
  } // setParameters
    

  //-------------------------------------------------------
  /**
   * Create a list of set clause fields for updating to set the string.
   */

  public String updateList () {
    StringBuffer sb = new StringBuffer ();

    for (int i = 0; i < numColumns; i++) {
      if (i > 0)
	sb.append (',');
      sb.append (fieldName);
      sb.append (Integer.toString (i));
      // Placeholders are numbered in the same order setParameters binds them, column 0 first.
      sb.append ("=?");
    }

    return sb.toString ();
  } // updateList


  //-------------------------------------------------------
  /**
   * Create a list of value clause fields insert into parameters
   * to set the string.
   */

  public String valuesList () {
    StringBuffer sb = new StringBuffer ();

    for (int i = 0; i < numColumns; i++) {
      if (i > 0)
	sb.append (',');
      // One placeholder per column, in the same order as createList and selectList.
      sb.append ('?');
    }

    return sb.toString ();
  } // valuesList

}
