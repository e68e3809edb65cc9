/*
 * Creates a new repository item of the configured item descriptor, copies the configured
 * properties onto it, sets its ACL when it is secured, then adds it to the repository and returns
 * it.
 */
package atg.repository.test;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.SecuredRepositoryItem;

import org.w3c.dom.Node;

public class AddItemRepositoryAction
  extends GenericRepositoryAction
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/AddItemRepositoryAction.java#2 $$Change: 651448 $";

  public AddItemRepositoryAction (Node pNode, Test pTest) 
    throws Exception
  { construct (pNode, pTest); }

  public Object execute (Object pRuntimeArgs) 
    throws RepositoryException
  {
    MutableRepositoryItem item = null;
    // Without an id attribute the repository assigns the id. Otherwise the item is created with
    // the given id.
    if(getId() == null) 
      item = getRepository().createItem(getItemDescriptorName());
    else 
      item = getRepository().createItem(getId(), getItemDescriptorName());
    
    setItemProperties(item, getProperties());

    // Set the ACL if item is secured
    if(item instanceof SecuredRepositoryItem)
      setItemACL((SecuredRepositoryItem)item);

    // The item is added only after its properties and ACL are set, so the stored item already
    // carries them.
    getRepository().addItem(item);
    return item;
  }

  public String toString()
  { return "AddItem:" + super.toString(); }
}
