package atg.repository.seo;

import atg.core.exception.ContainerException;

/**
 * Thrown when a URL template cannot be parsed or an item link cannot be
 * made.
 */
public class ItemLinkException extends ContainerException
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/seo/ItemLinkException.java#2 $$Change: 651448 $";

  public ItemLinkException(String pMessage) {
    super(pMessage);
  }

  public ItemLinkException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
