/*
 * Names the keys under which passport properties are stored in the passport hashtable, shared by
 * the code that signs passports and the code that reads and verifies them.
 */
package atg.security.sso;

/**
 * This interfaces defines the constants used by the Security Single Sign On
 * mechanism.
 */

public interface PassportConstants
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/PassportConstants.java#2 $$Change: 651448 $";

  public static final String PRINCIPAL_PROPERTYNAME = "principal";
  public static final String CREATIONDATE_PROPERTYNAME = "creationDate";
  public static final String EXPIRATIONDATE_PROPERTYNAME = "expirationDate";
  public static final String SIGNEDPROPERTYNAMES_PROPERTYNAME = "signedPropertyNames";
  public static final String SIGNATURE_PROPERTYNAME = "signature";
  /**
   * Separator between the names packed into the signedPropertyNames value.
   */
  public static final String SIGNEDPROPERTYNAMES_DELIMITER = ":";
  
  
}
