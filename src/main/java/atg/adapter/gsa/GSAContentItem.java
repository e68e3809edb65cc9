package atg.adapter.gsa;

import atg.repository.content.ContentRepositoryItem;

import java.io.Serializable;

import javax.transaction.Transaction;

/**
 * An implementation of the class used to hold information about a content repository item.
 */

//--------------------------------------------------------------------
public class GSAContentItem
  extends GSAItem
  implements ContentRepositoryItem, Serializable

{

  //-------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAContentItem.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * Simple constructor
   **/
  public GSAContentItem(GSAItemDescriptor pDesc,
                        GSAId pRepositoryId,
                        boolean pTransient,
                        Transaction pTr)
  {
    super(pDesc, pRepositoryId, pTransient, pTr);
  }

  //-------------------------------------
  /**
   * toString() returns a String version of this item. 
   **/
  public String toString()
  {
    try {
      // getItemPath is the call that can fail here. Catching Throwable falls back to the base
      // text, so toString returns something instead of throwing.
      return super.toString() + '(' + getItemPath() + ')';

    } catch (Throwable ex) {
      // be very careful to print something, no matter what!
      return super.toString();
    }
  }
}
