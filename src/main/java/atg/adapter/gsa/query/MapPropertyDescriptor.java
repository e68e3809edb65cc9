/*
 * Describes the value under one key of a map property as a single-valued property of its own. It
 * takes the map's table, columns and data types, and the type and item descriptor of the map's
 * elements.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;

/**
 * The value of one key of a map property ("mapProperty.key") seen as a property of its own.
 */
public class MapPropertyDescriptor
  extends GSAPropertyDescriptor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/MapPropertyDescriptor.java#2 $$Change: 651448 $";

  GSAPropertyDescriptor mMapProperty;
  String mKey;

  /**
   * Example: map property "prices" with key "usd" is named "prices.usd"; the key is kept for the
   * SQL that picks that row.
   */
  public MapPropertyDescriptor(GSAPropertyDescriptor pMapProperty, String pKey) {
    super(pMapProperty.getName() + "." + pKey);
    mMapProperty = pMapProperty;
    mKey = pKey;
    setTable(pMapProperty.getTable());
    setColumnNames(pMapProperty.getColumnNames());
    setDataTypes(pMapProperty.getDataTypes());
    setPropertyType(pMapProperty.getComponentPropertyType());
    setPropertyItemDescriptor(pMapProperty.getComponentItemDescriptor());
  }

  public GSAPropertyDescriptor getMapProperty() { return mMapProperty; }

  public String getKey() { return mKey; }

  public boolean isMapSub() { return true; }

  public boolean isMultiValued() { return false; }
}
