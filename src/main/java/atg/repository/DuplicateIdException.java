/*
 * A repository exception for an id that already exists; the id becomes the message and is stored
 * in mId, optionally together with an item-descriptor name.
 */
package atg.repository;

public class DuplicateIdException extends RepositoryException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/DuplicateIdException.java#2 $$Change: 651448 $";

  public DuplicateIdException(String pId)
  {
    super(pId);
    this.mId = pId;
  }

  public DuplicateIdException(String pId, String pItemDescriptorName) {
    super(pId);
    this.mId = pId;
    this.mItemDescriptorName = pItemDescriptorName;
  }
}
