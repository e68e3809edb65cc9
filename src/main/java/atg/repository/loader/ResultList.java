package atg.repository.loader;

import java.util.List;

/**
 * Contains a list of Result objects.
 */
public interface ResultList
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ResultList.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * get the job associated with this ResultList
   */
  Job getJob();

  /**
   * Each element is a Result; the id and path arrays and the lookup methods read these same
   * elements in list order.
   */
  List getElements();

  /**
   * The number of elements in the list
   */
  int getSize();
  
  /**
   * get all the result repository id values
   */
  String[] getItemIds();
  
  /**
   * get all the result.path values 
   */
  String[] getSourcePaths();
  
  /**
   * For a given item id, return the path.
   */
  String pathForId(String pId, String pItemDescriptorName);
  
  /**
   * For a given path, return the id.
   */
  String idForPath(String pPath);
}
