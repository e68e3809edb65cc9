package atg.servlet.sessionhistory;

import java.util.Vector;

/**
 * SessionEntry keep track of different visits stored internally in a vector.
 **/
public class SessionEntry {

  //-------------------------------------
  /** CLASS_VERSION string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionhistory/SessionEntry.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member Variables
  //-------------------------------------
  /** sessionId string. */
  String mSessionId;

  /** Vector containing references to VisitEntry objects. */
  Vector mVisitEntries = new Vector();

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  public String getSessionId() {
    return mSessionId;
  }

  //---------------------------------------
  public void setSessionId(String pSessionId) {
    mSessionId =pSessionId;
  }

  //---------------------------------------
  public Vector getVisitEntries() {
    // Returns the live vector, not a copy. Changes made through it show up in this entry.
    return mVisitEntries;
  }

  //---------------------------------------
  public void setVisitEntries(Vector pVisitEntries) {
    // Replaces the vector reference itself. A caller still holding the old vector no longer sees
    // visits added after this call.
    mVisitEntries=pVisitEntries;
  }

  //---------------------------------------
  public void addVisitEntry(VisitEntry pEntry) {
    // Null entries are ignored, so this method never adds a null to the vector.
    if (pEntry != null)
      mVisitEntries.addElement(pEntry);
  }

}  // end of class
