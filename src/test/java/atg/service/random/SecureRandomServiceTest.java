package atg.service.random;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;

import java.util.Arrays;

import org.junit.Test;

/**
 * The server's secure random service from the shipped config layer:
 * it makes its generator with the configured algorithm and draws from it.
 */
public class SecureRandomServiceTest
{
  @Test
  public void generatorUsesTheConfiguredAlgorithm() throws Exception {
    System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] { "src/main/config" });
    try {
      SecureRandomService random = (SecureRandomService) n.resolveName("/atg/dynamo/service/random/SecureRandom");
      assertEquals("SHA1PRNG", random.getSecureRandom().getAlgorithm());
      byte[] a = new byte[16], b = new byte[16];
      random.nextBytes(a);
      random.nextBytes(b);
      assertFalse(Arrays.equals(a, b));
    } finally {
      n.stopService();
    }
  }
}
