/*
 * Signs and verifies the values of a bean's named properties with DSA. serializeProperties reads
 * each listed property through its bean read method, using getPropertyDescriptor and
 * getPropertyValue, and writes the values in list order to one Java object stream. Those bytes are
 * what calculateSignature signs with a private key and what validateProperties checks against a
 * stored signature with a public key. Signatures are written out as comma-separated decimal bytes,
 * and keys are read back from hex text through Java deserialization. Because the signed bytes
 * depend on property order and on each value's serialized form, signer and verifier must use the
 * same list in the same order.
 */
package atg.nucleus;

import atg.core.util.BeanUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

//------------------------------------------------------------------------------
/**
 * This class performs validations. It is used by those ATG classes that
 * need to perform validations of a Nucleus installation, to ensure, for example,
 * that a valid license exists for ATG software.
 *
 */

public class Validator {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/Validator.java#2 $$Change: 651448 $";

  /**
   * Shared empty argument array passed to property read methods, which take no parameters.
   */
  static Object[] sNullArgs = new Object[0];

  //--------------------------------------------------
  /**
   * Given a list of property names and a signature, verifies that the signature
   * matches the given properties.
   **/

  public static void validateProperties(Object pService,
                                        String[] pPropertyList,
                                        byte[] pSignature,
                                        PublicKey pKey,
                                        String pMessage)
    throws ValidationException
  {
    // Every checked reflection or crypto failure below is rethrown as a ValidationException that
    // keeps the original as its cause.
    try {
      // These null checks run before any serialization so the caller gets a specific message; an
      // empty list is still accepted and signs only the stream header.
      if (pPropertyList == null)
        throw new ValidationException("No signedPropertyList defined: " + pMessage);

      if (pSignature == null)
        throw new ValidationException("No signedPropertySignature defined: " + pMessage);

      byte[] b = serializeProperties(pService, pPropertyList);

      Signature sig = Signature.getInstance("DSA");
      sig.initVerify(pKey);
      sig.update(b);

      // A mismatch makes verify return false, which is reported here; a signature whose encoding
      // cannot be parsed raises SignatureException instead, handled below.
      if (! sig.verify(pSignature))
        throw new ValidationException("Invalid license file - property values do not match the signature: " + pMessage);
    }
    catch (IntrospectionException exc) {
      throw new ValidationException("Unable to validate properties: " + exc, exc);
    }
    catch (NoSuchAlgorithmException exc) {
      throw new ValidationException("Unable to validate properties: " + exc, exc);
    }
    catch (InvalidKeyException exc) {
      throw new ValidationException("Unable to validate properties: " + exc, exc);
    }
    catch (SignatureException exc) {
      throw new ValidationException("Unable to validate properties: " + exc, exc);
    }
  }

  //--------------------------------------------------
  /**
   * Given a list of property names and a private key, calculate the signature
   * string for the given properties.
   **/

  public static String calculateSignature(Object pService,
                                          String[] pPropertyList,
                                          PrivateKey pKey)
  {
    // Unlike validateProperties, any failure here prints the stack trace and ends the JVM with
    // status -1.
    try {
      byte[] b = serializeProperties(pService, pPropertyList);

      Signature sig = Signature.getInstance("DSA");
      sig.initSign(pKey);
      sig.update(b);

      byte[] sign = sig.sign();

      // Encoded as decimal bytes so the signature can be stored as a plain property value.
      return byteArrayToPropertyValue(sign);
    }
    catch (IntrospectionException exc) {
      exc.printStackTrace();
      System.exit(-1);
    } catch (ValidationException exc) {
      exc.printStackTrace();
      System.exit(-1);
    }
    catch (NoSuchAlgorithmException exc) {
      exc.printStackTrace();
      System.exit(-1);
    }
    catch (InvalidKeyException exc) {
      exc.printStackTrace();
      System.exit(-1);
    }
    catch (SignatureException exc) {
      exc.printStackTrace();
      System.exit(-1);
    }
    // Only here for the compiler, which does not know that System.exit never returns normally.
    return null;
  }

  //--------------------------------------------------
  /**
   * Converts a byte array to a comma-separated series of numbers, for storing in a
   * property value.
   **/

  public static String byteArrayToPropertyValue(byte[] pBytes) {
    // Bytes are signed, so {-3, 0, 127} becomes "-3,0,127"; an empty array gives "".
    StringBuilder buf = new StringBuilder();

    for (int i = 0; i < pBytes.length; i++) {
      if (i > 0)
        buf.append(',');
      buf.append(pBytes[i]);
    }

    return buf.toString();
  }

  //--------------------------------------------------
  /**
   * Generates a byte[] by serializing the value of each of the given
   * properties, in order, to a single object stream.
   **/

  static byte[] serializeProperties(Object pService,
                                    String[] pPropertyList)
    throws IntrospectionException,
           ValidationException
  {
    // Bean info comes from the runtime class, so properties declared on subclasses can be listed.
    Class cl = pService.getClass();
    BeanInfo info = BeanUtils.getBeanInfo(cl);

    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ObjectOutputStream oout = null;
    try {
      // Constructing the stream already writes the serialization header into bout.
      oout = new ObjectOutputStream(bout);
    }
    catch (IOException exc) {
      throw new ValidationException("Unable to create ObjectOutputStream: " + exc, exc);
    }

    PropertyDescriptor[] pds = info.getPropertyDescriptors();

    // Values are written strictly in list order; changing that order changes the bytes and breaks
    // existing signatures.
    for (int i = 0; i < pPropertyList.length; i++) {
      try {
        Object val = getPropertyValue(pService, pPropertyList[i], pds);

        // A null value is written as a null marker; a value that is not Serializable raises an
        // IOException, which becomes a ValidationException naming the property.
        oout.writeObject(val);
      }
      catch (IOException exc) {
        throw new ValidationException("Unable to serialize property " + pPropertyList[i] + ": " + exc, exc);
      }
    }

    try {
      // The flush pushes any buffered block data into bout; without it, toByteArray could miss the
      // last values.
      oout.flush();
    }
    catch (IOException exc) {
      throw new ValidationException("Unable to flush ObjectOutputStream: " + exc, exc);
    }

    return bout.toByteArray();
  }

