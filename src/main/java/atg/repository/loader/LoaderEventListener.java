package atg.repository.loader;

import java.util.EventListener;

//-------------------------------------------------------------------------

/**
 * Interface to listen for changes from the Loader
 * concerning changes to the initial repository that
 * is loaded from a repository definition file.
 *
 * Clients of the loader package wishing to know about
 * changes in the repository can implement this interface
 * and register it with the LoaderManager.
 *
 */
public interface LoaderEventListener extends EventListener {

  //-----------------------------------------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/LoaderEventListener.java#2 $$Change: 651448 $";

  /**
   * the method will be called when an item is added to the Loader
   * through the add() method of LoaderManager.
   *
   */
  public void itemAdded (LoaderEvent evt);

  /**
   * the method will be called when an item is modified in the Loader
   * through the update() method of LoaderManager.
   *
   */
  public void itemUpdated (LoaderEvent evt);

  /**
   * the method will be called when an item is removed from the Loader
   * through the remove() method of LoaderManager.
   *
   */
  public void itemRemoved (LoaderEvent evt);

}
