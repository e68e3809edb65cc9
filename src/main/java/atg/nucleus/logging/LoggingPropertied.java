package atg.nucleus.logging;

/**
 * Implemented by objects that expose an {@code ApplicationLoggingSender}.
 */
public interface LoggingPropertied {
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/LoggingPropertied.java#2 $$Change: 651448 $";

  /**
   * Returns the sender this object's logging goes through.
   */
  public ApplicationLoggingSender getLogging();
  }
