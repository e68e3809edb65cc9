package atg.repository.loader;

import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.DynamoEnv;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.service.idgen.TransientIdGenerator;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.xml.tools.pools.SaxParserPool;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/** 
 * This class handles requests to the Repository Loader to process data files typically carrying
 * XML data.  Clients create Job objects and submit them to this component through
 * <code>LoaderManager 's</code> add, update and remove methods.  Job processing then typically
 * occurs in another thread.
 * At any given time this component is either accepting Jobs or not.  This is
 * configuration managed; see the <code>acceptingNewJobs</code> property.
 * It is important to understand that is component is inactive if no job is being 
 * actively directed through this component as a iteration over the entire collection of files 
 * belonging to that Job.
 * Job completion (all files in a Job) can be checked either by interval polling - using 
 * getJob (JobId) - or by listening for job completion events via the
 * atg.repository.loader.JobEventListener interface.
 */
public class LoaderManagerImpl
  extends GenericService
  implements LoaderManager, JobCallbacks, LoaderExceptionHandler
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/LoaderManagerImpl.java#2 $$Change: 651448 $";

  /** name of message properties file */
  static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";

  /** use application resource bundle */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
    "atg.repository.loader.Resources", Locale.getDefault());

  /** tag for support messages */
  static String PARSER_CHECKOUT_TAG = sResourceBundle.getString("LoaderManagerImpl.parserPoolTag");

  /** operation name for Performance Monitoring */
  private static final String JOB_RUN_OPERATION = "LoaderManagerImpl:run job ";

  /**
   * This is set once initialize has passed its checks. After that, the setters for job id space,
   * job id prefix and job queue size throw IllegalStateException, because the queue has been built
   * and ids are being drawn from the space.
   */
  boolean mIsIdGenInitialized = false;

  /**
   * Maps each JobId to its job and holds queued, running and FIFO-retained jobs. Entries leave
   * only through eviction from a FIFO or through deleteJobs. The synchronized wrapper guards each
   * call on its own, not iteration over its views.
   */
  Map mAllJobs = Collections.synchronizedMap(new HashMap());

  FixedLengthFifo mSuspendedFifo;
  FixedLengthFifo mCompletedFifo;
  FixedLengthFifo mCancelledFifo;
  TypeMapper mDefaultTypeMapper;

  IdGenerator mJobIdGenerator;
  SaxParserPool mParserPool;

  public void setDefaultTypeMapper (TypeMapper pDefaultTypeMapper) {
    mDefaultTypeMapper = pDefaultTypeMapper;
  }

  public TypeMapper getDefaultTypeMapper () {
    return mDefaultTypeMapper;
  }

  public void setJobIdGenerator (IdGenerator pJobIdGenerator) {
    mJobIdGenerator = pJobIdGenerator;
  }

  public IdGenerator getJobIdGenerator () {
    return mJobIdGenerator;
  }

  public void setParserPool (SaxParserPool pParserPool) {
    mParserPool = pParserPool;
  }

  public SaxParserPool getParserPool () {
    return mParserPool;
  }

  String mJobIdSpace;
  String mJobIdPrefix;

  public void setJobIdSpace (String pJobIdSpace) {
    if (mIsIdGenInitialized) {
      String msg =
        ResourceUtils.getMsgResource("LoaderManagerImpl.jobIdSpaceAlreadySet",
          "atg.repository.loader.Resources", sResourceBundle);
      throw new IllegalStateException(msg);
    }

    mJobIdSpace = pJobIdSpace;
  }

  public String getJobIdSpace () {
    return mJobIdSpace;
  }

  public void setJobIdPrefix (String pJobIdPrefix) {
    if (mIsIdGenInitialized) {
      String msg =
        ResourceUtils.getMsgResource("LoaderManagerImpl.jobIdPrefixAlreadySet",
          "atg.repository.loader.Resources", sResourceBundle);
      throw new IllegalStateException(msg);
    }

    mJobIdPrefix = pJobIdPrefix;
  }

  public String getJobIdPrefix () {
    return mJobIdPrefix;
  }

  /**
   * Defaults to 1. Zero is rejected by the setter, and the value is read only when initialize
   * builds the JobQueue.
   */
  int mJobQueueSize = 1;
  int mCompletedJobsFifoSize;
  int mSuspendedJobsFifoSize;
  int mCancelledJobsFifoSize;
  JobQueue mJobQueue;
  boolean mAcceptingNewJobs;
  boolean mSuspendFailedJobs;
  LoaderEventListener[] mLoaderEventListeners;
  LoaderErrorEventListener[] mLoaderErrorEventListeners;
  JobEventListener[] mJobEventListeners;
  javax.transaction.TransactionManager mTransactionManager;
  ErrorPolicy mErrorPolicy;
  int mDefaultBatchSize;
  boolean mValidateManifests;
  boolean mRecordResultsForJob;

  public void setJobQueueSize (int pJobQueueSize) {
    // Only zero is refused here; negative values pass this check.
    if (pJobQueueSize == 0) {
      String msg =
        ResourceUtils.getMsgResource("LoaderManagerImpl.invalidJobQueueSize",
          "atg.repository.loader.Resources", sResourceBundle);
      throw new IllegalArgumentException(msg);
    }

    if (mIsIdGenInitialized) {
      ResourceUtils.getMsgResource("LoaderManagerImpl.jobQueueSizeAlreadySet",
        "atg.repository.loader.Resources", sResourceBundle);

      throw new IllegalStateException();
    }

    mJobQueueSize = pJobQueueSize;
  }

  public int getJobQueueSize () {
    return mJobQueueSize;
  }

  public void setCompletedJobsFifoSize (int pCompletedJobsFifoSize) {
    mCompletedJobsFifoSize = pCompletedJobsFifoSize;
  }

  public int getCompletedJobsFifoSize () {
    return mCompletedJobsFifoSize;
  }

  public void setSuspendedJobsFifoSize (int pSuspendedJobsFifoSize) {
    mSuspendedJobsFifoSize = pSuspendedJobsFifoSize;
  }

  public int getSuspendedJobsFifoSize () {
    return mSuspendedJobsFifoSize;
  }

  public void setCancelledJobsFifoSize (int pCancelledJobsFifoSize) {
    mCancelledJobsFifoSize = pCancelledJobsFifoSize;
  }

  public int getCancelledJobsFifoSize () {
    return mCancelledJobsFifoSize;
  }

  public JobQueue getJobQueue() {
	return mJobQueue;
}

