package atg.repository.loader;

import java.util.EventListener;

/**
 * Listeners receive a LoaderEvent, whose File may be null.
 */
public interface LoaderErrorEventListener extends EventListener {
  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/LoaderErrorEventListener.java#2 $$Change: 651448 $";

  /**
   * handle an error that was encountered during the processing of an
   * item from the Loader package.
   */
  public void itemErrored (LoaderEvent e);
}
