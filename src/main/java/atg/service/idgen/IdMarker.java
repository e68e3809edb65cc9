package atg.service.idgen;

/**
 * Perform batch operations to modify an IdGenerator.
 */
public abstract
class IdMarker
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/IdMarker.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * Parent id generator.
   */
  IdGenerator mIdGenerator;

  /**
   * Tell an id generator to not use this id number again.
   * The id may carry a prefix and a suffix around its numeric part.
   */
  public abstract void markId(String pIdSpaceName, String pId);
  /**
   * Tell an id generator to not use this id number again.
   */
  public abstract void markId(String pIdSpaceName, long pId);
  /**
   * Communicate to the id generator the cumulative effect of all the
   * markId's that have been performed since this marker was constructed
   * or since the last commitChanges or clearChanges operation.
   */
  public abstract void commitChanges() throws IdGeneratorException;
  /**
   * Clear the effects of the markID's that have been performed
   * up to now.
   */
  public abstract void clearChanges();
}
