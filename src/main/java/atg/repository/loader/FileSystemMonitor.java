package atg.repository.loader;

import java.io.File;
import java.util.Collection;

/**
 * This interface is used to monitor a Set of files
 * located starting at a root for the repository loader.
 */
public interface FileSystemMonitor
{
    //-------------------------------------
    // static members
    //-------------------------------------

    public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/FileSystemMonitor.java#2 $$Change: 651448 $";


    /**
     * Determine a list of files that have been created or 
     * modified since a given time.  For purposes of file
     * processing a repository load process, order of this
     * list does not matter.
     *
     * @param pSince  Report all files that have been created
     * or modified since this time.
     * @param pRoot Start the search looking from the given
     * root ( can be file ).
     *
     * @param pRecursive Scan sub-directories as well
     * @return A Collection of the discovered entries.
     */
    public Collection listUpdatedSince(long pSince, File pRoot, boolean pRecursive)
        throws LoaderException;


    //----------------------------------------
    //----------------------------------------
    /** mLastScanned property:
     * @return long */
    public long getLastScanned();

    //----------------------------------------
    /** mLastScanned (long)
     * The time of the last scan, set with System.currentTimeMillis().
     * @return void.
     */
    public void setLastScanned(long pLastScanned);

    //----------------------------------------
    //----------------------------------------
    /** mRootPath (File)
     * This specifies the base directory to start scanning for  
     * modifications to file system. If this is set to a file
     * then the file is processed as a single file.
     * @return File.
     */
    public File getRootPath();

    //----------------------------------------
    /** mRootPath (File)
     * @return void
     */
    public void setRootPath(File pRootPath);

} // End: interface atg.repository.loader.FileSystemMonitor
