/*
 * Keeps one shared instance per comparison operator, each pairing its QueryBuilder code with its
 * SQL text. Lookup by code, negation and deserialization all return these shared instances, so
 * operators can be compared with ==.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;

import java.io.Serializable;

/**
 * A comparison operator, with its QueryBuilder code and its SQL.
 */
public class Operator
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/Operator.java#2 $$Change: 651448 $";

  public static final Operator EQ = new Operator(4, "=");
  public static final Operator NE = new Operator(5, "<>");
  public static final Operator LT = new Operator(6, "<");
  public static final Operator GT = new Operator(7, ">");
  public static final Operator LE = new Operator(8, "<=");
  public static final Operator GE = new Operator(9, ">=");
  public static final Operator IN = new Operator(16, "IN");
  public static final Operator NOT_IN = new Operator(17, "NOT IN");
  public static final Operator IS = new Operator(18, "IS");
  public static final Operator IS_NOT = new Operator(19, "IS NOT");

  /**
   * getOperator walks this array, so a code outside it, such as 10, yields null.
   */
  static final Operator[] ALL = { EQ, NE, LT, GT, LE, GE, IN, NOT_IN, IS, IS_NOT };

  int mCode;
  String mSQL;

  Operator(int pCode, String pSQL) {
    mCode = pCode;
    mSQL = pSQL;
  }

  /** the operator of a QueryBuilder code, null if none */
  public static Operator getOperator(int pCode) {
    for (int i = 0; i < ALL.length; i++) {
      if (ALL[i].mCode == pCode)
        return ALL[i];
    }
    return null;
  }

  /** the QueryBuilder code */
  public int getCode() {
    return mCode;
  }

  /** the opposite operator */
  public Operator negate() {
    // Each operator maps to its logical complement, since not (a < b) is a >= b. So LT pairs with
    // GE and GT with LE, not with each other. IS_NOT reaches IS through the final line.
    if (this == EQ) return NE;
    if (this == NE) return EQ;
    if (this == LT) return GE;
    if (this == GE) return LT;
    if (this == GT) return LE;
    if (this == LE) return GT;
    if (this == IN) return NOT_IN;
    if (this == NOT_IN) return IN;
    if (this == IS) return IS_NOT;
    return IS;
  }

  public void generate(SQLQuery pSQLQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor) {
    // The descriptor does not change the SQL, and other phases write nothing.
    if (pPhase == 2)
      pSQLQuery.append(mSQL);
  }

  public String toString() {
    return mSQL;
  }

  Object readResolve() {
    // Replaces a deserialized copy with the shared constant of its code, keeping the == tests in
    // negate valid.
    return getOperator(mCode);
  }
}
