package atg.servlet.sessiontracking;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

//--------------------------------------------------------------------------------
/**
 *
 * This class handles swapping sessions out to disk. When a session is swapped
 * out by the SessionManager, an entry in the mSessionSwapEntries hashtable is
 * added after being swapped out to disk. It contains the id of the session, 
 * the SwapFile it is in and a SwapEntry which contains more detailed information
 * about where the session is within the SwapFile.
 *
 * This class is to be included as a superclass of the class in an ATG
 * service providing the interface between the SessionManager
 * and the SwapManager<br>
 * <p>
 *
 **/
public class SwapManager {

    //-------------------------------------
    //
    // Constants
    //
    //-------------------------------------

    /** Class version string. */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SwapManager.java#2 $$Change: 651448 $";

    //-------------------------------------
    //
    // Members
    //
    //-------------------------------------

    /**
     * The directory where all the swap files are located.
     */
    File mSessionSwapDirectory;

    /**
     * Used to set the maximum number of entries in a swap file.
     */
    int mMaximumSwapFileEntryCount = 1024;

    /**
     * The sessionManager to manage all the sessions.
     */
    SessionManager mSessionManager;

    /**
     * The swap files in the current swap directory.
     */
    Hashtable mSwapFiles = new Hashtable();

    /**
     * The sessions that are currently swapped out to disk.
     */
    Hashtable mSessionSwapEntries = new Hashtable();

    /**
     * The current swap file where the sessions are swapped out to disk
     * on an as needed basis.
     */
    SwapFile mCurrentSwapFile;

    //-------------------------------------
    //
    // Methods
    //
    //-------------------------------------

    //-------------------------------------
    /**
     * Close and flush the SwapManager. Close all files and swap files.
     * No more swapping will occur once close is called.
     *
     **/
    public synchronized void close()
    {
        // Only closes the files. The tables still hold the SwapFile objects until a caller clears
        // them.
        Enumeration e = mSwapFiles.elements();
        while (e.hasMoreElements()) {
            SwapFile swapFile = (SwapFile)e.nextElement();
            swapFile.close();
        }
    }

    //-------------------------------------
    /**
     *
     * This method writes the freezeable form of the pSessionData Object to the current
     * SwapFile along with the sessions information to the SessionSwapEntry
     *
     * @param pSessionData The SessionData object to be swapped out.
     * @beaninfo description: Swap out the specified session.
     **/
    public synchronized void swapSessionDataOut(SessionData pSessionData)
        throws IOException
    {
        SwapFile swapFile = getCurrentSwapFile();
        SessionSwapEntry entry = swapFile.swapSessionDataOut(pSessionData);
        // Keyed by session id, replacing any earlier mapping for the same id.
        mSessionSwapEntries.put(pSessionData.getId(), entry);

        // Check max count
        if (swapFile.getEntryCount() >= getMaximumSwapFileEntryCount()) {
            // EntryCount includes deactivated entries. With the default of 1024, the 1024th
            // swap-out retires this file and the next one creates a new file. The retired file
            // stays in mSwapFiles until checkForEmptySwapFile finds no active entries left.
            mCurrentSwapFile = null;
        }
    }

    //-------------------------------------
    /**
     *
     * This method attempts to find the SessionSwapEntry in the mSessionSwapEntries
     * hashtable keyed on the id of the pSessionData. If it exists, its values are copied
     * back into the related SessionData. The entry is also deactivated. This method returns 
     * without doing anything if the specified session is not swapped out to the SwapManager.
     *
     * @param pSessionData The SessionData object to be swapped in.
     * @beaninfo description: Swap in the specified session.
     **/
    public synchronized void swapSessionDataIn(SessionData pSessionData)
        throws IOException, ClassNotFoundException
    {
        SessionSwapEntry entry = (SessionSwapEntry)
            mSessionSwapEntries.get(pSessionData.getId());
        // Nothing happens for a session that was never swapped out or was already swapped in.
        if (entry == null)
            return;

        // Read session data from swap file
        SwapFile swapFile = entry.getSwapFile();
        swapFile.swapSessionDataIn(entry);
        // The mapping is removed only after the read succeeds. If readExternal throws, the entry
        // stays active and mapped.
        mSessionSwapEntries.remove(pSessionData.getId());

        // Check if swap file is empty
        checkForEmptySwapFile(swapFile);
    }

