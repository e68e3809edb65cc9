package atg.security;

import java.util.Hashtable;

/**
 * Static registry of encoders by name. "none", "base16" and "base64" are registered when the class
 * loads.
 */
public class BinaryToTextEncoders {

  //-------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/BinaryToTextEncoders.java#2 $$Change: 651448 $";

  //-------------------------------------

  private static Hashtable sEncoders;

  static {
    // Hashtable is synchronized, so adds and lookups from several threads are serialized.
    // Re-adding a name replaces its encoder, and null names or encoders throw.
    sEncoders = new Hashtable(17);
    addBinaryToTextEncoder("none", new NullEncoder());
    addBinaryToTextEncoder("base16", new Base16Encoder());
    addBinaryToTextEncoder("base64", new Base64Encoder());
  }


  /**
   * Add an encoder. The key is the name, the
   * newEncoder Object is an instance of a class that implements the
   * BinaryToTextEncoder interface.
   */
  public static void addBinaryToTextEncoder(String pName,
                                            BinaryToTextEncoder pNewEncoder) {
    sEncoders.put(pName, pNewEncoder);
  }


  /**
   * Get an encoder by name.  Returns null if none is registered.
   */
  public static BinaryToTextEncoder getBinaryToTextEncoder(String pName) {
    return (BinaryToTextEncoder)sEncoders.get(pName);
  }

  /**
   * An unknown method throws IllegalArgumentException carrying the name, whereas
   * getBinaryToTextEncoder returns null.
   */
  public static String encode(String pMethod, byte[] pValue) {
    BinaryToTextEncoder encoder =
      (BinaryToTextEncoder)sEncoders.get(pMethod);

    if (encoder == null)
      throw new IllegalArgumentException(pMethod);

    return encoder.encode(pValue);
  }
}
