/*
 * Starts a Nucleus on a temporary configuration directory holding one component, /test/Thing, then
 * looks it up through a JNDI InitialContext. The context's URL package prefix is atg.jndi.url, so
 * dynamo: names are handled by this package. The lookup must return the very object Nucleus
 * resolves, and the Nucleus is stopped in the finally block.
 */
package atg.jndi.url.dynamo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import atg.nucleus.Nucleus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A dynamo: JNDI lookup, with java.naming.factory.url.pkgs naming
 * atg.jndi.url, gives the Nucleus component of that name.
 */
public class DynamoURLTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  @Test
  public void looksUpAComponent() throws Exception
  {
    File f = new File(mTmp.getRoot(), "test/Thing.properties");
    f.getParentFile().mkdirs();
    // This one properties file makes /test/Thing a java.util.Date component.
    Files.write(f.toPath(), "$class=java.util.Date\n".getBytes(StandardCharsets.UTF_8));
    System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] { mTmp.getRoot().getPath() });
    try {
      Hashtable env = new Hashtable();
      env.put(Context.URL_PKG_PREFIXES, "atg.jndi.url");
      InitialContext ctx = new InitialContext(env);
      Object obj = ctx.lookup("dynamo:/test/Thing");
      // assertSame requires the same instance, not an equal one.
      assertSame(n.resolveName("/test/Thing"), obj);
      // a name without a leading slash is not understood
      assertNull(ctx.lookup("dynamo:test/Thing"));
    }
    finally {
      n.stopService();
    }
  }
}
