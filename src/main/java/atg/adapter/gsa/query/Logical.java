/*
 * Names the three logical operators as shared instances, so compound queries compare them with ==.
 */
package atg.adapter.gsa.query;

import java.io.Serializable;

/**
 * The logical operator of a compound query: AND, OR or NOT.
 */
public class Logical
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/Logical.java#2 $$Change: 651448 $";

  static final Logical sAnd = new Logical("AND");
  static final Logical sOr = new Logical("OR");
  static final Logical sNot = new Logical("NOT");

  String mName;

  Logical(String pName) {
    mName = pName;
  }

  public static Logical AND() { return sAnd; }
  public static Logical OR() { return sOr; }
  public static Logical NOT() { return sNot; }

  public String toString() {
    return mName;
  }

  /**
   * Deserialising maps a copy back to the shared instance by name, so identity checks still hold;
   * any name other than AND or OR gives NOT.
   */
  Object readResolve() {
    return "AND".equals(mName) ? sAnd : "OR".equals(mName) ? sOr : sNot;
  }
}
