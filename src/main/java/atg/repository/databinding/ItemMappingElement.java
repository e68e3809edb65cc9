package atg.repository.databinding;

import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 
 *     A data object reflecting mappings for a given Item Descriptor.
 */

public class ItemMappingElement {

  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/ItemMappingElement.java#2 $$Change: 651448 $";

  /** if true, include unmapped properties, if false, exclude unmapped properties */
  boolean mDefaultInclude = true;

  // property: defaultInclude
  /** the default result for unmapped properties in this item */
  public boolean isDefaultInclude () {
    // Used only for properties that have no entry in mappingByName. An entry's own include flag
    // takes precedence over this value.
    return mDefaultInclude;
  }
  public void setDefaultInclude (boolean pDefaultInclude) {
    mDefaultInclude = pDefaultInclude;
  }

  // property: repository
  Repository mRepository;

  
  /**
   * the repository
   */
  public Repository getRepository () {
    return mRepository;
  }
  public void setRepository (Repository pRepository) {
    mRepository = pRepository;
  }

  // property: itemDescriptor
  RepositoryItemDescriptor mItemDescriptor;
  
  public RepositoryItemDescriptor getItemDescriptor () {
    return mItemDescriptor;
  }
  public void setItemDescriptor (RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  // property: mappingByName
  /**
   * map of local property names to PropertyMappingElement instances (with target name)
   */ 
  Map mMappingByName = new HashMap ();

  
  /**
   * The two maps are separate, and nothing here keeps them consistent. getLocalName reads
   * mappingByTargetName, while the constructor and getTargetName read mappingByName.
   */
  public Map getMappingByName () {
    return mMappingByName;
  }
  public void setMappingByName (Map pMappingByName) {
    mMappingByName = pMappingByName;
  }

  // property: mappingByTargetName
  /**
   * map of target property names to PropertyMappingElement instances
   */
  Map mMappingByTargetName = new HashMap ();

  
  public Map getMappingByTargetName () {
    return mMappingByTargetName;
  }

  public void setMappingByTargetName (Map pMappingByTargetName) {
    mMappingByTargetName = pMappingByTargetName;
  }

  /** Produce a String representation of the contents
   * @return a string representation of the contents
   */

  @Override
  public String toString () {
    StringBuffer sb = new StringBuffer();
    // A missing repository or item descriptor prints "null" rather than failing.
    sb.append ("Repository: ").append (getRepository() != null ? getRepository().getRepositoryName() : null);

    sb.append ("\nItem-Descriptor: ").append (getItemDescriptor () != null ? getItemDescriptor().getItemDescriptorName () : null);

    Map mappings = getMappingByName ();
    // The section is skipped for a null or empty map. Entries come out in HashMap order, which is
    // unspecified.
    if (mappings != null && mappings.size() > 0) {
      sb.append ("\nProperty Mappings.....");
      Iterator keys = mappings.keySet().iterator();
      while (keys.hasNext()) {
	Object key = keys.next();
	sb.append ("\n\nProperty Name: ").append (key);
	sb.append ("\nPropertyMappingElement: ").append (mappings.get (key));
      }
    }

    return sb.toString();
  }

}
