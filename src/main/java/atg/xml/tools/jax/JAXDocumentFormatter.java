package atg.xml.tools.jax;

import atg.xml.tools.DocumentFormatter;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

/**
 * DocumentFormatter built only on the JAXP API. The transformer comes from
 * TransformerFactory.newInstance(), so the implementation used depends on the system property and
 * the class path seen through this class's loader.
 */
public class JAXDocumentFormatter
  implements DocumentFormatter
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/jax/JAXDocumentFormatter.java#2 $$Change: 651448 $";

  /** Constructor **/
  public JAXDocumentFormatter () {
    super();
  }

  //-------------------------------------
  /**
   * Creates a String representation of the XML Document which is
   * written to the specified OutputStream.
   * @param pDocument Document object representing the XML document.
   * @param pOutput OutputStream to write to, like System.out.
   * @param pEncoding encoding of document, such as "iso-8859-1"
   */
  public void formatToXML (Document pDocument,
                           OutputStream pOutput,
                           String pEncoding,
                           boolean omitXMLDeclaration,
                           boolean indent,
                           int indentSize)
    throws Exception
  {
    // Delegates with null DOCTYPE overrides.
    formatToXML (pDocument, pOutput, pEncoding, omitXMLDeclaration, indent, indentSize, null, null);
  }

/**
 * Overload that also sets explicit DOCTYPE_PUBLIC and DOCTYPE_SYSTEM output properties; a null
 * value leaves that property unset.
 */
public void formatToXML (Document pDocument, 
			 OutputStream pOutput, 
			 String pEncoding,
			 boolean omitXMLDeclaration, 
			 boolean indent, 
			 int indentSize, 
			 String pDocTypePublic, String pDocTypeSystem)
    throws Exception
  {
    if (pDocument == null)
      throw new IllegalArgumentException ("Document argument is null");

    if (pOutput==null)
      throw new IllegalArgumentException ("Stream argument is null");

    // Argument order matters: the DOCTYPE overrides go into the last two slots, not into pPublicID
    // and pSystemId, which stay null here.
    serialize (new DOMSource(pDocument),
               new StreamResult (pOutput),
               pEncoding,
	       "xml",
               omitXMLDeclaration,
	       null, null, /* pPublicID & pSystemID */
               indent, indentSize, pDocTypePublic, pDocTypeSystem);

    return;
  }

  //-------------------------------------
  /**
   * Creates a String representation of the XML Document which is
   * written to the specified Writer.
   * @param pDocument Document object representing the XML document.
   * @param pWriter Writer to write into.
   * @param pEncoding encoding of document, such as "iso-8859"
   */
  public void formatToXML (Document pDocument,
                           Writer pWriter,
                           String pEncoding,
                           boolean omitXMLDeclaration,
                           boolean indent,
                           int indentSize)
    throws Exception
  {
    if (pDocument == null)
      throw new IllegalArgumentException ("Document argument is null");
    if (pWriter == null)
      throw new IllegalArgumentException ("Writer argument is null");

    // With a Writer target the encoding only sets the declared encoding; the characters themselves
    // are encoded by the Writer.
    serialize (new DOMSource (pDocument),
               new StreamResult (pWriter),
               pEncoding,
	       "xml",
               omitXMLDeclaration,
	       null, null, /* pPublicID & pSystemID */
               indent, indentSize, null, null);
    return;
  }

  //-------------------------------------
  /**
   * Creates a String representation of the XML Document, with the XML
   * declaration, which is written to the specified Writer.
   * @param pDocument Document object representing the XML document.
   * @param pWriter Writer to write into.
   * @param pEncoding encoding of document, such as "iso-8859"
   * @param pDocTypePublic DOCTYPE public id, to override the one found in the doc
   */
  public void formatToXML (Document pDocument,
                           Writer pWriter,
                           String pEncoding,
                           String pDocTypePublic, 
			   boolean indent, 
			   int indentSize)
    throws Exception
  {
    if (pDocument == null)
      throw new IllegalArgumentException ("Document argument is null");

    if (pWriter == null)
      throw new IllegalArgumentException ("Writer argument is null");

    // A non-null pDocTypePublic fills the pPublicID slot. That skips the document lookup in
    // serialize, so only a DOCTYPE public id is written, with no system id. A null value falls
    // back to the lookup.
    serialize (new DOMSource (pDocument),
               new StreamResult (pWriter),
               pEncoding,
	       "xml",
               false, // keep the XML declaration.
	       pDocTypePublic, null, /* pPublicID and pSystemID */
               indent, indentSize, null, null);
  }

  /**
   * Creates a String representation of the HTML Document which is
   * written to the specified Writer.
   * @param pDocument Document object representing the HTML document.
   * @param pWriter Writer to write into.
   * @param pEncoding encoding of document, such as "iso-8859"
   * @param pDocTypePublic DOCTYPE system id, to override the one found in the doc
   */
