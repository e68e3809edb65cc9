package atg.nucleus.logging;

import java.util.ResourceBundle;

/**
 * The VariableArgumentApplicationLogging interface provides variable argument
 * overloads of the ApplicationLogging interface's logging methods. These
 * overloads provide a more convenient way to construct logging messages
 * by using variable argument formatting instead of manually constructing
 * the messages through string concatenation.
 *
 * <p> To use these overloads in your application logging operations, simply
 * construct an instance of your logging facility and declare it to be of
 * this type.
 * 
 */
public interface VariableArgumentApplicationLogging 
  extends ApplicationLogging
{
  // Used by version control: do not remove!!!!!
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/VariableArgumentApplicationLogging.java#2 $$Change: 651448 $";

  /**
   * Each level has four overloads: a resource key or a format string, each with or without a
   * throwable. The throwable comes first because a trailing Throwable would otherwise be absorbed
   * into the Object... arguments.
   */
  public void vlogDebug(Throwable pThrowable, ResourceBundle pResourceBundle,
                        String pResourceKey, Object... pFormatArgs);
  /**
   * The message is named by pResourceKey in pResourceBundle instead of being passed as text.
   */
  public void vlogDebug(ResourceBundle pResourceBundle, String pResourceKey,
                        Object... pFormatArgs);
  public void vlogDebug(Throwable pThrowable, String pFormatMessage,
                        Object... pFormatArgs);
  /**
   * This is the plainest form: pFormatMessage is formatted with pFormatArgs.
   */
  public void vlogDebug(String pFormatMessage, Object... pFormatArgs);

  public void vlogError(Throwable pThrowable, ResourceBundle pResourceBundle,
                        String pResourceKey, Object... pFormatArgs);
  public void vlogError(ResourceBundle pResourceBundle, String pResourceKey,
                        Object... pFormatArgs);
  public void vlogError(Throwable pThrowable, String pFormatMessage,
                        Object... pFormatArgs);
  public void vlogError(String pFormatMessage, Object... pFormatArgs);
  
  public void vlogInfo(Throwable pThrowable, ResourceBundle pResourceBundle,
                       String pResourceKey, Object... pFormatArgs);
  public void vlogInfo(ResourceBundle pResourceBundle, String pResourceKey,
                       Object... pFormatArgs);
  public void vlogInfo(Throwable pThrowable, String pFormatMessage,
                       Object... pFormatArgs);
  public void vlogInfo(String pFormatMessage, Object... pFormatArgs);

  /**
   * The trace overloads follow the same pattern. In the implementation they are gated by
   * isLoggingTrace, which uses debug when trace is unsupported.
   */
  public void vlogTrace(Throwable pThrowable, ResourceBundle pResourceBundle,
                        String pResourceKey, Object... pFormatArgs);
  public void vlogTrace(ResourceBundle pResourceBundle, String pResourceKey,
                        Object... pFormatArgs);
  public void vlogTrace(Throwable pThrowable, String pFormatMessage,
                        Object... pFormatArgs);
  public void vlogTrace(String pFormatMessage, Object... pFormatArgs);

  public void vlogWarning(Throwable pThrowable, ResourceBundle pResourceBundle,
                          String pResourceKey, Object... pFormatArgs);
  public void vlogWarning(ResourceBundle pResourceBundle, String pResourceKey,
                          Object... pFormatArgs);
  public void vlogWarning(Throwable pThrowable, String pFormatMessage,
                          Object... pFormatArgs);
  public void vlogWarning(String pFormatMessage, Object... pFormatArgs);

} // interface VariableArgumentApplicationLogging
