/*
 * Pools SAX parsers: createResource configures a new factory from the namespace-aware (default
 * true) and validating (default false) properties and returns a parser from it, and
 * destroyResource has nothing to release.
 */
package atg.xml.tools.pools;

import atg.service.resourcepool.ResourcePool;
import atg.service.resourcepool.ResourcePoolException;

import javax.xml.parsers.SAXParserFactory;

/**
 * A pool of javax.xml.parsers.SAXParser objects, namespace aware and
 * validating as configured.
 */
public class SaxParserPool
  extends ResourcePool
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/pools/SaxParserPool.java#2 $$Change: 651448 $";

  boolean mNamespaceAware = true;
  public boolean isNamespaceAware() { return mNamespaceAware; }
  public void setNamespaceAware(boolean pNamespaceAware) { mNamespaceAware = pNamespaceAware; }

  boolean mValidating;
  public boolean isValidating() { return mValidating; }
  public void setValidating(boolean pValidating) { mValidating = pValidating; }

  /**
   * Settings apply only to parsers created after they change; a failure to configure or build a
   * parser is rethrown as a ResourcePoolException holding only the cause's string form.
   */
  public Object createResource() throws ResourcePoolException
  {
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setNamespaceAware(mNamespaceAware);
      f.setValidating(mValidating);
      return f.newSAXParser();
    }
    catch (Exception exc) {
      throw new ResourcePoolException(exc.toString());
    }
  }

  public void destroyResource(Object pResource)
  {
  }
}
