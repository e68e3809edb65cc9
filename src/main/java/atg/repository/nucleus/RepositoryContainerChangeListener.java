package atg.repository.nucleus;

import java.util.EventListener;

/**
 * The RepositoryContainerChangeListener is a listener object that handles
 * changes to a RepositoryContainer object.
 */

public interface RepositoryContainerChangeListener
  extends EventListener
{

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryContainerChangeListener.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Handle a change in a repository container.  Notice that the event indicates the
   * container that has changed, which may not be the same container with which
   * the listener was registered.
   */

  public void containerChanged (RepositoryContainerChangeEvent pEvent);
};
