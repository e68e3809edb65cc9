package atg.xml.tools;

import java.io.OutputStream;
import java.io.Writer;

import org.w3c.dom.Document;

/**
 * <p> This interface defines methods for writing out XML docs
 * represented as DOMs.
 *
 * <p> This object allows writing out XML documents to either a
 * stream or a writer. In either case, there is always a default
 * character encoding that is used; the representation of the
 * resulting XML document will be affected by this value.
 *
 */

public interface DocumentFormatter {

  /**
   * All formatting methods may throw any Exception. indentSize only matters when indent is true.
   * With a Writer, the encoding only affects what the output declares, so the Writer itself must
   * already use a matching charset.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/DocumentFormatter.java#2 $$Change: 651448 $";

  //-------------------------------------
  // XML serialization methods
  //-------------------------------------

  /**
   * Writes out the given document to the given stream, while optionally
   * indenting.
   */
  public void formatToXML(Document pDocument, OutputStream pOutput, String pEncoding,
                          boolean omitXMLDeclaration, boolean indent, int indentSize)
      throws Exception;

  /**
   * Writes out the given document to the given stream, while optionally
   * indenting.  Allows setting of DOCTYPE public and system ids.
   */
  public void formatToXML(Document pDocument, OutputStream pOutput, String pEncoding,
                          boolean omitXMLDeclaration, boolean indent, int indentSize,
                          String pDocTypePublic, String pDocTypeSystem)
      throws Exception;

  /**
   * Serializes the given document to the given Writer, while optionally
   * indenting.
   *
   * <p>NOTE: Serializing a document to a Writer will not set the
   * correct character encoding of the destination, and may produce
   * undesirable results on characters with values above hex 7F. If
   * possible, use one of the OutputStream variants instead.
   */
  public void formatToXML(Document pDocument, Writer pWriter, String pEncoding,
                          boolean omitXMLDeclaration, boolean indent, int indentSize)
      throws Exception;

  /**
   * Serializes the given document to a Writer for later retrieval, while
   * optionally indenting.
   *
   * <p>NOTE: You can't use this method to produce HTML, because it sets
   * 'method' to 'xml'.
   *
   */
  public void formatToXML(Document pDocument, Writer pWriter, String pEncoding,
                          String pDocytpe, boolean indent, int indentSize)
      throws Exception;

  //-------------------------------------
  // HTML serialization methods
  //-------------------------------------

  /**
   * Writes out the given document to the given Writer, while optionally
   * indenting.
   *
   * <p>NOTE: Serializing a document to a Writer will not set the
   * correct character encoding of the destination, and may produce
   * undesirable results on characters with values above hex 7F.
   */
  public void formatToHTML(Document pDocument, Writer pWriter,
                           String pEncoding, String pDocytpe,
                           boolean indent, int indentSize)
      throws Exception;

}
