/*
 * Creates DSA key pairs and turns keys into hex text. generateKeyPair builds the pair with a fresh
 * SecureRandom, serializeKey writes a key through Java object serialization, and bytesToHex with
 * nybbleToHex turns those bytes into lowercase hex. main chains these to print Java source for two
 * field declarations that hold the hex keys.
 */
package atg.nucleus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

/**
 * Generate key pairs; serialize the keys.
 */

public class KeyGenerator {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/KeyGenerator.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Generate a new keypair of the given strength.
   **/

  public static KeyPair generateKeyPair (int pStrength) 
                           throws NoSuchAlgorithmException
  {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance ("DSA");

    // The strength is the key size in bits; the provider rejects sizes it does not support.
    kpg.initialize (pStrength, new SecureRandom());
    return kpg.generateKeyPair();
  } // generateKeyPair

  //-------------------------------------
  /**
   * Generate a new keypair
   **/

  public static KeyPair generateKeyPair () throws NoSuchAlgorithmException
  {
    // Defaults to a 1024-bit key, the same default main uses.
    return generateKeyPair (1024);
  }

  //-------------------------------------

  /**
   * Serialize a key, returning it as a hex string,
   **/

  public static String serializeKey (Key pKey) throws IOException
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ObjectOutputStream oout = new ObjectOutputStream (bout);

    // Flushing before toByteArray pushes the serialized bytes still buffered in the object stream
    // into bout.
    oout.writeObject (pKey);
    oout.flush();

    byte[] b = bout.toByteArray();

    return bytesToHex (b);
  } // end serializeKey

  //-------------------------------------

  static String bytesToHex (byte[] pBytes) {
    // Each byte becomes exactly two characters, so the output length is twice the input length and
    // an empty array gives an empty string.
    StringBuilder buf = new StringBuilder (pBytes.length * 2);
    for (int i = 0; i < pBytes.length; i++) {
      byte val = pBytes[i];
      // The mask drops the sign bits that shifting a negative byte brings in; for 0xf0 (-16), -16
      // >> 4 is -1, and -1 & 0xf is 15, which gives "f0".
      int digit1 = (val >> 4) & 0xf;
      int digit2 = val & 0xf;
      buf.append (nybbleToHex (digit1));
      buf.append (nybbleToHex (digit2));
    }
    return buf.toString();
  } // end bytesToHex

  //-------------------------------------

  static char nybbleToHex (int pNybble) {
    // Expects a value from 0 to 15; 12 gives 12 - 10 + 'a', which is 'c'.
    if (pNybble < 10)
      return (char) (pNybble + '0');
    return (char) (pNybble - 10 + 'a');
  }

  //-------------------------------------
  /**
   * Usage: KeyGenerator [STRENGTH]
   * print out an object which when compiled in Java creates this keypair.
   **/

  public static void main (String[] pArgs) 
    throws NoSuchAlgorithmException, IOException 
  {
    int strength = 1024;

    if (pArgs.length >= 1) {
      // A non-numeric argument makes Integer.valueOf throw NumberFormatException before any key is
      // generated.
      strength = Integer.valueOf (pArgs[0]).intValue();
    }

    KeyPair kp = generateKeyPair (strength);
    PublicKey pukey = kp.getPublic();
    PrivateKey prkey = kp.getPrivate();
    // Each key is printed between quotes inside a call, so the output can be pasted in as field
    // initializers.
    System.out.println ("public static final PublicKey sPublicKey = ");
    System.out.print   ("atg.nucleus.Validator.deserializePublicKey (\"");
    System.out.print   (serializeKey (pukey));
    System.out.println ("\");");
    System.out.println ();
    System.out.println ("public static final PrivateKey sPrivateKey = ");
    System.out.print   ("atg.nucleus.Validator.deserializePrivateKey (\"");
    System.out.print   (serializeKey (prkey));
    System.out.println ("\");");
  } // end main

  //-------------------------------------
}  // end KeyGenerator
