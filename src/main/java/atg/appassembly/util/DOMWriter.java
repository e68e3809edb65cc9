/*
 * Serializes a DOM document to a Writer using a JAXP identity Transformer, keeping the document
 * type's public and system identifiers.
 */
package atg.appassembly.util;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM document as XML text.
 */
public class DOMWriter
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/DOMWriter.java#2 $$Change: 651448 $";

  /**
   * Writes the document, declaring the given encoding (the writer must
   * use it). The document's own whitespace is kept.
   */
  public static void serializeAsXML(Document pDocument, Writer pOut, String pEncoding)
    throws IOException
  {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.METHOD, "xml");
      // This only declares the encoding in the XML header; the Writer does the actual character
      // encoding.
      t.setOutputProperty(OutputKeys.ENCODING, pEncoding);
      // Without these properties the identity transform drops the DOCTYPE; each identifier is set
      // only when the document has one.
      if (pDocument.getDoctype() != null) {
        if (pDocument.getDoctype().getPublicId() != null)
          t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, pDocument.getDoctype().getPublicId());
        if (pDocument.getDoctype().getSystemId() != null)
          t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, pDocument.getDoctype().getSystemId());
      }
      t.transform(new DOMSource(pDocument), new StreamResult(pOut));
      // Flushed but not closed: the caller still owns the Writer.
      pOut.flush();
    }
    catch (TransformerException exc) {
      // Transformer failures become IOExceptions that keep the original cause.
      throw new IOException(exc.getMessage(), exc);
    }
  }
}
