package atg.vfs;

import atg.nucleus.logging.ApplicationLogging;

import java.text.MessageFormat;

/**
 * This class runs a multi-threaded directory traversal
 * of a virtual file system doing some operation on each of the directories under
 * that directory
 */
public class VirtualDirectoryMultiThreader {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualDirectoryMultiThreader.java#2 $$Change: 651448 $";


  // this is the main queue of directories waiting to be processed,
  // kept as a circular buffer that doubles when full.
  String[] mDirQueue = new String[1000];
  /**
   * mHead is the next write slot, mTail the next read slot and mQueueSize the count. All three
   * change only under this object's lock.
   */
  int mQueueSize = 0;
  int mHead = 0;
  int mTail = 0;

  ThreadGroup mThreadGroup;
  Thread mThreads[];
  boolean mThreadEngaged[];
  /**
   * Any failing thread sets this. isFinished then reports true, so the other threads stop taking
   * work and the caller throws.
   */
  boolean mErrorRegistered = false;
  Throwable mError = null;
  ApplicationLogging mLogger = null;
  DirectoryHandler mHandler = null;
  VirtualFileSystem mVFS = null;

  String mOperationName = null;

  /**
   * Static, so thread names stay unique across all instances. It is incremented only under
   * mCounterLock.
   */
  static int mThreadIdCounter = 0;
  static Object mCounterLock = new Object();

  //----------------------------------------
  /**
   * Called to run a multi-threaded traversal of a directory using the
   * specified directory handler.
   *
   * @param pOperationName - the name of the operation being done, for log messages
   * @param pVFS - the virtual file system
   * @param pDirectory - the directory under which to traverse
   * @param pHandler - the handler object
   * @param pNumThreads - the number of threads to use
   * @param pLogger - where to send log messages
   */
  public void handleDirectoryMultiThreaded (
    String pOperationName,
    VirtualFileSystem pVFS,
    VirtualFile pDirectory,
    DirectoryHandler pHandler,
    int pNumThreads,
    ApplicationLogging pLogger)
      throws VirtualFileSystemException {
    String message;

    mLogger = pLogger;
    mHandler = pHandler;
    mVFS = pVFS;
    mOperationName = pOperationName;

    initialize ();

    // Set up our threads.
    mThreadGroup = new ThreadGroup (pOperationName + "-threadgroup");
    // pNumThreads must be at least 1. With no threads the primed directory is never taken, and
    // isFinished never returns true.
    mThreads = new Thread[pNumThreads];
    mThreadEngaged = new boolean[pNumThreads];
    
    for (int i = 0; i < mThreadEngaged.length; i++) {
      mThreadEngaged[i] = false;
    }      
    // The root is queued before any thread starts. Otherwise a thread could find an empty queue
    // with no thread engaged and exit at once.
    put (pDirectory.getAbsolutePath ());   // prime the pump -- queue the first directory

    for (int i = 0; i < mThreads.length; i++) {
      mThreads[i] = new DirThread (mThreadGroup, getNextThreadName (pOperationName), this, i);
      mThreads[i].start ();
    }

    // Wait (in an obnoxiously inefficient way) for the last thread to finish

    while (!isFinished ()) {
      try {
        Thread.sleep (100);
      } catch (InterruptedException exc) {
      }
    }

    for (int i = 0; i < mThreads.length; i++) {
      // Any threads still alive are stopped. run() returns on the resulting ThreadDeath, so it is
      // not recorded as an error.
      if (mThreads[i].isAlive())
        mThreads[i].stop();
    }


    // If something went wrong, report it to the caller.
    if (mErrorRegistered) {
      Object[] args = { mOperationName };
      message =  MessageFormat.format(VFSConstants.getStringResource ("MULTI_THREADER_ERROR_DURING_OPERATION"), args);
      
      // Throw a VirtualFileSystemException wrapping the source exception if we got one from somewhere.
      if (mError != null)
        throw new VirtualFileSystemException (message, mError);
      else
        throw new VirtualFileSystemException (message);
    }
  }

  //----------------------------------------
  /*
   * get the next unique name for the currently running threads
   */
  String getNextThreadName (String pOperationName) {
    synchronized (mCounterLock) {
      return pOperationName + "-" + mThreadIdCounter++;
    }
  }

  //----------------------------------------
  /*
   * Initialize our directory queue
   */
  synchronized void initialize () {
    mDirQueue = new String[1000];
    mQueueSize = 0;
    mHead = 0;
    mTail = 0;
  }

