package atg.security;

/**
 * A password hasher storing the MD5 digest of the password, in hexadecimal.
 * This is a DigestPasswordHasher with its defaults (algorithm "MD5",
 * encoding "base16").
 */
public class MD5PasswordHasher
  extends DigestPasswordHasher
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/MD5PasswordHasher.java#2 $$Change: 651448 $";

  public MD5PasswordHasher()
  {
    setAlgorithm("MD5");
    setEncoding("base16");
  }
}