    //-------------------------------------
    /**
     *
     * This method removes the SessionSwapEntry from the mSessionSwapEntries
     * hashtable keyed on the id of pSession.  If the swap file which the entry was in
     * becomes entirely empty through this removal, the file is also removed.
     *
     * @param pSessionId The id of the session to be discarded.
     * @beaninfo description: Discard the specified session.
     **/
    public synchronized void invalidateSession(String pSessionId)
        throws IOException
    {
        SessionSwapEntry entry =
            (SessionSwapEntry)mSessionSwapEntries.get(pSessionId);
        if (entry == null)
            return;

        // Deactivate swap entry
        SwapFile swapFile = entry.getSwapFile();
        swapFile.deactivateSwapEntry(entry.getSwapEntry());
        // Removed after deactivation, so a failed write leaves the mapping in place.
        mSessionSwapEntries.remove(pSessionId);

        // Check if swap file is empty
        checkForEmptySwapFile(swapFile);
    }

    //-------------------------------------
    /**
     *
     * This method deletes all the current swap .data and .entries files from the current
     * SwapDirectory.
     *
     **/
    public synchronized void deleteSwapFiles()
        throws IOException
    {
        // Get list of swap files
        createSessionSwapDirectory();
        // Pairs are found through their .entries file. A .data file without a matching .entries
        // file is not deleted.
        FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith("Swap") &&
                        name.endsWith(".entries");
                }
            };
        String[] fileNames = getSessionSwapDirectory().list(filter);

        // Delete each swap file pair
        for (int i = 0; i < fileNames.length; i++) {
            String entryName = fileNames[i];
            // For example, "Swap1000.entries" gives base name "Swap1000" and data file
            // "Swap1000.data".
            String baseName = entryName.substring(0,
                entryName.length() - ".entries".length());
            String dataName = baseName + ".data";
            File entryFile = new File(getSessionSwapDirectory(), entryName);
            File dataFile = new File(getSessionSwapDirectory(), dataName);
            entryFile.delete();
            dataFile.delete();
        }
    }

    //-------------------------------------
    /**
     *
     * This method reads the .entries swap files from the swap directory, creates
     * a new SwapFile for these files and calls the readAllEntries method on this SwapFile.
     * The SwapFile is also added to the mSwapFiles hashtable of SwapFiles.
     *
     **/
    public synchronized void readSwapFiles()
        throws IOException
    {
        // Get list of swap files
        createSessionSwapDirectory();
        FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith("Swap") &&
                        name.endsWith(".entries");
                }
            };
        String[] fileNames = getSessionSwapDirectory().list(filter);

        // Read entries from each swap file
        for (int i = 0; i < fileNames.length; i++) {
            String entryName = fileNames[i];
            String baseName = entryName.substring(0,
                entryName.length() - ".entries".length());
            String dataName = baseName + ".data";
            File entryFile = new File(getSessionSwapDirectory(), entryName);
            File dataFile = new File(getSessionSwapDirectory(), dataName);

            // Read entry file
            SwapFile swapFile = new SwapFile(baseName, dataFile, entryFile);
            // Registered before reading so that checkForEmptySwapFile can remove it by base name.
            // Files loaded here never become the current file, so new swap-outs always go to a
            // newly created file.
            mSwapFiles.put(baseName, swapFile);
            swapFile.readAllEntries(getSessionManager(), this);

            // Check if swap file is empty
            checkForEmptySwapFile(swapFile);
        }
    }

    //-------------------------------------
    /**
     *
     * This method creates a swapDirectory File which is initialized to the File
     * specified in mSessionSwapDirectory. If the directory is not already there, the method
     * attempts to create it with the mkdirs() method. If the method cannot find or create
     * the directory, an IOException is thrown.
     **/
    void createSessionSwapDirectory()
        throws IOException
    {
        File f = getSessionSwapDirectory();
        if (f.exists()) {
            // An existing path that is not a writable directory is rejected rather than used.
            if (!f.canWrite() || !f.isDirectory())
                throw new IOException("Swap directory " +
                    getSessionSwapDirectory() +
                    " exists but is not a writeable directory");
        }
        else {
            // Creates any missing parent directories too.
            if (!f.mkdirs())
                throw new IOException("Cannot create swap directory " +
                    getSessionSwapDirectory());
        }
    }

    //-------------------------------------
    /**
     *
     * This method adds a new SessionSwapEntry value to the hashtable 
     * mSessionSwapEntries with a key of the session's id.
     **/
    public void addSessionSwapEntry(SessionSwapEntry pEntry)
    {
        // Not synchronized itself. It is called from readAllEntries while readSwapFiles already
        // holds this object's lock.
        mSessionSwapEntries.put(pEntry.getSession().getId(), pEntry);
    }

    //-------------------------------------
    /**
     *
     * This method checks to see whether the specified swapfile is empty
     * and not the current swap file, and if so, removes it from the
     * mSwapFiles hashtable and deletes the file itself.
     **/
    synchronized void checkForEmptySwapFile(SwapFile pSwapFile)
        throws IOException
    {
        // The current file is kept even when it has no active entries, because later swap-outs
        // still append to it.
        if (pSwapFile.getActiveEntryCount() <= 0 &&
            pSwapFile != mCurrentSwapFile)
        {
            mSwapFiles.remove(pSwapFile.getBaseName());
            pSwapFile.delete();
        }
    }

    //-------------------------------------
    /**
     *
     * This method creates a new SwapFile and initializes it using 
     * baseName data and entries time-stamped files.  The created
     * SwapFile is also added to mSwapFiles keyed on its basename.
     *
     **/
    synchronized SwapFile createSwapFile()
        throws IOException
    {
        // The "Swap" prefix and the .data/.entries suffixes must match the filters in
        // deleteSwapFiles and readSwapFiles, or the files will not be found again.
        String baseName = "Swap" + System.currentTimeMillis();
        File dataFile = new File(getSessionSwapDirectory(), baseName + ".data");
        File entriesFile = new File(getSessionSwapDirectory(), baseName + ".entries");
        SwapFile ret = new SwapFile(baseName, dataFile, entriesFile);
        mSwapFiles.put(baseName, ret);
        return ret;
    }

    //-------------------------------------
    /**
     *
     * This method returns the current SwapFile.  If the current SwapFile is null,
     * it invokes the createSwapFile() method.
     *
     **/
    synchronized SwapFile getCurrentSwapFile()
        throws IOException
    {
        // Created lazily on the first swap-out, and again after the previous file reaches the
        // entry limit.
        if (mCurrentSwapFile == null)
            mCurrentSwapFile = createSwapFile();
        return mCurrentSwapFile;
    }

    //-------------------------------------
    /**
     * This service method returns the location of the directory for storing swapped session information
     * Files are created at this location and only .data and .entries files can be stored there by the SwapManager.
     * @return a File object containing the SwapSessionDirectory
    **/
    public File getSessionSwapDirectory()
    {
        return mSessionSwapDirectory;
    }

    //-------------------------------------
    /**
     * This service method sets the location of the directory for storing swapped session information
     * Files are created at this location and only .data and .entries files can be stored there by the SwapManager.
     * @param pSessionSwapDirectory The File object containing the SwapSessionDirectory
    **/
    public void setSessionSwapDirectory(File pSessionSwapDirectory)
    {
        mSessionSwapDirectory = pSessionSwapDirectory;
    }

    //-------------------------------------
    /**
     * This service method returns the maximum number of entries that can be stored in a 
     * SwapFile
     * @return an int containing the maximum number of entries in a swap file
    **/
    public int getMaximumSwapFileEntryCount()
    {
        return mMaximumSwapFileEntryCount;
    }

    //-------------------------------------
    /**
     * This service method sets the maximum number of entries that can be stored in a SwapFile 
     * @param pMaximumSwapFileEntryCount The int containing the maximum number of entries in a swap file
    **/
    public void setMaximumSwapFileEntryCount(int pMaximumSwapFileEntryCount)
    {
        mMaximumSwapFileEntryCount = pMaximumSwapFileEntryCount;
    }

    //-------------------------------------
    /**
     * This service method returns the session manager for this service
     * @return the sessionManager object
    **/
    public SessionManager getSessionManager()
    {
        return mSessionManager;
    }

    //-------------------------------------
    /**
     * This service method sets the sessionManager for this service
     * @param pSessionManager The SessionManager object
    **/
    public void setSessionManager(SessionManager pSessionManager)
    {
        mSessionManager = pSessionManager;
    }
}
