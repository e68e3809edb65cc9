/*
 * Stores a persona name with the name of its user authority as a serializable pair; both are set
 * only in the constructor and only read afterwards.
 */
package atg.security;

import java.io.Serializable;

public class SavedPersona
  implements Serializable
 {
  // The version of this class file
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SavedPersona.java#2 $$Change: 651448 $";

  /**
   * Stores both arguments as given, without checking for null or empty values.
   */
  public SavedPersona(String pPersonaName, String pUserAuthorityName) {
    mPersonaName = pPersonaName;
    mUserAuthorityName = pUserAuthorityName;

  }

  private String  mPersonaName ;

  public String  getPersonaName()
    { return mPersonaName; }

  private String  mUserAuthorityName ;

  public String  getUserAuthorityName()
    { return mUserAuthorityName; }

  
  }
