/*
 * Parses an input stream into a DOM document with a DocumentBuilder borrowed from a pool. A failed
 * checkout or parse is reported on the routing context instead of thrown, and the method then
 * returns null. A checked-out builder is returned to the pool in the finally block, and a failed
 * return is only logged.
 */
package atg.eai.framework.toolkit;

import atg.eai.framework.EAIException;
import atg.eai.framework.EAIParser;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.nucleus.GenericService;
import atg.service.resourcepool.ResourceObject;
import atg.service.resourcepool.ResourcePoolException;
import atg.xml.tools.pools.DocumentBuilderPool;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;

public class DomParser
  extends GenericService
  implements EAIParser {
    
  public static String CLASS_VERSION =   
  "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/DomParser.java#2 $$Change: 651448 $";
    
  DocumentBuilderPool mPool;
  public void setDocumentBuilderPool(DocumentBuilderPool pool) {
      mPool = pool;
  }
  public DocumentBuilderPool getDocumentBuilderPool() {
      return mPool;
  }
    /**
     * Parse an input stream and create an JAXP document object
     * from the contents of the input stream.
     */
    public Object parse(InputStream input, EAIRoutingContext requestContext)
      throws IOException, EAIException
    {
      Document doc = null;
      ResourceObject ro = null;
      try {
        // The component's Nucleus name is passed as the checkout key.
        ro = getDocumentBuilderPool().checkOut(getName());
        DocumentBuilder parser = (DocumentBuilder) ro.getResource();
        doc = parser.parse(input);
      }
      catch (ResourcePoolException re) {
        // The pool error itself is not passed on, only this message, and doc stays null.
        requestContext.reportError("Failure to obtain doc builder from pool: ", this);
      }
      catch (Exception e) {
          requestContext.reportError(e, this);
      }
      finally {
        try {
          // ro is still null when the checkout failed, so nothing is checked in.
          if (ro != null) {
            getDocumentBuilderPool().checkIn(ro);
          }
        }
        catch (ResourcePoolException re) {
          logError(re);
        }
      }
      return doc;
    }
}
