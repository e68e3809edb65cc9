package atg.security.sso;

import java.io.Serializable;
import java.security.Principal;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;

/**
 * The passport a PassportAuthorityService issues: its data is held in a
 * Hashtable of Strings under the PassportConstants property names (the
 * principal's name, the dates as milliseconds since the epoch, the signed
 * property names joined with ":" and the signature in base64), which is
 * what gets signed and verified.
 * <p>
 * The issuing service fills in the session-scoped PassportImpl component
 * named by its <code>passportPath</code>.
 */
public class PassportImpl
  implements Passport, Serializable
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/PassportImpl.java#2 $$Change: 651448 $";

  static final long serialVersionUID = 6618254386512091311L;

  /** The passport data, by property name */
  Hashtable mHashtable = new Hashtable();

  /** The principal the passport is for */
  transient Principal mPrincipal;

  /** True once issued and signed */
  boolean mInitialized;

  /** How long an issued passport stays valid, in milliseconds */
  long mPassportInvalidationTime = 60 * 60 * 1000L;

  //-------------------------------------
  public PassportImpl()
  {
  }

  //-------------------------------------
  /**
   * Returns the passport data, by property name.
   */
  public Hashtable getHashtable()
  {
    return mHashtable;
  }

  //-------------------------------------
  public Principal getPrincipal()
  {
    return mPrincipal;
  }

  public void setPrincipal(Principal pPrincipal)
  {
    mPrincipal = pPrincipal;
    put(PassportConstants.PRINCIPAL_PROPERTYNAME, (pPrincipal == null) ? null : pPrincipal.getName());
  }

  //-------------------------------------
  public Date getCreationDate()
  {
    return getDate(PassportConstants.CREATIONDATE_PROPERTYNAME);
  }

  public void setCreationDate(Date pDate)
  {
    put(PassportConstants.CREATIONDATE_PROPERTYNAME, (pDate == null) ? null : Long.toString(pDate.getTime()));
  }

  //-------------------------------------
  public Date getExpirationDate()
  {
    return getDate(PassportConstants.EXPIRATIONDATE_PROPERTYNAME);
  }

  public void setExpirationDate(Date pDate)
  {
    put(PassportConstants.EXPIRATIONDATE_PROPERTYNAME, (pDate == null) ? null : Long.toString(pDate.getTime()));
  }

  //-------------------------------------
  public String[] getSignedPropertyNames()
  {
    String names = (String) mHashtable.get(PassportConstants.SIGNEDPROPERTYNAMES_PROPERTYNAME);
    return (names == null) ? null : names.split(PassportConstants.SIGNEDPROPERTYNAMES_DELIMITER);
  }

  public void setSignedPropertyNames(String[] pNames)
  {
    String names = null;
    if (pNames != null)
      names = String.join(PassportConstants.SIGNEDPROPERTYNAMES_DELIMITER, pNames);
    put(PassportConstants.SIGNEDPROPERTYNAMES_PROPERTYNAME, names);
  }

  //-------------------------------------
  public byte[] getSignature()
  {
    String signature = (String) mHashtable.get(PassportConstants.SIGNATURE_PROPERTYNAME);
    return (signature == null) ? null : Base64.getDecoder().decode(signature);
  }

  public void setSignature(byte[] pSignature)
  {
    put(PassportConstants.SIGNATURE_PROPERTYNAME,
        (pSignature == null) ? null : Base64.getEncoder().encodeToString(pSignature));
  }

  //-------------------------------------
  /** True once the passport has been issued and signed */
  public boolean isInitialized()
  {
    return mInitialized;
  }

  public void setInitialized(boolean pInitialized)
  {
    mInitialized = pInitialized;
  }

  //-------------------------------------
  /** How long an issued passport stays valid, in milliseconds */
  public long getPassportInvalidationTime()
  {
    return mPassportInvalidationTime;
  }

  public void setPassportInvalidationTime(long pMillis)
  {
    mPassportInvalidationTime = pMillis;
  }

  //-------------------------------------
  private void put(String pName, String pValue)
  {
    if (pValue == null)
      mHashtable.remove(pName);
    else
      mHashtable.put(pName, pValue);
  }

  private Date getDate(String pName)
  {
    String millis = (String) mHashtable.get(pName);
    return (millis == null) ? null : new Date(Long.parseLong(millis));
  }

  public String toString()
  {
    return "Passport" + mHashtable;
  }
}
