package atg.eai.framework.toolkit;

import atg.eai.framework.EAIException;
import atg.eai.framework.EAIParameter;
import atg.eai.framework.EAIParameters;
import atg.eai.framework.EAIRenderer;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.nucleus.GenericService;
import atg.service.resourcepool.ResourceObject;
import atg.service.resourcepool.ResourcePoolException;
import atg.xml.tools.pools.TransformerPool;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * A DomRenderer is an EAIRenderer which accepts instances of the org.w3c.dom.Document
 * interface and writes their contents to  the specified OutputStream.
 *
 *
 */

public class DomRenderer 
  extends GenericService
  implements EAIRenderer,
	     EAIParameters
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/DomRenderer.java#2 $$Change: 651448 $";

  public static final Class[] INPUT_TYPES =
  {
    org.w3c.dom.Document.class
  };
  
  public final String OMIT_XML_DECLARATION_PARAM = "omitXMLDeclaration";
  public final String ENCODING_PARAM = "encoding";

  //-------------------------------------
  // 
  // Property transformerPool 
  // 
  //-------------------------------------

  TransformerPool mPool;


  /**
   *  Set the TransformerPool
   *
   * @param pPool the Transformerpool.
   *
   *
   */

  public void setTransformerPool (TransformerPool pPool)
  {
    mPool = pPool;
  }

  /**
   *  Get the TransformerPool
   *
   * @return the Transformerpool.
   *
   *
   */

  public TransformerPool getTransformerPool ()
  {
    return mPool;
  }



  //---------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------

  /**
   * Returns a Class[] array, indicating which DOM objects this class accepts.
   * @return a single-entry Class[] array containing the org.w3c.dom.Document
   *  class.
   *
   *
   */
  
  public Class[] declareInputType ()
  {
    return INPUT_TYPES;
  }
  
  
  /**
   * Checks a Transformer out of the pool, uses it to write the DOM document
   * to the stream and checks it back in.
   *
   * @param pInput - an instance of org.w3c.dom.Document.
   * @param pOutput - an OutputStream to render the document to.
   * @param pContext A generally passive (but perhaps read-only) parameter object.
   *
   * @exception IOException If a general error is encountered in writing to
   * the output.
   *
   */

  public void render (Object pInput,
		      OutputStream pOutput,
		      EAIRoutingContext pContext)
    throws IOException,
	   EAIException
  {
    if (!(pInput instanceof Document)) {
      pContext.reportError ("This class accepts instances of org.w3c.dom.Document, but received " + pInput, this);
      return;
    }
    
    // read from the process parameters.
    String encoding = "UTF-8";
    boolean omitXMLDecl = false;
    
    if (pContext.getProcessParameters ().containsKey (ENCODING_PARAM))
      encoding = (String)pContext.getProcessParameters ().get (ENCODING_PARAM);
    if (pContext.getProcessParameters ().containsKey (OMIT_XML_DECLARATION_PARAM))
      omitXMLDecl = ((Boolean)pContext.getProcessParameters ().get (OMIT_XML_DECLARATION_PARAM)).booleanValue ();


    Document doc = (Document)pInput;
    ResourceObject res = null;
    try
    {
      res = getTransformerPool ().checkOut (getName ());
      Transformer trans = (Transformer)res.getResource ();
      trans.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION, omitXMLDecl ? "yes" : "no");
      trans.setOutputProperty (OutputKeys.ENCODING, encoding);
    
      OutputStreamWriter out = new OutputStreamWriter (pOutput, encoding);
      Source input = new DOMSource (doc);
      Result output = new StreamResult (out);
      trans.transform (input,output);
      pOutput.flush ();
    }
    catch (ResourcePoolException rpe)
    {
      pContext.reportError ("Failure to obtain doc formatter from pool: ", this);
    }
    catch (Exception e)
    {
      pContext.reportError (e, this);
    }
    finally
    {  	
      try
      {
        if (res != null)      getTransformerPool ().checkIn (res);

      }
      catch (ResourcePoolException rpe1)
      {
	logError (rpe1);
      }
    }
  }
 
  /**
   * Declares the process parameters this renderer reads.
   *
   * @return a vector containing two EAIParameter instances (omitXMLDeclaration and encoding).
   *
   *
   */


  public List declareParameters ()
  {
    EAIParameter omitXMLDecl = new EAIParameter (OMIT_XML_DECLARATION_PARAM, Boolean.class, false, "Whether or not the <?xml...> declaration should be ommitted from the generated file.");
    EAIParameter encoding = new EAIParameter (ENCODING_PARAM, String.class, false, "The encoding for the generated file.");
    List params = new Vector ();
    params.add (omitXMLDecl);
    params.add (encoding);
    return params;

  }

}
