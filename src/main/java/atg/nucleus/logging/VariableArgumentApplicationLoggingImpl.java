/*
 * Adds formatted, variable-argument logging at the debug, error, info, trace and warning levels on
 * top of a logger that the subclass supplies. Each vlog method first reads the matching isLogging
 * flag and, only when it is on, hands the call to the shared
 * VariableArgumentApplicationLoggingUtil instance, along with the object returned by
 * getLoggingForVlogging. A disabled level therefore never reaches the utility. The subclass
 * provides every level flag except trace, which is decided here by asking the vlogging object and
 * falling back to its debug flag.
 */
package atg.nucleus.logging;

import java.util.ResourceBundle;

/**
 * VariableArgumentApplicationLoggingImpl provides an abstract implementation
 * of the VariableArgumentApplicationLogging interface, delegating to the
 * VariableArgumentApplicationLoggingUtil instance.
 */
public abstract class VariableArgumentApplicationLoggingImpl 
  implements VariableArgumentApplicationLogging
{
  // Used by version control: do not remove!!!!!
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/VariableArgumentApplicationLoggingImpl.java#2 $$Change: 651448 $";


  //----------------------------------------
  // Implementation-specific helper methods
  //

  /**
   * Returns a ApplicationLogging/VariableArgumentApplicationLogging instance
   * to be used in constructing and logging log messages.
   */
  protected abstract ApplicationLogging getLoggingForVlogging();


  //----------------------------------------
  // Implementation of VariableArgumentApplicationLogging interface.
  
  // vlogDebug methods  
  public void vlogDebug(Throwable pThrowable, ResourceBundle pResourceBundle,
                        String pResourceKey, Object... pFormatArgs)
  {
    // The guard comes before getInstance, so a disabled level costs only a flag read and the
    // format arguments are never passed on.
    if (isLoggingDebug())
    {
      // The arguments keep the caller's order, with the vlogging object added first. pFormatArgs
      // goes on as the same array reference the caller's varargs produced, so any formatting
      // happens inside the utility, not here.
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogDebug(getLoggingForVlogging(), pThrowable, pResourceBundle,
                   pResourceKey, pFormatArgs);
    }
  } // vlogDebug(Throwable, ResourceBundle, String, Object...)


  /**
   * The bundle and key are passed on unresolved; nothing in this class looks the key up.
   */
  public void vlogDebug(ResourceBundle pResourceBundle, String pResourceKey,
                        Object... pFormatArgs)
  {
    if (isLoggingDebug())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogDebug(getLoggingForVlogging(), pResourceBundle, pResourceKey,
                   pFormatArgs);
    }
  } // vlogDebug(ResourceBundle, String, Object...)


  /**
   * The throwable is a fixed leading parameter, so it is never absorbed into pFormatArgs as one
   * more format argument.
   */
  public void vlogDebug(Throwable pThrowable, String pFormatMessage,
                        Object... pFormatArgs)
  {
    if (isLoggingDebug())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogDebug(getLoggingForVlogging(), pThrowable, pFormatMessage,
                   pFormatArgs);
    }
  } // vlogDebug(Throwable, String, Object...)


  /**
   * A call such as vlogDebug(pattern, a, b) passes a two-element array; a call with the pattern
   * alone passes an empty array, not null.
   */
  public void vlogDebug(String pFormatMessage, Object... pFormatArgs)
  {
    if (isLoggingDebug())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogDebug(getLoggingForVlogging(), pFormatMessage, pFormatArgs);
    }
  } // vlogDebug(String, Object...)


  // vlogError methods
  public void vlogError(Throwable pThrowable, ResourceBundle pResourceBundle,
                        String pResourceKey, Object... pFormatArgs)
  {
    // Error calls are gated by isLoggingError, so switching error logging off also suppresses
    // these formatted errors.
    if (isLoggingError())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogError(getLoggingForVlogging(), pThrowable, pResourceBundle,
                   pResourceKey, pFormatArgs);
    }
  } // vlogError(Throwable, ResourceBundle, String, Object...)


  public void vlogError(ResourceBundle pResourceBundle, String pResourceKey,
                        Object... pFormatArgs)
  {
    if (isLoggingError())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogError(getLoggingForVlogging(), pResourceBundle, pResourceKey,
                   pFormatArgs);
    }
  } // vlogError(ResourceBundle, String, Object...)


  public void vlogError(Throwable pThrowable, String pFormatMessage,
                        Object... pFormatArgs)
  {
    if (isLoggingError())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogError(getLoggingForVlogging(), pThrowable, pFormatMessage,
                   pFormatArgs);
    }
  } // vlogError(Throwable, String, Object...)


  /**
   * This has the same shape as the debug form; only the flag and the utility method differ. A new
   * level would need all four overloads with both of those changed.
   */
  public void vlogError(String pFormatMessage, Object... pFormatArgs)
  {
    if (isLoggingError())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogError(getLoggingForVlogging(), pFormatMessage, pFormatArgs);
    }
  } // vlogError(String, Object...)
  

  // vlogInfo methods
  public void vlogInfo(Throwable pThrowable, ResourceBundle pResourceBundle,
                       String pResourceKey, Object... pFormatArgs)
  {
    // Info uses the same check-then-delegate order, gated by isLoggingInfo.
    if (isLoggingInfo())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogInfo(getLoggingForVlogging(), pThrowable, pResourceBundle,
                  pResourceKey, pFormatArgs);
    }
  } // vlogInfo(Throwable, ResourceBundle, String, Object...)


  public void vlogInfo(ResourceBundle pResourceBundle, String pResourceKey,
                       Object... pFormatArgs)
  {
    if (isLoggingInfo())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogInfo(getLoggingForVlogging(), pResourceBundle, pResourceKey,
                  pFormatArgs);
    }
  } // vlogInfo(ResourceBundle, String, Object...)


  public void vlogInfo(Throwable pThrowable, String pFormatMessage,
                       Object... pFormatArgs)
  {
    if (isLoggingInfo())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogInfo(getLoggingForVlogging(), pThrowable, pFormatMessage,
                  pFormatArgs);
    }
  } // vlogInfo(Throwable, String, Object...)


  public void vlogInfo(String pFormatMessage, Object... pFormatArgs)
  {
    if (isLoggingInfo())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogInfo(getLoggingForVlogging(), pFormatMessage, pFormatArgs);
    }
  } // vlogInfo(String, Object...)


  // vlogTrace methods
  public void vlogTrace(Throwable pThrowable, ResourceBundle pResourceBundle,
                        String pResourceKey, Object... pFormatArgs)
  {
    // The gate is the isLoggingTrace defined in this class, so for a logger without its own trace
    // support, trace output follows that logger's debug setting.
    if (isLoggingTrace())
    {
      // getLoggingForVlogging is called again here after isLoggingTrace already called it. The
      // check and the delegated call agree only if it returns the same object both times.
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogTrace(getLoggingForVlogging(), pThrowable, pResourceBundle,
                  pResourceKey, pFormatArgs);
    }
  } // vlogTrace(Throwable, ResourceBundle, String, Object...)


  public void vlogTrace(ResourceBundle pResourceBundle, String pResourceKey,
                        Object... pFormatArgs)
  {
    if (isLoggingTrace())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogTrace(getLoggingForVlogging(), pResourceBundle, pResourceKey, 
                   pFormatArgs);
    }
  } // vlogTrace(ResourceBundle, String, Object...)


  public void vlogTrace(Throwable pThrowable, String pFormatMessage,
                        Object... pFormatArgs)
  {
    if (isLoggingTrace())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogTrace(getLoggingForVlogging(), pThrowable, pFormatMessage,
                  pFormatArgs);
    }
  } // vlogTrace(Throwable, String, Object...)


  public void vlogTrace(String pFormatMessage, Object... pFormatArgs)
  {
    if (isLoggingTrace())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogTrace(getLoggingForVlogging(), pFormatMessage, pFormatArgs);
    }
  } // vlogTrace(String, Object...)


  // vlogWarning methods
  public void vlogWarning(Throwable pThrowable, ResourceBundle pResourceBundle,
                          String pResourceKey, Object... pFormatArgs)
  {
    // Warning calls are gated by isLoggingWarning and otherwise match the other levels.
    if (isLoggingWarning())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogWarning(getLoggingForVlogging(), pThrowable, pResourceBundle,
                   pResourceKey, pFormatArgs);
    }
  } // vlogWarning(Throwable, ResourceBundle, String, Object...)


  public void vlogWarning(ResourceBundle pResourceBundle, String pResourceKey,
                          Object... pFormatArgs)
  {
    if (isLoggingWarning())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogWarning(getLoggingForVlogging(), pResourceBundle, pResourceKey,
                     pFormatArgs);
    }
  } // vlogWarning(ResourceBundle, String, Object...)


  public void vlogWarning(Throwable pThrowable, String pFormatMessage,
                          Object... pFormatArgs)
  {
    if (isLoggingWarning())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogWarning(getLoggingForVlogging(), pThrowable, pFormatMessage,
                     pFormatArgs);
    }
  } // vlogWarning(Throwable, String, Object...)


  /**
   * The shortest warning form passes only the pattern and its arguments.
   */
  public void vlogWarning(String pFormatMessage, Object... pFormatArgs)
  {
    if (isLoggingWarning())
    {
      VariableArgumentApplicationLoggingUtil.getInstance()
        .vlogWarning(getLoggingForVlogging(), pFormatMessage, pFormatArgs);
    }
  } // vlogWarning(String, Object...)

  
  // falls back to debug logging when trace logging isn't supported
  public boolean isLoggingTrace()
  {
    // The result is used with no null check. A null fails the instanceof test and then throws at
    // the debug fallback, so every vlogTrace call needs a non-null logger.
    ApplicationLogging logging = getLoggingForVlogging();
    // For example, a logger that implements only ApplicationLogging, with debug on, makes this
    // test false. Every vlogTrace call then passes its gate while debug stays on.
    if (logging instanceof TraceApplicationLogging)
    {
      return ((TraceApplicationLogging) logging).isLoggingTrace();
    }
    else
    {
      // Debug is the fallback because it is the closest level that every ApplicationLogging
      // offers.
      return logging.isLoggingDebug();
    }
  } // isLoggingTrace()
  

} // class VariableArgumentApplicationLoggingImpl
