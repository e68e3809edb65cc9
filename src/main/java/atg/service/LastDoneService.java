package atg.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The LastDoneService is used to determine when a specific operation was last done.
 * Whenever a specific task is done, its "lastDone"
 * value can be set.  and later you can retrieve that lastDone value.
 *
 *************************************************************/

public class LastDoneService extends GenericService {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/LastDoneService.java#2 $$Change: 651448 $";

    //--------------------
    // members
    //--------------------
    protected long mLastSaved;
    /**
     * Set by every setLastDone and cleared only by a save that succeeds. doStopService reads it to
     * decide whether to write.
     */
    protected boolean mUnsavedChanges;

    /**
     * Maps operation name to a Long of epoch milliseconds. It is replaced on every start.
     */
    protected Map mNameToMillisMap;

    //---------------------------------------------------------
    // property: DataFile
    File mDataFile;

    /**
     * Set the name of the data file that will be used to hold the persisted data
     **/
    public void setDataFile(File pDataFile) {
        mDataFile = pDataFile;
    }

    /**
     * Get the name of the data file that will be used to hold the persisted data
     **/
    public File getDataFile() { return mDataFile; }

    //---------------------------------------------------------
    // property: OldExtension
    String mOldExtension = ".old";

    /**
     * Set the extension that will be used for the "old data file".
     * For example if the data file is "DR.data"  and the old extension is ".old" then
     * the old data file will be "DR.data.old"
     **/
    public void setOldExtension(String pOldExtension) {
        // Appended to the absolute path with no separator added, so "DR.data" plus ".old" gives
        // "DR.data.old".
        mOldExtension = pOldExtension;
    }

    /**
     * Get the extension that will be used for the "old data file".
     * For example if the data file is "DR.data"  and the old extension is ".old" then
     * the old data file will be "DR.data.old"
     **/
    public String getOldExtension() {
        return mOldExtension;
    }

    //---------------------------------------------------------
    // property: SaveAfterMillis
    long mSaveAfterMillis = 30000;

    /**
     * Set the minimum number of millis that must elapse before changes to this service are written to disk.
     **/
    public void setSaveAfterMillis(long pSaveAfterMillis) {
        // Throttles writes. With the default 30000, a change made 10 seconds after the last save
        // stays only in memory until a later change after the 30 seconds pass, or until stop.
        mSaveAfterMillis = pSaveAfterMillis;
    }

    /**
     * Get the minimum number of millis that must elapse before changes to this service are written to disk.
     **/
    public long getSaveAfterMillis() {
        return mSaveAfterMillis;
    }

    //--------------------
    // Data Persistence
    //--------------------

    //-------------------------------------
    /**
     * reads the persisted data file.
     *
     * Returns null if the data could not be read.
     **/
    protected Map readSavedData (boolean pUseOld) {
        //--------------------
        // determine file to read
        //--------------------
        File fileToRead = getDataFile();
        // Returns null when there is no data file, when the file is missing, or when reading
        // fails, so the caller can try the old file or start empty.
        if (fileToRead == null) {
            return null;
        }
        if (pUseOld) {
            fileToRead = new File(fileToRead.getAbsolutePath() + getOldExtension());
        }
        if (!fileToRead.exists()) {
            return null;
        }

        //--------------------
        // open the input stream and read data
        //--------------------
        FileInputStream istrm = null;
        Map mapResult = null;
        try {
            istrm = new FileInputStream(fileToRead);
            ObjectInputStream ois = new ObjectInputStream(istrm);

            mapResult = (Map)ois.readObject();
        }
        catch (IOException e)
        {
            if (isLoggingWarning())
                logWarning("Failed to read " + fileToRead + ": " + e);
            if (isLoggingDebug())
                logDebug(e);
        }
        catch (ClassNotFoundException e)
        {
            if (isLoggingWarning())
                logWarning("Failed to read " + fileToRead + ": " + e);
            if (isLoggingDebug())
                logDebug(e);
        }
        finally {
            if (istrm != null) {
                try { istrm.close(); }
                catch (IOException e) { if (isLoggingDebug()) logDebug(e);}
            }
        }

        return mapResult;
    }

    //--------------------
    // lifecycle
    //--------------------

    //-------------------------------------
    /**
     * start the LastDoneService.
     *
     * Read the persisted state from the data file.
     **/
    public void doStartService() throws ServiceException {
        super.doStartService();

        // Cleared first so a restart never keeps the previous map when the file cannot be read.
        mNameToMillisMap = null;

        if (getDataFile() == null) {
            if (isLoggingWarning())
                logWarning("Data file is not set, so data will not be persisted.");
        }
        else {
            mNameToMillisMap = readSavedData(false);
            if (mNameToMillisMap == null) {
                if (isLoggingDebug())
                    logDebug("Failed to read saved data, attempting to read old.");
                // save renames the current file to the old name before writing a new one. If a
                // write is cut short, the old file still holds the last complete map, so it is the
                // fallback here.
                mNameToMillisMap = readSavedData(true);
                if (mNameToMillisMap == null && isLoggingDebug())
                    logDebug("Failed to read old saved data.");
            }
        }

        if (mNameToMillisMap == null) {
            // From here on the map is never null. The accessors can therefore use it without
            // checks, even when nothing was persisted.
            mNameToMillisMap = new HashMap();
        }
    }

