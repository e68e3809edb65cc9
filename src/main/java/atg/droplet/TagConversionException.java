/*
 * Signals that a TagConverter could not turn a string into its value. The constructors pass the
 * message, an optional root cause and an optional error code straight to DropletException; the
 * converters in TagConverterManager use the error-code forms, such as "invalidNumber".
 */
package atg.droplet;

/**
 * A string that a TagConverter could not convert.
 */
public class TagConversionException extends DropletException
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/TagConversionException.java#1 $$Change: 651448 $";

  public TagConversionException(String pMessage) {
    super(pMessage);
  }

  public TagConversionException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }

  public TagConversionException(String pMessage, String pErrorCode) {
    super(pMessage, pErrorCode);
  }

  public TagConversionException(String pMessage, Throwable pRootCause, String pErrorCode) {
    super(pMessage, pRootCause, pErrorCode);
  }
}
