package atg.xml.tools.pools;

import atg.service.resourcepool.ResourcePool;
import atg.service.resourcepool.ResourcePoolException;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * A pool of javax.xml.transform.Transformer objects: for the stylesheet
 * named by the stylesheet property (a file or URL), or identity
 * transformers if none is set.
 */
public class TransformerPool
  extends ResourcePool
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/pools/TransformerPool.java#2 $$Change: 651448 $";

  String mStylesheet;
  public String getStylesheet() { return mStylesheet; }
  public void setStylesheet(String pStylesheet) { mStylesheet = pStylesheet; }

  public Object createResource() throws ResourcePoolException
  {
    try {
      TransformerFactory f = TransformerFactory.newInstance();
      return (mStylesheet == null) ? f.newTransformer() : f.newTransformer(new StreamSource(mStylesheet));
    }
    catch (Exception exc) {
      throw new ResourcePoolException(exc.toString());
    }
  }

  public void destroyResource(Object pResource)
  {
  }
}
