/*
 * Reports a failed update from XML: the three constructors that take arguments pass a message, a
 * cause or both to the matching ContainerException constructor, and UpdateService wraps this
 * exception in a SAXException inside its handler and unwraps it again when parsing fails.
 */
package atg.repository.xml;

import atg.core.exception.ContainerException;

/**
 * Thrown when an item cannot be updated from an XML document.
 */
public class UpdateException extends ContainerException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/UpdateException.java#2 $$Change: 651448 $";

  //-------------------------------------
  public UpdateException() {}

  public UpdateException(String pStr)
  { super(pStr); }

  public UpdateException(Throwable pSourceException)
  { super(pSourceException); }

  public UpdateException(String pStr, Throwable pSourceException)
  { super(pStr, pSourceException); }
}
