/*
 * Represents a repository item that acts as a content folder in a GSA repository; its state comes
 * from GSAItem, and its string form adds the item path in parentheses to the inherited form.
 */
package atg.adapter.gsa;

import atg.repository.content.ContentRepositoryFolder;

import java.io.Serializable;

import javax.transaction.Transaction;

//--------------------------------------------------------------------
public class GSAFolder
  extends GSAItem
  implements ContentRepositoryFolder, Serializable

{
    
  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAFolder.java#2 $$Change: 651448 $";

  public GSAFolder(GSAItemDescriptor pDesc, 
                   GSAId pRepositoryId,
                   boolean pTransient,
                   Transaction pTr)
  {
    super(pDesc, pRepositoryId, pTransient, pTr);
  }

  public String toString()
  {
    return super.toString() + '(' + getItemPath() + ')';
  }
}
