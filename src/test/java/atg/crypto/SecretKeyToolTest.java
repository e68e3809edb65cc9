/*
 * Drives SecretKeyTool's operations with the argument arrays of its command line, then checks the
 * resulting store through load, a KeyStore of type SKS from the AtgCE provider. Other tests cover
 * export from a JCEKS store of SunJCE and a CipherService encrypting and decrypting with a stored
 * key. One more expects a wrong store password to be refused.
 */
package atg.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.SecretKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SecretKeyTool -genkey, -list and -delete on an SKS keystore of
 * the AtgCE provider.
 */
public class SecretKeyToolTest
{
  /**
   * TemporaryFolder gives each test a fresh directory and removes it afterwards, so every test
   * starts with no store file.
   */
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  @Test
  public void generatesListsAndDeletesKeys() throws Exception
  {
    String store = new File(mTmp.getRoot(), "keys.sks").getPath();
    SecretKeyTool.genKeyOperation(new String[] { "-genkey", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k1", "-keypassword", "keypw",
                                                 "-keyalg", "AES", "-keysize", "128" });
    // The second genkey adds to the store the first one wrote, which is why the store then holds
    // two entries.
    SecretKeyTool.genKeyOperation(new String[] { "-genkey", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k2", "-keypassword", "keypw",
                                                 "-keyalg", "AES", "-keysize", "128" });
    KeyStore ks = load(store, "storepw");
    assertEquals(2, ks.size());
    // A key entry is read back with its own key password, not the store password.
    Key k = ks.getKey("k1", "keypw".toCharArray());
    assertTrue(k instanceof SecretKey);
    assertEquals("AES", k.getAlgorithm());
    // The list output is not checked; the call only has to complete without an exception.
    SecretKeyTool.listOperation(new String[] { "-list", "-keystore", store, "-password", "storepw" });
    SecretKeyTool.deleteOperation(new String[] { "-delete", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k1" });
    // The store is reloaded from the file, so the count reflects what delete wrote.
    assertEquals(1, load(store, "storepw").size());
  }

  @Test
  public void anAbsentAliasIsNoKeyEntry() throws Exception
  {
    String store = new File(mTmp.getRoot(), "keys.sks").getPath();
    // No -keyalg or -keysize is given here; the choice is left to the tool.
    SecretKeyTool.genKeyOperation(new String[] { "-genkey", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k1", "-keypassword", "keypw" });
    KeyStore ks = load(store, "storepw");
    assertTrue(ks.isKeyEntry("k1"));
    // An alias that was never generated gives false from isKeyEntry rather than an exception.
    assertFalse(ks.isKeyEntry("k2"));
  }

  @Test
  public void exportsAKeyStoredWithItsOwnPassword() throws Exception
  {
    String store = new File(mTmp.getRoot(), "keys.jceks").getPath();
    SecretKeyTool.genKeyOperation(new String[] { "-genkey", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k1", "-keypassword", "keypw",
                                                 "-storetype", "JCEKS", "-provider", "SunJCE",
                                                 "-keyalg", "AES", "-keysize", "128" });
    // Passes when export completes without an exception; the store type is given again because
    // this file is JCEKS, not SKS.
    SecretKeyTool.exportOperation(new String[] { "-export", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k1", "-keypassword", "keypw",
                                                 "-storetype", "JCEKS" });
  }

  @Test
  public void cipherServiceUsesAKeyOfTheStore() throws Exception
  {
    String store = new File(mTmp.getRoot(), "keys.sks").getPath();
    SecretKeyTool.genKeyOperation(new String[] { "-genkey", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k1", "-keypassword", "keypw",
                                                 "-keyalg", "AES", "-keysize", "128" });
    KeyStoreKeyManager km = new KeyStoreKeyManager();
    km.setFile(new File(store));
    km.setPassword("storepw");
    km.setStoreType("SKS");
    km.setProvider("AtgCE");
    // The key manager is started before it is handed to the cipher service.
    km.doStartService();
    CipherService cs = new CipherService();
    cs.setKeyManager(km);
    cs.setTransformation("AES/ECB/PKCS5Padding");
    cs.setProvider("SunJCE");
    // The same alias and password serve encryption and decryption, so decrypt must return the
    // original plaintext.
    cs.setEncryptKeyAlias("k1");
    cs.setEncryptKeyPassword("keypw");
    cs.setDecryptKeyAlias("k1");
    cs.setDecryptKeyPassword("keypw");
    cs.doStartService();
    byte[] secret = "card 4111".getBytes("UTF-8");
    byte[] encrypted = cs.encrypt(secret);
    assertTrue(!java.util.Arrays.equals(secret, encrypted));
    assertEquals("card 4111", new String(cs.decrypt(encrypted), "UTF-8"));
  }

  @Test(expected = java.io.IOException.class)
  public void aWrongStorePasswordIsRefused() throws Exception
  {
    String store = new File(mTmp.getRoot(), "keys.sks").getPath();
    SecretKeyTool.genKeyOperation(new String[] { "-genkey", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k1", "-keypassword", "keypw" });
    // Opening the store with a password other than the one it was written with is expected to
    // throw IOException.
    load(store, "wrong");
  }

  static KeyStore load(String pStore, String pPassword) throws Exception
  {
    KeyStore ks = KeyStore.getInstance("SKS", "AtgCE");
    // The stream is closed in finally whether or not load throws.
    FileInputStream in = new FileInputStream(pStore);
    try {
      ks.load(in, pPassword.toCharArray());
    }
    finally {
      in.close();
    }
    return ks;
  }
}
