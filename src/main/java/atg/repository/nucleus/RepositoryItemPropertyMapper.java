package atg.repository.nucleus;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRepositoryItem;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------
/**
 * Bean property mapper for RepositoryItems.  Maps the RepositoryItem
 * methods (getRepositoryId, getItemDisplayName, etc) to the corresponding
 * getXXX methods.  For ContentRepositoryItems, the methods getItemPath,
 * getAncestorFolderPaths and getAncestorFolderIds are mapped to the
 * corresponding getXXX methods.  All other properties are mapped to the
 * corresponding getPropertyValue and setPropertyValue methods.  Properties
 * defined by the item descriptor take precedence over the names used for
 * the methods described above.
 */
public class RepositoryItemPropertyMapper
  implements DynamicPropertyMapper
{
  //------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryItemPropertyMapper.java#2 $$Change: 651448 $";

  //------------------------------------
  // Property Names
  //------------------------------------

  /**
   * Item display name property name.
   */
  protected static final String ITEMDISPLAYNAME_PROPERTYNAME =
    "itemdisplayname";

  /**
   * Repository ID property name.
   */
  protected static final String REPOSITORYID_PROPERTYNAME = "repositoryid";

  /**
   * Repository property name.
   */
  protected static final String REPOSITORY_PROPERTYNAME = "repository";

  /**
   * Item descriptor property name.
   */
  protected static final String ITEMDESCRIPTOR_PROPERTYNAME = "itemdescriptor";

  /**
   * Transient property name.
   */
  protected static final String TRANSIENT_PROPERTYNAME = "transient";

  /**
   * ContentRepositoryItem item path property name.
   */
  protected static final String ITEMPATH_PROPERTYNAME = "itempath";

  /**
   * ContentRepositoryItem ancestor folder paths property name.
   */
  protected static final String ANCESTORFOLDERPATHS_PROPERTYNAME =
    "ancestorfolderpaths";

  /**
   * ContentRepositoryItem ancestor folder ids property name.
   */
  protected static final String ANCESTORFOLDERIDS_PROPERTYNAME =
    "ancestorfolderids";

  //---------------------------------------
  static final String MY_RESOURCE_NAME =
    "atg.repository.nucleus.MessageResources";

  /** Cache of localized messages */
  private static ResourceBundle sResourceBundle =
  ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //---------------------------------------
  /**
   * Return the RepositoryItemDescriptor for this RepositoryItem.
   */
  public DynamicBeanInfo getBeanInfo (Object pObj)
    throws IntrospectionException {
    // The cast comes before the null check because casting null never throws. A null object
    // therefore returns null, while a non-RepositoryItem throws ClassCastException and is reported
    // as IntrospectionException.
    try {
      RepositoryItem ritem = (RepositoryItem) pObj;
      if (ritem == null)
        return null;
      return ritem.getItemDescriptor();
    }
    catch (ClassCastException exc) {
      // Both failures are rethrown as IntrospectionException carrying only the original
      // exception's text, so callers see only the declared exception type.
      throw new IntrospectionException(exc.toString());
    }
    catch (RepositoryException exc) {
      throw new IntrospectionException(exc.toString());
    }
  }

  //---------------------------------------
  /**
   * Get a property value.  See class description, above, for details.
   */
  public Object getPropertyValue (Object pObj, String pPropertyName)
       throws PropertyNotFoundException
  {
    // A null name is rejected before the object is examined, with the literal text "null" as the
    // message.
    if (pPropertyName == null)
      throw new PropertyNotFoundException ("null");

    if (pObj == null) {
      throw new PropertyNotFoundException
        (ResourceUtils.getMsgResource
         ("noPropertiesForNullObjects",
          MY_RESOURCE_NAME, sResourceBundle));
    }

    // An object that is not a RepositoryItem throws ClassCastException here rather than
    // PropertyNotFoundException.
    RepositoryItem item = (RepositoryItem)pObj;
    boolean isContent = item instanceof ContentRepositoryItem;

    // First give the repository item a chance to handle this
    if (hasProperty (item, pPropertyName))
      return item.getPropertyValue (pPropertyName);

    // The descriptor check above uses the name unchanged. Only the built-in names below match
    // case-insensitively: "RepositoryId" reaches getRepositoryId unless the descriptor itself
    // answers to "RepositoryId".
    String propertyName = StringUtils.toLowerCase (pPropertyName);

    // Handle the non property methods
    if (propertyName.equals (ITEMDISPLAYNAME_PROPERTYNAME)) {
      return item.getItemDisplayName ();
    }
    else if (propertyName.equals (REPOSITORYID_PROPERTYNAME)) {
      return item.getRepositoryId ();
    }
    else if (propertyName.equals (TRANSIENT_PROPERTYNAME)) {
      return item.isTransient () ? Boolean.TRUE : Boolean.FALSE;
    }
    else if (propertyName.equals (REPOSITORY_PROPERTYNAME)) {
      return item.getRepository ();
    }
    else if (propertyName.equals (ITEMDESCRIPTOR_PROPERTYNAME)) {
      // A failed descriptor lookup is reported as an unknown property, keeping only the
      // exception's text.
      try {
        return item.getItemDescriptor ();
      }
      catch (RepositoryException exc) {
        throw new PropertyNotFoundException (exc.toString());
      }
    }
    // Handle ContentRepositoryItem methods
    if (isContent) {
      if (propertyName.equals (ITEMPATH_PROPERTYNAME)) {
        return ((ContentRepositoryItem)item).getItemPath ();
      }
      else if (propertyName.equals (ANCESTORFOLDERPATHS_PROPERTYNAME)) {
        return ((ContentRepositoryItem)item).getAncestorFolderPaths ();
      }
      else if (propertyName.equals (ANCESTORFOLDERIDS_PROPERTYNAME)) {
        return ((ContentRepositoryItem)item).getAncestorFolderIds ();
      }
    }

    // InvalidArgument message
    if (pPropertyName == null) 
      pPropertyName = "null";
    
    // The message shows the name as the caller passed it, not the lowercased form.
    Object[] args = { pPropertyName };

    String msg = ResourceUtils.getMsgResource
      ("unknownPropertyName", MY_RESOURCE_NAME, sResourceBundle, args);

    throw new PropertyNotFoundException (msg);
  }

  //---------------------------------------
  /**
   * Set a property value.  See class description, above, for details.
   */
  public void setPropertyValue (Object pObj, String pPropertyName,
                                Object pValue)
    throws PropertyNotFoundException
  {
    if (pPropertyName == null)
      throw new PropertyNotFoundException ("null");

    if (pObj == null)
      throw new PropertyNotFoundException ("no properties for null objects");

    // On this path the change is made on the given item, and updateItem is not called here.
    if (pObj instanceof MutableRepositoryItem) {
      MutableRepositoryItem mutableRI = (MutableRepositoryItem) pObj;
      // validateProperty throws instead of returning false. An unknown name on a mutable item
      // therefore yields unknownPropertyName, not cannotModifyProperty.
      if (validateProperty(mutableRI, pPropertyName)) {
        mutableRI.setPropertyValue(pPropertyName, pValue);
        return;
      }
    } else if (pObj instanceof RepositoryItem) {
      // For a read-only item, a writable copy is fetched by id and descriptor name, changed, then
      // passed to updateItem. The value must be set before updateItem for it to be stored.
      RepositoryItem immutableRI = (RepositoryItem) pObj;
      Repository rep = immutableRI.getRepository();
      // If the repository is not mutable, validation is skipped by short-circuit and the call ends
      // in cannotModifyProperty.
      if( (rep instanceof MutableRepository) &&
          (validateProperty(immutableRI, pPropertyName)) ) {
        MutableRepository mutableRep = (MutableRepository)rep;
        try {
          MutableRepositoryItem mutableRI = 
            mutableRep.getItemForUpdate(immutableRI.getRepositoryId(), 
                                 immutableRI.getItemDescriptor().getItemDescriptorName());
          mutableRI.setPropertyValue(pPropertyName, pValue);
          mutableRep.updateItem(mutableRI);
          return;
        } catch (RepositoryException e) {
          // A failure to fetch or update the item is reported as PropertyNotFoundException
          // carrying only the exception text.
          throw new PropertyNotFoundException(e.toString());
        }
      }
    }

    // error message
    if (pValue == null) 
      pValue = "null";

    // Objects that are not RepositoryItems also end here. A null value is replaced by "null" above
    // so the message always has an argument to print.
    Object[] args = { pPropertyName, pValue };

    String msg = ResourceUtils.getMsgResource
      ("cannotModifyProperty", MY_RESOURCE_NAME, sResourceBundle, args);

    throw new PropertyNotFoundException (msg);
  }

  //---------------------------------------
  /**
   * Return true if this item has this property.
   */
  protected boolean hasProperty (RepositoryItem pItem, String pPropertyName)
       throws PropertyNotFoundException
  {
    try {
      RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();

      // With no descriptor, no name counts as descriptor-defined, so the built-in names still
      // resolve.
      if (descriptor == null) return false;

      return descriptor.hasProperty(pPropertyName);
    }
    catch (RepositoryException exc) {
      // A descriptor lookup failure is treated as "not a descriptor property", so the built-in
      // names can still answer.
      return false;
    }
  }
  
  //---------------------------------------
  /**
   * Validate the item property.  The property counts as valid when the
   * item descriptor is unavailable.
   */
  protected boolean validateProperty (RepositoryItem pItem, String pPropertyName)
       throws PropertyNotFoundException
  {
    // The name is invalid only when a descriptor exists and lacks it. A missing descriptor or a
    // failed lookup counts as valid.
    boolean isValid = true;
    try {
      RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();

      if (descriptor == null) {
        isValid =  true;
      }
      else {
        isValid = descriptor.hasProperty(pPropertyName);
      }
    }
    catch (RepositoryException exc) {}

    if (!isValid) {
      // InvalidArgument message
      if (pPropertyName == null) 
        pPropertyName = "null";

      Object[] args = { pPropertyName };

      String msg = ResourceUtils.getMsgResource
        ("unknownPropertyName", MY_RESOURCE_NAME, sResourceBundle, args);

      throw new PropertyNotFoundException (msg);
    }

    // This is always true, since an invalid name throws above.
    return isValid;
  }
  
} // end of class
