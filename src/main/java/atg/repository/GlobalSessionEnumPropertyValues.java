/*
 * Keeps one map from name to value in a single service; GlobalSessionEnumPropertyDescriptor looks
 * the service up from the current request and reads or writes values under its session attribute
 * name, falling back to per-session behaviour when the service or a value is missing.
 */
package atg.repository;

import atg.nucleus.GenericService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GlobalSessionEnumPropertyValues extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/GlobalSessionEnumPropertyValues.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  Map<String, Object> mPropertyValues;

  //-------------------------------------------------------------------------
  // constructor
  //-------------------------------------------------------------------------

  public GlobalSessionEnumPropertyValues (){
    // The synchronized wrapper keeps concurrent get and put calls from corrupting the map;
    // iterating it still requires synchronizing on the map.
    mPropertyValues = Collections.synchronizedMap(new HashMap<String, Object>());
  }

  //-------------------------------------
  // property: propertyValues
  //-------------------------------------

  public Map<String, Object> getPropertyValues () {
    // Returns the live map, so changes made through it show up in getPropertyValue.
    return mPropertyValues;
  }

  public Object getPropertyValue (String pName) {
    // Null means no entry or a stored null; either way the descriptor falls back to session
    // behaviour.
    return mPropertyValues.get(pName);
  }

  public void setPropertyValue (String pName, Object pValue){
    mPropertyValues.put(pName, pValue);
  }

}