public void formatToHTML (Document pDocument, 
			  Writer pWriter, 
			  String pEncoding,
			  String pDocTypePublic,
			  boolean indent,
			  int indentSize)
    throws Exception
  {
    if (pDocument == null)
      throw new IllegalArgumentException ("Document argument is null");
    if (pWriter == null)
      throw new IllegalArgumentException ("Writer argument is null");
    // HTML output defaults to iso-8859-1 when no encoding is given. The XML methods leave the
    // encoding unset, so the transformer's default applies.
    if (pEncoding == null)
      pEncoding = "iso-8859-1";

    // pDocTypePublic lands in the pSystemId slot, so it is written as the DOCTYPE system id with
    // no public id. The html method writes no XML declaration, so false here only enables the
    // DOCTYPE handling in serialize.
    serialize (new DOMSource (pDocument),
               new StreamResult (pWriter),
               pEncoding,
	       "html",
               false, // keep the XML declaration.
	       null, pDocTypePublic, /* pPublicID and pSystemID */
               indent, indentSize,
               null, null);

    return;
  }

  //-------------------------------------

  /**
   * Performs the serialization of the document.
   * @param pSource a DOMSource instance that wraps the document.
   * @param pResult a StreamResult instance to write the result to
   * @param pEncoding encoding of document, such as "iso-8859"
   * @param pDocType output method, such as "html" or "xml"
   * @param omitXMLDecl if true, omit the XML declaration
   * @param pPublicID DOCTYPE public id, to override the one found in the doc
   * @param pSystemId DOCTYPE system id, to override the one found in the doc
   * @param indent sets indentation to true
   * @param indentSize number of spaces to indent at each logical level
   * @param pDocTypePublic DOCTYPE public id output property
   * @param pDocTypeSystem DOCTYPE system id output property
   */
  public  void serialize (DOMSource pSource,
                             StreamResult pResult,
                             String pEncoding,
                             String pDocType,
                             boolean omitXMLDecl,
			     String pPublicID,
			     String pSystemId,
                             boolean indent, int indentSize,
                             String pDocTypePublic,
                             String pDocTypeSystem)
    throws Exception
  {
    Transformer t = null;
    // The context class loader is switched only while the factory and transformer are created, and
    // finally restores it even if creation throws.
    ClassLoader saved = Thread.currentThread().getContextClassLoader();
    try {
      // create the transformer with this class's loader as the context class loader
      Thread.currentThread().setContextClassLoader (getClass().getClassLoader());
      // newInstance resolves the implementation through the context class loader, so this class's
      // loader decides which JAXP implementation is found.
      TransformerFactory factory = TransformerFactory.newInstance();
      if (factory != null) t = factory.newTransformer();
    } finally {Thread.currentThread().setContextClassLoader(saved);}

    t.setOutputProperty (OutputKeys.INDENT, indent ? "yes":"no");
    if (indent)
      t.setOutputProperty ("{http://xml.apache.org/xslt}indent-amount", String.valueOf (indentSize));

    t.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION,
                         omitXMLDecl ? "yes":"no");

    if (pDocType != null)
      t.setOutputProperty (OutputKeys.METHOD, pDocType);

    if (pEncoding != null)
      t.setOutputProperty (OutputKeys.ENCODING, pEncoding);

    if (pDocTypePublic != null)
      t.setOutputProperty (OutputKeys.DOCTYPE_PUBLIC, pDocTypePublic);

    if (pDocTypeSystem != null)
      t.setOutputProperty (OutputKeys.DOCTYPE_SYSTEM, pDocTypeSystem);

    // DOCTYPE ids from pPublicID, pSystemId or the document are handled only when the XML
    // declaration is kept. With omitXMLDecl true, only pDocTypePublic and pDocTypeSystem can set a
    // DOCTYPE.
    if (omitXMLDecl == false)
      {
	String publicId = null;
	String systemId = null;

	// Either explicit id on its own turns off the lookup in the document, even when the other one
	// is null.
	if (pSystemId == null && pPublicID == null)
	  {
	    // Try to get doc type info. from the doc's type itself.
 	
	    Node rootNode = pSource.getNode();
	    Document doc =  rootNode == null ? null : (rootNode instanceof Document ? (Document) rootNode : rootNode.getOwnerDocument());
	    DocumentType dtype =  doc == null ? null :doc.getDoctype();
	    
	    if (dtype != null)
	      {
		systemId = dtype.getSystemId();
		publicId = dtype.getPublicId();
	      }
	  }
	else
	  {
	    // We've been given specific ids, stuff them into the transformer from the parameters.
	
	    systemId = pSystemId;
	    publicId = pPublicID;
	  }
       
	 // Each id is set only when it is non-null, so a missing id leaves any value set above from
	 // pDocTypePublic or pDocTypeSystem in place.
	 if (publicId != null) // don't put out a doctype public if none provided
	   t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
   
	 if (systemId != null) // hopefully we have a system if we
			       // also have a public, we don't really
			       // check for that though.
	   t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
      }
    // Nothing here closes the stream or writer; that is left to the caller.
    t.transform (pSource, pResult);
  }

}
