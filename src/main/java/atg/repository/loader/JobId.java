package atg.repository.loader;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A job identifier
 */
public class JobId implements Serializable {
  
  /**
   * Loading this class reads the resource bundle and its printPrefix key. If either is missing,
   * initialization fails with MissingResourceException.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/JobId.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  /** Resource name used to get my resource bundle. */
  static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";

  /** Resource bundle. */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
								   Locale.getDefault());
  /** Static string used when dumping information. */
  public static String JOB_ID_PRINT_PREFIX = sResourceBundle.getString("JobId.printPrefix");

  //-------------------------------------
  // Member Variables
  //-------------------------------------

  /** Id hashed internally. */
  String mId;
  
  //-------------------------------------
  // Constructors
  //-------------------------------------
  
  /**
   * Create a JobId.  Mostly used for testing
   */
  public JobId(Object pId) {
    // This relies on the argument's toString, so a null argument throws NullPointerException.
    mId = pId.toString();
  }
  
  /**
   * Create a JobId.  Mostly used for testing
   */
  public JobId(long pId) {
    // For example, 42L becomes "42" and equals new JobId("42").
    mId = Long.toString(pId);
  }
  
  /**
   * Create a JobId.  Mostly used for testing
   */
  public JobId(String pId) {
    // A null string is accepted here, but hashCode and equals then throw NullPointerException.
    mId = pId;
  }
  
  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Returns idString for internal use.
   */
  public String getId() {
    return mId;
  }
  
  /**
   * Returns the String used to hash id.
   */
  public String idString() {
    return mId;
  }
  
  /** 
   * Cached String returned by toString().
   */
  String mPrintString;
  
  //-------------------------------------
  // Object override
  //-------------------------------------

  /** 
   * Override super so we don't have to be restricted to a single String
   * that may not make sense.
   */
  public String toString() {
    // The value is filled on the first call and never recomputed. mId has no setter, so the two
    // stay in step.
    if (mPrintString == null) {
      // Save the String away on the 1st call and use it until the end.
      mPrintString = mId;
    }
    return mPrintString;
  }
  
  //-------------------------------------
  // Object override
  //-------------------------------------

  public int hashCode() {
    // Equal ids have equal strings, so hashing the string keeps hashCode consistent with equals.
    return mId.hashCode();
  }

  //-------------------------------------
  // Object override
  //-------------------------------------

  public boolean equals(Object pObject) {
    if (pObject == null) {
      return false;
    } else if (this == pObject) {
      return true;
    } else if (pObject.getClass() != getClass()) {
      // The classes must match exactly, so a subclass instance never equals a plain JobId with the
      // same string.
      return false;
    } else {
      JobId comp = (JobId)pObject;
      if (idString().equals(comp.idString())) {
	// Both idStrings are equal.  Use that as ALL nuances of the receiver
	// are all within the idString.
	return true;
      } else {
	return false;
      }
    }
  }

  //-----------------------------------------------
  // main 
  //-----------------------------------------------

  /**
   * JobId unit test
   */
  public static void main (String [] pArgs) {
    // Checks that equal strings compare equal and different strings do not. It prints the counts
    // instead of exiting with a status.
    int numOfTests = 0;
    int numOfErrors = 0;
    JobId ida = new JobId("1");
    JobId idb = new JobId("1");
    JobId idc = new JobId("c");

    numOfTests++;
    if (ida.equals(idb)) {
      // Do nothing. They are the same.
    } else {
      numOfErrors++;
      System.out.println("ERROR: ida does not equal idb");
    }
    
    numOfTests++;
    if (ida.equals(idc)) {
      numOfErrors++;
      System.out.println("ERROR: ida equal idc");
    } else {
      // Do nothing. They are NOT the same.
    }

    System.out.println(numOfTests+ " tests: " + numOfErrors + " errors");
  }
}
