package atg.reporting.datacollection;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

public class ReportingSqlIdSource extends SqlIdSource implements ReportingIdSource {
  //-------------------------------------
  /** Class Version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/datacollection/ReportingSqlIdSource.java#2 $$Change: 651448 $";
	

  //-------------------------------------
  /**
   * Resource name
   */
  static final String MY_RESOURCE_NAME =
    "atg.reporting.datacollection.Resources";

  /**
   * Resources
   */
  private static ResourceBundle sResourceBundle =
  ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  boolean mEnableLogging = true;

  /**
   * <p>Sets whether or not logging is enabled for this component.  Defaults to
   * true.  When disabled, no ids are reserved.</p>
   *
   * @beaninfo description: Whether or not logging is enabled for this component
   */
  public void setEnableLogging(boolean pEnableLogging){
          mEnableLogging = pEnableLogging;
  }
  public boolean isEnableLogging(){ return mEnableLogging;}

  //-------------------------------------
  /**
   * The name of the log entry table for which ids are being reserved.
   */
  String mLogEntryTableName;
  public void setLogEntryTableName(String pLogEntryTableName){ mLogEntryTableName=pLogEntryTableName;}
  public String getLogEntryTableName()                       { return mLogEntryTableName;}


  //--------------------------------------------
  /**
   * Creates a vector of consecutive unique ids for the logEntry table,
   * starting at the first id reserved for that table.
   *
   * @param pNumberOfIds The number of ids to reserve.
   */
  public synchronized Vector reserveIds(int pNumberOfIds)
    throws LoggingException
  {
    // The method is synchronized, so blocks are reserved one caller at a time. When disabled it
    // throws rather than returning an empty Vector, so callers must handle the exception.
    if(!isEnableLogging())
      throw new LoggingException(ResourceUtils.getMsgResource("loggingDisabled",
							      MY_RESOURCE_NAME,
							      sResourceBundle));
    try{
      // The inherited two-argument reserveIds returns the first id of the block for this table
      // name.
      long startingId = reserveIds(pNumberOfIds,
                                         getLogEntryTableName());

      Vector v = new Vector(pNumberOfIds);
      // Ids are consecutive from startingId, e.g. startingId 500 with 3 ids gives 500, 501 and
      // 502. A count of 0 gives an empty Vector.
      for(int c=0;c < pNumberOfIds; c++)
        v.addElement(new Long(startingId + c));
  		return v;
  	}catch(SQLException exc){
  		// The SQLException is kept as the root cause.
  		throw new LoggingException("could not reserve ids", exc);
  	}
  }




}
