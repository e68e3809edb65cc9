/*
 * Renders a Dictionary property value as HTML, either as a one-line summary of its entry count or
 * as a table with one row per key/value pair. In the long form, each key and value is passed back
 * through the supplied formatter.
 */
package atg.nucleus;

import java.util.Dictionary;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Formats Dictionary property values for HTML display.
 **/


public class DictionaryPropertyValueFormatter implements PropertyValueFormatter
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/DictionaryPropertyValueFormatter.java#2 $$Change: 651448 $";
  
  public String formatPropertyValue 
    (Object pValue, HttpServletRequest pRequest, PropertyValueFormatter pFormatter)
  {
    // A value that is not a Dictionary makes this cast throw ClassCastException; for example, a
    // three-entry table yields "Dictionary (entryCount: 3)".
    Dictionary d = (Dictionary) pValue;
    
    StringBuilder buf = new StringBuilder ();
    buf.append ("Dictionary (entryCount: ");
    buf.append (d.size ());
    buf.append (")");
    
    return (buf.toString ());
  }

  public String formatLongPropertyValue 
    (Object pValue, HttpServletRequest pRequest, PropertyValueFormatter pFormatter)
  {
    Dictionary d = (Dictionary) pValue;
    
    StringBuilder buf = new StringBuilder ();
    
    //full dump of table
    buf.append("<table border><tr><th>key</th><th>value</th></tr>");

    int i = 0;
    Object key;
    Object val;
    for(Enumeration e = d.keys(); e.hasMoreElements(); )
      {
      key = e.nextElement();
      val = d.get(key);
      
      // Row classes alternate starting at "even": the first row gets "even" (i=0), the second
      // "odd", the third "even".
      buf.append("<tr class=\"" + ((i++ % 2 == 0) ? "even" : "odd") + "\"><td>");
      // pFormatter must be non-null.
      buf.append(pFormatter.formatPropertyValue(key, pRequest, pFormatter));
      buf.append("</td><td>");
      buf.append(pFormatter.formatPropertyValue(val, pRequest, pFormatter));
      buf.append("</td></tr>");
      }   
    
    buf.append("</table>");
    
    return buf.toString ();
  }

}