    //---------------------------------------------------------
    // Accessor methods: LastDone
    //---------------------------------------------------------

    //-------------------------------------
    /**
     * set the lastDone value for named operation.
     **/
    synchronized public void setLastDone(String pName, long pLastDoneMillis) {
        mNameToMillisMap.put(pName, new Long(pLastDoneMillis));

        mUnsavedChanges = true;
        saveIfNeeded();
    }

    //-------------------------------------
    /**
     * set the lastDone value for named operation.
     **/
    synchronized public void setLastDone(String pName, Date pLastDoneDate) {
        if (null == pLastDoneDate) {
            // A null date removes the entry, so getLastDone then returns null for that name.
            mNameToMillisMap.remove(pName);
        }
        else {
            long longTime = pLastDoneDate.getTime();
            mNameToMillisMap.put(pName, new Long(longTime));
        }
        mUnsavedChanges = true;
        saveIfNeeded();
    }

    //-------------------------------------
    /**
     * obtain the lastDone value for a named operation.
     **/
    synchronized public Long getLastDone(String pName) {
        // Returns null for a name that was never set.
        return (Long)mNameToMillisMap.get(pName);
    }

    //-------------------------------------
    /**
     * obtain the lastDone value for a named operation.
     **/
    synchronized public Date getLastDoneAsDate(String pName) {
        Long longResult = (Long)mNameToMillisMap.get(pName);
        if (longResult == null) { return null; }

        return new Date(longResult.longValue());
    }

    //---------------------------------------------------------
    // Private methods
    //---------------------------------------------------------

    //-------------------------------------
    /**
     * save the current data (if needed).
     *
     * Data is saved when:
     * 1) It was never saved.
     * 2) More than saveAfterMillis have elapsed since the last save.
     **/
     protected void saveIfNeeded() {
        // mLastSaved starts at 0, so the first change after start is always written at once.
        if (mLastSaved == 0) {
            save();
        }
        else if (System.currentTimeMillis() - mLastSaved > getSaveAfterMillis()) {
            save();
        }
    }

    //-------------------------------------
    /**
     * save the current data to the data file.
     *
     * Returns false if the data was not saved.
     **/
    protected synchronized boolean save () {
        File fileOut = getDataFile();
        if (fileOut == null) { return false; }

        File fileOld = new File(getDataFile().getAbsolutePath() + getOldExtension());

        //--------------------
        // if the data file exists, then rename it.
        //--------------------
        if (fileOut.exists()) {
            // The old copy is deleted first because File.renameTo is platform dependent and may
            // fail when the target exists.
            if (fileOld.exists()) {
                fileOld.delete();
            }
            // Keeps the previous data under the old name until the new file is fully written.
            fileOut.renameTo(fileOld);
        }

        //--------------------
        // open the output stream and write data
        //--------------------
        OutputStream ostrm = null;
        try {
            ostrm = new FileOutputStream(fileOut);
            ObjectOutputStream oos = new ObjectOutputStream(ostrm);

            oos.writeObject(mNameToMillisMap);
            // Closing flushes the serialized map. Nulling the stream afterwards keeps the finally
            // block from closing it a second time.
            oos.close();
            ostrm = null;

            mLastSaved = System.currentTimeMillis();
            mUnsavedChanges = false;
            // The old copy is removed only after the new file was written and closed.
            fileOld.delete();
            if (isLoggingDebug())
                logDebug("Saving succeeded!");
            return true;
        }
        catch (IOException e) {
            if (isLoggingWarning())
                logWarning(e);
            return false;
        }
        finally {
            if (ostrm != null) { // this should only be true on a failed save.
                try { ostrm.close(); }
                catch (IOException e) {
                    if (isLoggingWarning())
                        logWarning(e);
                    return false;
                }
            }
        }
    }

    //-------------------------------------
    /**
     * stop the LastDoneService service.
     *
     * save the current data to disk.
     **/
    public void doStopService() throws ServiceException {
        super.doStopService();

        // Writes on stop when changes are pending. It also writes when the data file does not
        // exist yet, so a file is present after stop even with no changes.
        if (mUnsavedChanges) {
            save();
        }
        else if (getDataFile() != null) {
            if (!getDataFile().exists()) {
                save();
            }
        }
    }

    public void testMe() throws ServiceException {
        long lTime = System.currentTimeMillis();
        setLastDone("foo", lTime);
        save();
        doStopService();
        doStartService();
        Long longFound = getLastDone("foo");
        if (longFound == null || longFound.longValue() != lTime)
            System.out.println("Failed to read value (" + longFound + " != " + lTime + ")");
        else
            System.out.println("Time matched.");
    }
}
