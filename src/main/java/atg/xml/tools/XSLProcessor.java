package atg.xml.tools;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;

import javax.xml.transform.ErrorListener;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

///////////////////////////////////////////////////////////////////////////////
// XSLProcessor
//
// This interface allows a transformation of a Document into another Document,
// string, or file.
//
///////////////////////////////////////////////////////////////////////////////


public interface XSLProcessor
{
  /**
   * Three groups of overloads: one group uses the stylesheet named by the source's xml-stylesheet
   * processing instruction, one takes the stylesheet as a Document or InputSource, and one takes
   * an Object from compileStylesheet or compileAssociatedStylesheet.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/XSLProcessor.java#2 $$Change: 651448 $";


  ///////////////////////////////////////
  // Process with an associated stylesheet.


  /**
   * Process the source document, using the associated stylesheet, and return
   * a document as a result. The associated stylesheet is retrieved from
   * the processing instruction inside the source document.
   */

  public Document process
    (Document pSourceDocument, 
     String pSourceBaseURI, 
     Map pParams,
     ErrorListener pErrorListener)
    throws Exception;


  /**
   * Like process above, but writes the output to a byte stream.
   */

  public void process
    (Document pSourceDocument, 
     String pSourceBaseURI, 
     Map pParams,
     OutputStream pOutputStream,
     ErrorListener pErrorListener)
    throws Exception;


  /**
   * Like process above, but writes the output to a character stream.
   */

  public void process
    (Document pSourceDocument, 
     String pSourceBaseURI, 
     Map pParams,
     Writer pWriter,
     ErrorListener pErrorListener)
    throws Exception;


  ///////////////////////////////////////
  // Explicit stylesheet


  // -----------------------------------
  /**
   * Apply an XSL transformation to the XML source document.
   *
   * @param pSourceDocument  XML source document
   * @param pStyleDocument   XSL stylesheet
   * @param pStyleBaseURI    Base URI reference for locating imported
   * 	                     XSL stylesheets
   * @param pParams          Parameter names and values to pass to processor
   * @param pOutputStream    Byte stream for output rendered document.
   * @param pErrorListener   Error listener for processing 
   *
   * @throws 		     Exception Any exception raised while
   *			     processing the document.
   *
   */
  public void process
    (Document pSourceDocument, 
     Document pStyleDocument, 
     String pStyleBaseURI, 
     Map pParams,
     OutputStream pOutputStream,
     ErrorListener pErrorListener)
    throws Exception;


  // -----------------------------------
  /**
   * Apply an XSL transformation to the XML source document.
   *
   * @param pSourceDocument  XML source document
   * @param pStyleDocument   XSL stylesheet
   * @param pStyleBaseURI    Base URI reference for locating imported
   * 	                     XSL stylesheets
   * @param pParams          Parameter names and values to pass to processor
   * @param pWriter          Character stream for output rendered document.
   * @param pErrorListener   Error listener for processing 
   *
   * @throws 		     Exception Any exception raised while
   *			     processing the document.
   *
   */
  public void process
    (Document pSourceDocument, 
     Document pStyleDocument,
     String pStyleBaseURI,
     Map pParams,
     Writer pWriter,
     ErrorListener pErrorListener)
    throws Exception;


  // -----------------------------------
  /**
   * Apply an XSL transformation to the XML source document.
   *
   * @param pSourceDocument  XML source document
   * @param pStyleDocument   XSL stylesheet
   * @param pStyleBaseURI    Base URI reference for locating imported
   * 	                     XSL stylesheets
   * @param pParams          Parameter names and values to pass to processor
   * @param pErrorListener   Error listener for processing 
   *
   * @throws 		     Exception Any exception raised while
   *			     processing the document.
   *
   */
  public Document process
    (Document pSourceDocument, 
     Document pStyleDocument, 
     String pStyleBaseURI, 
     Map pParams,
     ErrorListener pErrorListener)
    throws Exception;


  ///////////////////////////////////////
  // On-demand stylesheet compilation


  // -----------------------------------
  /**
   * Compile an XSL stylesheet for subsequent use.
   *
   * @param pStylesheet	    Stylesheet to compile.
   * @param pStyleBaseURI	    Base URI reference for locating imported
   *	  	 	    XSL stylesheets
   *
   * @return A compiled stylesheet object.
   */

  public Object compileStylesheet
    (InputSource pStylesheet,
     String pStyleBaseURI)
    throws Exception;


  // -----------------------------------
  /**
   * Compile an XSL stylesheet for subsequent use.
   *
   * @param pStylesheet	    Stylesheet to compile.
   * @param pStyleBaseURI	    Base URI reference for locating imported
   *	  	 	    XSL stylesheets
   *
   * @return A compiled stylesheet object.
   */

  public Object compileStylesheet
    (Document pStylesheet,
     String pStyleBaseURI)
    throws Exception;



  // -----------------------------------
  /**
   * Compile the stylesheet associated with a source document for subsequent
   * use.
   *
   * @param pSourceDocument  Source document to compile stylesheet for
   * @param pSourceBaseURI   Source document base URI
   *
   * @return A compiled stylesheet object.
   */

  public Object compileAssociatedStylesheet
    (Document pSourceDocument, 
     String pSourceBaseURI)
    throws Exception;


  ///////////////////////////////////////
  // On-demand operations


  // -----------------------------------
  /**
   * Obtain the MIME type associated with a compiled stylesheet.
   *
   * @param pStylesheet	    Compiled stylesheet
   *
   * @return MIME type declared with stylesheet.
   * 
   * @throws Exception	    If the compiled stylesheet is invalid.
   */
  public String getContentType(Object pStylesheet) throws Exception;


