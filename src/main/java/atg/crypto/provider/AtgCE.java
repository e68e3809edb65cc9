package atg.crypto.provider;

import java.security.Provider;

/**
 * A custom ATG security provider.
 * Registers the SKS secret key store implementation.
 **/
public final class AtgCE extends Provider {
  public static String CLASS_VERSION="$Id: //product/DAS/version/10.0.3/Java/atg/crypto/provider/AtgCE.java#2 $$Change: 651448 $";  

  public static String PROVIDER_NAME = "AtgCE";
  public static double PROVIDER_VERSION = 1.0;
  public static String PROVIDER_INFO = "AtgCE v1.0";

  public AtgCE() {
    super(PROVIDER_NAME,PROVIDER_VERSION,PROVIDER_INFO);
    // Maps the keystore type "SKS" to the engine class, so KeyStore.getInstance("SKS", provider)
    // loads it by that name.
    put("KeyStore.SKS","atg.crypto.SecretKeyStoreEngine");
  }
}
