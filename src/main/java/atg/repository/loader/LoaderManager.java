/*
 * Declares the loader's entry points. Add, update and remove each come in overloads that pair an
 * array of files with either a TypeMapping array or one TypeMapper, and with either an int thread
 * count or Properties. Every one of them, like processManifest, returns a JobId. That id is the
 * handle later given to getJob, deleteJobs and cancelJob.
 */
package atg.repository.loader;

import java.io.File;
import java.util.Collection;
import java.util.Properties;

//-------------------------------------------------------------------------

/**
 * Interface for the primary point of access for the loader package.
 * 
 * <b>TO BE SET/IMPLEMENTED BY DEVELOPER.</b>
 */

public interface LoaderManager {

  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/LoaderManager.java#2 $$Change: 651448 $";

  // -----------------------------------------------------------------------
  // Public Methods
  // -----------------------------------------------------------------------
  public void setRecordResultsForJob (boolean pRecord);

  /**
   * Getter paired with setRecordResultsForJob; the interface only declares the flag, so what
   * recording covers is left to the implementation.
   */
  public boolean isRecordResultsForJob();

  // Add methods
  public JobId add ( File[]         pFiles,
                     TypeMapping[]  pTypeMapping,
                     int            pThreadCount )
                     throws LoaderException;

  /**
   * Same inputs as the overload above, with Properties taking the place of the int thread count.
   */
  public JobId add ( File[]       pFiles,
                     TypeMapping[]    pTypeMapping,
                     Properties pProperties )
                     throws LoaderException;

  /**
   * Uses a single TypeMapper object instead of an array of TypeMapping entries.
   */
  public JobId add ( File[]       pFiles,
                     TypeMapper   pTypeMapper,
                     int          pThreadCount )
                     throws LoaderException;

  public JobId
    add (
         File[] pFiles,
         TypeMapper pTypeMapper,
         Properties pProperties )
         throws LoaderException;

  // Update methods
  public JobId
    update (
            File[] pFiles,
            TypeMapping[] pTypeMapping,
            int pThreadCount )
            throws LoaderException;

  /**
   * The update overloads follow the same four combinations as add.
   */
  public JobId
    update (
            File[] pFiles,
            TypeMapping[] pTypeMapping,
            Properties pProperties )
            throws LoaderException;

  public JobId
    update (
            File[] pFiles,
            TypeMapper pTypeMapper,
            int pThreadCount )
            throws LoaderException;

  public JobId
    update (
            File[] pFiles,
            TypeMapper pTypeMapper,
            Properties pProperties )
            throws LoaderException;

  // Remove methods
  public JobId
    remove (
            File[] pFiles,
            TypeMapping[] pTypeMapping,
            int pThreadCount )
            throws LoaderException;

  /**
   * The remove overloads are listed in a different order than add and update, so match them by
   * parameter types, not position.
   */
  public JobId
    remove (
            File[] pFiles,
            TypeMapper pTypeMapper,
            int pThreadCount )
            throws LoaderException;

  public JobId
    remove (
            File[] pFiles,
            TypeMapping[] pTypeMapping,
            Properties pProperties )
            throws LoaderException;

  public JobId
    remove (
            File[] pFiles,
            TypeMapper pTypeMapper,
            Properties pProperties )
            throws LoaderException;

  /**
   * Only overload with a pIgnoreErrors flag; the interface does not say which errors it skips.
   */
  public JobId
    remove (
            File[] pFiles,
            TypeMapper pTypeMapper,
            Properties pProperties,
            boolean pIgnoreErrors )
            throws LoaderException;

  /**
   * Takes one manifest File and no mapping, unlike the file-array methods.
   */
  public JobId
    processManifest (
                     File pFile,
                     Properties pProperties )
                     throws LoaderException;

  public JobId
    processManifest (
                     File pFile,
                     TypeMapper pTypeMapper,
                     Properties pProperties )
                     throws LoaderException;

  public Job getJob( JobId pJobId );

  /**
   * Raw Collection; the element type is not declared here.
   */
  public Collection getJobs();

  public void deleteJobs( JobId[] pJobIds );

  /**
   * Returns a boolean rather than a JobId and may throw LoaderException.
   */
  public boolean cancelJob( JobId pJobId )  throws LoaderException;
}
