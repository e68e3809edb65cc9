package atg.repository;

/**
 * This interface defined access to a compound repository item key, which
 * can consist of any number of primative elements and might not be identical
 * to the definition of the primary key for the item
 * @see atg.repository.Repository
 * @see atg.repository.RepositoryItem
 */
public interface CompositeKey {
    
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/CompositeKey.java#2 $$Change: 651448 $";
        
    //-------------------------------------
    /**
     * Get the values for this composite key.
     */
    public Object[] getValues();

    //-------------------------------------
    /** 
     *      Returns the number of values in this composite key, this is more efficient than
     *      calling getValues().length.
     *  @return the number of values in this composite key.
     */
    public int getValueCount();

    //--------------------------------------
    /**
     *  Returns if this key contains any values
     *  @return true if this key is empty
     */
    public boolean isEmpty();
}
