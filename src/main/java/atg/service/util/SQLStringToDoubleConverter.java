/*
 * Converts a value's trimmed string form to a Double, returning null for null or blank input; text
 * that does not parse throws NumberFormatException.
 */
package atg.service.util;

class SQLStringToDoubleConverter
  implements SQLTypeConverter
{
  public Object convert(Object pObject)
  {
    Object result = null;

    if (pObject == null) {
      return result;
    }

    String s = pObject.toString().trim();

    if (s.length() == 0) {
      return result;
    }

    result = new Double(s);
    return result;
  }
}