  // -----------------------------------
  /**
   * Set xsl default MIME type associated with a compiled stylesheet.
   *
   * @param pStylesheet		Stylesheet
   * @param pMediaType		Media type to register
   * @param pEncoding		Character encoding to register
   *
   * @return true if properties were changed in stylesheet, false otherwise.
   * 
   * @throws Exception	    	If the compiled stylesheet is invalid.
   */

  public boolean setDefaultContentType(Object pStylesheet,
				       String pMediaType,
				       String pEncoding)
    throws Exception;


  // -----------------------------------
  /**
   *
   * Resets all output properties previously established by the stylesheet.
   * Usually that would be <code>&lt;xsl:output ...&gt;</code>, but it could 
   * also be inherent defaults already presented to <code>setProperty()</code>
   * or something like an extension instruction.
   *
   * @param pStylesheet	      Stylesheet to be reset
   *
   * @throws Exception		If the stylesheet cannot be reset.
   */
  public void resetOutputProperties(Object pStylesheet)
    throws Exception;


  // -----------------------------------
  /**
   * Apply an XSL transformation to the XML source document.
   *
   * @param pSourceDocument  XML source document
   * @param pStylesheet	    Stylesheet to obtain from compileStylesheet().
   * @param pParams          Parameter names and values to pass to processor
   * @param pErrorListener   Error listener for processing 
   * @param pOutputStream    Byte stream for output rendered document.
   *
   * @throws 		     Exception Any exception raised while
   *			     processing the document.
   *
   */
  public void process(Document pSourceDocument,
		      Object pStylesheet,
		      Map pParams,
		      OutputStream pOutputStream,
		      ErrorListener pErrorListener)
    throws Exception;


  // -----------------------------------
  /**
   * Apply an XSL transformation to the XML source document.
   *
   * @param pSourceDocument  XML source document
   * @param pStylesheet	    Stylesheet to obtain from compileStylesheet().
   * @param pParams          Parameter names and values to pass to processor
   * @param pErrorListener   Error listener for processing 
   * @param pWriter          Character stream for output rendered document.
   *
   * @throws 		     Exception Any exception raised while
   *			     processing the document.
   *
   */
  public void process(Document pSourceDocument,
		      Object pStylesheet,
		      Map pParams,
		      Writer pWriter,
		      ErrorListener pErrorListener)
    throws Exception;


  // -----------------------------------
  /**
   * Apply an XSL transformation to the XML source document.
   *
   * @param pSourceDocument  XML source document.
   * @param pStylesheet	    Stylesheet to obtain from compileStylesheet().
   *			    
   * @param pParams          Parameter names and values to pass to processor
   * @param pErrorListener   Error listener for processing 
   *
   * @return  Resulting document.
   *
   * @throws Exception      
   *		Any exception raised while processing the document.
   *
   */
  public Document process(Document pSourceDocument,
			  Object pStylesheet,
			  Map pParams,
			  ErrorListener pErrorListener)
    throws Exception;


  // -----------------------------------
  /**
   *
   * Apply an XSL transformation to the XML source document. The associated
   * stylesheet is obtained as indicated by the xml-stylesheet processing
   * instruction, and errors are instead printed out using the given
   * PrintWriter.
   *
   * @param pSourceDocument	    XML source document
   * @param pDiagnosticsWriter	    if non-null, Writer used for errors only.
   * 
   * @return Resulting document.
   *
   * @throws Exception		If any error occurs.
   */
  public Document process(Document pSourceDocument,
			  PrintWriter pDiagnosticsWriter)
    throws Exception;  


  // -----------------------------------
  /**
   *
   * Apply an XSL transformation to the XML source document, and write the
   * rendered document to the result writer.
   *
   * @param pSourceDocument	    XML source document
   * @param pStyleDocument	    XSL stylesheet
   * @param pStyleBaseURI	    Base URI reference for locating imported
   *			    XSL stylesheets (like xsl:import)
   * @param pResultWriter	    Writer to output the results
   * @param pDiagnosticsWriter	    if non-null, Writer used for errors only.
   * 
   * @throws Exception		If any error occurs.
   */
  public void process(Document pSourceDocument,
		      Document pStyleDocument,
		      String pStyleBaseURI,
		      PrintWriter pResultWriter,
		      PrintWriter pDiagnosticsWriter)
    throws Exception;  


  // -----------------------------------
  /**
   *
   * Apply an XSL transformation to the XML source document, and return
   * resulting document.
   *
   * @param pSourceDocument	    XML source document
   * @param pStyleDocument	    XSL stylesheet
   * @param pStyleBaseURI	    Base URI reference for locating imported
   *			    XSL stylesheets (like xsl:import)
   * @param pDiagnosticsWriter	if non-null, Writer used for errors only.
   * 
   * @return Resulting document.
   *
   * @throws Exception		If any error occurs.
   */
  public Document process(Document pSourceDocument,
			  Document pStyleDocument,
			  String pStyleBaseURI,
			  PrintWriter pDiagnosticsWriter)
    throws Exception;


  // -----------------------------------
  /**
   * 
   * Apply an XSL transformation to the XML source document. These have
   * special support for SAX InputSources so that you can use byte or
   * character streams that are separate from the system id URI. The results
   * are written directly to the Writer.
   * 
   * @param pSourceDocument	    XML source document.
   * @param pStyleDocument	    XSL stylesheet.
   * @param pResultWriter	    Writer to output the results to.
   * @param pDiagnosticsWriter	    if non-null, Writer used for errors only.
   * 
   * @throws Exception		If any error occurs.
   */
  public void process(InputSource pSourceDocument,
		      InputSource pStyleDocument,
		      PrintWriter pResultWriter,
		      PrintWriter pDiagnosticsWriter)
    throws Exception;

}
