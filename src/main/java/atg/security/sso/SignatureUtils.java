package atg.security.sso;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;
import java.util.Hashtable;

/**
 * Signs and verifies the named String entries of a Hashtable. The data
 * signed is, for each name in order, the name, "=", the value and a zero
 * byte, in UTF-8.
 */
public class SignatureUtils
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/SignatureUtils.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Returns the signature of the named entries, made with the private key.
   *
   * @param pProvider the JCA provider name, or null for any
   * @exception NoSuchPropertyException if a named entry is missing
   */
  public static byte[] generateSignature(Hashtable pTable, String[] pPropertyNames,
                                         PrivateKey pKey, String pAlgorithm, String pProvider)
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
           SignatureException, NoSuchPropertyException
  {
    Signature signature = getSignature(pAlgorithm, pProvider);
    signature.initSign(pKey);
    update(signature, pTable, pPropertyNames);
    return signature.sign();
  }

  //-------------------------------------
  /**
   * Returns true if the signature held (in base64) in the entry
   * <code>pSignatureProperty</code> is the signature of the named entries
   * under the public key.
   *
   * @param pProvider the JCA provider name, or null for any
   * @exception NoSuchPropertyException if a named entry or the signature is missing
   */
  public static boolean validateHashtable(Hashtable pTable, String[] pPropertyNames,
                                          String pSignatureProperty, PublicKey pKey,
                                          String pAlgorithm, String pProvider)
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
           SignatureException, NoSuchPropertyException
  {
    String encoded = (String) pTable.get(pSignatureProperty);
    if (encoded == null)
      throw new NoSuchPropertyException(pSignatureProperty);
    byte[] signed;
    try {
      signed = Base64.getDecoder().decode(encoded);
    }
    catch (IllegalArgumentException e) {
      return false;
    }
    Signature signature = getSignature(pAlgorithm, pProvider);
    signature.initVerify(pKey);
    update(signature, pTable, pPropertyNames);
    return signature.verify(signed);
  }

  //-------------------------------------
  private static Signature getSignature(String pAlgorithm, String pProvider)
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    if (pProvider == null || pProvider.length() == 0)
      return Signature.getInstance(pAlgorithm);
    return Signature.getInstance(pAlgorithm, pProvider);
  }

  private static void update(Signature pSignature, Hashtable pTable, String[] pPropertyNames)
    throws SignatureException, NoSuchPropertyException
  {
    if (pPropertyNames == null)
      throw new NoSuchPropertyException(PassportConstants.SIGNEDPROPERTYNAMES_PROPERTYNAME);
    for (int i = 0; i < pPropertyNames.length; i++) {
      Object value = pTable.get(pPropertyNames[i]);
      if (value == null)
        throw new NoSuchPropertyException(pPropertyNames[i]);
      pSignature.update((pPropertyNames[i] + "=" + value).getBytes(StandardCharsets.UTF_8));
      pSignature.update((byte) 0);
    }
  }
}