public void setAcceptingNewJobs (boolean pAcceptingNewJobs) {
    mAcceptingNewJobs = pAcceptingNewJobs;
  }

  public boolean isAcceptingNewJobs () {
    return mAcceptingNewJobs;
  }

  public void setSuspendFailedJobs (boolean pSuspendFailedJobs) {
    mSuspendFailedJobs = pSuspendFailedJobs;
  }

  public boolean isSuspendFailedJobs () {
    return mSuspendFailedJobs;
  }

  public void setLoaderEventListeners (LoaderEventListener[] pLoaderEventListeners) {
    mLoaderEventListeners = pLoaderEventListeners;
  }

  public LoaderEventListener[] getLoaderEventListeners () {
    return mLoaderEventListeners;
  }

  public void setLoaderErrorEventListeners (LoaderErrorEventListener[] pLoaderErrorEventListeners) {
    mLoaderErrorEventListeners = pLoaderErrorEventListeners;
  }

  public LoaderErrorEventListener[] getLoaderErrorEventListeners () {
    return mLoaderErrorEventListeners;
  }

  public void setJobEventListeners (JobEventListener[] pJobEventListeners) {
    mJobEventListeners = pJobEventListeners;
  }

  public JobEventListener[] getJobEventListeners () {
    return mJobEventListeners;
  }

  public void setTransactionManager (javax.transaction.TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  public javax.transaction.TransactionManager getTransactionManager () {
    return mTransactionManager;
  }

  public void setErrorPolicy (ErrorPolicy pErrorPolicy) {
    mErrorPolicy = pErrorPolicy;
  }

  public ErrorPolicy getErrorPolicy () {
    return mErrorPolicy;
  }

  public void setDefaultBatchSize (int pDefaultBatchSize) {
    mDefaultBatchSize = pDefaultBatchSize;
  }

  public int getDefaultBatchSize () {
    return mDefaultBatchSize;
  }

  public void setValidateManifests (boolean pValidateManifests) {
    mValidateManifests = pValidateManifests;
  }

  public boolean isValidateManifests () {
    return mValidateManifests;
  }

  public void setRecordResultsForJob (boolean pRecordResultsForJob) {
    mRecordResultsForJob = pRecordResultsForJob;
  }

  public boolean isRecordResultsForJob () {
    return mRecordResultsForJob;
  }

  /**
   * Initializes this LoaderManagerImpl in preparation for startup.
   * @throws LoaderException 
   */
  public void initialize ()
    throws LoaderException
  {
    // create data/rl under the dynamo home if it does not exist...
	  try{
    // The directory is data/rl under the atg.dynamo.home property (without one, under the
    // working directory); missing levels are created.
    File dataDir =
      new File(DynamoEnv.getProperty("atg.dynamo.home"),
        "data" + File.separator + "rl");
    if (!dataDir.exists ())
    	if(!dataDir.mkdirs())
    		throw new LoaderException("could not create " + dataDir);
	  }
	  catch (SecurityException sex) {
			// A SecurityException from exists or mkdir is turned into a LoaderException so startup
			// fails through the same path.
			throw new LoaderException(sex);
		}

    // we are responsible for setting values on
    // the ErrorPolicy
    if (getErrorPolicy () == null) {
      // The ErrorPolicy is required because endTransaction and handleException dereference it
      // without a null check.
      String msg =
        ResourceUtils.getMsgResource("LoaderManagerImpl.nullErrorPolicy",
          "atg.repository.loader.Resources", sResourceBundle);
      throw new IllegalStateException(msg);
    }

    mErrorPolicy.setApplicationLogging(this);

    if (getTransactionManager () == null) {
      String msg =
        ResourceUtils.getMsgResource("LoaderManagerImpl.nullTransactionManager",
          "atg.repository.loader.Resources", sResourceBundle);
      throw new IllegalStateException(msg);
    }

    boolean bIdGenUnset = (mJobIdGenerator == null);
    boolean bDefMapperUnset = (mDefaultTypeMapper == null);

    if (bIdGenUnset || bDefMapperUnset) {
      // Each missing property contributes its name and a present one an empty string. With only
      // the mapper unset, args is {"", "defaultTypeMapper"}.
      String[] args =
        new String[] { (bIdGenUnset ? "jobIdGenerator" : ""),
          (bDefMapperUnset ? "defaultTypeMapper" : "") };

      String msg =
        ResourceUtils.getMsgResource("LoaderManagerImpl.missingReqProps",
          "atg.repository.loader.Resources", sResourceBundle, args);

      throw new IllegalStateException(msg);
    }

    if (mJobIdGenerator == null) {
      throw new IllegalStateException(
      "A IdGenerator component must be specified for the jobIdGenerator property.");
    }
    
    // The flag is raised before the queue and FIFOs are built; from here on the id and queue-size
    // setters are locked.
    mIsIdGenInitialized = true;

    // The queue gets this component as its callback target. The FIFOs take their sizes from the
    // fifo size properties as they stand now, and later changes to those properties have no
    // effect.
    mJobQueue = new JobQueue(mJobQueueSize, this);
    mCompletedFifo = new FixedLengthFifo(mCompletedJobsFifoSize);
    mSuspendedFifo = new FixedLengthFifo(mSuspendedJobsFifoSize);
    mCancelledFifo = new FixedLengthFifo(mCancelledJobsFifoSize);
  }

  /**
   * Stops accepting new jobs and shuts down the JobQueue.
   * @throws LoaderException 
   */
  public void shutdown ()
    throws LoaderException, InterruptedException
  {
    if (isLoggingDebug ()) {
      logDebug ("calling shutdown on job queue");
    }
    setAcceptingNewJobs (false);
    // If initialize never ran, mJobQueue is null here. The queue's shutdown may block and can
    // throw InterruptedException.
    mJobQueue.shutdown ();
  }

  /**
   * DPM Nucleus Service implementation
   * @throws ServiceException
   */
  public void doStartService ()
    throws ServiceException
  {
    // Any failure in initialize, including the IllegalStateExceptions for missing properties, is
    // wrapped so the Nucleus start of this service fails.
    try {
      initialize ();
    }
    catch (Exception ex) {
      throw new ServiceException (ex);
    }
  }

  /**
   * DPM Nucleus Service implementation
   *
   */
  public void doStopService ()
    throws ServiceException
  {
    // Errors during shutdown are logged and not rethrown, so stopping the service always returns
    // normally.
    try {
      shutdown ();
    }
    catch (LoaderException lex) {
      ServiceException sex = new ServiceException (lex);

      if (isLoggingError ()) {
        logError (sex);
      }
    }
    catch (InterruptedException iex) {
      ServiceException sex = new ServiceException (iex);

      if (isLoggingError ()) {
        logError (sex);
      }
    }
  }

  /**
   * defines a new Loader.Job to carry out the 'add' operation on the
   * set of data items defined by the File[] pFiles parameter.
   * Note that this constructor requires that a TypeMapping[]
   * be provided explicitly rather than relying on the default TypeMapper.
   *  The <i>mappings</i> parameter is a ordered list of PropertyMapping definitions.
   *  Jobs resulting from this constructor assume that the RepositoryItemDescriptors
   *  described in the type mappings array can be inferred from the root element of
   *  each xml document in the file array.
   * @param pFiles files the files whose data items are to be processed in this Job
   * @param pMappings an array of TypeMappings which define the PropertyMappings to
   * be used by this method
   * @param pBatchSizeHint an integer that hints at how many data items should be 
   * processed in each transaction 
   * @throws LoaderException 
   */
  public JobId add (File[] pFiles, TypeMapping[] pMappings, int pBatchSizeHint)
    throws LoaderException
  {
    // The id is generated before the job is built. If the id generator fails, a LoaderException is
    // thrown and nothing is registered or queued. All add, update and remove overloads follow this
    // order.
    JobId id = generateJobId ();

    // No global properties are passed, and the caller's hint replaces defaultBatchSize.
    ArrayBackedJob job =
      new ArrayBackedJob (id, pMappings, null, this, this, pBatchSizeHint,
        this, mErrorPolicy, isRecordResultsForJob(), OperationType.ADD, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  /**
   * defines a new Loader.Job to carry out the 'add' operation on the
   * set of data items defined by the File[] pFiles parameter.
   * Note that this constructor requires that a TypeMapping[]
   * be provided explicitly rather than relying on the default TypeMapper.
   *  The <i>mappings</i> parameter is a ordered list of PropertyMapping definitions.
   *  Jobs resulting from this constructor assume that the RepositoryItemDescriptors mapped
   *  in the type mappings array can be inferred from the root element of
   *  each xml document in the file array.
   * @param pFiles files the files whose data items are to be processed in this Job
   * @param pMappings an array of TypeMappings which define the PropertyMappings to
   * be used by this method
   * @param pProperties a Properties object which carries global property values
   * @throws LoaderException 
   */
  public JobId add (File[] pFiles, TypeMapping[] pMappings, Properties pProperties)
    throws LoaderException
  {
    JobId id = generateJobId ();

    // The Properties overloads take no hint and use defaultBatchSize as it stands at submission.
    ArrayBackedJob job =
      new ArrayBackedJob (id, pMappings, pProperties, this, this,
        mDefaultBatchSize, this, mErrorPolicy, isRecordResultsForJob(), 
        OperationType.ADD, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  /**
   * defines a new Loader.Job to carry out the 'add' operation on the
   * set of data items defined by the File[] pFiles parameter.
   * Note that this constructor takes a TypeMapper from which TypeMappings can be be
   * inferred by the job from either the content of the xml files or a root file name (pattern)
   * or both.
   * @param pFiles  files the files whose data items are to be processed in this Job
   * @param pMapper a TypeMapper component from which TypeMappings can be be
   * inferred by this Job from either the content of the xml files or a root file name (pattern)
   * or both.
   * @param pBatchSizeHint an integer that hints at how many data items should be 
   * processed in each transaction
   * @throws LoaderException 
   */
  public JobId add (File[] pFiles, TypeMapper pMapper, int pBatchSizeHint)
    throws LoaderException
  {
    JobId id = generateJobId ();

    ArrayBackedJob job =
      new ArrayBackedJob (id, pMapper, null, this, this, pBatchSizeHint, this,
        mErrorPolicy, isRecordResultsForJob(), OperationType.ADD, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  /**
   * defines a new Loader.Job to carry out the 'add' operation on the
   * set of data items defined by the File[] pFiles parameter.
   * Note that this constructor takes a TypeMapper from which TypeMappings can be be
   * inferred by the job from either the content of the xml files or a root file name (pattern)
   * or both.
   * @param pFiles files the files whose data items are to be processed in this Job
   * @param pMapper a TypeMapper component from which TypeMappings can be be
   * inferred by this Job from either the content of the xml files or a root file name (pattern)
   * or both.
   * @param pProperties a Properties object which carries global property values
   * @throws LoaderException 
   */
  public JobId add (File[] pFiles, TypeMapper pMapper, Properties pProperties)
    throws LoaderException
  {
    JobId id = generateJobId ();

    ArrayBackedJob job =
      new ArrayBackedJob (id, pMapper, pProperties, this, this,
        mDefaultBatchSize, this, mErrorPolicy, isRecordResultsForJob(), 
        OperationType.ADD, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  /**
   * defines a new Loader.Job to carry out the 'update' operation on the
   * set of data items defined by the File[] pFiles parameter.
   * Note that this constructor requires that a TypeMapping[]
   * be provided explicitly rather than relying on the default TypeMapper.
   *  The <i>mappings</i> parameter is a ordered list of PropertyMapping definitions.
   *  Jobs resulting from this constructor assume that the RepositoryItemDescriptors
   *  described in the type mappings array can be inferred from the root element of
   *  each xml document in the file array.
   * @param pFiles files the files whose data items are to be processed in this Job
   * @param pMappings an array of TypeMappings which define the PropertyMappings to
   * be used by this method
   * @param pBatchSizeHint an integer that hints at how many data items should be 
   * processed in each transaction
   * @throws LoaderException 
   */
  public JobId update (File[] pFiles, TypeMapping[] pMappings, int pBatchSizeHint)
    throws LoaderException
  {
    JobId id = generateJobId ();

    ArrayBackedJob job =
      new ArrayBackedJob (id, pMappings, null, this, this, pBatchSizeHint,
        this, mErrorPolicy, isRecordResultsForJob (), OperationType.UPDATE, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  /**
   * defines a new Loader.Job to carry out the 'update' operation on the
   * set of data items defined by the File[] pFiles parameter.
   * Note that this constructor requires that a TypeMapping[]
   * be provided explicitly rather than relying on the default TypeMapper.
   *  The <i>mappings</i> parameter is a ordered list of PropertyMapping definitions.
   *  Jobs resulting from this constructor assume that the RepositoryItemDescriptors mapped
   *  in the type mappings array can be inferred from the root element of
   *  each xml document in the file array.
   * @param pFiles files the files whose data items are to be processed in this Job
   * @param pMappings an array of TypeMappings which define the PropertyMappings to
   * be used by this method
   * @param pProperties a Properties object which carries global property values
   * @throws LoaderException 
   */
  public JobId update (File[] pFiles, TypeMapping[] pMappings, Properties pProperties)
    throws LoaderException
  {
    JobId id = generateJobId ();

    ArrayBackedJob job =
      new ArrayBackedJob (id, pMappings, pProperties, this, this,
        mDefaultBatchSize, this, mErrorPolicy, isRecordResultsForJob(), 
        OperationType.UPDATE, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  /**
   * defines a new Loader.Job to carry out the 'update' operation on the
   * set of data items defined by the File[] pFiles parameter.
   * Note that this constructor takes a TypeMapper from which TypeMappings can be be
   * inferred by the job from either the content of the xml files or a root file name (pattern)
   * or both.
   * @param pFiles files the files whose data items are to be processed in this Job
   * @param pMapper a TypeMapper component from which TypeMappings can be be
   * inferred by this Job from either the content of the xml files or a root file name (pattern)
   * or both.
   * @param pBatchSizeHint an integer that hints at how many data items should be 
   * processed in each transaction 
   * @throws LoaderException 
   */
  public JobId update (File[] pFiles, TypeMapper pMapper, int pBatchSizeHint)
    throws LoaderException
  {
    JobId id = generateJobId ();

    ArrayBackedJob job =
      new ArrayBackedJob (id, pMapper, null, this, this, pBatchSizeHint, this,
        mErrorPolicy, isRecordResultsForJob(), OperationType.UPDATE, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  /**
   * defines a new Loader.Job to carry out the 'update' operation on the
   * set of data items defined by the File[] pFiles parameter.
   * Note that this constructor takes a TypeMapper from which TypeMappings can be be
   * inferred by the job from either the content of the xml files or a root file name (pattern)
   * or both.
   * @param pFiles files the files whose data items are to be processed in this Job
   * @param pMapper a TypeMapper component from which TypeMappings can be be
   * inferred by this Job from either the content of the xml files or a root file name (pattern)
   * or both.
   * @param pProperties a Properties object which carries global property values
   * @throws LoaderException 
   */
  public JobId update (File[] pFiles, TypeMapper pMapper, Properties pProperties)
    throws LoaderException
  {
    JobId id = generateJobId ();

    ArrayBackedJob job =
      new ArrayBackedJob (id, pMapper, pProperties, this, this,
        mDefaultBatchSize, this, mErrorPolicy, isRecordResultsForJob(), 
        OperationType.UPDATE, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  /**
   * defines a new Loader.Job to carry out the 'remove' operation on the
   * set of data items defined by the File[] pFiles parameter.
   * Note that this constructor requires that a TypeMapping[]
   * be provided explicitly rather than relying on the default TypeMapper.
   *  The <i>mappings</i> parameter is a ordered list of PropertyMapping definitions.
   *  Jobs resulting from this constructor assume that the RepositoryItemDescriptors
   *  described in the type mappings array can be inferred from the root element of
   *  each xml document in the file array.
   * @param pFiles files the files whose data items are to be processed in this Job
   * @param pMappings an array of TypeMappings which define the PropertyMappings to
   * be used by this method
   * @param pBatchSizeHint an integer that hints at how many data items should be 
   * processed in each transaction 
   * @throws LoaderException 
   */
  public JobId remove (File[] pFiles, TypeMapping[] pMappings, int pBatchSizeHint)
    throws LoaderException
  {
    JobId id = generateJobId ();

    ArrayBackedJob job =
      new ArrayBackedJob (id, pMappings, null, this, this, pBatchSizeHint,
        this, mErrorPolicy, isRecordResultsForJob(), OperationType.REMOVE, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  public JobId remove (File[] pFiles, TypeMapper pMapper, int pBatchSizeHint)
    throws LoaderException
  {
    JobId id = generateJobId ();

    ArrayBackedJob job =
      new ArrayBackedJob (id, pMapper, null, this, this, pBatchSizeHint, this,
        mErrorPolicy, isRecordResultsForJob(), OperationType.REMOVE, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  public JobId remove (File[] pFiles, TypeMapping[] pMappings, Properties pProperties)
    throws LoaderException
  {
    JobId id = generateJobId ();

    ArrayBackedJob job =
      new ArrayBackedJob (id, pMappings, pProperties, this, this,
        mDefaultBatchSize, this, mErrorPolicy, isRecordResultsForJob(), 
        OperationType.REMOVE, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  public JobId remove (File[] pFiles, TypeMapper pMapper, Properties pProperties)
    throws LoaderException
  {
    JobId id = generateJobId ();

    ArrayBackedJob job =
      new ArrayBackedJob (id, pMapper, pProperties, this, this,
        mDefaultBatchSize, this, mErrorPolicy, isRecordResultsForJob(), 
        OperationType.REMOVE, pFiles, false);

    placeOnJobQueue (job);

    return id;
  }

  public JobId remove (File[] pFiles, TypeMapper pMapper, Properties pProperties, boolean pReverseOrder)
  throws LoaderException
{
  JobId id = generateJobId ();

  // This is the only overload that passes a caller-chosen reverse-order flag; every other overload
  // passes false.
  ArrayBackedJob job =
    new ArrayBackedJob (id, pMapper, pProperties, this, this,
      mDefaultBatchSize, this, mErrorPolicy, isRecordResultsForJob(), 
      OperationType.REMOVE, pFiles, pReverseOrder);

  placeOnJobQueue (job);

  return id;
}

  /**
   * creates a new job which processes the manifest file <code>pManifestFile</code>
   * using the default TypeMapper.
   * @param pManifestFile the manifest file to be processed
   * @param pProperties a Properties object which carries global property values
   * @throws LoaderException 
   */
  public JobId processManifest (File pManifestFile, Properties pProperties)
    throws LoaderException
  {
    // The default TypeMapper is non-null once initialize has succeeded, since initialize rejects a
    // null one.
    return processManifest (pManifestFile, getDefaultTypeMapper (), pProperties);
  }

  public JobId processManifest (File pManifestFile, TypeMapper pMapper,
    Properties pProperties)
    throws LoaderException
  {
    JobId id = generateJobId ();

    XmlManifestBackedJob manifestJob =
      new XmlManifestBackedJob (id, pMapper, pProperties, this, this,
        mDefaultBatchSize, this, mErrorPolicy, isRecordResultsForJob(), pManifestFile, mParserPool);

    // Logging and the validation flag are set before the job is queued so the worker sees them
    // from its first step. The flag is a copied boolean, so later changes to validateManifests do
    // not reach jobs already submitted.
    manifestJob.setApplicationLogging (this);
    manifestJob.setIsValidateManifest (isValidateManifests ());
    placeOnJobQueue (manifestJob);

    return id;
  }

  /**
   * return the Job object, if present in the job queue, identified by pId
   * @param pId identifies the Job to be retrieved
   * @return a Job object or null if the job is not in the queue
   */
  public Job getJob (JobId pId)
  {
    // Returns null once the job has been deleted or pushed out of its FIFO.
    return (Job) mAllJobs.get (pId);
  }

  /**
   * return collection of jobs in the Loader's job queue
   * @return a Collection of jobs whose elements are of type <code>Job</code>.
   */
  public Collection getJobs ()
  {
    // This is the map's live values view, not a copy, so it reflects jobs added or removed after
    // the call.
    return mAllJobs.values ();
  }

  /**
   * removes the Jobs identified by pIds from the LoaderManagerImpl 's collection of jobs
   * and from the completed, suspended and cancelled FIFOs
   * @param pIds identifies the Jobs to be removed
   */
  public void deleteJobs (JobId[] pIds)
  {
	  
	  // A null array throws NullPointerException. A repeated id finds nothing the second time and
	  // is only logged. Removing a running job from the map does not stop it in the JobQueue.
	  for(int ii=0;ii<pIds.length;ii++)
	  {
		  deleteJobFromQueue (pIds[ii]);
		  deleteJobFromFIFOs(pIds[ii]);
	  }
  }

  /** 
   * Deletes the specified JobId from the Job Queue
   * @param pId The JobId to delete from the job queue
   */
  private void deleteJobFromQueue(JobId pId){
	  Object obj = mAllJobs.remove (pId);
	    if (isLoggingDebug ()){
	      if (null == obj)
	        logDebug ("deleteJob: " + pId + " is not in the queue");
	      else
	        logDebug ("deleteJob: " + pId + " deleted from queue");
	    } 
  }
  
  /** 
   * Deletes the specified JobId from the first of the completed, suspended
   * and cancelled FIFOs that contains it
   * @param pId The JobId to delete from the FIFOs
   */
  private void deleteJobFromFIFOs(JobId pId){
	  // Only the first FIFO that holds the id is searched to a match; the search order is
	  // completed, suspended, cancelled.
	  if(deleteJobFromFIFO (pId, mCompletedFifo)){
		  if (isLoggingDebug ())
		        logDebug ("deleteJob: " + pId + " deleted from Completed FIFO");
		  return;
	  }
	  
	  if (deleteJobFromFIFO (pId, mSuspendedFifo)){
		  if (isLoggingDebug ())
		        logDebug ("deleteJob: " + pId + " deleted from Suspended FIFO");
		  return;
	  }
	  
	  if(deleteJobFromFIFO (pId, mCancelledFifo)){
		  if (isLoggingDebug ())
		        logDebug ("deleteJob: " + pId + " deleted from Cancelled FIFO");
		  return;
	  }

	  if (isLoggingDebug ())
      	logDebug ("deleteJob: " + pId + " is not in any of the FIFO's");
  }
  
  /**
   * Attempts to delete the specified JobId from the specified
   * Fifo object
   * @param pId The JobId to delete from the pFifo
   * @param pFifo The fifo from which the Job is to be deleted
   * @return boolean Returns true if the JobId was deleted successfully from the
   * fifo, false otherwise
   */
  private boolean deleteJobFromFIFO(JobId pId, FixedLengthFifo pFifo){
	  // The entry is removed and the method returns at once, so the index loop never continues
	  // over a list that has just shrunk.
	  for (int ii=0;ii<pFifo.size();ii++)
	  {
		  Job job = (Job)pFifo.get(ii);
		  if (job.getID().equals(pId))
		  {
			 pFifo.remove(job);
			 return true;
		  }
	  }
	  return false;
  }

  
  public boolean cancelJob (JobId pId) throws LoaderException
  {
    boolean wasCancelled = false;

    try {
      // Only a job the queue actually cancelled is moved to the cancelled FIFO and reported to
      // listeners. If the result is false, nothing else changes.
      wasCancelled = mJobQueue.cancel (pId);

      if (wasCancelled) {
        InternalJob job = (InternalJob) mAllJobs.get (pId);
        // Pushing may evict the oldest cancelled job, which then also leaves mAllJobs.
        pushOnFixedJobFifo (mCancelledFifo, job);
        jobCancelled (job);
      }

      return wasCancelled;
    }
    catch (InterruptedException le) {
      String[] args = new String[1];
      args[0] = pId.toString ();

      String msg =
        ResourceUtils.getMsgResource("LoaderManagerImpl.exceptionOnCancelJob",
          "atg.repository.loader.Resources", sResourceBundle, args);

      throw new LoaderException (msg, le);
    }
  }

  void beginTransaction (InternalJob pJob)
    throws TransactionDemarcationException
  {
    TransactionDemarcation td = pJob.getTransactionDemarcation ();
    td.begin (getTransactionManager (), TransactionDemarcation.REQUIRED);

    if (isLoggingDebug ()) {
      logDebug (
        "called begin on TransactionDemarcation: Transaction: " +
          td.getTransaction ());
    }
  }

  void endTransaction (InternalJob pJob)
    throws TransactionDemarcationException
  {
    TransactionDemarcation td = pJob.getTransactionDemarcation ();

    boolean rollbackFlag;

    // The error policy decides the scope of the rollback. With batch state checked, only the
    // failed batch is rolled back and earlier committed batches stay. Otherwise every transaction
    // ended after the job has failed is rolled back.
    if (mErrorPolicy.checkEndTransactionWithBatchState ()) {
      rollbackFlag = pJob.isBatchFailed ();
    }
    else
      rollbackFlag = pJob.isJobFailed ();

    if (isLoggingDebug ()) {
      logDebug (
        "calling end (rollback=" + rollbackFlag +
          ") on TransactionDemaraction: Transaction: " + td.getTransaction ());
    }

    td.end (rollbackFlag);
  }

  void replaceTransaction (InternalJob pJob)
    throws TransactionDemarcationException
  {
    if (isLoggingDebug ()) {
      logDebug (
        "replacing transaction demarcation: transaction=" +
          pJob.getTransactionDemarcation ().getTransaction ());
    }

    // The order matters. The current transaction is committed or rolled back by the endTransaction
    // rule first, then a new demarcation object is installed, and beginTransaction reads it from
    // the job. Each batch therefore gets its own demarcation.
    endTransaction (pJob);
    pJob.setTransactionDemarcation (new TransactionDemarcation ());
    beginTransaction (pJob);
  }

  void manageBatch (InternalJob pJob, OperationType pOp)
    throws TransactionDemarcationException
  {
    // The transaction is swapped only when the job reports that its batch is full.
    if (pJob.batchSizeReached ()) {
      replaceTransaction (pJob);
    }
  }

  /**
   * FixedLengthFifo.push returns the entry it pushes out once the FIFO is full, and that job is
   * also dropped from mAllJobs, so getJob returns null for it afterwards. For example, with
   * completedJobsFifoSize 2, the third completed job evicts the first, and the first can no longer
   * be looked up.
   */
  private void pushOnFixedJobFifo (FixedLengthFifo pFifo, InternalJob pJob)
  {
    InternalJob discard = (InternalJob) pFifo.push (pJob);

    if (discard != null) {
      mAllJobs.remove (discard.getID ());
    }
  }

  JobId generateJobId ()
    throws LoaderException
  {
    try {
      // The id comes from the configured jobIdSpace. Generator failures surface as
      // LoaderException.
      String id = mJobIdGenerator.generateStringId (mJobIdSpace);
      return new JobId (id);
    }
    catch (IdGeneratorException idgex) {
      throw new LoaderException (idgex);
    }
  }

  void placeOnJobQueue (InternalJob pJob)
  {
    // The job is registered in mAllJobs before listeners hear jobCreated and before the queue can
    // start it. This lets getJob find it from a listener or from the worker thread.
    mAllJobs.put (pJob.getID (), pJob);

    if (mJobEventListeners != null && mJobEventListeners.length > 0) {
      JobEvent event = new JobEvent (this, pJob.getID ());

      for (int i = 0; i < mJobEventListeners.length; i++) {
        mJobEventListeners[i].jobCreated (event);
      }
    }
    
    mJobQueue.addRequest (pJob);
  }

  void removeFromJobQueue (InternalJob pJob)
  {
    // A job lands in the suspended FIFO only when its status is FAILED. statusOnCompletion returns
    // FAILED only when suspendFailedJobs is set, so with that flag off a failed job whose status
    // comes from there goes to the completed FIFO instead.
    if (pJob.getStatus () == JobStatus.FAILED) {
      pushOnFixedJobFifo (mSuspendedFifo, pJob);
    }
    else
      pushOnFixedJobFifo (mCompletedFifo, pJob);
  }

  /** 
   * removes a suspended job from the suspended FIFO, resets it
   * and places it on the job queue again.
   */
  void resubmitToJobQueue (InternalJob pJob)
  {
    // The job keeps its id and stays in mAllJobs. No jobCreated event is fired again on
    // resubmission.
    mSuspendedFifo.remove (pJob);
    pJob.reset ();
    mJobQueue.addRequest (pJob);
  }
  
  /** 
   * <code>jobStarting</code>
   * called by the JobQueue when a new job is started
   */
  public void jobStarting (InternalJob pJob)
  throws TransactionDemarcationException
  {
    // This monitor operation is keyed by job id. It is closed either by endOperation in jobEnded
    // or by cancelOperation in jobCancelled.
    if (PerformanceMonitor.isEnabled ())
      PerformanceMonitor.startOperation (
      		JOB_RUN_OPERATION,
        pJob.getID ().toString ());

    if (isLoggingDebug ()) {
      logDebug ("starting job: " + pJob.toString ());
    }

    // A fresh demarcation is set on the job before beginTransaction, because beginTransaction
    // takes the demarcation from the job rather than creating one.
    TransactionDemarcation td = new TransactionDemarcation ();
    pJob.setTransactionDemarcation (td);
    beginTransaction (pJob);

    if (mJobEventListeners != null && mJobEventListeners.length > 0) {
      JobEvent event = new JobEvent (this, pJob.getID ());

      for (int i = 0; i < mJobEventListeners.length; i++) {
        mJobEventListeners[i].jobStarted (event);
      }
    }
  }

  /** 
   * <code>jobEnded</code>
   * called by the JobQueue when a new job has completed
   */
  public void jobEnded (InternalJob pJob)
    throws TransactionDemarcationException
  {
    if (isLoggingDebug ()) {
      logDebug ("ended job: " + pJob.toString ());
    }

    // The finally block ends the transaction, closes the performance monitor operation and marks
    // the job complete even if a listener throws.
    try {
      if (mJobEventListeners != null && mJobEventListeners.length > 0) {
        JobEvent event = new JobEvent (this, pJob.getID ());

        for (int i = 0; i < mJobEventListeners.length; i++) {
          // The event type depends on isJobFailed, not on the job's status, so listeners get
          // jobSuspended for a failed job even when suspendFailedJobs is off and the job is filed
          // as completed.
          if (pJob.isJobFailed ()) {
            mJobEventListeners[i].jobSuspended (event);
          }
          else
            mJobEventListeners[i].jobCompleted (event);
        }
      }
    }
    finally {
      endTransaction (pJob);

      if (PerformanceMonitor.isEnabled ())
        PerformanceMonitor.endOperation (JOB_RUN_OPERATION,
          pJob.getID ().toString ());

      // jobComplete runs last, after the transaction has already ended.
      pJob.jobComplete ();
    }
  }

  /** 
   * <code>jobCancelled</code>
   * called by the JobQueue when a job is cancelled
   */
  public void jobCancelled (InternalJob pJob)
  {
    if (PerformanceMonitor.isEnabled ())
      PerformanceMonitor.cancelOperation (JOB_RUN_OPERATION,
        pJob.getID ().toString ());

    if (isLoggingDebug ()) {
      logDebug ("cancelling job: " + pJob.toString ());
    }

    if (mJobEventListeners != null && mJobEventListeners.length > 0) {
      JobEvent event = new JobEvent (this, pJob.getID ());

      for (int i = 0; i < mJobEventListeners.length; i++) {
        mJobEventListeners[i].jobCancelled (event);
      }
    }
  }

  /** 
   * <code>opStarting</code>
   * called by a Job to notify this component that an op (create, update, delete)
   * is about to be done on a new File
   * @param pJob the running job
   * @param pFile the current file being handled by the running job
   */
  public void opStarting (InternalJob pJob, File pFile, OperationType pOp)
    throws TransactionDemarcationException
  {
    // The batch boundary is checked before a file's operation begins, so a transaction is only
    // replaced between files and never partway through one.
    manageBatch (pJob, pOp);

    if (isLoggingDebug ()) {
      logDebug (
        "starting " + pOp.toString () + " operation on file, " +
          pFile.getAbsolutePath () + " for Job: " + pJob.toString ());
    }
  }

  /** 
   * <code>opEnded</code>
   * called by a Job to notify this component that an op (create, update, delete)
   * has completed
   * @param pJob the running job that was performing the operation
   * @param pFile the current file being handled by the now completed job
   */
  public void opEnded (InternalJob pJob, File pFile, OperationType pOp)
  {
    if (isLoggingDebug ()) {
      logDebug (
        "ending " + pOp.toString () + " operation on file, " +
          pFile.getAbsolutePath () + " for Job: " + pJob.toString ());
    }

    if (mLoaderEventListeners != null && mLoaderEventListeners.length > 0) {
      LoaderEvent event = new LoaderEvent (this, pJob.getID (), pFile);

      for (int i = 0; i < mLoaderEventListeners.length; i++) {
        // ADD maps to itemAdded and UPDATE to itemUpdated. Any other operation type is reported as
        // itemRemoved.
        if (pOp == OperationType.UPDATE) {
         mLoaderEventListeners[i].itemUpdated(event);
      } else {
        if (pOp == OperationType.ADD) {
          mLoaderEventListeners[i].itemAdded(event);
        } else{
          mLoaderEventListeners[i].itemRemoved(event);
        }
      }
      }
    }
  }

  /**
   * <code>opFailed</code>
   * called by a Job to notify this component that an op (create, update, delete)
   * has failed
   * @param pJob the running job that was performing the operation
   * @param pFile the current file being handled by the now completed job
   * @param pError the error that occurred
   * @param pOp the OperationType taking place
   */
  public void opFailed (InternalJob pJob, File pFile, Error pError, OperationType pOp)
  {
    if (isLoggingDebug ()) {
      logDebug (
        "failed " + pOp.toString () + " operation on file, " +
          pFile.getAbsolutePath () + " for Job: " + pJob.toString ());
    }

    if (mLoaderErrorEventListeners != null && mLoaderErrorEventListeners.length > 0) {
      LoaderEvent event = new LoaderEvent (this, pJob.getID (), pFile);

      for (int i = 0; i < mLoaderErrorEventListeners.length; i++) {
        mLoaderErrorEventListeners[i].itemErrored (event);
      }
    }
  }

  /** 
   * <code>jobCleanup</code>
   * called by a Job to notify this component that cleanup of the
   * job should take place.  Failed jobs are placed in the
   * suspendedFifo, all others in the completedFifo.
   * @param pJob the job which has just completed
   */
  public void jobCleanup (InternalJob pJob)
  {
    if (isLoggingDebug ()) {
      logDebug ("ready for cleanup of job: " + pJob.toString ());
    }

    removeFromJobQueue (pJob);
  }

  /** 
   * <code>statusOnCompletion</code>
   * determines the completion status of a job
   * @param pIsJobFailed a boolean representing completion failure status
   * of a job
   */
  public JobStatus statusOnCompletion (boolean pIsJobFailed)
  {
    // FAILED requires both suspendFailedJobs and a failed job. Every other combination counts as
    // COMPLETE.
    if (mSuspendFailedJobs && pIsJobFailed) {
      return JobStatus.FAILED;
    }

    return JobStatus.COMPLETE;
  }

  /** 
   * <code>handleException</code>
   * handles all runtime exceptions coming from jobs
   * @param pJob the job generating the exception
   * @param pException the java runtime exception
   */
  public boolean handleException (InternalJob pJob, Throwable pException)
  {
    // A return of true aborts the job and false lets it continue.
    if (isLoggingError ()) {
      logError ("handleException called for exception class: " +
        pException.getClass ().getName () + " message: " + pException.getMessage (),
        pException);
    }

    ErrorPolicy policy = getErrorPolicy ();

    // is exception fatal
    if (policy.checkIsExceptionFatal (pException)) {
      if (isLoggingError ()) {
        logError ("handleException: exception is fatal. Aborting job...");
      }

      return true;
    }

    // should transaction (batch) be replaced
    if (policy.checkRequiresNewTransaction (pException)) {
      if (isLoggingError ()) {
        logError (
          "handleException: continuing job processing despite exception. Replacing transaction.");
      }

      try {
        // The current batch is ended by the endTransaction rollback rule and a new transaction
        // begins, so processing resumes on a clean transaction.
        replaceTransaction (pJob);
      }
      catch (TransactionDemarcationException tde) {
        // If the replacement itself fails, the error is recorded on the job and the job is
        // aborted.
        InternalError error =
          new ErrorImpl ("Job cannot continue: could not replace transaction in handleException",
            null, tde, null);

        pJob.addError (error);

        return true;
      }
    }
    else if (isLoggingError ()) {
      logError ("handleException: continuing job processing despite exception. Using existing transaction.");
    }

    return false;
  }

  /** 
   * <code>handleException</code>
   * handles all LoaderExceptions coming from jobs
   * @param pJob the job generating the exception
   * @param pLoaderException the LoaderException thrown by the job
   */
  public boolean handleException (InternalJob pJob,
    LoaderException pLoaderException)
  {
    // The nested source exception is dereferenced below, so it must be non-null. Handling then
    // follows the Throwable overload's policy checks.
    Throwable t = pLoaderException.getSourceException ();

    if (isLoggingError ()) {
      logError ("handleException called for LoaderException: nested exception class: " +
        t.getClass ().getName () + " message: " + t.getMessage ());
    }

    return handleException (pJob, t);
  }

  /**
   * Standalone checks of initialize's required-property validation. Each catch prints the failure
   * message, and the last block submits ten manifest jobs and prints their ids.
   */
  public static void main (String[] args)
  {
    try {
      LoaderManagerImpl lmi = new LoaderManagerImpl ();
      lmi.initialize ();
    }
    catch (Throwable t) {
      System.out.println ("test1 OK");
      System.out.println (t.getMessage ());
    }

    try {
      LoaderManagerImpl lmi = new LoaderManagerImpl ();
      lmi.setDefaultTypeMapper (new ExtFilterTypeMapper ());
      lmi.initialize ();
    }
    catch (Throwable t) {
      System.out.println ("test2 OK: ");
      System.out.println (t.getMessage ());
    }

    try {
      LoaderManagerImpl lmi = new LoaderManagerImpl ();
      lmi.setJobIdGenerator (new TransientIdGenerator ());
      lmi.initialize ();
    }
    catch (Throwable t) {
      System.out.println ("test3 OK: ");
      System.out.println (t.getMessage ());
    }

    boolean idTestFlag = false;
    JobId[] ids = new JobId[10];

    try {
      LoaderManagerImpl lmi = new LoaderManagerImpl ();
      lmi.setJobIdGenerator (new TransientIdGenerator ());
      lmi.setDefaultTypeMapper (new ExtFilterTypeMapper ());
      lmi.initialize ();

      File manifestFile = new File ("doesNotExist");

      for (int i = 0; i < ids.length; i++) {
        ids[i] =
          lmi.processManifest (manifestFile, lmi.getDefaultTypeMapper (), null);
    }

      idTestFlag = true;
    }
    catch (Throwable t) {
      t.printStackTrace ();
      return;
    }
    finally {
      if (idTestFlag) {
        System.out.println ("test4 OK: ");

        for (int i = 0; i < ids.length; i++) {
          System.out.println ("job id[" + i + "] = " + ids[i].idString ());
        }
      }
    }
  }
}
