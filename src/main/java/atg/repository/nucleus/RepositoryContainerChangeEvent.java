package atg.repository.nucleus;

import java.util.EventObject;

/**
 * A class that contains notification of when a container or one of its
 * child containers has changed.
 */

public class RepositoryContainerChangeEvent
  extends EventObject
{

  //-------------------------------------
  /**
   * Serial Version UID
   */
  static final long serialVersionUID = 1302373616018679222L;

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryContainerChangeEvent.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * The container that has changed
   */
  RepositoryContainer mRepositoryContainer;

  //---------------------------------------------------------------------------
  /**
   * Create a container change event.
   * @param pSource The source of this event
   * @param pRepositoryContainer The container that has changed.
   */
  public RepositoryContainerChangeEvent (Object pSource, RepositoryContainer pRepositoryContainer)
  {
    // EventObject rejects a null source with IllegalArgumentException. The container is not
    // checked and may differ from the source.
    super(pSource);
    // EventObject's source is transient but this field is not, so a serialized event keeps the
    // container only if the container itself is serializable.
    mRepositoryContainer = pRepositoryContainer;
  }

  //---------------------------------------------------------------------------
  /**
   * Return the container that has changed.
   */
  public RepositoryContainer getRepositoryContainer ()
  {
    return(mRepositoryContainer); 
  }
};
