/*
 * Describes ItemLookupDroplet's parameters to tools through one BeanDescriptor built once when the
 * class loads. Static ParamDescriptor arrays list the input parameters and the two open
 * parameters, and each open parameter carries a nested array of the parameters visible inside it.
 * Most names come from the droplet's own constants, so a rename there carries over here.
 */
package atg.repository.servlet;

import atg.droplet.DropletBeanInfo;
import atg.droplet.ParamDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoServlet;

import java.beans.BeanDescriptor;

public class ItemLookupDropletBeanInfo extends DropletBeanInfo
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/ItemLookupDropletBeanInfo.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constants
  //-------------------------------------
  public static final String FUNCTIONAL_COMPONENT_CATEGORY = "Servlet Beans";
  public static final String FEATURE_COMPONENT_CATEGORY = "Repository";
  
  /**
   * Declared once and listed under both open parameters, because service sets the error parameter
   * when a lookup throws RepositoryException and only afterwards picks output or empty to render.
   */
  private static final ParamDescriptor ERROR_PARAM = new ParamDescriptor (
    "error", 
    "Any exception that may have occured while looking up the item",
    Exception.class, true, true );
  
  /**
   * Lists the found item under ELEMENT, the default name; at run time service binds the item under
   * the elementName input when one is passed, so this entry names only the default case.
   */
  private static final ParamDescriptor [] sOutputDescriptors = { 
    new ParamDescriptor (
      ItemLookupDroplet.ELEMENT, 
      "Set to the RepositoryItem corresponding to the id supplied",
      RepositoryItem.class, true, true ),
    ERROR_PARAM,
  };

  private static final ParamDescriptor [] sEmptyDescriptors = {
    ERROR_PARAM,
  };
    
  /**
   * The "id" name is a literal that must match the droplet's ID_PARAM; when id is absent, service
   * skips the lookup and renders empty. The last two entries are the open parameters, each with
   * its nested descriptor array.
   */
  private static final ParamDescriptor [] sParamDescriptors = {
    new ParamDescriptor (
      "id", 
      "The id of the item to lookup",
      String.class, false, false),
    new ParamDescriptor(
      ItemLookupDroplet.ELEMENT_NAME.getName(), 
      "This parameter can be used to change the default name of the element " +
      "which is bound into the scope of the output oparam",
      String.class, true, false),
    new ParamDescriptor(
      ItemLookupDroplet.REPOSITORY_KEY_PARAM.getName(), 
      "A key to map to a secondary set of repositories",
      String.class, true, false),
    new ParamDescriptor(
      ItemLookupDroplet.REPOSITORY_PARAM.getName(), 
      "The repository within which to look for the item",
      Repository.class, true, false),
    new ParamDescriptor(
      ItemLookupDroplet.ITEM_DESCRIPTOR_PARAM.getName(), 
      "The name of the Item Descriptor to use to load the item",
      String.class, true, false ),
    new ParamDescriptor (
      ItemLookupDroplet.OUTPUT_OPARAM,
      "Rendered if the item was found in the repository",
      DynamoServlet.class, true, true,
      sOutputDescriptors ),
    new ParamDescriptor(
      ItemLookupDroplet.EMPTY_OPARAM, 
      "Rendered if an item could not found",
      DynamoServlet.class, true, true,
      sEmptyDescriptors )
  };


  //-------------------------------------
  // property: BeanDescriptor
  //-------------------------------------
  private static final BeanDescriptor sBeanDescriptor =
    createBeanDescriptor( 
      ItemLookupDroplet.class,
      null, // displayName
      "This Dynamo Servlet Bean looks for a RepositoryItem by " +
      "its id from within a Repository.",                                    // shortDescription
      sParamDescriptors,
      FUNCTIONAL_COMPONENT_CATEGORY,
      FEATURE_COMPONENT_CATEGORY );

  /**
   * Every call returns the same static descriptor rather than a new one.
   */
  public BeanDescriptor getBeanDescriptor() { return sBeanDescriptor; }

} // ItemLookupDropletBeanInfo