  //----------------------------------------
  /*
   * Puts the pValue onto the queue, growing the queue if needed, and
   * notifies waiting threads when the queue is short.
   */
  synchronized void put (String pValue) {
    // Grows one slot early so the array never fills completely, which keeps head equal to tail
    // only when the queue is empty. With 1000 slots, adding the 1000th entry doubles the array to
    // 2000.
    if (mQueueSize + 1 >= mDirQueue.length) {
      String[] newQueue = new String[mDirQueue.length * 2];
      if (mHead >= mTail)
        System.arraycopy (mDirQueue, mTail, newQueue, 0, mHead - mTail);
      else {
        System.arraycopy (mDirQueue, mTail, newQueue, 0, mDirQueue.length -  mTail);
        // In the wrapped case, entries run from tail to the array end and then from index 0 up to
        // head. Copying both keeps their order from index 0.
        System.arraycopy (mDirQueue, 0, newQueue, mDirQueue.length - mTail, mHead);
      }
      mHead = mQueueSize;
      mTail = 0;
      mDirQueue = newQueue;
    }
    mDirQueue[mHead] = pValue;
    mHead = (mHead + 1) % (mDirQueue.length);
    mQueueSize += 1;

    // Only wake up threads if we're in danger of running out of directories to process.
    if (mQueueSize < 5)
      notifyAll();
  }

  //----------------------------------------
  /*
   * get the next entry from the queue, waiting if there isn't a next entry
   */
  String get (int pThreadNum) {
    // Cleared only after the previous directory is finished. Its children were queued by then, so
    // isFinished cannot report true while work remains.
    mThreadEngaged[pThreadNum] = false;
    synchronized (this) {
      while (mQueueSize == 0 && !isFinished()) {
        try {
          // A timed wait, because a thread going idle does not notify. Waiters recheck isFinished
          // at least every 100 ms.
          this.wait (100L);
        } catch (InterruptedException exc) {
          // Just keep waiting
        }
      }
      if (isFinished()) {
        return null;
      } else {
        String value = mDirQueue[mTail];
        mTail = (mTail + 1) % (mDirQueue.length);
        mQueueSize -= 1;
        // Set under the same lock as the dequeue, so an entry is always either still queued or
        // owned by an engaged thread.
        mThreadEngaged[pThreadNum] = true;

        // Only wake up threads if we're in danger of running out of directories to process.
        if (mQueueSize < 5)
          notifyAll();

        return value;
      }
    }
  }

  //----------------------------------------
  /*
   * determine if the queue is finished, meaning that there are no entries AND
   * no threads are currently engaged in loading filenames from the directory
   */
  synchronized boolean isFinished () {
    if (mErrorRegistered)
      return true;
    if (mQueueSize > 0) {
      return false;
    }
    for (int i = 0; i < mThreadEngaged.length; i++) {
      if (mThreadEngaged[i]) {
        return false;
      }
    }
    return true;
  }

  //----------------------------------------
  /*
   * this is the actual processor of a thread
   */
  void run (int pThreadNum) {
    try {
      while (true) {
        String dirStr = get (pThreadNum);
        if (dirStr == null) {
          if (mLogger.isLoggingDebug())
            mLogger.logDebug(
              "VirtualDirectoryMultiThreader: thread exiting for operation due to null dir return (which is normal operation)");
          return;
        } else {
          if (mLogger.isLoggingDebug())
            mLogger.logDebug(
              "VirtualDirectoryMultiThreader: operating on directory " + dirStr);
          // Child directories are queued before the handler runs, so other threads may handle
          // children before or while the parent is handled. No parent-before-child order holds.
          VirtualFile dir = mVFS.getFile(dirStr);
          if (dir.exists() && dir.isDirectory()) {
            String[] childNames = dir.list();
            for (int i = 0; i < childNames.length; i++) {
              VirtualFile child = dir.getChild(childNames[i]);
              if (child.exists() && child.isDirectory()) {
                put(child.getAbsolutePath());
              }
            }
            if (mLogger.isLoggingDebug())
              mLogger.logDebug(
                "VirtualDirectoryMultiThreader: calling handler for directory " + dirStr);
            mHandler.handleDirectory(dir);

          } else {
            if (mLogger.isLoggingDebug())
              mLogger.logDebug(
                  "VirtualDirectoryMultiThreader: skipping non-existent directory " +
                  dirStr);
          }
        }
      }
    } catch (Throwable t) {
      if (t instanceof ThreadDeath)
        return;
      synchronized (this) {
        mError = t;
        mErrorRegistered = true;
      }
      if (mLogger.isLoggingError()) {
        Object[] args = { mOperationName };
        String message = MessageFormat.format(VFSConstants.getStringResource("MULTI_THREADER_ERROR_DURING_OPERATION"), args);
        mLogger.logError(message, t);
      }
    }
  }

  //----------------------------------------
  /**
   * Called to handle each directory found during the traversal.
   */
  public static interface DirectoryHandler {
    void handleDirectory(VirtualFile pDirectory) throws VirtualFileSystemException;
  }

  //----------------------------------------
  /**
   * one of the threads working on a directory traversal
   */
  class DirThread extends Thread {
    VirtualDirectoryMultiThreader mThreader;
    int mThreadNum;

    public DirThread(ThreadGroup pThreadGroup, String pName, VirtualDirectoryMultiThreader pThreader, int pThreadNum) {
      super(pThreadGroup, pName);
      mThreader = pThreader;
      mThreadNum = pThreadNum;
    }

    @Override
    public void run() {
      mThreader.run(mThreadNum);
    }
  }

}
