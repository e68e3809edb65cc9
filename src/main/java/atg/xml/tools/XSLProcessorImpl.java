package atg.xml.tools;

import org.apache.xml.utils.SystemIDResolver;
import atg.xml.XMLFileEntityResolver;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

///////////////////////////////////////////////////////////////////////////////
// XSLProcessorImpl
//
// This processor uses only standard JAXP extensions, and uses no Apache/Xalan
// specific extensions.
//
///////////////////////////////////////////////////////////////////////////////

public class XSLProcessorImpl implements XSLProcessor
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/XSLProcessorImpl.java#2 $$Change: 651448 $";

  // Link back to our owner for use in creating new objects.
  XMLToolsFactoryImpl mXMLToolsFactory;
        
  /**
   * Only the factory creates processors. The DOM-result overloads fill empty Documents that the
   * factory supplies.
   */
  protected XSLProcessorImpl (XMLToolsFactoryImpl pFactory) 
   { mXMLToolsFactory = pFactory; }
   
  ///////////////////////////////////////
  // Implementation of XSLProcessor


  public Document process
    (Document pSourceDocument, 
     String pSourceBaseURI, 
     Map pParams,
     ErrorListener pErrorListener)
    throws Exception
    {
      // The associated stylesheet is found and compiled again on every call. The cast holds
      // because compileStylesheet(Source) always returns a Transformer.
      Object transformer = compileAssociatedStylesheet(pSourceDocument, pSourceBaseURI);
      // The transform fills this empty document through a DOMResult, and the caller gets it back.
      Document outputDocument = mXMLToolsFactory.createDocument();

      process(new DOMSource(pSourceDocument), 
              (Transformer)transformer, 
              pParams,
              new DOMResult(outputDocument), 
              pErrorListener);

      return outputDocument;
    }



  public void process
    (Document pSourceDocument, 
     String pSourceBaseURI, 
     Map pParams,
     OutputStream pOutputStream,
     ErrorListener pErrorListener)
    throws Exception
    {
      Object transformer = compileAssociatedStylesheet(pSourceDocument, pSourceBaseURI);
  
      process(new DOMSource(pSourceDocument), 
              (Transformer)transformer,
              pParams,
              new StreamResult(pOutputStream), 
              pErrorListener);
  
      // The stream is flushed but not closed; the caller still owns it.
      pOutputStream.flush();
    }



  public void process
    (Document pSourceDocument, 
     String pSourceBaseURI, 
     Map pParams,
     Writer pWriter,
     ErrorListener pErrorListener)
    throws Exception
    {
      Object transformer = compileAssociatedStylesheet(pSourceDocument, pSourceBaseURI);
  
      process(new DOMSource(pSourceDocument), 
              (Transformer)transformer, 
              pParams, 
              new StreamResult(pWriter), 
              pErrorListener);
  
      // The writer is flushed but not closed; the caller still owns it.
      pWriter.flush();
    }


  public void process(Document pSourceDocument, 
		      Document pStyleDocument, 
		      String pStyleBaseURI, 
		      Map pParams,
                      OutputStream pOutputStream,
		      ErrorListener pErrorListener)
  
    throws Exception
    {
      // The stylesheet is compiled on every call. To reuse one, compile it once and call the
      // Object overloads.
      Object transformer = compileStylesheet(pStyleDocument, pStyleBaseURI);
  
      process(new DOMSource(pSourceDocument), 
              (Transformer)transformer, 
              pParams,
              new StreamResult(pOutputStream), 
              pErrorListener);

      pOutputStream.flush();
    }


  public void process(Document pSourceDocument,
		      Document pStyleDocument,
		      String pStyleBaseURI,
		      Map pParams,
                      Writer pWriter,
		      ErrorListener pErrorListener)
  
    throws Exception
    {
      Object transformer = compileStylesheet(pStyleDocument, pStyleBaseURI);
  
      process(new DOMSource(pSourceDocument), 
              (Transformer)transformer,  
              pParams,
              new StreamResult(pWriter), 
              pErrorListener);

      pWriter.flush();
    }


  public Document process(Document pSourceDocument, 
			  Document pStyleDocument, 
			  String pStyleBaseURI, 
			  Map pParams,
			  ErrorListener pErrorListener)

    throws Exception
    {
      Object transformer = compileStylesheet(pStyleDocument, pStyleBaseURI);
      Document outputDocument = mXMLToolsFactory.createDocument();

      process(new DOMSource(pSourceDocument), 
              (Transformer)transformer,
              pParams,
              new DOMResult(outputDocument), 
              pErrorListener);

      return outputDocument;
    }

  ///////////////////////////////////////
  // On-demand operations


  public void process(Document pSourceDocument,
		      Object pStylesheet,
		      Map pParams,
                      OutputStream pOutputStream,
		      ErrorListener pErrorListener)
  
    throws Exception
    {
      // A Document here is treated as an uncompiled stylesheet. It is compiled on each call with a
      // null base URI.
      if (pStylesheet instanceof Document)
      {
	process(pSourceDocument, (Document)pStylesheet, 
		(String)null, pParams, pOutputStream, pErrorListener);
      }
      else
      {
	Transformer transformer = null;
	try
	{
	  // Any other non-null type fails this cast. The rethrown exception names the actual class.
	  transformer = (Transformer)pStylesheet;
	}
	catch (ClassCastException cce)
	{
	  throw new ClassCastException("Compiled stylesheet object is of " +
				       "type " +
				       pStylesheet.getClass().getName() + 
				       ", JAXP engine expects " +
				       "javax.xml.transform.Transformer.");
	}
  
	process(new DOMSource(pSourceDocument), 
                transformer, 
                pParams,
                new StreamResult(pOutputStream), 
                pErrorListener);
  
	pOutputStream.flush();
      }
    }


  public void process(Document pSourceDocument,
		      Object pStylesheet,
		      Map pParams,
                      Writer pWriter,
		      ErrorListener pErrorListener)
  
    throws Exception
    {
      if (pStylesheet instanceof Document)
      {
	process(pSourceDocument, (Document)pStylesheet,
		(String)null, pParams, pWriter, pErrorListener);
      }
      else
      {
	Transformer transformer = null;
	try
	{
	  transformer = (Transformer)pStylesheet;
	}
	catch (ClassCastException cce)
	{
	  throw new ClassCastException("Compiled stylesheet object is of " +
				       "type " +
				       pStylesheet.getClass().getName() + 
				       ", JAXP engine expects " +
				       "javax.xml.transform.Transformer.");
	}
  
	process(new DOMSource(pSourceDocument), 
                transformer, 
                pParams,
                new StreamResult(pWriter), 
                pErrorListener);
  
	pWriter.flush();
      }
    }


  public Document process(Document pSourceDocument,
			  Object pStylesheet,
			  Map pParams,
			  ErrorListener pErrorListener)
    throws Exception
    {
      if (pStylesheet instanceof Document)
      {
	return process (pSourceDocument, (Document)pStylesheet,
			(String)null, pParams, pErrorListener);
      }
      else
      {
	Transformer transformer = null;
	try
	{
	  transformer = (Transformer)pStylesheet;
	}
	catch(ClassCastException cce)
	{
	  // Same cast check as the stream overloads, with its own message.
	  throw new ClassCastException("Compiled stylesheet object is of " +
				       "type " +
				       pStylesheet.getClass().getName() +
				       ", Xalan expects javax.xml.transform.Transformer");
	}
  
	Document outputDocument = mXMLToolsFactory.createDocument();
  
	process(new DOMSource(pSourceDocument), 
                transformer,
                pParams,
                new DOMResult(outputDocument), 
                pErrorListener);
  
	return outputDocument;
      }
    }


  public Object compileStylesheet (InputSource pStylesheet,
				   String pStyleBaseURI)

    throws Exception
    {
      // If the base is null, the source keeps whatever system id the InputSource already carries.
      SAXSource xsl = new SAXSource (pStylesheet);
      if (pStyleBaseURI != null)
	xsl.setSystemId(pStyleBaseURI);

      return compileStylesheet (xsl);
    }


  //---------------------------------------------------------------------------

  public Object compileStylesheet (Document pStylesheet,
				   String pStyleBaseURI)
    
    throws Exception
    {
      // A DOM source has no location of its own. The base URI is the only system id it gets, and
      // compileStylesheet(Source) passes that id to BaseResolver.
      DOMSource xsl = new DOMSource(pStylesheet);
      if (pStyleBaseURI != null)
	xsl.setSystemId(pStyleBaseURI);
  
      return compileStylesheet (xsl);
    }


  //---------------------------------------------------------------------------

  public Object compileAssociatedStylesheet (Document pSourceDocument, 
					     String pSourceBaseURI)
    
    throws Exception
    {
      DOMSource xml = new DOMSource(pSourceDocument);
      if (pSourceBaseURI != null)
	xml.setSystemId(pSourceBaseURI);
   
      // This factory only locates the associated stylesheet. compileStylesheet(Source) creates a
      // separate factory to compile it.
      TransformerFactory factory = 
	getTransformerFactoryInstance ();
      // The processing instruction's href is resolved against the source document's base URI.
      BaseResolver resolver = new BaseResolver(pSourceBaseURI);
      factory.setURIResolver (resolver);
      // Null media, title and charset impose no filter when choosing among xml-stylesheet
      // instructions.
      String media = null;
      String title = null;
      String charset = null;


      Source stylesheet = factory.getAssociatedStylesheet(xml, media, title, charset);

      // This needs to be a non-null reference otherwise TransformerFactory
      // cannot resolve the link to the XSL stylesheet.
  
      if (stylesheet == null)
	throw new TransformerException 
	  ("No <?xml-stylesheet?> processing instruction found in source XML " +
	   "document; or processing instruction has incorrect format, such " +
	   "as wrong media 'type'; or cannot open XSL stylesheet at the " +
	   "given 'href' location.");
      
      // After resolve has run, the resolver holds the absolute URI of the last href it resolved;
      // otherwise it holds null. That URI becomes the stylesheet's system id, so hrefs inside the
      // stylesheet resolve against its own location.
      stylesheet.setSystemId (resolver.getSystemId());  
      return compileStylesheet (stylesheet);
    }


  //---------------------------------------------------------------------------

  public boolean setDefaultContentType(Object pStylesheet,
				       String pMediaType,
				       String pEncoding)

    throws Exception
    {
      Transformer transformer = (Transformer)pStylesheet;
      boolean override = false;

      // Check for prior explicit specification within XSL stylesheet. If none,
      // set these properties.

      Object xslMediaType = 
	transformer.getOutputProperties().get(OutputKeys.MEDIA_TYPE);
      Object xslEncoding =
	transformer.getOutputProperties().get(OutputKeys.ENCODING);

      // Properties.get ignores the defaults list, unlike getProperty. A value therefore counts
      // only if xsl:output or an earlier setOutputProperty set it, and a default never blocks the
      // override.
      if (pMediaType != null && xslMediaType == null)
      {
	// not explicitly specified in XSL.
        
	// Strip any charset parameter from the media type.
	int pos = pMediaType.indexOf(';');
	// Example: "text/html; charset=UTF-8" becomes "text/html". The charset is carried by the
	// encoding property instead.
	if (pos != -1)
	  pMediaType = pMediaType.substring(0, pos);
          
	transformer.setOutputProperty
	  (OutputKeys.MEDIA_TYPE, pMediaType);
	override = true;
      }
      
      if (pEncoding != null && xslEncoding == null)
      {
	// not explicitly specified in XSL.
        transformer.setOutputProperty(OutputKeys.ENCODING, pEncoding);
	override = true;
      }
    
      // Returns true if at least one property was set here. Returns false if both arguments were
      // null or both properties were already explicit.
      return override;
    }
	


  //---------------------------------------------------------------------------

  public String getContentType(Object pStylesheet) 
    
    throws Exception
    {
      Transformer transformer = (Transformer)pStylesheet;

      // Example: media type text/html and encoding UTF-8 give "text/html; charset=UTF-8".
      // getOutputProperty also returns default values.
      return(transformer.getOutputProperty(OutputKeys.MEDIA_TYPE) +
	     "; charset=" + 
	     transformer.getOutputProperty(OutputKeys.ENCODING));
    }


  //---------------------------------------------------------------------------

  public void resetOutputProperties(Object pStylesheet) throws Exception
  {
    Transformer transformer = (Transformer)pStylesheet;

    // Null removes every property set through setOutputProperty, so values revert to what the
    // stylesheet declares or defaults to. That removes the html method set in compileStylesheet,
    // so it is added back next.
    transformer.setOutputProperties(null);

    // Restore the default html output method.
    
    setDefaultMethod(transformer, "html");
  }


  ///////////////////////////////////////
  // Implementation


  protected void process(Source pSource, 
                         Transformer pTransformer, 
                         Map pParams, 
                         Result pResult,
			 ErrorListener pErrorListener)
    
    throws Exception {
      // A null map and an empty map both count as no parameters.
      boolean hasParams = (pParams != null) && !pParams.isEmpty();

      // Parameters and the error listener are stored on the Transformer, which callers of one
      // compiled stylesheet share. Setting them, transforming and clearing must therefore happen
      // under one lock on that Transformer.
      if ( hasParams || (pErrorListener != null) ) {

        // synch transform with parameters or error listener added as these are on
        // the pTransformer instance.
	synchronized (pTransformer) {
          ErrorListener savedListener = pTransformer.getErrorListener();
          if (pErrorListener != null)
            pTransformer.setErrorListener(pErrorListener);
          try {

          if (hasParams) {
            Iterator itr = pParams.entrySet().iterator();
            while (itr.hasNext()) {
              Map.Entry entry = (Map.Entry)itr.next();
              // Keys must be Strings; any other key type fails the cast.
              pTransformer.setParameter((String)entry.getKey(), entry.getValue());
            }
          }

          pTransformer.transform(pSource, pResult);
          } finally {
          if (hasParams) {
            // Cleared so this call's values do not carry into the next transform with the same
            // stylesheet.
            pTransformer.clearParameters();
          }
          if (pErrorListener != null && savedListener != null)
            pTransformer.setErrorListener(savedListener);
          }
        }
      } else {
        // The shared Transformer must not run concurrently, so the transform is still synched.
        synchronized (pTransformer) {
          pTransformer.transform(pSource, pResult);
        }
      }
    }



  /**
  * Set default method for properties if unspecified in XSL.
  *
  * @param pStylesheet	    XSL stylesheet root to set method property for.
  * @param pMethod		XSL method: xml, html, text

  * @return true	    Method overridden/added.
  */
  protected boolean setDefaultMethod(Object pStylesheet, String pMethod)
    
    throws Exception
    {
      Transformer transformer = (Transformer)pStylesheet;
      Object explicit = 
	transformer.getOutputProperties().get(OutputKeys.METHOD);
      boolean override = false;

      // A null method changes nothing, and a method set explicitly by xsl:output is never
      // overridden.
      if (pMethod != null && explicit == null) {
	transformer.setOutputProperty(OutputKeys.METHOD, pMethod);
	override = true;
      }

      return override;
    }



  // Compile stylesheet for subsequent use

  protected Object compileStylesheet (Source pStylesheet)
    throws Exception
    {
      // Use this class's loader as the context class loader while the
      // TransformerFactory is created and the stylesheet compiled.
      //
      ClassLoader saved = Thread.currentThread().getContextClassLoader();

      Transformer result;
      try
      {
	// TransformerFactory.newInstance looks up its implementation through the context class loader.
	// Swapping in this class's loader makes the lookup independent of the calling thread. The
	// finally block restores the caller's loader even when compilation throws.
	Thread.currentThread().setContextClassLoader (getClass().getClassLoader());
        TransformerFactory factory = getTransformerFactoryInstance();
        // The stylesheet's own system id becomes the base for its xsl:import and xsl:include
        // hrefs.
        BaseResolver resolver = new BaseResolver(pStylesheet != null 
          ? pStylesheet.getSystemId() : null);
        factory.setURIResolver(resolver);
        result = factory.newTransformer(pStylesheet);
      }
      finally
      {
	Thread.currentThread().setContextClassLoader (saved);
      }

      // Default the output method to html.

      setDefaultMethod(result, "html");
      return result;
    }


  public TransformerFactory getTransformerFactoryInstance ()
  {
    // Same loader swap as in compileStylesheet. Nested swaps are harmless because each one
    // restores the loader it found.
    ClassLoader saved = Thread.currentThread().getContextClassLoader();
    try {
      ClassLoader loader = XSLProcessorImpl.class.getClassLoader();
      Thread.currentThread().setContextClassLoader (loader);
      // Goes through the overridable newTransformerFactory, so a subclass can supply its own
      // factory under this loader.
      return newTransformerFactory();
    } finally {
      Thread.currentThread().setContextClassLoader (saved);
    }
  }

    /**
     * Static variant with the same loader swap. It always calls TransformerFactory.newInstance and
     * bypasses newTransformerFactory.
     */
    static TransformerFactory getTransformerFactory() {
        ClassLoader saved = Thread.currentThread().getContextClassLoader();
        try {
            ClassLoader loader = XSLProcessorImpl.class.getClassLoader();
            Thread.currentThread().setContextClassLoader(loader);
            return TransformerFactory.newInstance();
        } finally {
            Thread.currentThread().setContextClassLoader(saved);
        }
    }

    public TransformerFactory newTransformerFactory() {
        return TransformerFactory.newInstance();
    }

  //---------------------------------------------------------------------------

  public Document process(Document pSourceDocument, 
			  PrintWriter pDiagnosticsWriter)

    throws Exception
    {
      // Without a diagnostics writer, no listener is installed and the Transformer's own error
      // handling applies.
      ErrorListener errorListener = null;
      if (pDiagnosticsWriter != null)
        errorListener=new PrintingErrorListener (pDiagnosticsWriter);

      // No base URI is passed, so the processing instruction's href is resolved against a null
      // base.
      return (process (pSourceDocument, (String)null, 
		       (Map)null, errorListener));
    }


  //---------------------------------------------------------------------------

  public void process(Document pSourceDocument, 
		      Document pStyleDocument,
		      String pStyleBaseURI,
		      PrintWriter pResultWriter,
		      PrintWriter pDiagnosticsWriter)

    throws Exception
    {
      ErrorListener errorListener = null;
      if (pDiagnosticsWriter != null)
        errorListener = new PrintingErrorListener (pDiagnosticsWriter);

      // Output goes to the PrintWriter without a flush here; the caller flushes.
      Object transformer = compileStylesheet (pStyleDocument, pStyleBaseURI);

      process(new DOMSource(pSourceDocument), 
              (Transformer)transformer,
              (Map)null,
              new StreamResult(pResultWriter), 
              errorListener);
    }


  //---------------------------------------------------------------------------

  public Document process(Document pSourceDocument,
			  Document pStyleDocument,
			  String pStyleBaseURI,
			  PrintWriter pDiagnosticsWriter)

    throws Exception
    {
      ErrorListener errorListener = null;
      if (pDiagnosticsWriter != null)
        errorListener = new PrintingErrorListener (pDiagnosticsWriter);

      return process (pSourceDocument, pStyleDocument,
				       pStyleBaseURI, (Map)null, errorListener);
    }


  //---------------------------------------------------------------------------

  public void process(InputSource pSourceDocument,
		      InputSource pStyleDocument,
		      PrintWriter pResultWriter,
		      PrintWriter pDiagnosticsWriter)

    throws Exception
    {
      ErrorListener errorListener = null;
      if (pDiagnosticsWriter != null) 
       {
        errorListener = new PrintingErrorListener (pDiagnosticsWriter);
       }

      // With a null base, the stylesheet's InputSource keeps its own system id as its base.
      Object transformer = compileStylesheet (pStyleDocument, (String)null);

      // A SAXSource lets the source be a byte or character stream with a system id kept
      // separately.
      process(new SAXSource(pSourceDocument), 
              (Transformer)transformer,
              (Map)null, 
              new StreamResult(pResultWriter), 
              errorListener);
    }


  //---------------------------------------------------------------------------
  private class BaseResolver implements URIResolver
  {
    /**
     * One resolver is created per factory. It records the last URI it resolved so
     * compileAssociatedStylesheet can read it back.
     */
    private EntityResolver mEntityResolver;
    private String mBase;
    private String mUri;
  
    BaseResolver(String pBase)
     {
      mEntityResolver = new XMLFileEntityResolver();
      mBase = pBase;
      mUri = null;
     }    
    /**
    * Resolves the href against the base given at construction and looks the
    * resulting system id up through the entity resolver.
    *
    * @param href href attribute in XSL stylesheet.
    * @param base ignored; the base given at construction is used instead.

    * @return SAXSource a Transformer.Source, or null if it cannot be resolved
    */
  
    //-------------------------------------------------------------------------
    public Source resolve(String href, String base) throws TransformerException
    {
      mUri = SystemIDResolver.getAbsoluteURI(href, mBase);
      // Make sure there is a file: prefix
      if (mUri.indexOf(":/") == -1)
      {
        mUri = "file:///" + mUri.replace('\\', '/');
      }
      try 
      {
        // If the entity resolver fails, resolve returns null, which JAXP takes as a request for
        // the processor to resolve the href itself. mUri still holds the computed URI.
        return new SAXSource(mEntityResolver.resolveEntity(null,mUri));
      }
      catch (Exception e)
      {
        return null;
      }
    }
    public String getSystemId()
    {
      // Null until resolve has run; after that, the last absolute URI computed.
      return mUri;
    }
  }
}
