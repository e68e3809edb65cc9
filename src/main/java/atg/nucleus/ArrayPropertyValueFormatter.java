package atg.nucleus;

import java.lang.reflect.Array;

import javax.servlet.http.HttpServletRequest;

/**
 * Formats array-valued properties for admin display.
 */
public class
ArrayPropertyValueFormatter
implements PropertyValueFormatter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ArrayPropertyValueFormatter.java#2 $$Change: 651448 $";

  //-----------------------------------
  // constructors
  //-----------------------------------

  public ArrayPropertyValueFormatter () {}

  /**
   * Use this constructor if you want items within the array to be formatted
   * by the specified formatter.
   */
  public
    ArrayPropertyValueFormatter
    (PropertyValueFormatter pElementFormatter)
  {
    mElementFormatter = pElementFormatter;
  }

  //-----------------------------------
  // methods
  //-----------------------------------

  PropertyValueFormatter mElementFormatter;

  /**
   * Formats the pValue array as its component type name followed by
   * its length in brackets.
   */
  public String
  formatPropertyValue (Object pValue,
                       HttpServletRequest pRequest,
                       PropertyValueFormatter pFormatter)
  {
    // pValue must be an array, because the component type is read from its class. For an int[3]
    // the result is "int [3]", and for a String[2] it is "java.lang.String [2]".
    Class cl = pValue.getClass ();
    Class cItem = cl.getComponentType ();
    int len = Array.getLength (pValue);
    StringBuilder buf = new StringBuilder ();
    buf.append (cItem.getName ());
    buf.append (" [");
    buf.append (len);
    buf.append ("]");
    return buf.toString ();
  }

  /**
   * <p>Formats the pValue array as its component type name and length,
   * followed by an HTML table of its elements.
   *
   * <p>Elements are formatted using this formatter's element formatter,
   * or pFormatter if none is set.
   */

  public String
  formatLongPropertyValue (Object pValue,
                           HttpServletRequest pRequest,
                           PropertyValueFormatter pFormatter)
  {
    Class cl = pValue.getClass ();
    Class cItem = cl.getComponentType ();
    int len = Array.getLength (pValue);
    StringBuilder buf = new StringBuilder ();
    buf.append (cItem.getName ());
    buf.append (" [");
    buf.append (len);
    buf.append ("]");

    buf.append ("<table border><tr><th>index</th><th>value</th></tr>");
    for (int i = 0; i < len; i++)
      {
        Object obj = Array.get (pValue, i);
        // Rows alternate "even" and "odd" classes, starting with "even" at index 0.
        buf.append ("<tr class=\"" + (i % 2 == 0 ? "even" : "odd") + "\"><td>");
        buf.append (i);
        buf.append ("</td><td>");

        // format the value
        if (mElementFormatter == null)
            buf.append (pFormatter.formatPropertyValue (obj, pRequest, pFormatter));
        else
            buf.append (mElementFormatter.formatLongPropertyValue (obj, pRequest, mElementFormatter));
        buf.append ("</td></tr>");
      }
    buf.append ("</table>");
    return buf.toString ();
  }

  //-----------------------------------
}
