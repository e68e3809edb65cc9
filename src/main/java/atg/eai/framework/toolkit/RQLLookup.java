package atg.eai.framework.toolkit;

import atg.beans.DynamicBeans;
import atg.eai.framework.EAIException;
import atg.eai.framework.EAIMap;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;

/**
 * EAIMap that returns repository items that match a filter.
 * The filter is determined from an id on the incoming object
 * and then converted to an RQL statement at runtime.  This
 * is different from IdLookup, which searches simply for
 * items that match a particular id.
 *
 * <p>Assume you feed this a SendInvoice object with a unique 
 * invoiceId of 746. You configure it like this:
 * <pre>
 * rql {
 *  repository = atg.ep.b4eb
 *  itemDescriptor = invoice
 *  idProperty = invoiceId
 * }
 * </pre>
 * This lookup will search the 'invoice' item descriptor for
 * items with an invoiceId property of '746'. You can do the same thing with
 * an IdLookup component, but that's assuming that you want only one
 * copy returned.
 *
 * <p>Further, instead of searching for purely equals filter, which
 * is really all IdLookup can handle, you can handle a more intelligent
 * filter.  If you send us a SendOrder that looks like this:
 * <pre>
 * SendOrder {
 *  itemStart = 100000
 *  itemEnd   = 999999
 *  regionId  = 'KENTUCKY'
 * </pre>
 * And you configure it with the line "idProperty = rqlStatement", the
 * filter statement will be the value of rqlStatement.
 *
 *
 */

public class RQLLookup
  extends GenericService
  implements EAIMap
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/RQLLookup.java#2 $$Change: 651448 $";


  public static final Class[] INPUT_TYPES =
  {
    Object.class // could be any object that has the id as
                 // a bean property! Gotta love bean introspection.
  };


  private static final Object[] NULL_ARGS = new Object [0];


  Repository mRepository;



  /**
   *  Set the Repository that will host the searched item.
   *
   * @param pRep the Repository
   *
   *
   */

  public void setRepository (Repository pRep)
  {
    mRepository = pRep;
  }


  /**
   *  Get the Repository that will host the searched item.
   *
   * @return the Repository
   *
   *
   */

  public Repository getRepository ()
  {
    return mRepository;
  }



  String mItemDescriptor;


  /**
   *  The item descriptor within the Repository of the searched item.
   *
   * @param pId the item descriptor.
   *
   *
   */

  public void setItemDescriptor (String pId)
  {
    mItemDescriptor = pId;
  }


  /**
   *  The item descriptor within the Repository of the searched item.
   *
   * @return the item descriptor.
   *
   *
   */

  public String getItemDescriptor ()
  {
    return mItemDescriptor;
  }


  String mIdProperty;


  /**
   * The name of the property on the incoming object that has the actual
   * RQL statement in it.
   *
   * @param pId the name of the property.
   *
   *
   */

  public void setIdProperty (String pId)
  {
    mIdProperty = pId;
  }


  /**
   * The name of the property on the incoming object that has the actual
   * RQL statement in it.
   *
   * @return the name of the property.
   *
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
   * The object this EAIMap accepts is a java.lang.Object, although that
   * object must contain the RQL filter parameters.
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
   * Maps the ID statement into an object prepared by ResultWrapper.
   *
   *
   * @param pInput a java.lang.Object that contains a RQL statement.
   * @param pContext the pass-by-reference context.
   *
   * @return the Lookup Result set, wrapped in a ResultWrapper object.
   *
   *
   * @exception EAIException if the statement can't be read, parsed
   *  or executed.
   *
   * @see EAIMap#map(Object, EAIRoutingContext)
   * @see ResultWrapper
   *
   */
  
  public Object map (Object pInput,
		     EAIRoutingContext pContext)
    throws EAIException
  {
    try {

      // first grab the statement.
      Object id = DynamicBeans.getPropertyValue (pInput,
						 mIdProperty);
      RqlStatement statement = RqlStatement.parseRqlStatement (id.toString ());

      // then execute it.
      // and wrap the result object in a ResultWrapper

      RepositoryItem[] items = statement.executeQuery (mRepository.getView  (mItemDescriptor),
						       NULL_ARGS);

      return new ResultWrapper (items);
    }
    catch (Exception e) {
      throw new EAIException (e.getMessage ());
    }
     
  }
}
