package atg.security;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Generates a hash based on the password + login and password + password-hash-key.
 *
 **/
public class SaltedDigestPasswordHasher extends PasswordHasher2Adapter {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SaltedDigestPasswordHasher.java#2 $$Change: 651448 $";

    /**
     * No-Arg Constructor
     */
    public SaltedDigestPasswordHasher () {
        mHashKey = new Long(new SecureRandom().nextLong());
    }

    /**
     * Constructor
     */
    public SaltedDigestPasswordHasher(Long pHashKey) {
        mHashKey = pHashKey;
    }

    /**
     * The hash algorithm used; default is "MD5".
     **/
    private java.lang.String mAlgorithm = "MD5";

    /**
     * Gets the hash algorithm used.
     **/
    public java.lang.String getAlgorithm () {
        return mAlgorithm;
    }

    /**
     * Sets the hash algorithm used.
     **/
    public void setAlgorithm (String pAlgorithm) {
        mAlgorithm = pAlgorithm;
    }

    /**
     * The encoding method used; default is "base16".
     **/
    private java.lang.String mEncoding = "base16";

    /**
     * Gets the encoding used.
     **/
    public java.lang.String getEncoding () {
        return mEncoding;
    }

    /**
     * Sets the encoding used.
     **/
    public void setEncoding (String pMethod) {
        mEncoding = pMethod;
    }

    /**
     * Hash key.
     **/
    private Long mHashKey;

    /**
     * Returns the salted key to use for the password hash.
     **/
    public Object getPasswordHashKey () {
        return mHashKey;
    }

    /**
     * An appropriate password hasher for the profile password.  The return
     * value is not guaranteed to be the same hasher that was used to encrypt
     * the password.  (This function is provided, based on the assumption that
     * most components will use the same encryption algorithm.)
     **/
    public PasswordHasher getLoginPasswordHasher () {
        return new SaltedDigestPasswordHasher();
    }

    /**
     * Returns the encoded digest of the login name followed by the original
     * password.
     **/
    public String encryptPassword (String pLogin, String pPassword) {
        try {
            MessageDigest md = MessageDigest.getInstance(mAlgorithm);
            md.update(pLogin.getBytes());
            md.update(pPassword.getBytes());
            return BinaryToTextEncoders.encode (mEncoding, md.digest());
        } catch (java.security.NoSuchAlgorithmException exc) {
            throw new IllegalStateException("Hash algorithm not available: " + mAlgorithm, exc);
        }
    }

    /**
     * Rehashes the profile password using the given hash-key and checks if
     * matches with the entered (hashed) password.
     **/
    public boolean checkPassword (String pLogin, String pLoginPassword, String pEncryptedPassword, Object pHashKey) {
        if (pLogin == null || pLoginPassword == null || pEncryptedPassword == null || pHashKey == null)
            return false;

        String hashedPassword;
        try {
            MessageDigest md = MessageDigest.getInstance(mAlgorithm);
            md.update (pHashKey.toString().getBytes());
            md.update (pEncryptedPassword.getBytes());

            hashedPassword = BinaryToTextEncoders.encode (mEncoding, md.digest());
        } catch (java.security.NoSuchAlgorithmException exc) {
            hashedPassword = pEncryptedPassword;
        }
        return pLoginPassword.equals(hashedPassword);
    }

    /**
     * Hashes the encrypted password with the hash-key and returns the string.
     */
    public String hashPasswordForLogin(String pLogin, String pPassword) {
        String encryptedPassword;
        try {
            MessageDigest md = MessageDigest.getInstance(mAlgorithm);
            encryptedPassword = encryptPassword(pLogin, pPassword);
            md.update (mHashKey.toString().getBytes());
            md.update (encryptedPassword.getBytes());
            return BinaryToTextEncoders.encode (mEncoding, md.digest());
        } catch (java.security.NoSuchAlgorithmException exc) {
            return pPassword; // if can't handle hashing the password, default to the identity hasher
        }
    }

}
