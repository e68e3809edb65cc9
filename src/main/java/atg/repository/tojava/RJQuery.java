package atg.repository.tojava;

/**
 * A finder method of a generated class: its name and the RQL it runs,
 * with its arguments.
 */
public class RJQuery
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/RJQuery.java#2 $$Change: 651448 $";

  String mName;
  String mRql;
  RJQueryArg[] mArgs;

  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }

  public String getRql() { return mRql; }
  public void setRql(String pRql) { mRql = pRql; }

  public RJQueryArg[] getArgs() { return mArgs; }
  public void setArgs(RJQueryArg[] pArgs) { mArgs = pArgs; }
}
