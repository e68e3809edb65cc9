package atg.server.dictionary;

import java.io.Serializable;

/**
 * One named value of a session, as it is backed up on the dictionary
 * (session backup) server.
 */
public class DictionaryBinding implements Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/dictionary/DictionaryBinding.java#1 $";

  String mName;
  Serializable mValue;

  public DictionaryBinding(String pName, Serializable pValue)
  {
    mName = pName;
    mValue = pValue;
  }

  public String getName() {
    return mName;
  }

  public Serializable getValue() {
    return mValue;
  }

  public String toString() {
    return "DictionaryBinding(" + mName + "=" + mValue + ")";
  }
}
