/*
 * Upserts a repository item: looks it up by id, creates it when it is absent, applies the
 * configured properties, then either adds the new item or updates the existing one, and returns
 * it.
 */
package atg.repository.test;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;

import org.w3c.dom.Node;

public class AddOrUpdateItemRepositoryAction
  extends GenericRepositoryAction
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/AddOrUpdateItemRepositoryAction.java#2 $$Change: 651448 $";

  public AddOrUpdateItemRepositoryAction (Node pNode, Test pTest) 
    throws Exception
  { construct (pNode, pTest); }

  public Object execute (Object pRuntimeArgs) 
    throws RepositoryException
  {
    boolean created = false;
    MutableRepositoryItem item = null;
    // With no id the lookup is skipped, so a new item with a repository-assigned id is always
    // created.
    if (getId() != null) 
      item = (MutableRepositoryItem) getRepository().getItem(getId(), getItemDescriptorName());

    if(item == null) {
      if(getId() == null)
        item = getRepository().createItem(getItemDescriptorName());
      else 
        item = getRepository().createItem(getId(), getItemDescriptorName());
      created = true;
    }
    
    setItemProperties(item, getProperties());
    // The created flag keeps the two paths apart: an item from createItem goes to addItem, and an
    // item found by getItem goes to updateItem.
    if(created)
      getRepository().addItem(item);
    else
      getRepository().updateItem(item);

    return item;
  }

  public String toString()
  { return "AddOrUpdateItem:" + super.toString(); }
}
