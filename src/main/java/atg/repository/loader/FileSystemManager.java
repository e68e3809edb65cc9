package atg.repository.loader;

import java.io.File;

/**
 *
 * This interface defines what operations a repository file system 
 * loader supports.  The FileSystem Manager is capable of starting jobs and 
 * returning JobIds.  
 * It is also able to start jobs without returning the JobId.
 *
 * @beaninfo description: A FileSystemManager manages the monitoring and loading
 * of XML files into a repository.
 **/

public interface FileSystemManager {

    //-------------------------------------
    // static members
    //-------------------------------------

    public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/FileSystemManager.java#2 $$Change: 651448 $";


    //-------------------------------------
    //  Job based methods.  These return a JobId
    //-------------------------------------

    /** 
     * This method add any files that have been modified since
     * a given pSince time to the repository
     *
     * @param pFile The root directory to or file to add.
     * @param pRecursive Whether the load should scan sub-directories
     * @param pSince Scans for modifications since this time. The
     * time is determined by calling File.lastModified(). In other
     * words, the time is a long value indicating when the file
     * system object was last modified.
     *
     * @return JobId A job id that this method generated.  It can be used
     * to query the status of the job.
     * @exception LoaderException if an error occurs querying the file system
     *   or if the FileSystemMonitor fails.
     */
    public JobId update(File pFile, boolean pRecursive, long pSince)
        throws LoaderException;


    // -------------------------------------------------------------------------
    /** 
     * Add any files that have been modified (on date of timestamp) 
     * to the given repository
     *
     * @param pFile The root directory to or file to add.
     * @param pRecursive Whether the load should scan sub-directories
     *
     * @return JobId A job id that this method generated.  It can be used
     * to query the status of the job.
     * @exception LoaderException if an error occurs querying the file system
     *   or if the FileSystemMonitor fails.
     */
    public JobId update(File pFile, boolean pRecursive)
        throws LoaderException;


    // -------------------------------------------------------------------------
    /** 
     * Add the file(s) to the given repository
     *
     * @param pFile The root directory to or file to add.
     * @param pRecursive Whether the load should scan sub-directories
     *
     * @return JobId A job id that this method generated.  It can be used
     * to query the status of the job.
     *
     * @exception LoaderException if an error occurs querying the file system
     *   or if the FileSystemMonitor fails.
     */
    public JobId add(File pFile, boolean pRecursive)
        throws LoaderException;

    // -------------------------------------------------------------------------
    /** 
     * This method remove any files that have been modified (after timestamp) 
     * from the given repository.
     * @param pFile The root directory to or file to remove.
     * @param pRecursive Whether the load should scan sub-directories
     * @param pSince Scans for modifications since this time. The
     * time is determined by calling File.lastModified(). In other
     * words, the time is a long value indicating when the file
     * system object was last modified.
     *
     * @return JobId A job id that this method generated.  It can be used
     * to query the status of the job.
     */
    public JobId delete(File pFile, boolean pRecursive, long pSince)
        throws LoaderException;

    // -------------------------------------------------------------------------
    /** 
     * This method remove the file(s) (on date of timestamp) 
     * from the given repository
     *
     * @param pFile The root directory to or file to remove.
     * @param pRecursive Whether the load should scan sub-directories
     *
     * @return JobId A job id that this method generated.  It can be used
     * to query the status of the job.
     */
    public JobId delete(File pFile, boolean pRecursive)
        throws LoaderException;

    //-------------------------------------
    //  Methods with no JobId
    //-------------------------------------

    // -------------------------------------------------------------------------
    /** 
     * This method add any files (modified [since]) to the given repository.
     * Unbeknownst to the caller this may create more than one job.
     *
     * @param pFiles The root directories to or files to add.
     * @param pRecursive Whether the load should scan sub-directories
     * @param pSince Scans for modifications since this time. The
     * time is determined by calling File.lastModified(). In other
     * words, the time is a long value indicating when the file
     * system object was last modified.
     *
     * @exception LoaderException if an error occurs querying the file system
     *   or if the FileSystemMonitor fails.
     */
    public void update(File[] pFiles, boolean [] pRecursive, long pSince)
        throws LoaderException;

