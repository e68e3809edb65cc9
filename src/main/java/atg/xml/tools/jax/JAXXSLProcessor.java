package atg.xml.tools.jax;

import org.apache.xml.utils.SystemIDResolver;
import atg.xml.XMLFileEntityResolver;
import atg.xml.tools.PrintingErrorListener;
import atg.xml.tools.XSLProcessor;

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

/**
 *
 * This is the JAXP version of the XSLProcessor.
 */
 public class JAXXSLProcessor
  implements XSLProcessor
{
  //-------------------------------------
  /**
   * (extension) Compile the styleSheet.
   */
  protected Object compileStylesheet(Source stylesheet)
    throws Exception
  {
    // Use this class's class loader as the context class loader
    // while the transformer is created.

    ClassLoader save = Thread.currentThread().getContextClassLoader();
    // The thread's own context class loader is saved so the finally block can put it back even
    // when newTransformer throws. Without that, the thread would keep this class's loader for
    // later, unrelated work.
    Transformer result;
    try {
        Thread.currentThread().setContextClassLoader(
            this.getClass().getClassLoader());
            // getTransformerFactory swaps the loader again and restores it to the value set just
            // above, so the nesting leaves this method's swap in place.
            TransformerFactory factory = getTransformerFactory();
			// resolve relative sub-stylesheet URLs, imports and includes
			BaseResolver resolver = new BaseResolver( stylesheet.getSystemId() );
			factory.setURIResolver( resolver );
			// The Transformer is built while this class's loader is current, so classes it loads
			// are looked up there.
			result = factory.newTransformer(stylesheet);
    }
    finally {
        Thread.currentThread().setContextClassLoader(save);
    }

    // Set default output method to HTML
    // If the stylesheet specified an output method, then
    // it will not be overridden. Otherwise, we set it.
    setDefaultMethod(result, "html");

    // The method is defaulted to html only when the stylesheet declares none; an explicit
    // xsl:output method is kept.
    return result;
  } // compileStylesheet

  //-------------------------------------

	/**
	 * Creates a TransformerFactory using this class's class loader
	 * as the context class loader.
	 */

	static TransformerFactory getTransformerFactory() {
		// TransformerFactory.newInstance consults the context class loader when it looks for an
		// implementation. Setting this class's loader makes that lookup see what this package
		// sees.
		TransformerFactory factory = null;
		ClassLoader saved = Thread.currentThread().getContextClassLoader();
        try {
        	ClassLoader loader = JAXXSLProcessor.class.getClassLoader();
            Thread.currentThread().setContextClassLoader(loader);
            factory = TransformerFactory.newInstance();
			// The finally block still restores the saved loader before the factory reaches the
			// caller.
			return factory;
        }
        finally {
            Thread.currentThread().setContextClassLoader(saved);
        }
	}

	//-------------------------------------

	/**
	 * resolves the systemIDs of included and imported stylesheets relative
	 * to the sourceInfo location of the parent (rather than having them be
	 * relative to the JVM's working directory)
	 */

	private class BaseResolver implements URIResolver {

		/**
		 * Each resolver, and so each compile, gets its own entity resolver instance.
		 */
		private EntityResolver mEntityResolver = new XMLFileEntityResolver();
		/**
		 * Relative hrefs are always resolved against this fixed base; the base argument passed to
		 * resolve is not used. So an include nested inside an included sheet also resolves against
		 * the top-level base.
		 */
		private String mBase;
		/**
		 * Holds the last URI resolved. It stays null until resolve has run once.
		 */
		private String mUri;

		BaseResolver( String base ) {
			mBase = base;
			mUri = null;
		}

		// the first argument is the uri that we got from the parent stylesheet.
		// To get the systemID to pass to the InputSource constructor, we need
		// to turn the relative uri into an absolute uri (using the base)
		public Source resolve( String href, String base ) throws TransformerException {
			mUri = SystemIDResolver.getAbsoluteURI( href, mBase );
			// turn a URI without a scheme into a file URL
			if ( mUri.indexOf( ":/" ) == -1 )
				mUri = "file:///" + mUri.replace('\\', '/');
			try {
				return new SAXSource( mEntityResolver.resolveEntity( null, mUri ) );
			}
			catch( Exception e ) {
				// Any failure yields null. Under the URIResolver contract, the processor then
				// tries to resolve the href itself.
				return null;
			}
		}

		/**
		 * Returns null if no URI has been resolved yet. compileAssociatedStylesheet relies on this
		 * value to set the stylesheet's system ID.
		 */
		public String getSystemId () {
			return (mUri);
		}
	}

  //-------------------------------------
  /** set the output method to the default method only if the user
   * hasn't specified it.
   *  @param methodName is the method to be set as the default.
   */
	protected boolean setDefaultMethod(Object xslStylesheet, String methodName)
    throws Exception
  {
    // Throws ClassCastException unless the object is a javax.xml.transform.Transformer.
    Transformer stylesheet = (Transformer)xslStylesheet;
    
    		// Hashtable.get sees only properties that were set explicitly by the stylesheet or the
    		// caller. It skips the defaults layer that getProperty would fall back to, so null
    		// here means the method was never specified.
    		Object method = stylesheet.getOutputProperties().get(OutputKeys.METHOD);

    boolean override;

    // Were we specified to set a non-null method?
    // Was the method unspecified?
    if (methodName != null && method == null) {
      // Then set the method.
      stylesheet.setOutputProperty(OutputKeys.METHOD,
                                   methodName);
      override = true;
    }
    else {
      // Were we told not to override? Or, if we were told to
      // override, was the method specified?
      override = false;
    }

    // True only when this call set the method.
    return override;
  } // setDefaultMethod

  //-------------------------------------
  /**
   * Creates a processor for the given JAXXMLToolsFactory.
   */
  JAXXSLProcessor(JAXXMLToolsFactory xmlToolsFactory)
  {
    // Output documents for the DOM-returning overloads come from this factory.
    mXMLToolsFactory = xmlToolsFactory;
  }

  /** reference to JAXXMLToolsFactory, which created this. */
  JAXXMLToolsFactory mXMLToolsFactory;

  //-------------------------------------

  /** Process an associated stylesheet.
   *
   * <p>
   * Here is the sequence of events that happens.
   *
   * <ol>
   *
   * <li> Use the source document to get the associated stylesheet. </li>
   *
   * <li> Transform the source document with the stylesheet. </li>
   *
   * <li> Return the result as a DOM document. </li>
   * </ol>
   * @param sourceDoc XML of the source document passed as a DOM tree
   * @param sourceBaseURI base URI of the source document
   * @param parameters Map of name/value pairs of parameters to set for evaluation
   */
  public Document process(Document            sourceDoc,
                          String              sourceBaseURI,
                          Map                 parameters,
                          ErrorListener      pErrorListener)
    throws Exception
  {
    // The stylesheet is compiled afresh on every call; nothing is cached.
    Object compiledStylesheet = compileAssociatedStylesheet(sourceDoc, sourceBaseURI);
	Document resultDoc = mXMLToolsFactory.createDocument();
    DOMSource xslSource = new DOMSource(sourceDoc);
    DOMResult xslResult = new DOMResult(resultDoc);
    // compileAssociatedStylesheet returns the Transformer built by compileStylesheet, so this cast
    // holds.
    process(xslSource,(Transformer)compiledStylesheet,parameters,xslResult,pErrorListener);

	return resultDoc;

  } // process

  //-------------------------------------

  public void process(Document              sourceDoc,
                      String                sourceBaseURI,
                      Map                   parameters,
                      OutputStream          out,
                      ErrorListener         pErrorListener)
       throws Exception
  {
	Object compiledStylesheet = compileAssociatedStylesheet(sourceDoc,sourceBaseURI);
	DOMSource xslSource = new DOMSource(sourceDoc);
	StreamResult xslResult = new StreamResult(out);
	process(xslSource,(Transformer)compiledStylesheet,parameters,xslResult,pErrorListener);
	// The stream is flushed but not closed; the caller keeps ownership of it.
	out.flush();

  } // process

  //-------------------------------------

  public void process(Document              sourceDoc,
                      String                sourceBaseURI,
                      Map                   parameters,
                      Writer                pWriter,
                      ErrorListener         pErrorListener)
       throws Exception
  {
    Object compiledStylesheet = compileAssociatedStylesheet(sourceDoc, sourceBaseURI);
    DOMSource xslSource = new DOMSource(sourceDoc);
    StreamResult xslResult = new StreamResult(pWriter);
    process(xslSource,(Transformer)compiledStylesheet,parameters,xslResult,pErrorListener);

	// Flushed, not closed; the writer stays the caller's.
	pWriter.flush();

  } // process

  //-------------------------------------

  public void process(Document         sourceDoc,
                      Document		   styleDoc,
                      String		   styleBaseURI,
                      Map              parameters,
                      OutputStream     out,
                      ErrorListener   pErrorListener)
    throws Exception
  {
     // A null styleBaseURI leaves the source without a system ID, so relative imports have no
     // base.
     Object compiledStylesheet = compileStylesheet(styleDoc, styleBaseURI);
     // Do the transformation
     DOMSource xslSource = new DOMSource(sourceDoc);
     StreamResult xslResult = new StreamResult(out);
     process(xslSource,(Transformer)compiledStylesheet,parameters,xslResult,pErrorListener);
     out.flush();

  } // process

  //-------------------------------------

  public void process(Document         sourceDoc,
                      Document		   styleDoc,
                      String		   styleBaseURI,
                      Map              parameters,
                      Writer     	   pWriter,
                      ErrorListener   pErrorListener)
    throws Exception
  {
    Object compiledStylesheet = compileStylesheet(styleDoc, styleBaseURI);
    // Do the transformation
    DOMSource xslSource = new DOMSource(sourceDoc);
    StreamResult xslResult = new StreamResult(pWriter);
    process(xslSource,(Transformer)compiledStylesheet,parameters,xslResult,pErrorListener);
    pWriter.flush();


  } // process

  //-------------------------------------

  public Document process(Document      sourceDoc,
                          Document      styleDoc,
                          String		styleBaseURI,
                          Map           parameters,
                          ErrorListener pErrorListener)
    throws Exception
  {
	Object compiledStylesheet = compileStylesheet(styleDoc, styleBaseURI);

	Document resultDoc = mXMLToolsFactory.createDocument();

	DOMSource xslSource = new DOMSource(sourceDoc);
	DOMResult xslResult = new DOMResult(resultDoc);

	process(xslSource,(Transformer)compiledStylesheet,parameters,xslResult,pErrorListener);

    return resultDoc;

  } // process

  //-------------------------------------
  /** Process a document using the compiledStylesheet which was
   * returned by compileAssociatedStylesheet or compileStylesheet.
   * @param sourceDoc the DOM tree for the source XML
   * @param compiledStylesheet the object returned by
   * compileAssociatedStyleshet or compileStylesheet
   */
  public void process(Document sourceDoc, Object compiledStylesheet,
                      Map parameters,
                      OutputStream   outputStream,
                      ErrorListener   pErrorListener)
    throws Exception
  {
    // A Document passed in place of a compiled stylesheet is compiled now, with no base URI.
    if (compiledStylesheet instanceof Document) {
      process(sourceDoc, (Document)compiledStylesheet, null,
              parameters, outputStream, pErrorListener);
    }
    else {
      Transformer stylesheet;
      try {
        // A null object passes this cast and fails later in process with a NullPointerException.
        stylesheet = (Transformer)compiledStylesheet;
      }
      catch (ClassCastException e) {
        throw new ClassCastException("Compiled stylesheet object is of type " +
                                     compiledStylesheet.getClass().getName() +
                                     ", JAXP engine expects javax.xml.transform.Transformer.");
      }

      // Do the transformation
      DOMSource xslSource = new DOMSource(sourceDoc);
      StreamResult xslResult = new StreamResult(outputStream);
      process(xslSource, stylesheet,parameters, xslResult, pErrorListener);
      outputStream.flush();
    }
  }

  //-------------------------------------

  /** Process a document using the compiledStylesheet which was
   * returned by compileAssociatedStylesheet or compileStylesheet.
   * @param sourceDoc the DOM tree for the source XML
   * @param compiledStylesheet the object returned by
   * compileAssociatedStyleshet or compileStylesheet
   */
  public void process(Document  sourceDoc,
                      Object    compiledStylesheet,
                      Map       parameters,
                      Writer   writer,
                      ErrorListener   pErrorListener)
    throws Exception
  {
    if (compiledStylesheet instanceof Document) {
      process(sourceDoc, (Document)compiledStylesheet, null, parameters, writer, pErrorListener);
    }
    else {
      Transformer stylesheet;
      try {
        stylesheet = (Transformer)compiledStylesheet;
      }
      catch (ClassCastException e) {
        throw new ClassCastException("Compiled stylesheet object is of type " +
                                     compiledStylesheet.getClass().getName() +
                                     ", JAXP engine expects javax.xml.transform.Transformer.");
      }

      // Do the transformation
      DOMSource xslSource = new DOMSource(sourceDoc);
      StreamResult xslResult = new StreamResult(writer);

      process(xslSource, stylesheet,parameters, xslResult, pErrorListener);
      writer.flush();
    }
  }

  //-------------------------------------

  /** Process a document using the compiledStylesheet which was
   * returned by compileAssociatedStylesheet or compileStylesheet.
   * @param sourceDoc the DOM tree for the source XML
   * @param compiledStylesheet the object returned by
   * compileAssociatedStyleshet or compileStylesheet
   */
  public Document process(Document      sourceDoc,
						  Object        compiledStylesheet,
						  Map           parameters,
						  ErrorListener pErrorListener)
    throws Exception
  {
	if (compiledStylesheet instanceof Document) {
	  return process(sourceDoc, (Document)compiledStylesheet, null, parameters, pErrorListener);
	}
	else {
	  Transformer stylesheet;
	  try {
		stylesheet = (Transformer)compiledStylesheet;
	  }
	  catch (ClassCastException e) {
		throw new ClassCastException("Compiled stylesheet object is of type " +
									 compiledStylesheet.getClass().getName() +
									 ", Xalan expects javax.xml.transform.Transformer");
	  }
	  Document resultDoc = mXMLToolsFactory.createDocument();
	  DOMSource xslSource = new DOMSource(sourceDoc);
	  DOMResult xslResult = new DOMResult(resultDoc);
	  process(xslSource, stylesheet, parameters, xslResult, pErrorListener);
	  return resultDoc;
	}
  }

  /**
   * Shared worker for every overload. The Transformer is not thread safe, so each transform runs
   * under its lock.
   */
  protected void process(Source        source,
                         Transformer	transformer,
                         Map           parameters,
                         Result        result,
                         ErrorListener pErrorListener)
    throws Exception
  {
    boolean hasParams = parameters != null && !parameters.isEmpty();

    if (!hasParams && pErrorListener == null) {
      synchronized (transformer) {
        transformer.transform(source, result);
      }
    } else {
        // Setting parameters, transforming and clearing run as one unit per Transformer. Otherwise
        // another caller's parameters could be in effect during this transform.
        synchronized (transformer) {
            ErrorListener savedListener = transformer.getErrorListener();
            if (pErrorListener != null) {
                // The earlier listener is put back afterwards, so this one serves only this call.
                transformer.setErrorListener(pErrorListener);
            }
            if (hasParams) {
              Iterator itr = parameters.entrySet().iterator();
              while (itr.hasNext()) {
                  Map.Entry entry = (Map.Entry) itr.next();
                  // Keys must be Strings or this throws ClassCastException.
                  transformer.setParameter((String)entry.getKey(), entry.getValue());
              }
            }
            try {
                transformer.transform(source, result);
            }
            finally {
                if (hasParams) {
                    // Clearing keeps these values from carrying into the next call. It runs even if
                    // transform throws.
                    transformer.clearParameters();
                }
                if (pErrorListener != null && savedListener != null)
                    transformer.setErrorListener(savedListener);
            }
        }
    }
  }

  /** Explicitly compile an associated stylesheet.
   * @param sourceDoc the source XML document.
   */

  public Object compileAssociatedStylesheet(Document sourceDoc,
                                            String   sourceBaseURI)
    throws Exception
  {
	DOMSource source = new DOMSource(sourceDoc);

	// Lets the relative href in the xml-stylesheet processing instruction resolve against the
	// document's location.
	if (sourceBaseURI != null)
		source.setSystemId( sourceBaseURI ); // Needed to resolve relative URIs

	TransformerFactory factory = getTransformerFactory();
	BaseResolver resolver = new BaseResolver( sourceBaseURI );
	factory.setURIResolver( resolver );

	// All three criteria are null, so none of them narrows the choice of processing instruction.
	String media = null;
	String title = null;
	String charset = null;

	// The href is resolved through the BaseResolver installed above.
	Source stylesheet = factory.getAssociatedStylesheet(source,media,title,charset);
	if(stylesheet == null) {
		throw new TransformerException(
		"No <?xml-stylesheet?> processing instruction found in source XML document; " +
		"or processing instruction has incorrect format, such as wrong media 'type'; " +
		"or cannot open XSL stylesheet at the given 'href' location."
		);
	}

	// Uses the stylesheet's own resolved URI as its system ID, so its imports resolve relative to
	// the stylesheet rather than the source document.
	stylesheet.setSystemId( resolver.getSystemId() );
	return compileStylesheet(stylesheet);

  }

  //-------------------------------------
  /** (extension) Explicitly compile the specified stylesheet.
   *
   * You may specify the file-based stylesheet as an InputSource.
   * Use "styleBaseURI" to identify the stylesheet's URL location,
   * which is used to resolve relative imports and includes.
   */
  public Object compileStylesheet(InputSource stylesheet, String styleBaseURI)
    throws Exception
  {
	SAXSource xsl = new SAXSource(stylesheet);
	// A null base leaves the system ID unset, so relative imports have nothing to resolve against.
	if (styleBaseURI != null)
		xsl.setSystemId( styleBaseURI );
	return compileStylesheet(xsl);
  }

  /** (extension) Compile the stylesheet.
   */
  public Object compileStylesheet(Document stylesheet, String styleBaseURI)
    throws Exception
  {
	DOMSource xsl = new DOMSource(stylesheet);
	if (styleBaseURI != null)
		xsl.setSystemId( styleBaseURI );
	return compileStylesheet(xsl);
  }

  /**
   * For example, "text/html" and "UTF-8" give "text/html; charset=UTF-8". An unset property
   * appears as the text "null".
   */
  public String getContentType(Object stylesheet)
    throws Exception
  {
  	Transformer s = (Transformer)stylesheet;
    return s.getOutputProperty(OutputKeys.MEDIA_TYPE)
      + "; charset=" + s.getOutputProperty(OutputKeys.ENCODING);
  }

  public boolean setDefaultContentType(Object stylesheet,
                                       String mediaType,
                                       String encoding)
    throws Exception
  {
    Transformer s = (Transformer) stylesheet;

    boolean override = false;

    // get rather than getProperty, so only explicitly set values count as specified.
    Object mt = s.getOutputProperties().get( OutputKeys.MEDIA_TYPE );
    Object enc = s.getOutputProperties().get(OutputKeys.ENCODING);

    if (mediaType != null && mt == null) {
      // Strip off the charset if specified.
      int index = mediaType.indexOf(';');
      if (index != -1) {
        // For example, "text/html; charset=ISO-8859-1" becomes "text/html"; the charset is carried
        // only by the encoding argument.
        mediaType = mediaType.substring(0, index);
      }
      s.setOutputProperty( OutputKeys.MEDIA_TYPE, mediaType );
      override = true;
    }

    if (encoding != null && enc == null) {
      s.setOutputProperty( OutputKeys.ENCODING, encoding );
      override = true;
    }

    // True if either property was set by this call.
    return override;
  }

  public void resetOutputProperties(Object stylesheet)
    throws Exception
  {
    // Passing null to setOutputProperties drops every property set through the API, reverting to
    // the stylesheet's values. html is then reapplied only if the stylesheet declares no method.
    Transformer s = (Transformer) stylesheet;

    // Strip off all old settings..
    s.setOutputProperties(null);

    // Set html as the default
    setDefaultMethod(s, "html");
  }

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/jax/JAXXSLProcessor.java#2 $$Change: 651448 $";


	/* PrintWriter-based variants reporting diagnostics through a PrintingErrorListener. */
	public Document process(Document pSourceDocument, PrintWriter pDiagnosticsWriter) throws Exception
	{
	// With no diagnostics writer there is no listener. Since parameters are null too, the
	// transform runs without locking the Transformer.
	ErrorListener errorListener = null;
	if(pDiagnosticsWriter != null)
		errorListener = new PrintingErrorListener(pDiagnosticsWriter);
	// The null second argument binds to the String overload, the more specific one. So this uses
	// the document's associated stylesheet with no base URI.
	return process(pSourceDocument, null,null,errorListener);
	}

	public void process(Document pSourceDocument, Document pStyleDocument, String styleBaseURI,
						PrintWriter pResultWriter, PrintWriter pDiagnosticsWriter) throws Exception
	{
	ErrorListener errorListener = null;
	if(pDiagnosticsWriter != null)
		errorListener = new PrintingErrorListener(pDiagnosticsWriter);
	Object compiledStylesheet = compileStylesheet(pStyleDocument,styleBaseURI);
	// The result writer is not flushed here, unlike the Writer overloads.
	process(new DOMSource(pSourceDocument),(Transformer)compiledStylesheet,null,new StreamResult(pResultWriter),errorListener);
	}
	
	public Document process(Document pSourceDocument, Document pStyleDocument, String styleBaseURI,
							PrintWriter pDiagnosticsWriter) throws Exception
	{
	ErrorListener errorListener = null;
	if(pDiagnosticsWriter != null)
		errorListener = new PrintingErrorListener(pDiagnosticsWriter);
	return process(pSourceDocument, pStyleDocument, styleBaseURI,null,errorListener);
	}
	
	public void process(InputSource pSourceDocument, InputSource pStyleDocument, PrintWriter pResultWriter,
						PrintWriter pDiagnosticsWriter) throws Exception
	{
	ErrorListener errorListener = null;
	if(pDiagnosticsWriter != null)
		errorListener = new PrintingErrorListener(pDiagnosticsWriter);
	
	// The SAXSource takes its system ID from the InputSource, if that has one, as the base for
	// relative imports.
	Object compiledStylesheet = compileStylesheet(pStyleDocument, null);
	SAXSource xslSource = new SAXSource(pSourceDocument);
	StreamResult xslResult = new StreamResult(pResultWriter);
	process(xslSource, (Transformer)compiledStylesheet,null, xslResult, errorListener);	
	}





}
