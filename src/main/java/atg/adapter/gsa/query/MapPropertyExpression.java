/*
 * Builds the SQL that reads one key of a map property. It is a correlated sub-select of the
 * element column, taken from the map-table row that belongs to the owner and holds the
 * descriptor's key.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.adapter.gsa.SQLParameter;

/**
 * The value of one key of a map property: a sub-select of the map table's row with that key.
 */
public class MapPropertyExpression
  extends PropertyExpression
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/MapPropertyExpression.java#2 $$Change: 651448 $";

  MapPropertyDescriptor mMapDescriptor;

  public MapPropertyExpression(Builder pBuilder, MapPropertyDescriptor pDescriptor) {
    this(pBuilder, pDescriptor, null);
  }

  public MapPropertyExpression(Builder pBuilder, MapPropertyDescriptor pDescriptor, PropertyExpression pParent) {
    super(pBuilder, pDescriptor, pParent);
    mMapDescriptor = pDescriptor;
    // Forces the sub-select path whatever table the map uses, so getTableAlias returns null for
    // it.
    mInMainTable = false;
  }

  public String valueSQL(SQLQuery pSQLQuery) {
    String alias = pSQLQuery.nextAlias();
    StringBuffer sb = new StringBuffer("(SELECT ").append(alias).append('.').append(getElementColumn())
      .append(" FROM ").append(mTable.getName()).append(' ').append(alias)
      .append(" WHERE ").append(ownerCondition(pSQLQuery, alias))
      .append(" AND ").append(alias).append('.').append(mTable.getMultiColumnName()).append(" = ?)");
    // The key is added only after the whole text, owner condition included, is built. Any
    // parameter that condition adds therefore comes first, matching the order of the "?" marks.
    pSQLQuery.addParameterValue(new SQLParameter(mMapDescriptor.getKey()));
    return sb.toString();
  }
}
