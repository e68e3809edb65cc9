package atg.repository.loader;

import java.util.List;

/**
 * Holds the errors collected for one Job.
 */
public interface ErrorList
{   
    //-------------------------------------
    // static members
    //-------------------------------------
    public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ErrorList.java#2 $$Change: 651448 $";

    Job getJob();


    /** Returns the list of Error objects.
      *  @return List - a List of Error objects.
    */
    List getElements();
    /**
     * Count of Error objects; it may be zero while getElements returns null.
     */
    int getSize();

} // interface ErrorList
