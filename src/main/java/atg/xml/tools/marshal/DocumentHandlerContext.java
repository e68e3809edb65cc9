package atg.xml.tools.marshal;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A creation context for the Document based JavaBeanHandler.
 * This extends the BaseHandlerContext class and must provide typesafe
 * access routines to items that it may contain.
 */
public class DocumentHandlerContext extends BaseHandlerContext
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/DocumentHandlerContext.java#2 $$Change: 651448 $";

  //---------------------------------------
  // member variables
  //---------------------------------------
  Node mCurrentNode;
  Document mDocument;

  //---------------------------------------
  /**
   * Returns a reference to the current node in the DOM Document.
   *
   * @return A reference to the current node in the DOM Document.
   */
  public Node getCurrentNode ()
  {
    // The node lives in the base context's storage under CURRENT_NODE. It is null until
    // setCurrentNode is called, and the cast fails if another type is stored under that key.
    return ((Node)get (MarshalConstants.CURRENT_NODE));
  }

  //---------------------------------------
  /**
   * Saves a reference to the current node in the Document.
   *
   * @param  pCurrentNode The current node in the Document.
   */
  public void setCurrentNode (Node pCurrentNode)
  {
    put (MarshalConstants.CURRENT_NODE, pCurrentNode);
  }

  //---------------------------------------
  /**
   * Returns a reference to the DOM Document.
   *
   * @return A reference to the DOM Document.
   */
  public Document getDocument ()
  {
    // This is null until startBeanParsing stores a Document under the DOCUMENT key.
    return ((Document)get (MarshalConstants.DOCUMENT));
  }

  //---------------------------------------
  /**
   * Saves a reference to the DOM Document.
   *
   * @param  pDocument The DOM Document for this subclass.
   */
  public void setDocument (Document pDocument)
  {
    // Storing a new Document does not reset the current node. Callers set both, as
    // startBeanParsing does.
    put (MarshalConstants.DOCUMENT, pDocument);
  }
}
