package atg.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The catalog of local XML schemas: maps a schema's name to the resource
 * name under atg/schemas/ that a schema location ending in it is resolved
 * to. The entries are read from the class path resource
 * atg/schemas/catalog.properties.
 */
public class XMLCatalog
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLCatalog.java#2 $$Change: 651448 $";

  public static final String CATALOG_RESOURCE = "atg/schemas/catalog.properties";

  static XMLCatalog sDefaultInstance;

  Map mCatalogEntries;

  /** The catalog read from the class path */
  public static synchronized XMLCatalog getDefaultInstance()
  {
    if (sDefaultInstance == null)
      sDefaultInstance = new XMLCatalog(XMLCatalog.class.getClassLoader().getResourceAsStream(CATALOG_RESOURCE));
    return sDefaultInstance;
  }

  XMLCatalog(InputStream pIn)
  {
    Map entries = new HashMap();
    if (pIn != null) {
      Properties p = new Properties();
      try {
        p.load(pIn);
        pIn.close();
      }
      catch (IOException exc) {
      }
      entries.putAll(p);
    }
    mCatalogEntries = Collections.unmodifiableMap(entries);
  }

  /** The entries: schema name to resource name under atg/schemas/ */
  public Map getCatalogEntries() { return mCatalogEntries; }
}
