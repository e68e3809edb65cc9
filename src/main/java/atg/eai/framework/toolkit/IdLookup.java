package atg.eai.framework.toolkit;

import atg.beans.DynamicBeans;
import atg.eai.framework.EAIException;
import atg.eai.framework.EAIMap;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.nucleus.GenericService;
import atg.repository.Repository;

/**
 * Will map from an id to a repository item. You must configure both item descriptor
 * and id property. 
 * <p>
 * example:
 * <pre>
 * idLookup {
 *  repository = atg.ep.b4eb
 *  itemDescriptor = workflowProgram
 *  idProperty = workflowProgramId
 * }
 * </pre>
 * 
 */

public class IdLookup
  extends GenericService
  implements EAIMap
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/IdLookup.java#2 $$Change: 651448 $";

  public static final Class[] INPUT_TYPES =
  {
    Object.class // could be any object that has the id as
                 // a bean property! Gotta love bean introspection.
  };


  Repository mRepository;



  /**
   * Sets the repository that will retrieve the item.
   *
   * @param pRep the Repository
   *
   */

  public void setRepository (Repository pRep)
  {
    mRepository = pRep;
  }


  /**
   * Gets the repository that will retrieve the item.
   *
   * @return the Repository
   *
   */

  public Repository getRepository ()
  {
    return mRepository;
  }



  String mItemDescriptor;

  
  /**
   * Sets the name of the item descriptor.
   *
   * @param pId the name of the item descriptor
   *
   */

  public void setItemDescriptor (String pId)
  {
    mItemDescriptor = pId;
  }


  /**
   * Gets the name of the item descriptor you want to generate items from.
   *
   * @return the name of the item descriptor you want to generate items from.
   *
   */

  public String getItemDescriptor ()
  {
    return mItemDescriptor;
  }


  String mIdProperty;


  /**
   * Sets the name of the bean property that contains the id of the
   * target repository item.
   *
   * @param pId the id. 
   *
   */

  public void setIdProperty (String pId)
  {
    mIdProperty = pId;
  }


  /**
   * Gets the name of the bean property that contains the id
   * of the target repository item.
   *
   * @return the id.
   *
   */

  public String getIdProperty ()
  {
    return mIdProperty;
  }



  //-----------------------------------
  // methods
  //-----------------------------------



  /**
   * Returns a class array describing input
   * types that this map accepts. It just wants
   * an object - it doesn't care if you feed it a
   * repository item with the id set; a java.util.Map
   * with an id as a key; or a bean with id as a function - it just
   * uses bean introspection.
   *
   * @return Class[1] whose 0th element is Object.class
   *
   * @see Object
   */

  public Class[] declareInputType ()
  {
    return INPUT_TYPES;
  }
  
  
  /** 
   * Maps the passed object to a repository item,
   * based on the id only. Failures are reported to the
   * context and result in null.
   *
   *
   *
   * @param pInput a java.lang.Object that contains an id.
   * @param pContext the pass-by-reference context.
   *
   * @return the mapped Object.
   * @exception EAIException declared by EAIMap.map().
   *
   * @see EAIMap#map(Object, EAIRoutingContext)
   *
   *
   */
  
  public Object map (Object pInput,
		     EAIRoutingContext pContext)
    throws EAIException
  {
    try {

      Object id = DynamicBeans.getPropertyValue (pInput,
						 mIdProperty);
    
      return mRepository.getItem (id.toString (), mItemDescriptor);
    }
    catch (Exception e) {
      pContext.reportError (e, this);
      return null;
    }
     
  }
}
