package atg.security;

import java.io.Serializable;

/**
 * An interface that describes a class used to convert a binary
 * value to text.
 */

public interface BinaryToTextEncoder
extends Serializable
{
  //-------------------------------------
  /** Class version string **/
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/BinaryToTextEncoder.java#2 $$Change: 651448 $";

  //-------------------------------------
  public String encode(byte[] pBytes);
}
