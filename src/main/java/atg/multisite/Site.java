package atg.multisite;

import atg.repository.RepositoryItem;

import java.io.Serializable;

/**
 * Defines a Multisite site. Sites are repository items.
 */

public interface Site extends RepositoryItem, Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/Site.java#2 $$Change: 651448 $";

  /**
   * The site identifier. SiteContextManager keys membership contexts and context equality on it.
   */
  public String getId();
}