    // -------------------------------------------------------------------------
    /** 
     * This method add any files (modified since timestamp) 
     * to the given repository
     *
     * @param pFiles The root directories to or files to add.
     * @param pRecursive Whether the load should scan sub-directories
     * 
     * @exception LoaderException if an error occurs querying the file system
     *   or if the FileSystemMonitor fails.
     */
    public void update(File[] pFiles, boolean [] pRecursive)
        throws LoaderException;


    // -------------------------------------------------------------------------
    /** 
     * This method add the file(s) to the given repository
     *
     * @param pFiles The root directories to or files to add.
     * @param pRecursive Whether the load should scan sub-directories
     * 
     * @exception LoaderException if an error occurs querying the file system
     *   or if the FileSystemMonitor fails.
     */
    public void add(File[] pFiles, boolean[] pRecursive)
        throws LoaderException;

    // -------------------------------------------------------------------------
    /** 
     * This method remove any files (modified since timestamp) 
     * from the given repository.  Unbeknownst to the caller this may create
     * more than one Job object.
     *
     * @param pFiles The root directories to or files to remove.
     * @param pRecursive Whether the load should scan sub-directories
     * @param pSince Scans for modifications since this time. The
     * time is determined by calling File.lastModified(). In other
     * words, the time is a long value indicating when the file
     * system object was last modified.
     */
    public void delete(File[] pFiles, boolean [] pRecursive, long pSince)
        throws LoaderException;

    // -------------------------------------------------------------------------
    /** 
     * This method remove any files (on date of timestamp) 
     * from the given repository
     *
     * @param pFiles The root directories to or files to remove.
     * @param pRecursive Whether the load should scan sub-directories
     * @exception LoaderException 
     */
    public void delete(File[] pFiles, boolean [] pRecursive)
        throws LoaderException;


    //-------------------------------------
    //  Methods using a pre-loaded FileSystemMonitor
    //-------------------------------------

    // -------------------------------------------------------------------------
    /** 
     * This method add any files modified (after timestamp) 
     * to the given repository
     *
     * @param pRecursive Whether the load should scan sub-directories
     * @param pSince Scans for modifications since this time. The
     * time is determined by calling File.lastModified(). In other
     * words, the time is a long value indicating when the file
     * system object was last modified.
     * @exception LoaderException 
     */
    public JobId update(boolean pRecursive, long pSince)
        throws LoaderException;

    // -------------------------------------------------------------------------
    /** 
     * This method add any files (on date of timestamp) 
     * to the given repository
     *
     * @param pRecursive Whether the load should scan sub-directories
     * @exception LoaderException 
     */
    public JobId update(boolean pRecursive)
        throws LoaderException;

    // -------------------------------------------------------------------------
    /** 
     *  Add file(s) to the given repository.
     * @param pRecursive Whether the load should scan sub-directories.
     * @return JobId
     * @exception LoaderException 
     */
    public JobId add(boolean pRecursive)
        throws LoaderException;

    // -------------------------------------------------------------------------
    /** 
     * This method remove any files (on date of timestamp) 
     * from the given repository
     *
     * @param pRecursive Whether the load should scan sub-directories.
     * @param pSince Use this scan for modifications since this time, rather
     * than  the Monitor's default. The
     * time is determined by calling File.lastModified(). In other
     * words, the time is a long value indicating when the file
     * system object was last modified.
     *
     * @return JobId
     */
    public JobId delete(boolean pRecursive, long pSince)
        throws LoaderException;

    // -------------------------------------------------------------------------
    /** 
     *  Delete file(s) from the given repository.
     * @param pRecursive Whether the load should scan sub-directories.
     * @return JobId
     * @exception LoaderException 
     */
    public JobId delete(boolean pRecursive)
        throws LoaderException;



} // End: Interface FileSystemManager
