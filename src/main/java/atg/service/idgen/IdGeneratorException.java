package atg.service.idgen;

//--------------------------------------------------------------------------------
/**
 * Thrown when an id cannot be generated or an id space cannot be handled.
 **/
public class IdGeneratorException extends Exception
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/IdGeneratorException.java#2 $$Change: 651448 $";

  public IdGeneratorException(String pMessage) {
    super(pMessage);
  }

  public IdGeneratorException(Throwable pRootCause) {
    super(pRootCause);
  }

  public IdGeneratorException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }
}
