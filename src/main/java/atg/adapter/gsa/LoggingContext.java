package atg.adapter.gsa;

/**
 * The per-thread logging state of the GSA, made on demand by GSARepository.getLoggingContext.
 */
public class LoggingContext
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/LoggingContext.java#2 $$Change: 651448 $";
}
