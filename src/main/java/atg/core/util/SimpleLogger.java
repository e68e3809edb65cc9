package atg.core.util;

/**
 * A minimal logging interface for code that runs outside Nucleus.
 *
 * @see SystemOutSimpleLogger
 * @version $Id: //product/DAS/Java/atg/core/util/SimpleLogger.java $
 */
public interface SimpleLogger
{
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/SimpleLogger.java $";

  /** Logs a debug message. */
  public void debug(Object pMessage);

  /** Logs an informational message. */
  public void info(Object pMessage);

  /** Logs a warning. */
  public void warning(Object pMessage);

  /** Logs an error. */
  public void error(Object pMessage);
}
