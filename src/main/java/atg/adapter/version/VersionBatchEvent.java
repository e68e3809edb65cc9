package atg.adapter.version;

import atg.versionmanager.DevelopmentLine;

import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclass of EventObject that also performs
 * all the functions of a value object to pass around information about
 * Batch version operations, such as checkins, merges, etc.
 * 
 */
public class VersionBatchEvent
  extends EventObject
{
  //-------------------------------------
  // constants
  //-------------------------------------
  public final static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionBatchEvent.java#2 $$Change: 651448 $";

  /**
   * A fixed value keeps serialized events compatible between builds while the fields stay the
   * same.
   */
  private static final long serialVersionUID = 1L;
  
  // union of all operations
  
  public final static int CHECKIN = 0;
  /**
   * Operation codes 0 to 4 are distinct and returned by getOperationType.
   */
  public final static int MERGE = 1;
  public final static int PURGE = 2;
  public final static int REVERT = 3;
  
  public final static int BRANCH_DELETION = 4;

  //-------------------------------------
  // properties
  //-------------------------------------
  int mOperationType = MERGE;
  /**
   * Package-private, so only this package sets event contents and listeners only read them. An
   * event defaults to MERGE until this is called.
   */
  void setOperationType (int pOperationType) {
    mOperationType = pOperationType;
  }
  /**
   * Returns a constant corresponding to the operation being performed.
   * 
   * @return one of the constants in this class denoting the type of operation being performed
   */
  public int getOperationType () {
    return mOperationType;
  }
  
  /**
   * Defaults to the shared immutable empty list, so callers must not add to it.
   */
  Collection mTargetGSAIDs = Collections.EMPTY_LIST;
  /**
   * Returns the collection of versioned GSA IDs affected by this batch operation.
   * 
   * @return collection of versioned GSA IDs
   * @see #setTargetGSAIDs
   */
  public Collection getTargetGSAIDs() {
    return mTargetGSAIDs;
  }
  /**
   * Sets the collection of versioned GSA IDs that this operation affects.
   * 
   * @param pTargetGSAIDs the collection of versioned GSA IDs that the
   * batch operation being replicated is operating on.
   */
  void setTargetGSAIDs(Collection pTargetGSAIDs) {
    // Stores the given collection itself; later changes to it show through the getter.
    mTargetGSAIDs = pTargetGSAIDs;
  }
  
  /**
   * Each event gets its own mutable map, and the getter returns it directly.
   */
  Map mSourceToTargetGSAIDMap = new HashMap();
  public Map getSourceToTargetGSAIDMap() {
    return mSourceToTargetGSAIDMap;
  }
  void setSourceToTargetGSAIDMap(Map pSourceToTargetGSAIDMap) {
    mSourceToTargetGSAIDMap = pSourceToTargetGSAIDMap;
  }

  /**
   * Null until set.
   */
  DevelopmentLine mSourceDevelopmentLine;
  /**
   * Gets the source development line.
   *
   * @return a DevelopmentLine, corresponding to a source of a
   * merge or revert operation.
   */
  public DevelopmentLine getSourceDevelopmentLine() {
    return mSourceDevelopmentLine;
  }
  /**
   * Sets the source development line. The source of a
   * merge or revert operation.
   *
   * @param pSourceDevelopmentLine the development line that is
   * the source of the current batch operation.
   */
  void setSourceDevelopmentLine(DevelopmentLine pSourceDevelopmentLine) {
    mSourceDevelopmentLine = pSourceDevelopmentLine;
  }

  DevelopmentLine mDestinationDevelopmentLine;
  /**
   * Returns the destination development line. The target of a
   * merge, checkin, or revert operation. On merges and
   * reverts, this represents the development line being modified.
   *
   * @return target development line
   * @see #setDestinationDevelopmentLine
   */
  public DevelopmentLine getDestinationDevelopmentLine() {
    return mDestinationDevelopmentLine;
  }
  /**
   * Sets the destination development line to the specified development line. 
   *
   * @param pDestinationDevelopmentLine a DevelopmentLine that is
   * being checked in, merged into, or reverted.
   */
  void setDestinationDevelopmentLine(DevelopmentLine pDestinationDevelopmentLine) {
    mDestinationDevelopmentLine = pDestinationDevelopmentLine;
  }


  //-------------------------------------
  // constructor
  //-------------------------------------
  /**
   * Constructor passes-through the indicated source to the EventObject base constructor.
   */
  public VersionBatchEvent(Object source) {
    // EventObject rejects a null source with IllegalArgumentException.
    super (source);
  }

}
