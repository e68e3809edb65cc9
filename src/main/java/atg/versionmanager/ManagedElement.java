package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;

/**
 * The common interface of every object the VersionManager manages: assets, asset versions and
 * development lines. Each is named by a <code>VersionManagerURI</code>.
 *
 * @see VersionManagerURI
 */
public interface ManagedElement
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/ManagedElement.java#2 $$Change: 651448 $";

  /**
   * The URI that names this element.
   */
  public VersionManagerURI getURI();

  /**
   * The URI of this element as a String.
   */
  public String getURIAsString() throws VersionException;

  /**
   * The VersionManager that manages this element.
   */
  public VersionManager getVersionManager();

  /**
   * The name of this element: the name part of its URI.
   */
  public String getName();

  /**
   * The name of this element as shown to users.
   */
  public String getDisplayName();
}
