package atg.repository.query;

import atg.repository.RepositoryPropertyDescriptor;

/**
 * A PropertyDescriptor to be used in queries that represents the aggregate
 * of the values of a specific key in a Map property. It reports itself as
 * a single-valued property.
 */
public class MapPropertyDescriptor
  extends RepositoryPropertyDescriptor
{
  //-------------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/MapPropertyDescriptor.java#2 $$Change: 651448 $";
  //-------------------------------------
  
  
  RepositoryPropertyDescriptor mMapProperty;

  /**
   * Returns the map itself of which we are using the value for a certain key
   */
  public RepositoryPropertyDescriptor getMapProperty() {
    return mMapProperty;
  }

  /**
   * The map key becomes the property name, and the type and item descriptor come from the map's
   * component. Queries can then treat one key's value as a plain property.
   */
  MapPropertyDescriptor(RepositoryPropertyDescriptor pMapProperty, String pMapKey) 
  {
    mMapProperty = pMapProperty;
    // Together with isMultiValued, this makes the map entry report as single-valued.
    mCollectionOrMap = false;
    setName(pMapKey);
    setPropertyType(mMapProperty.getComponentPropertyType());
    setPropertyItemDescriptor(mMapProperty.getComponentItemDescriptor());
  }

  public boolean isMultiValued() {
    return false;
  }

  /**
   * As per the Object.hashCode() API.
   */
  public int hashCode() {
    // Uses the same two fields as equals. Entries of one map under keys "a" and "b" hash
    // differently. A null key throws NullPointerException here.
    return ((31 * this.getMapProperty().hashCode()) + this.getName().hashCode());
  }
  
  /**
   * As per the Object.equals() API.
   */
  public boolean equals(Object pOther) {
    if(this == pOther) {
      return true;
    } else if (pOther != null && pOther instanceof MapPropertyDescriptor) {
      MapPropertyDescriptor that = (MapPropertyDescriptor)pOther;
      return (this.getMapProperty().equals(that.getMapProperty()) && this.getName().equals(that.getName()));
    } else {
      return false;
    }
  }
}
