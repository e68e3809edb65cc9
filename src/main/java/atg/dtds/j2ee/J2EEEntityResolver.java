package atg.dtds.j2ee;

import java.io.InputStream;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the DTDs of J2EE deployment descriptors (application.xml,
 * web.xml...) and of the dynamoJ2EESpecifier from the class path
 * resources atg/dtds/j2ee/&lt;file name of the system id&gt;, so that
 * parsing never goes to the network. A DTD that is not there resolves to
 * an empty one if so constructed (the descriptors are then read without
 * their DTD), or else is left to the parser.
 */
public class J2EEEntityResolver
  implements EntityResolver
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/dtds/j2ee/J2EEEntityResolver.java#2 $$Change: 651448 $";

  public static final String RESOURCE_PREFIX = "atg/dtds/j2ee/";

  boolean mEmptyForUnknown;

  /** Unknown DTDs are resolved to empty ones */
  public J2EEEntityResolver()
  {
    this(true);
  }

  /**
   * @param pEmptyForUnknown true to resolve DTDs that are not on the class
   *   path to empty ones, false to leave them to the parser
   */
  public J2EEEntityResolver(boolean pEmptyForUnknown)
  {
    mEmptyForUnknown = pEmptyForUnknown;
  }

  public InputSource resolveEntity(String pPublicId, String pSystemId)
  {
    if (pSystemId == null)
      return null;
    String name = pSystemId.substring(pSystemId.lastIndexOf('/') + 1);
    InputStream in = getClass().getClassLoader().getResourceAsStream(RESOURCE_PREFIX + name);
    if (in != null) {
      InputSource src = new InputSource(in);
      src.setSystemId(pSystemId);
      return src;
    }
    if (mEmptyForUnknown && name.toLowerCase().endsWith(".dtd")) {
      InputSource src = new InputSource(new StringReader(""));
      src.setSystemId(pSystemId);
      return src;
    }
    return null;
  }
}
