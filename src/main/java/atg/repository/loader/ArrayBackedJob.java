/*
 * Runs a loader job over a fixed array of files, all processed with one operation type. runJob
 * calls jobStarting, then walks the array forward or backward through nextElement. For each file
 * it calls setup, takes a TypeMapping from the TypeMapper or from the mapping array at the same
 * index, then calls processOp and teardown. A true result from setup, processOp or teardown stops
 * the loop, and jobEnded and jobCleanup run afterwards whatever happened.
 */
package atg.repository.loader;

import atg.dtm.TransactionDemarcationException;
import atg.nucleus.logging.ApplicationLogging;

import java.io.File;
import java.util.Collection;
import java.util.Properties;

public class ArrayBackedJob extends BaseJob {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ArrayBackedJob.java#2 $$Change: 651448 $";


  /**
   * The files that this job will read.
   */
  File[] mFiles;



  /**
   * The operation specified by this job (add, update, delete, etc)
   */
  OperationType mOp;



  /**
   * If not using a TypeMapper, these are the mappings for the
   * data files, in the same order as our File array.
   */
  TypeMapping[] mTypeMappings;



  /**
   * indicates whether the mapper or mappings are being used
   */
  boolean mIsUsingMapper;



  /**
   * Read-only view of mFiles, created on the first getFileElements call and then reused.
   */
  ImmutableList mFileCollection;
  /**
   * When true, files are visited from the last index down to zero.
   */
  boolean mReverseOrder;



  /**
   * Constructor that takes a TypeMapper
   */
  public ArrayBackedJob (JobId pId,
			 TypeMapper pTypeMapper,
			 Properties pProperties,
			 JobCallbacks pJobCallbacks,
			 LoaderExceptionHandler pHandler,
			 int pBatchSize,
			 ApplicationLogging pLogger,
			 ErrorPolicy pErrorPolicy,
			 boolean pIsRecordingResults,
			 OperationType pOp,
			 File[] pFiles,
			 boolean pReverseOrder)
  {
    super (pId, 
	   pTypeMapper, 
	   pProperties,
	   pJobCallbacks,
	   pHandler,
	   pBatchSize,
	   pLogger,
	   pErrorPolicy,
	   pIsRecordingResults);
    mOp = pOp;
    mFiles = pFiles;
    // A non-null mapper means runJob asks it for each file's mapping; otherwise mTypeMappings is
    // indexed in step with mFiles.
    mIsUsingMapper = ( pTypeMapper != null );
    mReverseOrder = pReverseOrder;
  }



  /**
   * Constructor that takes an array of TypeMappings
   */
  public ArrayBackedJob (JobId pId,
			 TypeMapping[] pTypeMappings,
			 Properties pProperties,
			 JobCallbacks pJobCallbacks,
			 LoaderExceptionHandler pHandler,
			 int pBatchSize,
			 ApplicationLogging pLogger,
			 ErrorPolicy pErrorPolicy,
			 boolean pIsRecordingResults,
			 OperationType pOp,
			 File[] pFiles,
			 boolean pReverseOrder)
  {
    super (pId, 
	   null, 
	   pProperties,
	   pJobCallbacks,
	   pHandler,
	   pBatchSize,
	   pLogger,
	   pErrorPolicy,
	   pIsRecordingResults);
    // runJob reads mTypeMappings[index] for mFiles[index], so the two arrays pair up by position;
    // no mapper is passed to the base class.
    mTypeMappings = pTypeMappings;
    mOp = pOp;
    mFiles = pFiles;
    mIsUsingMapper = false;
    mReverseOrder = pReverseOrder;
  }



  /**
   * Synchronized so that concurrent first calls build only one list.
   */
  public synchronized
    Collection getFileElements ()
  {
    if (mFileCollection == null) {
      mFileCollection = new ImmutableList(mFiles);
    }
    return mFileCollection;
  }



  public int getFileElementsSize () {
    return mFiles.length;
  }



  /**
   * Gives the next index in visiting order, with -1 as both the start value and the end marker.
   * Over three files it goes -1, 0, 1, 2, -1 forward, and -1, 2, 1, 0, -1 reversed.
   */
  int nextElement (int pCurrentIndex) 
  {
    // An empty array ends iteration at once, so no file is processed but jobEnded and jobCleanup
    // still run.
    if (mFiles.length == 0)
      return -1;

    if (pCurrentIndex == -1) {
      if (mReverseOrder) {
	return mFiles.length - 1;
      } else {
	return 0;
      }
    } else {
      if (mReverseOrder) {
	// From index 0 this yields -1, which ends the reverse walk.
	return pCurrentIndex - 1;
      } else {
	// Stepping past the last index returns -1 rather than an out-of-range index.
	pCurrentIndex++;
	if (pCurrentIndex == mFiles.length)
	  return -1;
	else
	  return pCurrentIndex;
      }
    }
  }



  /**
   * Processes each file of the job, then calls jobEnded and
   * then jobCleanup.
   */
  public void runJob ()
    throws LoaderException
  {
    // Declared outside the try so the transaction error message can name the file in progress; it
    // is still null if jobStarting fails.
    File file = null;
    int index = -1;

    try {
      jobStarting (this);

      while ( (index = nextElement(index)) != -1 ) 
      {
        TypeMapping mapping = null;

        boolean bStopJob = false;
        file = mFiles[index];

        // A true result from setup stops the whole job before the file is mapped.
        if (setup(file, mOp))
          break;

        try 
        {
          // Pick the mapping object based on whether 
          // we're using a mapper or not.
          if (mIsUsingMapper)
            mapping = mTypeMapper.getMapping(file);
          else
            mapping = mTypeMappings[index];
        }
        catch (UnknownTypeMappingException utme) {
          InternalError error = new ErrorImpl(TYPE_MAPPER_ERROR_MSG,
                                          file.getAbsolutePath(),
                                          utme,
                                          mOp);
          addError(error);
          // If the handler asks to abort, the abort flag is set and the loop ends before processOp
          // runs.
          if (mLoaderExceptionHandler.handleException(this, utme)) {
            mIsAbortProcessing = true;
            break;
          }
        }

        // A mapping that is not an InternalTypeMapping raises ClassCastException, which the
        // general catch below records.
        bStopJob = processOp(file, (InternalTypeMapping) mapping, mOp);

        if (bStopJob)
          break;

        bStopJob = teardown(file, (InternalTypeMapping) mapping);

        if (bStopJob)
          break;
      }
    }
    catch (TransactionDemarcationException tde) {
      // Transaction failures from any step end the loop and are recorded with the current file
      // appended to the message.
      addNonLoaderException(GENERAL_TRANSACTION_ERROR_MSG + file, tde);
    }
    catch (Exception ex) {
      if (mLogger.isLoggingError()) {
        mLogger.logError("caught exception in ArrayBackedJob.runJob: ",ex);
      }
      addNonLoaderException(UNEXPECTED_EXCEPTION_ERROR_MSG, ex);
    }
    finally {
      // Failures in jobEnded are recorded as post-batch exceptions instead of propagating.
      try {
        jobEnded(this);
      } 
      catch (TransactionDemarcationException tde) {	
        addPostBatchException(END_TRANSACTION_ERROR_MSG, tde);
      } 
      catch (Exception ex) {
        // Log the exception and then continue
        addPostBatchException
          ("ArrayBackedJob: exception in jobEnded()", ex);
      }
      finally {
        // The nested finally makes jobCleanup run even when jobEnded throws.
        jobCleanup(this);
      }
    }
  }
}
