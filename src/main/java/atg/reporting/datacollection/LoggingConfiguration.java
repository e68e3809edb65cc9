package atg.reporting.datacollection;

import atg.reporting.tools.JDBCConnectionSource;
import atg.service.idgen.IdGenerator;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.Scheduler;

import java.io.File;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

/**
 * An object that holds the config properties for a logging service.
 */
public class LoggingConfiguration
{
  //-------------------------------------
  /** Class Version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/datacollection/LoggingConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //-------------------------------------
  // Logging Enabling property
  boolean mEnableLogging = true;

  /**
   * <p>Sets whether or not logging is enabled for this component.  Defaults to
   * true.</p>
   *
   * @beaninfo description: Whether or not logging is enabled for this component
   */
  public void setEnableLogging(boolean pEnableLogging){
          // This class only holds values. It acts on none of its properties, and nothing here
          // checks them.
          mEnableLogging = pEnableLogging;
  }
  public boolean isEnableLogging(){ return mEnableLogging;}

  //-------------------------------------
  /**
   * The idBurnFactor: the number of ids to reserve at a time.
   */
  int mIdBurnFactor = 100;
  /** Sets the id burn factor. */
  public void setIdBurnFactor(int pIdBurnFactor) {
    // The default is 100. No range check is made, so zero or negative values are stored as given.
    mIdBurnFactor = pIdBurnFactor;
  }
  /** Gets the id burn factor. */
  public int getIdBurnFactor() {
    return mIdBurnFactor;
  }

  //-------------------------------------
  /**
   * The scheduler from which to schedule SQL flush tasks
   */
  Scheduler mScheduler;
  /**
   * Null until set. The flush and rotation schedules below are only stored here, not registered
   * with it.
   */
  public void setScheduler(Scheduler pScheduler){ mScheduler = pScheduler;}
  public Scheduler getScheduler(){ return mScheduler;}

  //-------------------------------------
  /**
   * The schedule defining the frequency for pushing data to SQL
   */
  Schedule mSQLFlushSchedule;
  /**
   * Null until set.
   */
  public void setSQLFlushSchedule(Schedule pSQLFlushSchedule){ mSQLFlushSchedule=pSQLFlushSchedule;}
  public Schedule getSQLFlushSchedule()                      { return mSQLFlushSchedule;}

  //-------------------------------------
  /**
   * The schedule defining the frequency for flushing the summarization data.
   */
  Schedule mSummarizationFlushSchedule;
  /**
   * @beaninfo description: Sets the Schedule that defines a periodic flushing of the
   * summarization data.
   */
  public void setSummarizationFlushSchedule(Schedule pSummarizationFlushSchedule) {
    // Null until set.
    mSummarizationFlushSchedule=pSummarizationFlushSchedule;
  }
  public Schedule getSummarizationFlushSchedule() { return mSummarizationFlushSchedule;}

  //-------------------------------------
  /**
   * The schedule defining the frequency for rotating the log files
   */
  Schedule mLogFileRotationSchedule;
  public void setLogFileRotationSchedule(Schedule pLogFileRotationSchedule){
    // Null until set.
    mLogFileRotationSchedule = pLogFileRotationSchedule;
  }
  public Schedule getLogFileRotationSchedule(){
    return mLogFileRotationSchedule;
  }

  //-------------------------------------
  /**
   * The maximum number of items to send to SQL at a time.
   */
  int mDataItemThreshold;
  /**
   * No default is assigned, so this reads 0 until it is set.
   */
  public void setDataItemThreshold(int pDataItemThreshold){ mDataItemThreshold=pDataItemThreshold;}
  public int getDataItemThreshold()                      { return mDataItemThreshold;}

  //-------------------------------------
  /**
   * The maximum number of records to fetch from the database in a summarization.
   */
  int mSummarizationThreshold;
   /**
   * @beaninfo description: Sets the number of records to read at a time
   * during the summarization process.
   */
  public void setSummarizationThreshold(int pSummarizationThreshold){
    // No default is assigned, so this reads 0 until it is set.
    mSummarizationThreshold=pSummarizationThreshold;
  }
  public int getSummarizationThreshold() {
    return mSummarizationThreshold;
  }

