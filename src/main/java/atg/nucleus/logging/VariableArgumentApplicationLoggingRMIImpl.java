package atg.nucleus.logging;

import atg.core.net.RegisteringUnicastRemoteObject;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

/**
 * This class provides callers with a variable argument method signature implementation of the 
 * <code>VariableArgumentApplicationLogging</code> interface.  This class also provides a 
 * remote interface.
 *
 * @see VariableArgumentApplicationLogging
 */
public abstract class VariableArgumentApplicationLoggingRMIImpl
  extends RegisteringUnicastRemoteObject implements VariableArgumentApplicationLogging {

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/VariableArgumentApplicationLoggingRMIImpl.java#2 $$Change: 651448 $";
  
  /**
   * Returns the logging to be used with all <code>vlog&lt;severity&gt;</code> methods
   * 
   * @return - <code>ApplicationLogging</code> object used to log messages
   */
  protected abstract ApplicationLogging getLoggingForVlogging();

  /**
   * 
   * This constructor for VariableArgumentApplicationLoggingRMIImpl is the dummy no-arg constructor.
   * 
   * @throws RemoteException
   *             if there is a remote method invocation problem.
   */
  public VariableArgumentApplicationLoggingRMIImpl ( ) throws RemoteException {
 
  }

  //------------------------------------------------------
  // VariableArgumentApplicationLogging - Debug level
  //------------------------------------------------------

   /**
   * Logs the <code>ResourceBundle</code> identified message at the debug level if debug level logging is
   * enabled.
   *
   * @param pException - a throwable that will be logged if not null. Optional, can be passed in as null.
   * @param pBundle - the messages <code>ResourceBundle</code>
   * @param pMessageKey - the message key
   * @param pArgs - Message arguments
   */
  public void vlogDebug ( Throwable pException , ResourceBundle pBundle , 
                          String pMessageKey , Object... pArgs ) {
    // The level test uses this object's own isLoggingDebug, while the message goes to the delegate
    // from getLoggingForVlogging. If the two report different levels, this gate wins and the
    // delegate sees only what passes it. Testing first also skips the util's formatting when debug
    // is off, although the caller has already built the pArgs array.
    if ( isLoggingDebug ( ) ) {
      // The delegate is looked up on every call and never cached, so a subclass may switch
      // delegates at runtime. pException may be null, as the method contract allows.
      VariableArgumentApplicationLoggingUtil.getInstance().vlogDebug ( getLoggingForVlogging ( ) , pException , pBundle , pMessageKey , 
                                           pArgs );
    }
  }

  /**
   * Logs the <code>ResourceBundle</code> identified message at the debug level if debug level logging is
   * enabled.
   *
   * @param pBundle - the messages <code>ResourceBundle</code>
   * @param pMessageKey - the message key
   * @param pArgs - Message arguments
   */
  public void vlogDebug ( ResourceBundle pBundle , String pMessageKey , Object... pArgs ) {
    if ( isLoggingDebug ( ) ) {
      // pBundle and pMessageKey are only handed on and nothing here checks them, so a bad bundle
      // or key goes unnoticed while debug logging is off.
      VariableArgumentApplicationLoggingUtil.getInstance().vlogDebug ( getLoggingForVlogging ( ) , pBundle , pMessageKey , pArgs );
    }
  }

  /**
   * Logs a message at the debug level if debug level logging is enabled.
   *
   * @param pException - a throwable that will be logged if not null. Optional, can be passed in as null.
   * @param pMessage - formatted message to log
   * @param pArgs - Message arguments
   */
  public void vlogDebug ( Throwable pException , String pMessage , Object... pArgs ) {
    if ( isLoggingDebug ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogDebug ( getLoggingForVlogging ( ) , pException , pMessage , pArgs );
    }
  }

  /**
   * Logs a message at the debug level if debug level logging is enabled.
   *
   * @param pMessage - formatted message to log
   * @param pArgs - Message arguments
   */
  public void vlogDebug ( String pMessage , Object... pArgs ) {
    if ( isLoggingDebug ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogDebug ( getLoggingForVlogging ( ) , pMessage , pArgs );
    }
  }

  //------------------------------------------------------
  // VariableArgumentApplicationLogging - Error level
  //------------------------------------------------------

  /**
   * Logs the <code>ResourceBundle</code> identified message at the error level if error level logging is
   * enabled.
   *
   * @param pException - a throwable that will be logged if not null. Optional, can be passed in as null.
   * @param pBundle - the messages <code>ResourceBundle</code>
   * @param pMessageKey - the message key
   * @param pArgs - Message arguments
   */
  public void vlogError ( Throwable pException , ResourceBundle pBundle , 
                          String pMessageKey , Object... pArgs ) {
    // Error calls pass the same kind of gate, so they are dropped too whenever this object reports
    // error logging off.
    if ( isLoggingError ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogError ( getLoggingForVlogging ( ) , pException , pBundle , pMessageKey , 
                                           pArgs );
    }
  }

  /**
   * Logs the <code>ResourceBundle</code> identified message at the error level if error level logging is
   * enabled.
   *
   * @param pBundle - the messages <code>ResourceBundle</code>
   * @param pMessageKey - the message key
   * @param pArgs - Message arguments
   */
  public void vlogError ( ResourceBundle pBundle , String pMessageKey , Object... pArgs ) {
    if ( isLoggingError ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogError ( getLoggingForVlogging ( ) , pBundle , pMessageKey , pArgs );
    }
  }

  /**
   * Logs a message at the error level if error level logging is enabled.
   *
   * @param pException - a throwable that will be logged if not null. Optional, can be passed in as null.
   * @param pMessage - formatted message to log
   * @param pArgs - Message arguments
   */
  public void vlogError ( Throwable pException , String pMessage , Object... pArgs ) {
    if ( isLoggingError ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogError ( getLoggingForVlogging ( ) , pException , pMessage , pArgs );
    }
  }

  /**
   * Logs a message at the error level if error level logging is enabled.
   *
   * @param pMessage - formatted message to log
   * @param pArgs - Message arguments
   */
  public void vlogError ( String pMessage , Object... pArgs ) {
    if ( isLoggingError ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogError ( getLoggingForVlogging ( ) , pMessage , pArgs );
    }
  }

  //------------------------------------------------------
  // VariableArgumentApplicationLogging - Info level
  //------------------------------------------------------

  /**
   * Logs the <code>ResourceBundle</code> identified message at the info level if info level logging is
   * enabled.
   *
   * @param pException - a throwable that will be logged if not null. Optional, can be passed in as null.
   * @param pBundle - the messages <code>ResourceBundle</code>
   * @param pMessageKey - the message key
   * @param pArgs - Message arguments
   */
  public void vlogInfo ( Throwable pException , ResourceBundle pBundle , 
                         String pMessageKey , Object... pArgs ) {
    if ( isLoggingInfo ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogInfo ( getLoggingForVlogging ( ) , pException , pBundle , pMessageKey , 
                                          pArgs );
    }
  }

  /**
   * Logs the <code>ResourceBundle</code> identified message at the info level if info level logging is
   * enabled.
   *
   * @param pBundle - the messages <code>ResourceBundle</code>
   * @param pMessageKey - the message key
   * @param pArgs - Message arguments
   */
  public void vlogInfo ( ResourceBundle pBundle , String pMessageKey , Object... pArgs ) {
    if ( isLoggingInfo ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogInfo ( getLoggingForVlogging ( ) , pBundle , pMessageKey , pArgs );
    }
  }

  /**
   * Logs a message at the info level if info level logging is enabled.
   *
   * @param pException - a throwable that will be logged if not null. Optional, can be passed in as null.
   * @param pMessage - formatted message to log
   * @param pArgs - Message arguments
   */
  public void vlogInfo ( Throwable pException , String pMessage , Object... pArgs ) {
    if ( isLoggingInfo ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogInfo ( getLoggingForVlogging ( ) , pException , pMessage , pArgs );
    }
  }

  /**
   * Logs a message at the info level if info level logging is enabled.
   *
   * @param pMessage - formatted message to log
   * @param pArgs - Message arguments
   */
  public void vlogInfo ( String pMessage , Object... pArgs ) {
    if ( isLoggingInfo ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogInfo ( getLoggingForVlogging ( ) , pMessage , pArgs );
    }
  }

  //------------------------------------------------------
  // VariableArgumentApplicationLogging - Trace level
  //------------------------------------------------------

  /**
   * Logs the <code>ResourceBundle</code> identified message at the trace level if trace level logging is
   * enabled.
   *
   * @param pException - a throwable that will be logged if not null. Optional, can be passed in as null.
   * @param pBundle - the messages <code>ResourceBundle</code>
   * @param pMessageKey - the message key
   * @param pArgs - Message arguments
   */
  public void vlogTrace ( Throwable pException , ResourceBundle pBundle , 
                          String pMessageKey , Object... pArgs ) {
    // Unlike the other levels, this gate is isLoggingTrace from this class, which asks the
    // delegate rather than this object.
    if ( isLoggingTrace ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogTrace ( getLoggingForVlogging ( ) , pException , pBundle , pMessageKey , 
                                           pArgs );
    }
  }

  /**
   * Logs the <code>ResourceBundle</code> identified message at the trace level if trace level logging is
   * enabled.
   *
   * @param pBundle - the messages <code>ResourceBundle</code>
   * @param pMessageKey - the message key
   * @param pArgs - Message arguments
   */
  public void vlogTrace ( ResourceBundle pBundle , String pMessageKey , Object... pArgs ) {
    if ( isLoggingTrace ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogTrace ( getLoggingForVlogging ( ) , pBundle , pMessageKey , pArgs );
    }
  }

  /**
   * Logs a message at the trace level if trace level logging is enabled.
   *
   * @param pException - a throwable that will be logged if not null. Optional, can be passed in as null.
   * @param pMessage - formatted message to log
   * @param pArgs - Message arguments
   */
  public void vlogTrace ( Throwable pException , String pMessage , Object... pArgs ) {
    if ( isLoggingTrace ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogTrace ( getLoggingForVlogging ( ) , pException , pMessage , pArgs );
    }
  }

  /**
   * Logs a message at the trace level if trace level logging is enabled.
   *
   * @param pMessage - formatted message to log
   * @param pArgs - Message arguments
   */
  public void vlogTrace ( String pMessage , Object... pArgs ) {
    if ( isLoggingTrace ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogTrace ( getLoggingForVlogging ( ) , pMessage , pArgs );
    }
  }

  //------------------------------------------------------
  // VariableArgumentApplicationLogging - Warning level
  //------------------------------------------------------

  /**
   * Logs the <code>ResourceBundle</code> identified message at the warning level if warning level logging is
   * enabled.
   *
   * @param pException - a throwable that will be logged if not null. Optional, can be passed in as null.
   * @param pBundle - the messages <code>ResourceBundle</code>
   * @param pMessageKey - the message key
   * @param pArgs - Message arguments
   */
  public void vlogWarning ( Throwable pException , ResourceBundle pBundle , 
                            String pMessageKey , Object... pArgs ) {
    // Warnings follow the same rule: the test is this object's isLoggingWarning, the output goes
    // to the delegate.
    if ( isLoggingWarning ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogWarning ( getLoggingForVlogging ( ) , pException , pBundle , pMessageKey , 
                                             pArgs );
    }
  }

  /**
   * Logs the <code>ResourceBundle</code> identified message at the warning level if warning level logging is
   * enabled.
   *
   * @param pBundle - the messages <code>ResourceBundle</code>
   * @param pMessageKey - the message key
   * @param pArgs - Message arguments
   */
  public void vlogWarning ( ResourceBundle pBundle , String pMessageKey , Object... pArgs ) {
    if ( isLoggingWarning ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogWarning ( getLoggingForVlogging ( ) , pBundle , pMessageKey , pArgs );
    }
  }

  /**
   * Logs a message at the warning level if warning level logging is enabled.
   *
   * @param pException - a throwable that will be logged if not null. Optional, can be passed in as null.
   * @param pMessage - formatted message to log
   * @param pArgs - Message arguments
   */
  public void vlogWarning ( Throwable pException , String pMessage , Object... pArgs ) {
    if ( isLoggingWarning ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogWarning ( getLoggingForVlogging ( ) , pException , pMessage , pArgs );
    }
  }

  /**
   * Logs a message at the warning level if warning level logging is enabled.
   *
   * @param pMessage - formatted message to log
   * @param pArgs - Message arguments
   */
  public void vlogWarning ( String pMessage , Object... pArgs ) {
    if ( isLoggingWarning ( ) ) {
      VariableArgumentApplicationLoggingUtil.getInstance().vlogWarning ( getLoggingForVlogging ( ) , pMessage , pArgs );
    }
  }

  /**
   * Indicates whether trace level logging is turned on; used to decide whether to log trace messages.
   * 
   * @return true if we are logging trace messages
   */
  public boolean isLoggingTrace ( ) {
    // Every vlogTrace call reaches getLoggingForVlogging twice, once here and once when the
    // message is passed on. It should be cheap and return the same delegate both times, or the
    // level tested and the logger written to can differ.
    ApplicationLogging appLogging = getLoggingForVlogging ( );
    // A null delegate fails this test and then throws NullPointerException on the next branch, so
    // getLoggingForVlogging must never return null.
    if ( appLogging instanceof TraceApplicationLogging ) {
      // Only a delegate implementing TraceApplicationLogging has its own trace switch, and here it
      // alone decides.
      return ( (TraceApplicationLogging) appLogging ).isLoggingTrace ( );
    } else {
      // Without a TraceApplicationLogging delegate, trace follows the debug flag, so turning debug
      // on also lets every vlogTrace call through, and turning it off silences them.
      return appLogging.isLoggingDebug ( );
    }
  }
}
