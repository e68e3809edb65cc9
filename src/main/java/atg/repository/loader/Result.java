package atg.repository.loader;

/**
 * Represents a result for a single item/file that has been processed by a Job.
 */
public interface Result
  extends BatchElement
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/Result.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * Get the path for the source file directly 
   *  related to this result.
   */
  String getSourcePath();

  /**
   * Get the repository id
   */
  String getRepositoryId();

  /**
   * Get the item descriptor name
   */
  String getItemDescriptorName();

  /**
   * Get the operation performed.
   */
  OperationType getOperationType();
  
}
