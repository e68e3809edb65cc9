/*
 * Pools DOM document builders: when the pool needs a new resource, createResource configures a
 * fresh factory from the namespace-aware (default true) and validating (default false) properties
 * and returns a builder from it, and destroyResource has nothing to release.
 */
package atg.xml.tools.pools;

import atg.service.resourcepool.ResourcePool;
import atg.service.resourcepool.ResourcePoolException;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A pool of javax.xml.parsers.DocumentBuilder objects.
 */
public class DocumentBuilderPool
  extends ResourcePool
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/pools/DocumentBuilderPool.java#2 $$Change: 651448 $";

  boolean mNamespaceAware = true;
  public boolean isNamespaceAware() { return mNamespaceAware; }
  public void setNamespaceAware(boolean pNamespaceAware) { mNamespaceAware = pNamespaceAware; }

  boolean mValidating;
  public boolean isValidating() { return mValidating; }
  public void setValidating(boolean pValidating) { mValidating = pValidating; }

  /**
   * Properties are read only when a builder is made, so a change affects only builders created
   * afterwards; any factory or configuration failure is rethrown as a ResourcePoolException
   * carrying just the exception's text.
   */
  public Object createResource() throws ResourcePoolException
  {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(mNamespaceAware);
      f.setValidating(mValidating);
      return f.newDocumentBuilder();
    }
    catch (Exception exc) {
      throw new ResourcePoolException(exc.toString());
    }
  }

  public void destroyResource(Object pResource)
  {
  }
}
