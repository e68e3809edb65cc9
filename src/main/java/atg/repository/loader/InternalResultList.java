package atg.repository.loader;

/**
 * Entries can be built from their four fields or copied from an existing Result.
 */
public interface InternalResultList extends ResultList {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/InternalResultList.java#2 $$Change: 651448 $";
  /**
   * add a new entry for an item
   */
  public void add(String pItemDescriptor, String pRepositoryId, 
                  String pFilePath, OperationType pOperation);

  /**
   * add a new entry from an existing Result object
   */
  public void add(Result pResult);
}