  //-------------------------------------
  /**
   * dataLogFileDir - Holds the value of the dataLogFileDir property.
   */
  File mDataLogFileDir;
  /**
   * @beaninfo description:
   * Sets the the data log file dir property
   */
  public void setDataLogFileDir(File pDataLogFileDir) {
    // Stored as given. Nothing here checks that the directory exists or can be written.
    mDataLogFileDir = pDataLogFileDir;
  }

  /**
   * @beaninfo description: The data log directory.
   */
  public File getDataLogFileDir() {
    return mDataLogFileDir;
  }

  //-------------------------------------
  /**
   * connectionSource - Holds the value of the connectionSource property.
   */
  JDBCConnectionSource mConnectionSource;

  /**
   * @beaninfo description:
   * Sets the the connectionSource property
   * @see #getConnectionSource
   */
  public void setConnectionSource(JDBCConnectionSource pConnectionSource) {
    // Stored alongside dataSource. Both can be set independently, and neither is preferred here.
    mConnectionSource = pConnectionSource;
  }
  public JDBCConnectionSource getConnectionSource() {
    return mConnectionSource;
  }

  //-------------------------------------
  /**
   * The extension of the log files.
   */
  java.lang.String mLogFileExtension = null;
  /**
   * @beaninfo description: The extension of the log files.
   */
  public void setLogFileExtension(java.lang.String pLogFileExtension){
    // Null by default and stored exactly as given.
    mLogFileExtension = pLogFileExtension;
  }
  public java.lang.String getLogFileExtension(){
    return mLogFileExtension;
  }


  //-------------------------------------
  /**
   * Whether or not to timestamp the log file names.  This causes the date to be appended to
   * the log file names
   */
  boolean mTimestampLogFileName = false;
  /**
   * Sets whether or not to timestamp the log file names.  This causes the date to be
   * appended to the log file names
   */
  public void setTimestampLogFileName(boolean pTimestampLogFileName) {
    // False by default, in which case timestampDateFormat is not meant to be used.
    mTimestampLogFileName = pTimestampLogFileName;
  }
  /**
   * Gets whether or not to timestamp the log file names.  This causes the date to be
   * appended to the log file names
   */
  public boolean isTimestampLogFileName() {
    return mTimestampLogFileName;
  }

  //-------------------------------------
   /**
   * The DateFormat to use to generate the timestamp date in the log File names.
   * This is only used if mTimestampLogFileName is true
   */
  String mTimestampDateFormat = null;
  /**
   * Sets the timestamp date format
   */
  public void setTimestampDateFormat(String pTimestampDateFormat) {
    // Null by default. The pattern is stored unparsed, so a malformed one is not caught when set.
    mTimestampDateFormat = pTimestampDateFormat;
  }
  /**
   * Gets the timestamp date format
   */
  public String getTimestampDateFormat() {
    return mTimestampDateFormat;
  }

  //-------------------------------------
  /**
   * A datasource to use for getting database connections.
   */
  DataSource mDataSource;
  /**
   * @beaninfo description: A datasource to use for getting database
   * connections.
   */
  public void setDataSource(DataSource pDataSource) {
    // Null until set.
    mDataSource = pDataSource;
  }
  public DataSource getDataSource() {
    return mDataSource;
  }

  //-------------------------------------
  /**
   * A TransactionManager
   */
  TransactionManager mTransactionManager;
  /**
   * @beaninfo description: A TransactionManager
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    // Null until set.
    mTransactionManager = pTransactionManager;
  }
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }


  //-------------------------------------
  /**
   * An id generator from which ids may be generated.
   */
  IdGenerator mIdGenerator;
  /** Sets the Id generator */
  public void setIdGenerator(IdGenerator pIdGenerator) {
    // Null until set.
    mIdGenerator = pIdGenerator;
  }
  /** Gets the id generator */
  public IdGenerator getIdGenerator() {
    return mIdGenerator;
  }

} // end of class
