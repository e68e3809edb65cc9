/*
 * Adds per-level event collection on top of LoggingSupport's logging. Each log call first runs the
 * superclass logging, then, if collection for that level is on, appends an InfoLogEvent,
 * WarningLogEvent, ErrorLogEvent or DebugLogEvent to that level's Vector, with
 * getLoggingIdentifier() as its originator. Whether a Vector is non-null is the only on/off state
 * for that level; the setCollectingLog* methods create or drop it, and the count and enumeration
 * getters read it. The one-argument log methods all funnel into the two-argument form of their
 * level, so collection happens in one place per level.
 */
package atg.nucleus.logging;

import atg.core.util.EmptyEnumeration;

import java.util.Enumeration;
import java.util.Vector;

//--------------------------------------------------------------------------
/**
 * This class extends LoggingSupport by adding LogEvent collection.
 *
 */
public class CollectingLoggingSupport
  extends LoggingSupport
{
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/CollectingLoggingSupport.java#2 $$Change: 651448 $";

  /**
   * A null Vector means that level is not being collected; a non-null one holds the events in call
   * order.
   */
  Vector mLogInfos;
  Vector mLogErrors;
  Vector mLogWarnings;
  Vector mLogDebugs;
  
  String mLoggingOriginator;
  /**
   * Passed as the originator of every collected event, so events from instances that keep this
   * default cannot be told apart by originator.
   */
  String mLoggingIdentifier="UnknownService";
  
  //---------------------------------------------------------------------------
  // constructors
  //--------------------------------------------------------------------------- 

  //---------------------------------------------------------------------------
  /**
   * Create new CollectingLoggingSupport.  This form can be used if the logging
   * booleans are being user set.
   */
  public CollectingLoggingSupport ()
  {
    // Every collection Vector starts null, so nothing is collected until a setCollectingLog*
    // method turns a level on.
    super();
  }

  //---------------------------------------------------------------------------
  /**
   * Create new CollectingLoggingSupport.  This  version of the constructor can
   * be used if the logging booleans are to be copied from another object.
   */
  
  public CollectingLoggingSupport (ApplicationLogging pApplicationLogging)
  {
    // Only the superclass gets pApplicationLogging; collection still starts off for every level.
    super (pApplicationLogging);
  }

  
  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------

  //---------------------------------------
  /**
   * Gets LoggingIdentifier property
   */
  public String getLoggingIdentifier ()
  {
    return mLoggingIdentifier;
  }
  
  //-----------------------------------
  /**
   * Gets LoggingIdentifer property.
   */
  public String getLoggingIdentifer ()
  {
    return getLoggingIdentifier();
  }

  //----------------------------------
  /**
   * Gets CollectedInfosCount property.
   **/
  
  public int getCollectedInfosCount ()
  {
    // Returns zero both when collection is off and when it is on but nothing has been logged, so
    // use isCollectingLogInfos to tell the two apart.
    if (mLogInfos == null)
      return 0;
    else
      return mLogInfos.size();
  }

  //----------------------------------
  /**
   * Get enumerator for collected infos
   *
   **/
  
  public Enumeration getCollectedInfos ()
  {
    // The enumeration walks the live Vector, so events logged while a caller is enumerating may
    // show up in it; when collection is off, the empty enumeration is returned instead.
    if (null==mLogInfos)
      return EmptyEnumeration.getOneof();
    else
      return (mLogInfos.elements());
  }

  //-----------------------------------
  /**
   * Sets the CollectingLogInfos property.
   */
  public void setCollectingLogInfos (boolean pCollectingLogInfos)
  {
    // Turning collection on again keeps events already gathered, but turning it off discards them.
    // For example, on, two infos, off, on gives a count of zero, not two.
    if (pCollectingLogInfos)
    {
      if (mLogInfos == null)
        mLogInfos = new Vector();
    }
    else
      mLogInfos = null;
  }

  //----------------------------------
  /**
   * Gets CollectingLogInfos property.
   */
  
  public boolean isCollectingLogInfos()
  {
    return (mLogInfos != null);
  }
  
  //-----------------------------------

  //--------------------------------------------------------------------------
  /**
   * Gets CollectedDebugsCount property.
   **/
  
  public int getCollectedDebugsCount ()
  {
    // As with infos, zero covers both the off and the empty state.
    if (mLogDebugs == null)
      return 0;
    else
      return mLogDebugs.size();
  }

  //----------------------------------
  /**
   * Get enumerator for collected Debugs
   *
   **/
  
  public Enumeration getCollectedDebugs ()
  {
    if (null==mLogDebugs)
      return EmptyEnumeration.getOneof();
    else
      return (mLogDebugs.elements());
  }

  //-----------------------------------
  /**
   * Sets the CollectingLogDebugs property.
   */
  public void setCollectingLogDebugs (boolean pCollectingLogDebugs)
  {
    // Same rule as infos: switching off drops the collected debug events for good.
    if (pCollectingLogDebugs)
    {
      if (mLogDebugs == null)
        mLogDebugs = new Vector();
    }
    else
      mLogDebugs = null;
  }

  //----------------------------------
  /**
   * Gets CollectingLogDebugs property.
   */
  
  public boolean isCollectingLogDebugs()
  {
    return (mLogDebugs != null);
  }
  
  //-----------------------------------

  //--------------------------------------------------------------------------
  /**
   * Gets CollectedWarningsCount property.
   **/
  
  public int getCollectedWarningsCount ()
  {
    if (mLogWarnings == null)
      return 0;
    else
      return mLogWarnings.size();
  }

  //----------------------------------
  /**
   * Get enumerator for collected Warnings
   *
   **/
  
  public Enumeration getCollectedWarnings ()
  {
    if (null==mLogWarnings)
      return EmptyEnumeration.getOneof();
    else
      return (mLogWarnings.elements());
  }

  //-----------------------------------
  /**
   * Sets the CollectingLogWarnings property.
   */
  public void setCollectingLogWarnings (boolean pCollectingLogWarnings)
  {
    if (pCollectingLogWarnings)
    {
      // Only creates a Vector when none exists, so repeated true calls never clear collected
      // warnings.
      if (mLogWarnings == null)
        mLogWarnings = new Vector();
    }
    else
      mLogWarnings = null;
  }

  //----------------------------------
  /**
   * Gets CollectingLogWarnings property.
   */
  
  public boolean isCollectingLogWarnings()
  {
    return (mLogWarnings != null);
  }
  
  //-----------------------------------

  //--------------------------------------------------------------------------
  /**
   * Gets CollectedErrorsCount property.
   **/
  
  public int getCollectedErrorsCount ()
  {
    if (mLogErrors == null)
      return 0;
    else
      return mLogErrors.size();
  }

  //----------------------------------
  /**
   * Get enumerator for collected Errors
   *
   **/
  
  public Enumeration getCollectedErrors ()
  {
    if (null==mLogErrors)
      return EmptyEnumeration.getOneof();
    else
      return (mLogErrors.elements());
  }

  //-----------------------------------
  /**
   * Sets the CollectingLogErrors property.
   */
  public void setCollectingLogErrors (boolean pCollectingLogErrors)
  {
    if (pCollectingLogErrors)
    {
      // Passing false sets mLogErrors to null, which also makes getCollectedErrorsCount return
      // zero.
      if (mLogErrors == null)
        mLogErrors = new Vector();
    }
    else
      mLogErrors = null;
  }

  //----------------------------------
  /**
   * Gets CollectingLogErrors property.
   */
  
  public boolean isCollectingLogErrors()
  {
    return (mLogErrors != null);
  }
  
  //-----------------------------------

  //--------------------------------------------------------------------------
  // Operations
  //--------------------------------------------------------------------------

  public void logInfo(String pMessage)
  {
    logInfo(pMessage, (Throwable)null);
  }
  
  public void logInfo(Throwable pThrowable)
  {
    // The collected event gets a null message and keeps only the throwable.
    logInfo(null, pThrowable);
  }
  
  public void logInfo(String pMessage, Throwable pThrowable)
  {
    // The superclass handles output first; collection below does not check isLoggingInfo, so infos
    // are collected even when info logging is off.
    super.logInfo(pMessage, pThrowable);

    // A null mLogInfos means info collection is off, so the event is not recorded.
    if (mLogInfos != null)
      mLogInfos.addElement
        (new InfoLogEvent (pMessage, getLoggingIdentifier(), pThrowable));
  }

  //-----------------------------------------------------
  
  public void logWarning(String pMessage)
  {
    logWarning(pMessage, (Throwable)null);
  }
  
  public void logWarning(Throwable pThrowable)
  {
    logWarning(null, pThrowable);
  }
  
  public void logWarning(String pMessage, Throwable pThrowable)
  {
    // Superclass output runs before collection, so a listener sees the warning before it is added
    // to mLogWarnings.
    super.logWarning(pMessage, pThrowable);

    if (mLogWarnings != null)
      mLogWarnings.addElement
        (new WarningLogEvent (pMessage, getLoggingIdentifier(), pThrowable));
  }

  //-----------------------------------------------------
  
  public void logError(String pMessage)
  {
    logError(pMessage, (Throwable)null);
  }
  
  public void logError(Throwable pThrowable)
  {
    logError(null, pThrowable);
  }
  
  public void logError(String pMessage, Throwable pThrowable)
  {
    // Errors go through the same two steps as infos: superclass logging first, then collection if
    // it is on.
    super.logError(pMessage, pThrowable);

    // Only mLogErrors is tested, so collecting errors does not depend on isLoggingError.
    if (mLogErrors != null)
      mLogErrors.addElement
        (new ErrorLogEvent (pMessage, getLoggingIdentifier(), pThrowable));
  }

  //-----------------------------------------------------
  
  public void logDebug(String pMessage)
  {
    logDebug(pMessage, (Throwable)null);
  }
  
  public void logDebug(Throwable pThrowable)
  {
    logDebug(null, pThrowable);
  }
  
  public void logDebug(String pMessage, Throwable pThrowable)
  {
    // Even with isLoggingDebug false, debug events are still collected when mLogDebugs is
    // non-null.
    super.logDebug(pMessage, pThrowable);

    if (mLogDebugs != null)
      mLogDebugs.addElement
        (new DebugLogEvent (pMessage, getLoggingIdentifier(), pThrowable));
  }
  
}
