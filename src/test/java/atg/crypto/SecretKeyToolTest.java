package atg.crypto;

import static org.junit.Assert.assertEquals;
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
 * Job D3: SecretKeyTool -genkey, -list and -delete on an SKS keystore of
 * the AtgCE provider.
 */
public class SecretKeyToolTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  @Test
  public void generatesListsAndDeletesKeys() throws Exception
  {
    String store = new File(mTmp.getRoot(), "keys.sks").getPath();
    SecretKeyTool.genKeyOperation(new String[] { "-genkey", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k1", "-keypassword", "keypw",
                                                 "-keyalg", "AES", "-keysize", "128" });
    SecretKeyTool.genKeyOperation(new String[] { "-genkey", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k2", "-keypassword", "keypw",
                                                 "-keyalg", "AES", "-keysize", "128" });
    KeyStore ks = load(store, "storepw");
    assertEquals(2, ks.size());
    Key k = ks.getKey("k1", "keypw".toCharArray());
    assertTrue(k instanceof SecretKey);
    assertEquals("AES", k.getAlgorithm());
    SecretKeyTool.listOperation(new String[] { "-list", "-keystore", store, "-password", "storepw" });
    SecretKeyTool.deleteOperation(new String[] { "-delete", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k1" });
    assertEquals(1, load(store, "storepw").size());
  }

  @Test(expected = java.io.IOException.class)
  public void aWrongStorePasswordIsRefused() throws Exception
  {
    String store = new File(mTmp.getRoot(), "keys.sks").getPath();
    SecretKeyTool.genKeyOperation(new String[] { "-genkey", "-keystore", store, "-password", "storepw",
                                                 "-alias", "k1", "-keypassword", "keypw" });
    load(store, "wrong");
  }

  static KeyStore load(String pStore, String pPassword) throws Exception
  {
    KeyStore ks = KeyStore.getInstance("SKS", "AtgCE");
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
