package atg.security;

/**
 * An encoder that turns the bytes into a String without any encoding.
 */
public class NullEncoder
  implements BinaryToTextEncoder
{
  /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/NullEncoder.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * This is NOOP
   */
  
  public String encode(byte[] pBytes)
  {
    // Bytes are decoded with the platform default charset, so output can vary between JVMs.
    return(new String(pBytes));
  }
}
