package atg.service.configurationreporter;

/**
 * A generic interface for specialized readers.
 * @beta 
 */
public interface Reader {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/Reader.java#2 $$Change: 651448 $";

   /**
    * Implementations may throw BadEnvironmentException, and callers must handle it.
    */
   public void construct() throws BadEnvironmentException;
}
