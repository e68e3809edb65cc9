package atg.repository.databinding;

import atg.core.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This element maps a property name to a target name, and holds the
 * item mappings for the property's item descriptors.
 */

public class PropertyMappingElement 
{

  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/PropertyMappingElement.java#2 $$Change: 651448 $";


  // -------------------------------------
  // Property: Include
  boolean mInclude;
	

  // -----------------------------------------------------------------------------------
  public boolean isInclude () {
    return mInclude;
  }
  
  // -----------------------------------------------------------------------------------
  public void setInclude (boolean pInclude) {
    mInclude = pInclude;
  }
  
  // ---------------------------------------
  //
  // Property: Name
  //
  // ---------------------------------------

  /**
   * The local property name.
   */
  String mName;

  /**
   * The local property name.
   */
  public void setName(String pName)
  {
    mName = pName;
  }

  /**
   * The local property name.
   */
  public String getName()
  {
    return mName;
  }



  // ---------------------------------------
  //
  // Property: TargetName
  //
  // ---------------------------------------

  /**
   * The name the property is mapped to. Defaults to name.
   */
  String mTargetName;

  /**
   * The name the property is mapped to. Defaults to name.
   */
  public void setTargetName(String pTargetName)
  {
    mTargetName = pTargetName;
  }

  /**
   * The name the property is mapped to. Defaults to name.
   */
  public String getTargetName()
  {
    // A blank target name falls back to the local name. For example, name "color" with no target
    // name gives "color".
    if (StringUtils.isBlank(mTargetName)) {
      return getName();
    }
    return mTargetName;
  }


  // -------------------------------------
  // Property: MappingByItemDescName
  Map mMappingByItemDescName = new HashMap();

  // -------------------------------------
  public Map getMappingByItemDescName () {
    // The default is an empty map, keyed by item descriptor name with ItemMappingElement values.
    return mMappingByItemDescName;
  }
  
  // -------------------------------------
  public void setMappingByItemDescName (Map pMappingByItemDescName) {
    mMappingByItemDescName = pMappingByItemDescName;
  }

  // ---------------------------------------
  /**
   * Returns a String describing the current state of this element.
   */
  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Include: ").append(isInclude());
    sb.append("\nName: ").append(getName());
    sb.append("\nTarget name: ").append(getTargetName());

    Map mappings = getMappingByItemDescName();

    // A null or empty map prints no item section.
    if ((null != mappings) && (mappings.size() > 0)) {
      sb.append("\nItem Mappings.....");

      for (Iterator keys = mappings.keySet().iterator(); keys.hasNext(); ) {
        Object key = keys.next();
        sb.append("\n\nItem-Descriptor name: ").append(key);
        sb.append("\nItemMappingElement: ").append(mappings.get(key));
      }
    }

    return sb.toString();
  }
}
