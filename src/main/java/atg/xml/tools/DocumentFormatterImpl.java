package atg.xml.tools;


import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

/**
 * <p> This object allows writing out XML documents to either a
 * stream or a writer. In either case, there is always a default
 * character encoding that is used; the representation of the
 * resulting XML document will be affected by this value.
 *
 */
public class DocumentFormatterImpl implements DocumentFormatter {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/DocumentFormatterImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // XML serialization methods
  //-------------------------------------

  /**
   * Writes out the given document to the given stream, while optionally
   * indenting.
   */
  public void formatToXML(Document  pDocument,
                          OutputStream pOutput,
                          String    pEncoding,
                          boolean   omitXMLDeclaration,
                          boolean   indent,
                          int       indentSize)
      throws Exception
  {
    // Null DOCTYPE ids here mean only the values worked out in serialize are used.
    formatToXML(pDocument, pOutput, pEncoding, omitXMLDeclaration, indent, indentSize, null, null);
  }

  /**
   * Writes out the given document to the given stream, while optionally
   * indenting. Allows setting of DOCTYPE public and system ids.
   */
  public void formatToXML(Document  pDocument,
                          OutputStream pOutput,
                          String    pEncoding,
                          boolean   omitXMLDeclaration,
                          boolean   indent,
                          int       indentSize,
                          String    pDocTypePublic,
                          String    pDocTypeSystem)
      throws Exception
  {
    // The null checks run before any serializer is created, so bad arguments fail without
    // producing output.
    if(pDocument == null)
      throw new IllegalArgumentException("Document argument is null");
    if(pOutput == null)
      throw new IllegalArgumentException("Stream argument is null");
    DOMSource src = new DOMSource(pDocument);

    // pPublicId and pSystemId are null, so serialize may take DOCTYPE ids from the source document
    // when the declaration is written.
    serialize(
      src, new StreamResult(pOutput),
      pEncoding,
      "xml", omitXMLDeclaration, null, null, indent, indentSize,
      pDocTypePublic, pDocTypeSystem);
  }

  /**
   * Serializes the given document to the given Writer, while optionally
   * indenting.
   *
   * <p>NOTE: Serializing a document to a Writer will not set the
   * correct character encoding of the destination stream, and may
   * produce undesirable results on characters with values above hex
   * 7F. If possible, use one of the OutputStream variants instead.
   */
  public void formatToXML(Document pDocument, Writer pWriter,
                          String pEncoding, boolean omitXMLDeclaration,
                          boolean indent, int indentSize)
      throws Exception
  {
    if(pDocument == null)
      throw new IllegalArgumentException("Document argument is null");
    if(pWriter == null)
      throw new IllegalArgumentException("Writer argument is null");
    DOMSource src = new DOMSource(pDocument);

    serialize(
      src, new StreamResult(pWriter),
      pEncoding,
      "xml", omitXMLDeclaration, null, null, indent, indentSize, null, null);
  }

  /**
   * Serializes the given document to the given Writer, while optionally
   * indenting. The given document type is used as the public id of the
   * DOCTYPE in the serialized document.
   *
   * <p>NOTE: Serializing a document to a Writer will not set the
   * correct character encoding of the destination, and may produce
   * undesirable results on characters with values above hex 7F.
   *
   */
  public void formatToXML(Document pDocument, Writer pWriter, String pEncoding,
                          String pDocytpe, boolean indent, int indentSize)
      throws Exception
  {
    if(pDocument == null)
      throw new IllegalArgumentException("Document argument is null");
    if(pWriter == null)
      throw new IllegalArgumentException("Writer argument is null");
    DOMSource src = new DOMSource(pDocument);

    // pDocytpe becomes the DOCTYPE public id, with no system id. Because it is non-null, the
    // source document's DOCTYPE is not consulted. The XML declaration is always written.
    serialize(
      src, new StreamResult(pWriter),
      pEncoding,
      "xml", false, pDocytpe, null, indent, indentSize, null, null);
  }

  //-------------------------------------
  // HTML serialization methods
  //-------------------------------------

  /**
   * Writes out the given document to the given Writer, while optionally
   * indenting.
   *
   * <p>NOTE: The character encoding of the writer is unknown; the given
   * encoding, or ISO Latin-1 if none is given, is used for output.
   */
  public void formatToHTML(Document pDocument, Writer pWriter,
                           String pEncoding, String pDocytpe,
                           boolean indent, int indentSize)
      throws Exception
  {
    if(pDocument == null)
      throw new IllegalArgumentException("Document argument is null");
    if(pWriter == null)
      throw new IllegalArgumentException("Writer argument is null");
    // Default to ISO Latin-1 when no encoding is given.
    if (pEncoding == null) pEncoding = "iso-8859-1";
    DOMSource src = new DOMSource(pDocument);

    // For HTML, pDocytpe is passed as the system id, not the public id. Passing false for
    // omitXMLDeclaration lets the DOCTYPE block below run.
    serialize(
      src, new StreamResult(pWriter),
      pEncoding,
      "html", false, null, pDocytpe, indent, indentSize, null, null);
  }

