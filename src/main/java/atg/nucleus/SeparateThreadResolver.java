package atg.nucleus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A simple service that calls resolveName on a different thread during its startup.
 *
 */
public class SeparateThreadResolver extends atg.nucleus.GenericService {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SeparateThreadResolver.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * The Nucleus path of the component to resolve.  Defaults to null.
   */
  private String mComponentPath;

  /**
   * A thread pool executor in which background threads run.  It uses at most one
   * thread, which ends after being idle for 60 seconds.
   */
  private static ExecutorService sBackgroundExecutor =
      new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

  /**
   * If true then we will start the background thread ourselves rather than running it on the
   * sBackgroundExecutor.  Defaults to false.
   */
  private boolean mUseUniqueThread;

  /**
   * If true then the component is resolved on the starting thread.  Defaults to false.
   */
  private boolean mDisableMultithreadStartup;

  //---------------------------------------------------------------------------

  /**
   * Sets the component path to resolve.
   *
   * @param pComponentPath
   *            The component path to resolve.
   */
  public void setComponentPath(String pComponentPath) {
    mComponentPath = pComponentPath;
  }

  /**
   * Allows access to the component path to resolve.
   *
   * @return The component path to resolve.
   */
  public String getComponentPath() {
    return mComponentPath;
  }

  /**
   * Sets whether a unique thread will be started.
   *
   * @param pUseUniqueThread
   *            if true then use a unique thread, otherwise assign work to a reused thread.
   */
  public void setUseUniqueThread(boolean pUseUniqueThread) {
    mUseUniqueThread = pUseUniqueThread;
  }

  /**
   * Allows access to whether a unique thread will be started.
   *
   * @return true if a unique thread will be started.
   */
  public boolean isUseUniqueThread() {
    return mUseUniqueThread;
  }

  /**
   * Sets whether multithread startup is disabled.
   *
   * @param pDisableMultithreadStartup
   *            If true then startup will be single threaded.
   */
  public void setDisableMultithreadStartup(boolean pDisableMultithreadStartup) {
    mDisableMultithreadStartup = pDisableMultithreadStartup;
  }

  /**
   * Returns true if multithread startup is disabled.
   *
   * @return true if multithread startup is disabled.
   */
  public boolean isDisableMultithreadStartup() {
    return mDisableMultithreadStartup;
  }

  //---------------------------------------------------------------------------

  /**
   * Actually perform the resolution of the component.
   */
  public void resolveComponent() {
    // A missing component is only logged; it never fails the start.
    if (null == resolveName(getComponentPath())) {
      if (isLoggingError()) {
        logError("Failed to find component " + getComponentPath());
      }
    } else {
      vlogDebug("Completed background resolution of {0}", getComponentPath());
    }
  }

  /**
   * Overrides the <code>doStartService</code> method to kick off a background thread to
   * resolve the component, unless multithread startup is disabled.
   */
  @Override
  public void doStartService() {
    Runnable runResolveComponent = new Runnable() {
      @Override
      public void run() {
        resolveComponent();
      }
    };
    // When disabled, resolution completes before doStartService returns. Otherwise doStartService
    // returns at once, whether or not the component is ever found.
    if (isDisableMultithreadStartup()) {
      vlogDebug("Multithreading disabled, so doing foreground resolution of {0}", getComponentPath());
      runResolveComponent.run();
    } else {
      vlogDebug("Background resolution of {0}", getComponentPath());
      if (isUseUniqueThread()) {
        // A new thread per start, not shared with other instances.
        new Thread(runResolveComponent).start();
      } else {
        // The executor is static with at most one thread and an unbounded queue, so resolutions
        // from every instance run one at a time in submission order.
        sBackgroundExecutor.execute(runResolveComponent);
      }
    }
  }
}
