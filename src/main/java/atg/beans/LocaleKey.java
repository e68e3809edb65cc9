/*
 * Keys pairing a type with a locale: two keys are equal when they hold the same Class object and
 * equal locales or both null, and hashCode agrees with that.
 */
package atg.beans;

import java.util.Locale;

/**
 * The key of the LocalePropertyEditorManager registry: a target type
 * and a locale.
 *
 * @version $Id: //product/DAS/Java/atg/beans/LocaleKey.java $
 */
class LocaleKey
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beans/LocaleKey.java $";

  Class mType;
  Locale mLocale;

  //-------------------------------------
  LocaleKey(Class pType, Locale pLocale) {
    mType = pType;
    mLocale = pLocale;
  }

  //-------------------------------------
  public boolean equals(Object pOther) {
    if (!(pOther instanceof LocaleKey)) return false;
    LocaleKey k = (LocaleKey) pOther;
    // Types are compared by identity, so same-named classes from different loaders differ.
    return mType == k.mType && (mLocale == null ? k.mLocale == null : mLocale.equals(k.mLocale));
  }

  //-------------------------------------
  public int hashCode() {
    // XOR of both hashes, null counting as 0, so equal keys hash alike.
    return (mType == null ? 0 : mType.hashCode()) ^ (mLocale == null ? 0 : mLocale.hashCode());
  }
}