  //------------------------------------
  // Utility methods
  //------------------------------------

  /**
   * Centralize a single entry point for all serialization in this class.
   * This method provides default property settings for XML serialization.
   *
   * @param pSource DOMSource for transformation
   * @param pResult StreamResult
   * @param pEncoding default character encoding, such as "UTF-8". If
   * null, the transformer's default encoding is used.
   * @param pMethod "xml", "html", etc
   * @param omitXMLDeclaration if TRUE prolog is omitted, if FALSE prolog
   * written
   * @param pPublicId public ID of DTD in prolog, or null for default
   * @param pSystemId system ID of DTD in prolog, or null for default
   * @param indent if TRUE tell Xalan to indent
   * @param indentSize specify indent size if indent is TRUE to override
   * default.
   * @param pDocTypePublic public id for the DocType
   * @param pDocTypeSystem system id for the DocType
   */

  public void serialize(DOMSource pSource,
                        StreamResult pResult,
                        String pEncoding,
                        String pMethod,
                        boolean omitXMLDeclaration,
                        String pPublicId,
                        String pSystemId,
                        boolean indent,
                        int indentSize,
                        String pDocTypePublic,
                        String pDocTypeSystem)
      throws Exception
  {
    /*
      Temporarily set the context ClassLoader to the ClassLoader
      used to load this class while creating the transformer.
    */
    javax.xml.transform.Transformer transformer = null;
    // TransformerFactory.newInstance looks up its implementation through the context loader.
    // Switching to this class's loader finds the transformer bundled with this code; finally
    // restores the caller's loader even if creation throws.
    ClassLoader saved =
      Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().
        setContextClassLoader(getClass().getClassLoader());

      transformer = newTransformerInstance();

    } finally {
      Thread.currentThread().setContextClassLoader(saved);
    }

    // Both flags are always set, including "no", so transformer defaults never decide them.
    transformer.setOutputProperty (OutputKeys.INDENT,
                                   indent?"yes":"no");
    transformer.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION,
                                   omitXMLDeclaration?"yes":"no");

    if (pMethod != null) {
      transformer.setOutputProperty(OutputKeys.METHOD,pMethod);
    }
    if (pEncoding != null) {
      transformer.setOutputProperty(OutputKeys.ENCODING,pEncoding);
    }
    // Explicitly set these if they're passed in.
    if (pDocTypePublic != null) {
      transformer.setOutputProperty( OutputKeys.DOCTYPE_PUBLIC, pDocTypePublic );
    }
    if (pDocTypeSystem != null) {
      transformer.setOutputProperty( OutputKeys.DOCTYPE_SYSTEM, pDocTypeSystem );
    }
    if (indent) {
      try {
        // This is a Xalan-specific key. Another transformer may reject it, so the failure is
        // ignored: output is still indented, just by the default amount.
        transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", Integer.toString(indentSize));
      } catch (Exception e) {
        // Ignored if the transformer does not support the indent amount.
      }
    }
    // DOCTYPE ids are only added when the declaration is written, so omitXMLDeclaration=true also
    // drops them.
    if (!omitXMLDeclaration) {
      String systemId = null;
      String publicId = null;
      // If either id is passed in, both come from the arguments, and a null partner is simply left
      // unset.
      if (pSystemId==null && pPublicId==null) {
        // No systemid and/or publicid passed in. Try to extract them from
        // the source document so its DOCTYPE is kept in the output.
        Node root = pSource.getNode();
        Document doc = (root instanceof Document) ? (Document) root
                     : (root!=null) ? root.getOwnerDocument() : null;
        DocumentType doctype = (doc!=null) ? doc.getDoctype() : null;
        if (doctype!=null) {
          systemId = doctype.getSystemId();
          publicId = doctype.getPublicId();
        }
      }
      else {
        // Use passed in values
        systemId = pSystemId;
        publicId = pPublicId;
      }
      if (publicId!=null) {
        transformer.setOutputProperty( OutputKeys.DOCTYPE_PUBLIC, publicId );
      }
      if (systemId!=null) {
        transformer.setOutputProperty( OutputKeys.DOCTYPE_SYSTEM, systemId );
      }
    }


    transformer.transform(pSource, pResult);
  }

  /**
   * Utility method for getting instances of TRAX Transformers.
   * <p> This is the way to get DOM representations of XML and HTML into and out
   * of other forms -- and possibly transform them. newTransformer can
   * throw both a TransformerConfigurationException or an
   * AbstractMethodError.
   */
  public Transformer newTransformerInstance()
  throws TransformerConfigurationException
  {
    // Each call makes a new factory, so serialize's loader switch applies to every transformer
    // created here.
    return TransformerFactory.newInstance().newTransformer();
  }
}
