package atg.adapter.gsa;

/**
 * This is the interface a listener must implement in order to
 * be notified of modifications to a ChangeAwareValue.
 */
public interface ChangeAwareModificationListener {
  /**
   * ChangeAwareMap calls valueAdded when a put brings a new key or a value absent from its base,
   * and valueRemoved only once no entry holds the value.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ChangeAwareModificationListener.java#2 $$Change: 651448 $";
  
  /**
   * This method will be called by the Value each time it has it's backing store
   * updated.  For example, a ChangeAwareMap will invoke this method whenever an entry
   * is added to the map.
   */
  public void valueAdded(Object pValue, ChangeAwareValue pOwner);

  /**
   * This method will be called by the Value each time an Object is removed
   * from the backing store it.  For example, a ChangeAwareMap will invoke
   * this method whenever an entry is removed from the map.
   */
  public void valueRemoved(Object pValue, ChangeAwareValue pOwner);
}
