package atg.repository;

/**
 * <p>The ConcurrentUpdateException is thrown on attempts to update an item
 *    that has been updated by someone else between the time the item was loaded 
 *    and the time the update was attempted.
 *
 */
public class ConcurrentUpdateException 
  extends RepositoryException 
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ConcurrentUpdateException.java#2 $$Change: 651448 $";

    //-------------------------------------
    /** constructor method */
    public ConcurrentUpdateException( ) {};
    /** constructor method */
    public ConcurrentUpdateException( String pStr ) { super(pStr); };
    /** constructor method */
    public ConcurrentUpdateException( Throwable pSourceException ) { super(pSourceException); }
    /** constructor method */
    public ConcurrentUpdateException( String pStr, Throwable pSourceException ) { super(pStr, pSourceException); }
}
