package atg.servlet;

import atg.nucleus.Nucleus;

import java.security.SecureRandom;
import java.util.Random;

/**
 * <P>
 * Holds the session confirmation number of a session.
 *
 */
public class SessionConfirmationNumberHolder {

  // --- Instance Variables --- 

  /* Project version variable */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/SessionConfirmationNumberHolder.java#2 $$Change: 651448 $";

  /**
   * Variable representing the global nucleus path for the
   * secure random service.
   */
  public static final String SECURE_RANDOM_PATH = 
  "/atg/dynamo/service/random/SecureRandom";
  /**
   * Variable representing the random gnerator used by creation of session confirmation numbers.
   */
  static Random sRandom = new SecureRandom();
  /**
   * Variable representing whether or not the secure random service has been
   * resolved for later use after the first resolusion
   */
  static boolean sResolvedSecureRandom = false;
  // --- Instance Variables --- 

  /**
   * The confirmation number for this session, this number is localy assigned unlike session ids.
   */
  long mSessionConfirmationNumber = 
  getRandomService().nextLong();

  /**
   * A flag indicating that the confirmation number has been assigned for this session.
   */
  boolean mSessionConfirmationNumberSet = false;

  /**
   * Sets the confirmation number for this session to the one provided and marks it as set.
   *
   * @param pSessionConfirmationNumber the confirmation number.
   */
  public synchronized void setSessionConfirmationNumber(long pSessionConfirmationNumber) {
    // Assigning a number always marks it as set.
    mSessionConfirmationNumber = pSessionConfirmationNumber;
    setSessionConfirmationNumberSet(true);
  }

  /**
   * Returns the confirmation number for this session.
   *
   * @return the confirmation number.
   */
  public long getSessionConfirmationNumber() {
    // Before any assignment this returns the random value drawn when the holder was created.
    return mSessionConfirmationNumber;
  }

  /**
   * Sets the session confirmation set flag to true or false.
   * False indicates that the session confirmation has not yet been set.
   * True indicates that it has.
   *
   * @param pSessionConfirmationNumberSet the boolean which controls whether the session confirmation has been set.
   */
  public synchronized void setSessionConfirmationNumberSet(boolean pSessionConfirmationNumberSet) {
    mSessionConfirmationNumberSet = pSessionConfirmationNumberSet;
  }

  /**
   * Get the session confirmation set flag to true or false.
   * False indicates that the session confirmation has not yet been set.
   * True indicates that it has.
   *
   * @return the boolean which controls whether the session confirmation has been set.
   */
  public synchronized boolean isSessionConfirmationNumberSet() {
    return mSessionConfirmationNumberSet;
  }

 /**
   * Returns the random service from the nucleus.  If the random service reference
   * has been resolved from the nucleus, it will return sRandom.
   * @return Random the random number generator
   */
  public static synchronized Random getRandomService() {  
    // The flag is set before the lookup, so the Nucleus is consulted at most once. If there is no
    // global Nucleus, or the path resolves to null, the SecureRandom default is kept from then on.
    if(!sResolvedSecureRandom){
      sResolvedSecureRandom = true;
      if(Nucleus.getGlobalNucleus() != null){
        Random rand = 
	  (Random)Nucleus.getGlobalNucleus().resolveName(SECURE_RANDOM_PATH);
        if(rand != null)
	  sRandom = rand;
      } 
    } 
    return sRandom;
  }

}
