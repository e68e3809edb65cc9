package atg.multisite;

import atg.core.exception.ItemNotFoundException;
import atg.core.util.BeanUtils;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageTypeImpl;
import atg.dms.patchbay.PatchBayManager;
import atg.multisite.annotation.SiteId;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.util.ResourceBundle;
import java.util.Set;

//--------------------------------------------------------------------------
/**
 * This class provides utility methods for working with PatchBay message 
 * types, specifically providing access to SiteId annotated 
 * properties of the class which provides the message type for the Event.
 *
 */
public class SiteEventUtils extends GenericService {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteEventUtils.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------
  private static final String MY_RESOURCE_NAME = "atg.multisite.Resources";
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                                                           LangLicense.getLicensedDefault());
  
  // ---------------------------------------------------
  // Property:  PatchBayManager 
  // ---------------------------------------------------

  private PatchBayManager mPatchBayManager = null;
    
  //-----------------------------------
  /**
   * @return the PatchBay Manager 
   */
  public PatchBayManager getPatchBayManager() {
    return mPatchBayManager;
  }
  
  //-----------------------------------
  /**
   * @param pPatchBayManager - the patchBay manager to configure in this service
   */
  public void setPatchBayManager(PatchBayManager pPatchBayManager) {
    mPatchBayManager = pPatchBayManager;
  }

  //---------------------------------------------------

  @Override
  public void doStartService() throws ServiceException {
    // Startup fails without a PatchBayManager. The later null check only matters if the property
    // is cleared after startup.
    if (getPatchBayManager() == null) {
      throw new ServiceException(ResourceUtils.
                                 getMsgResource("siteEventCantFindPatchBay", 
                                                 MY_RESOURCE_NAME, sResourceBundle));
    }
  }

  //--------------------------------------------------------------------------
  // check the event to determine if there are SiteID associated with the class
  public boolean isEventSiteAware (String pEventName)
      throws ItemNotFoundException {
    
    // An unknown or null event name throws ItemNotFoundException rather than returning false.
    Set<String> itemsWithSiteId = getSiteIdProperties(pEventName);

    // False only when the message class has no SiteId-annotated properties.
    if(( itemsWithSiteId != null ) && (itemsWithSiteId.size() > 0)){
      return true;
    }else{
      return false;
    }
  }

  // retrieve a list of items with SiteID annotation
  public Set<String> getSiteIdProperties (String pEventName)
      throws  ItemNotFoundException {
    
    /*
     * If the event name is null or if the PatchBayManager is null, throw
     * the ItemNotFoundException
     */
    if (pEventName == null) {
      // The null name is still passed as the message argument, so the text shows it as null.
      throw new ItemNotFoundException(ResourceUtils.
                                 getMsgResource("siteEventCantFindNullMessage", 
                                                 MY_RESOURCE_NAME, sResourceBundle,pEventName));
    }
    if (getPatchBayManager() == null) {
      throw new ItemNotFoundException(ResourceUtils.
                                 getMsgResource("siteEventCantFindPatchBay", 
                                                 MY_RESOURCE_NAME, sResourceBundle, pEventName));
    }
    
    // call the patchBay to get the messageType for the event
    MessageTypeImpl mtImpl = 
      (MessageTypeImpl)(mPatchBayManager).getMessageType(pEventName);

    if(mtImpl != null){
      if(isLoggingDebug())
        logDebug("Found message itemType " + mtImpl.getClassName() + " " +
          "for message " + pEventName);

      Set<String> itemsWithSiteID = null; 
      try{
        // Class.forName uses this class's loader, so message classes must be visible to it. The
        // class is looked up and introspected on every call, with no caching.
        Class<?> msgType = Class.forName(mtImpl.getClassName());
        itemsWithSiteID = 
            BeanUtils.getPropertiesWithAnnotation
                 (msgType, SiteId.class);
        return itemsWithSiteID;
      } catch (IntrospectionException ex){
        // Introspection failures become ItemNotFoundException, and the original exception is not
        // attached as the cause.
        throw new ItemNotFoundException(ResourceUtils.
                           getMsgResource("SiteEventCantFindIntrospect", 
                           MY_RESOURCE_NAME, sResourceBundle, mtImpl.getClassName()));
      } catch (ClassNotFoundException cnf){
        throw new ItemNotFoundException(ResourceUtils.
                           getMsgResource("SiteEventCantFindMessageType", 
                           MY_RESOURCE_NAME, sResourceBundle, mtImpl.getClassName()));
      }
    }else{
      // the messageType could not be found
      throw new ItemNotFoundException(ResourceUtils.
                                 getMsgResource("SiteEventCantFindMessageType", 
                                                 MY_RESOURCE_NAME, sResourceBundle, pEventName));
    }
  }

}