  //--------------------------------------------------
  /**
   * Returns the value of the given property.
   **/

  static Object getPropertyValue(Object pObject,
                                 String pPropertyName,
                                 PropertyDescriptor[] pDescriptors)
    throws ValidationException
  {
    PropertyDescriptor pd = getPropertyDescriptor(pDescriptors, pPropertyName);
    // Listing a property the bean does not have is an error, not a skipped entry.
    if (pd == null)
      throw new ValidationException("No such property " + pPropertyName);
    Method m = pd.getReadMethod();
    // A write-only property has no read method and cannot be signed.
    if (m == null)
      throw new ValidationException("Property " + pPropertyName + " not readable");
    try {
      return m.invoke(pObject, sNullArgs);
    }
    catch (IllegalAccessException exc) {
      throw new ValidationException("Unable to read property " + pPropertyName + ": " + exc, exc);
    }
    catch (InvocationTargetException exc) {
      // Reports the exception thrown inside the getter rather than the reflection wrapper.
      throw new ValidationException("Unable to read property " + pPropertyName + ": " + exc.getTargetException(), exc);
    }
  }

  //--------------------------------------------------
  /**
   * Given an array of PropertyDescriptors and a desired property name, return the first
   * PropertyDescriptor in the array whose name matches the desired one.
   **/

  static PropertyDescriptor getPropertyDescriptor(PropertyDescriptor[] pDescriptors,
                                                  String pPropertyName)
  {
    // Linear scan with case-sensitive name matching; the first match wins.
    for (int i = 0; i < pDescriptors.length; i++) {
      PropertyDescriptor pd = pDescriptors[i];
      if (pPropertyName.equals(pDescriptors[i].getName()))
        return pd;
    }
    return null;
  }

  //--------------------------------------------------
  /**
   * Deserialize a public key from a String of hex digits.
   **/

  public static PublicKey deserializePublicKey(String pKey) {
    // The hex text is decoded and read as one serialized object; an object that is not a PublicKey
    // fails at the cast and, like other errors, ends the JVM.
    try {
      byte[] b = hexToBytes(pKey);

      ByteArrayInputStream bin = new ByteArrayInputStream(b);
      ObjectInputStream oin = new ObjectInputStream(bin);
      Object obj = oin.readObject();
      return (PublicKey) obj;
    }
    catch (IOException exc) {
      exc.printStackTrace();
      System.exit(-1);
    }
    catch (ClassNotFoundException exc) {
      exc.printStackTrace();
      System.exit(-1);
    }
    catch (ClassCastException exc) {
      exc.printStackTrace();
      System.exit(-1);
    }
    return null;
  }

  //--------------------------------------------------
  /**
   * Deserialize a private key from a String of hex digits.
   **/

  public static PrivateKey deserializePrivateKey(String pKey) {
    // Same decoding as deserializePublicKey, but the object must be a PrivateKey.
    try {
      byte[] b = hexToBytes(pKey);

      ByteArrayInputStream bin = new ByteArrayInputStream(b);
      ObjectInputStream oin = new ObjectInputStream(bin);
      Object obj = oin.readObject();
      return (PrivateKey) obj;
    }
    catch (IOException exc) {
      exc.printStackTrace();
      System.exit(-1);
    }
    catch (ClassNotFoundException exc) {
      exc.printStackTrace();
      System.exit(-1);
    }
    catch (ClassCastException exc) {
      exc.printStackTrace();
      System.exit(-1);
    }
    return null;
  }

  //--------------------------------------------------
  /**
   * Converts a hex string to byte[].
   **/

  static byte[] hexToBytes(String pHex) {
    char[] chars = pHex.toCharArray();

    // Two hex characters make one byte; with an odd length, the last character is ignored.
    int len = chars.length / 2;
    byte[] ret = new byte[len];

    int pos = 0;
    for (int i = 0; i < len; i++) {
      char ch1 = chars[pos++];
      char ch2 = chars[pos++];

      // High digit shifted into the top four bits; for "1a", (1 << 4) | 10 = 26.
      ret[i] = (byte)((hexToDigit(ch1) << 4) | hexToDigit(ch2));
    }

    return ret;
  }

  //--------------------------------------------------
  /**
   * Turns a hex digit into a value.
   **/

  static int hexToDigit(char pHex) {
    if (pHex >= '0' && pHex <= '9')
      return pHex - '0';
    // Lower- and upper-case letters give the same value, so 'c' and 'C' both yield 12.
    if (pHex >= 'a' && pHex <= 'f')
      return pHex - 'a' + 10;
    if (pHex >= 'A' && pHex <= 'F')
      return pHex - 'A' + 10;
    // Any character that is not a hex digit counts as 0 rather than raising an error.
    return 0;
  }
}
