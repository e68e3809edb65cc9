/*
 * Holds two mutable references with value equality. equals compares both parts with null-aware
 * equals, and hashCode combines the parts' hashes. Pairs can therefore be map keys, as long as
 * neither part is changed while stored.
 */
package atg.core.util;

/**
 * Two objects held together: the car (first) and the cdr (second).
 *
 * @version $Id: //product/DAS/Java/atg/core/util/Pair.java $
 */
public class Pair
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/Pair.java $";

  Object mCar;
  Object mCdr;

  //-------------------------------------
  public Pair(Object pCar, Object pCdr) {
    mCar = pCar;
    mCdr = pCdr;
  }

  //-------------------------------------
  public Object getCar() {
    return mCar;
  }

  //-------------------------------------
  public void setCar(Object pCar) {
    mCar = pCar;
  }

  //-------------------------------------
  public Object getCdr() {
    return mCdr;
  }

  //-------------------------------------
  public void setCdr(Object pCdr) {
    mCdr = pCdr;
  }

  //-------------------------------------
  public boolean equals(Object pOther) {
    if (!(pOther instanceof Pair)) return false;
    Pair p = (Pair) pOther;
    // Two nulls match each other; because the test is instanceof, an instance of a subclass with
    // equal parts also counts as equal.
    return (mCar == null ? p.mCar == null : mCar.equals(p.mCar)) &&
           (mCdr == null ? p.mCdr == null : mCdr.equals(p.mCdr));
  }

  //-------------------------------------
  public int hashCode() {
    // Car hash 2 and cdr hash 5 give 2*31+5 = 67; a null counts as 0, so a pair of two nulls
    // hashes to 0.
    return (mCar == null ? 0 : mCar.hashCode()) * 31 + (mCdr == null ? 0 : mCdr.hashCode());
  }

  //-------------------------------------
  public String toString() {
    // Dotted form, for example (a . b); a null part prints as null.
    return "(" + mCar + " . " + mCdr + ")";
  }
}
