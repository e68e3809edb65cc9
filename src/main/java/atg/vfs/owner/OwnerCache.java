package atg.vfs.owner;

import atg.nucleus.logging.ApplicationLogging;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Remembers the owner of each file of a file system: a map of absolute file path to owner id,
 * kept in a data file of lines <i>path</i><i>separator</i><i>owner</i>. The file is read when the
 * cache is made and written back on each scheduled cleanup.
 */
public class OwnerCache
  implements Schedulable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/owner/OwnerCache.java#2 $$Change: 651448 $";

  File mDataFile;
  ApplicationLogging mLogger;
  String mSeparator;
  String mEncoding;
  Map mOwners = new HashMap();
  boolean mChanged = false;

  //-------------------------------------
  /**
   * Constructs an OwnerCache and loads its data file.
   * @param pDataFile the file the owners are kept in; null for none
   * @param pLogger where errors go
   * @param pScheduler with pSchedule, runs cleanupSave; either may be null
   * @param pSchedule when to save
   * @param pSeparator the separator of path and owner in the data file
   * @param pEncoding the character encoding of the data file
   */
  public OwnerCache(File pDataFile, ApplicationLogging pLogger, Scheduler pScheduler,
                    Schedule pSchedule, String pSeparator, String pEncoding)
  {
    mDataFile = pDataFile;
    mLogger = pLogger;
    mSeparator = (pSeparator == null || pSeparator.length() == 0) ? "|" : pSeparator;
    mEncoding = (pEncoding == null) ? "UTF-8" : pEncoding;
    load();
    if (pScheduler != null && pSchedule != null)
      pScheduler.addScheduledJob(new ScheduledJob("OwnerCache", "saves the file owners",
                                                  String.valueOf(pDataFile), pSchedule, this, false));
  }

  //-------------------------------------
  /** the owner of the file with the given absolute path, null if none */
  public synchronized String getOwner(String pPath) {
    return (String)mOwners.get(pPath);
  }

  /** records pOwner as the owner of the file */
  public synchronized void addOwner(String pPath, String pOwner) {
    if (pOwner == null)
      return;
    Object old = mOwners.put(pPath, pOwner);
    if (!pOwner.equals(old))
      mChanged = true;
  }

  /** forgets the owner of the file */
  public synchronized void removeOwner(String pPath) {
    if (mOwners.remove(pPath) != null)
      mChanged = true;
  }

  //-------------------------------------
  /**
   * Drops the entries of files that no longer exist and writes the data file if anything
   * changed.
   */
  public synchronized void cleanupSave() {
    for (Iterator iter = mOwners.keySet().iterator(); iter.hasNext();) {
      String path = (String)iter.next();
      if (!new File(path).exists()) {
        iter.remove();
        mChanged = true;
      }
    }
    if (mChanged && save())
      mChanged = false;
  }

  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    cleanupSave();
  }

  //-------------------------------------
  void load() {
    if (mDataFile == null || !mDataFile.exists())
      return;
    try {
      FileInputStream fin = new FileInputStream(mDataFile);
      try {
        BufferedReader in = new BufferedReader(new InputStreamReader(fin, mEncoding));
        String line;
        while ((line = in.readLine()) != null) {
          int i = line.lastIndexOf(mSeparator);
          if (i > 0)
            mOwners.put(line.substring(0, i), line.substring(i + mSeparator.length()));
        }
      }
      finally {
        fin.close();
      }
    }
    catch (IOException exc) {
      if (mLogger != null && mLogger.isLoggingError())
        mLogger.logError(MessageUtils.getResourceString("cantReadOwnerCache", mDataFile), exc);
    }
  }

  boolean save() {
    if (mDataFile == null)
      return true;
    try {
      FileOutputStream fout = new FileOutputStream(mDataFile);
      PrintWriter out;
      try {
        out = new PrintWriter(new OutputStreamWriter(fout, mEncoding));
      }
      catch (IOException exc) {
        fout.close();
        throw exc;
      }
      try {
        for (Iterator iter = mOwners.entrySet().iterator(); iter.hasNext();) {
          Map.Entry e = (Map.Entry)iter.next();
          out.println(e.getKey() + mSeparator + e.getValue());
        }
      }
      finally {
        out.close();
      }
      if (out.checkError())
        throw new IOException(String.valueOf(mDataFile));
      return true;
    }
    catch (IOException exc) {
      if (mLogger != null && mLogger.isLoggingError())
        mLogger.logError(MessageUtils.getResourceString("cantWriteOwnerCache", mDataFile), exc);
      return false;
    }
  }
}
