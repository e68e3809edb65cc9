/*
 * Map form values reuse the value array of RepositoryFormList and pair it with a parallel key
 * array, so key i belongs to value i. setKeysAndValues fills both arrays from combined strings,
 * and clear empties both.
 */
package atg.repository.servlet;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * The form value of a map property: keys and values submitted side by
 * side, or as "key=value" strings (keysAndValues) split at the form's map
 * key/value separator.
 */
public class RepositoryFormMap extends RepositoryFormList
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryFormMap.java#2 $$Change: 651448 $";

  String[] mKeys = new String[0];

  //-------------------------------------
  public RepositoryFormMap(RepositoryFormData pFormData, RepositoryPropertyDescriptor pPropertyDescriptor,
                           RepositoryItem pItem) {
    super(pFormData, pPropertyDescriptor, pItem);
  }

  //-------------------------------------
  public String[] getKeys() { return mKeys; }
  public void setKeys(String[] pKeys) { mKeys = pKeys == null ? new String[0] : pKeys; }

  /** Sets keys and values from "key=value" strings. */
  public void setKeysAndValues(String[] pKeysAndValues) {
    // The separator falls back to "=" when there is no form data or none is configured. It may be
    // longer than one character, which is why the value starts at at + sep.length().
    String sep = mFormData == null || mFormData.getMapKeyValueSeparator() == null ? "=" :
      mFormData.getMapKeyValueSeparator();
    int n = pKeysAndValues == null ? 0 : pKeysAndValues.length;
    String[] keys = new String[n];
    Object[] values = new Object[n];
    for (int i = 0; i < n; i++) {
      // Only the first occurrence splits the string, so with "=" the string "a=b=c" gives key "a"
      // and value "b=c".
      int at = pKeysAndValues[i].indexOf(sep);
      // A string without the separator is reported to the form's error handler, when there is form
      // data. It is still kept whole as a key with an empty value, so keys and values stay the
      // same length.
      if (at < 0) {
        if (mFormData != null)
          mFormData.getErrorHandler().errorMissingMapSeparator(getPropertyDescriptor(), pKeysAndValues[i], sep);
        keys[i] = pKeysAndValues[i];
        values[i] = "";
        continue;
      }
      keys[i] = pKeysAndValues[i].substring(0, at);
      values[i] = pKeysAndValues[i].substring(at + sep.length());
    }
    setKeys(keys);
    // setValues also sets the count of new values to n.
    setValues(values);
  }

  /**
   * Dropping the keys as well keeps a later value from being paired with a stale key.
   */
  public void clear() {
    super.clear();
    mKeys = new String[0];
  }
}
