package atg.service.util;

/**
 * Converts a value read from SQL into the type a caller wants.
 */
interface SQLTypeConverter
{
  /** @return the converted value; null for null */
  public Object convert(Object pObject);
}
