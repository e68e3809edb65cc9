package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;

/**
 * A leaf of a query: a constant, a parameter or a property.
 */
public abstract class Atom
  extends Element
  implements QueryExpression
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/Atom.java#2 $$Change: 651448 $";

  protected Atom() {
  }

  protected Atom(Builder pBuilder) {
    super(pBuilder);
  }

  /**
   * Writes the atom as an SQL operand.
   * @param pPropertyDescriptor the property the atom is compared with, for the conversion of values
   */
  public abstract void generate(SQLQuery pSQLQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor);
}
