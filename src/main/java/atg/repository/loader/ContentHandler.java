package atg.repository.loader;

import java.io.File;

/**
 * This type defines the behavior for handling, i.e. processing, an object
 * managed by a Job as it loads collection of files into the repository.
 *
 * @beta
 * @see Job
 */
public interface ContentHandler 
{

  /**
   * BaseJob.processOp calls exactly one of these for each file, chosen by operation type. A
   * LoaderException thrown here is recorded on the job, reported through opFailed and passed to
   * the job's LoaderExceptionHandler, which decides whether processing stops.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ContentHandler.java#2 $$Change: 651448 $";

  /**
   *
   * @param pFile The File to be added to the Repository.
   *
   * @param pMapping The type mapping for the file content and a repository itemDescriptor.
   *
   * @param pJob The job which is handling the loading operation. The job is
   * an access point into content methods/functionality.
   *
   * @exception LoaderException  caused throughout processing the file.
   *
   */
  public void processAdd(File pFile, InternalTypeMapping pMapping, 
                         InternalJob pJob) throws LoaderException;


  /**
   *
   * @param pFile The File to be updated in the Repository.
   *
   * @param pMapping The type mapping for the file content and a repository itemDescriptor.
   *
   * @param pJob The job which is handling the loading operation. The job is
   * an access point into content methods/functionality.
   *
   * @exception LoaderException  caused throughout processing the file.
   *
   */
  public void processUpdate(File pFile, InternalTypeMapping pMapping, 
                            InternalJob pJob) throws LoaderException;

  /**
   *
   * @param pFile The File whose content is to be deleted from the repository.
   *
   * @param pMapping The type mapping for the file content and a repository itemDescriptor.
   *
   * @param pJob The job which is handling the deletion. The job is
   * an access point into content methods/functionality.
   *
   * @exception LoaderException  caused throughout processing the file.
   *
   */
  public void processRemove(File pFile, InternalTypeMapping pMapping, 
                            InternalJob pJob) throws LoaderException;



}
