/*
 * Adapts the shared Base64 utility to the BinaryToTextEncoder interface; BinaryToTextEncoders
 * registers an instance under the name base64.
 */
package atg.security;

import atg.core.util.Base64;

public class Base64Encoder 
implements BinaryToTextEncoder {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/Base64Encoder.java#2 $$Change: 651448 $";
  //-------------------------------------
  
  public String encode(byte[] pBytes) {
    return Base64.encodeToString(pBytes);
  }

}
