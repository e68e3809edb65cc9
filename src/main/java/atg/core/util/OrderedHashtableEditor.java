package atg.core.util;

import java.beans.PropertyEditorSupport;
import java.util.Enumeration;

public class OrderedHashtableEditor extends PropertyEditorSupport {

public static String CLASS_VERSION = 
"$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedHashtableEditor.java#2 $$Change: 651448 $";

  /* Formats OrderedHashtable to String.
   */
  public String getAsText()
  {
    // The value must be an OrderedHashtable. Pairs are written in keys() order. Example: value x,y
    // under key k is written as k=x,,y.
    OrderedHashtable table = (OrderedHashtable)getValue();
    StringBuffer sb = new StringBuffer();
    Object key;
    String value;
    Enumeration e = table.keys();
    while (e.hasMoreElements())
    {
      key = e.nextElement();
      //Replace "," with ",," in the resulting text string.
      value = StringUtils.replace(table.get(key).toString(),",",",,");
      sb.append(key.toString());
      sb.append('=');
      sb.append(value);
      if (e.hasMoreElements())
      {
        sb.append(',');
      }
    }
    return sb.toString();
  }

  /* Parses a string containing name value pairs separated by '='
     and delimited by ',' into an OrderedHashtable object.
   */
  public void setAsText(String pValue)
    throws IllegalArgumentException
  {
    // A new table replaces the value each time, so entries are never merged with the previous
    // value.
    OrderedHashtable table = new OrderedHashtable();
    //The syntax for the text with delimiter as comma is
    // [name="value",][name="value"]
    String [] pairs = StringUtils.splitStringAtCharacterWithQuoting(pValue, ',');

    for (int i = 0; i < pairs.length; i++) {
      String pair = pairs[i];
      // Only the first '=' splits a pair: a=b=c gives key a and value b=c. A pair with no '=' is
      // skipped.
      int ix = pair.indexOf('=');

      if (ix >= 0) {
        // The key is trimmed, but the value keeps its spaces. Values are stored as strings.
        String key = pair.substring(0, ix).trim();
        String value = pair.substring(ix + 1);
        table.put(key, value);
      }
    }
    setValue(table);
  }
}
