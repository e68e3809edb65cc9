package atg.adapter.composite.query;

import atg.adapter.composite.CompositePropertyDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.query.MapPropertyDescriptor;

/**
 * Presents one map property of a composite descriptor as a property descriptor of its own, typed
 * by the map's component.
 */
public class CompositeMapPropertyDescriptor extends CompositePropertyDescriptor {

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeMapPropertyDescriptor.java#2 $$Change: 651448 $";

  /** 
   *  Map property descriptor to wrap. 
   */
  MapPropertyDescriptor mMapPropertyDescriptor;

  /**
   *  Map property descriptor accessor method
   */
  public void setMapPropertyDescriptor (MapPropertyDescriptor pMapPropertyDescriptor) { mMapPropertyDescriptor = pMapPropertyDescriptor;}

  /**
   *  Map property descriptor accessor method
   */
  public MapPropertyDescriptor getMapPropertyDescriptor () {return (mMapPropertyDescriptor);}

  /**
   *   Constructor
   */
  public CompositeMapPropertyDescriptor (MapPropertyDescriptor pMapPropertyDescriptor) {

    // Type, item descriptor and name come from the map's component, so a map of items reports the
    // item type and item descriptor, not the map type.
    mMapPropertyDescriptor = pMapPropertyDescriptor;
    // property type and other properties come from the component descriptor of the map
    setWrappedPropertyDescriptor(mMapPropertyDescriptor);
    RepositoryPropertyDescriptor mapProp = mMapPropertyDescriptor.getMapProperty();
    setPropertyType(mapProp.getComponentPropertyType());
    setPropertyItemDescriptor(mapProp.getComponentItemDescriptor());
    setName(mapProp.getName());
  }

  //-------------------------------------
  /**
   * Returns the wrapped property descriptor of the composite map property
   * that this descriptor has been created for.
   */
  @Override
  public RepositoryPropertyDescriptor getWrappedPropertyDescriptor() {
    // The map property must itself be a CompositePropertyDescriptor, or this cast throws
    // ClassCastException.
    return(((CompositePropertyDescriptor)mMapPropertyDescriptor.getMapProperty()).getWrappedPropertyDescriptor());
  }

  /**
   * wrapped name is the name of this wrapped property. 
   */
  public String getWrappedPropertyName() {return getWrappedPropertyDescriptor().getName()+"."+mMapPropertyDescriptor.getName();}
  /** 
   * Returns the wrapped map and not the wrapped composite property
   */
  public RepositoryPropertyDescriptor getMapWrappedPropertyDescriptor() {return getMapPropertyDescriptor();}

}
