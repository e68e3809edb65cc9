package atg.adapter.gsa;

/**
 * Constants shared by the GSA classes.
 */
public interface Constants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/Constants.java#2 $$Change: 651448 $";

  /** the isolationLevel attribute values, by isolation level index */
  public static final String[] ISOLATION_LEVEL_NAMES = { "readCommitted", "repeatableRead", "serializable" };

  /** the cascadeDeleteOrder attribute values, by index */
  public static final String[] CASCADE_DELETE_ORDER_NAMES = { "first", "afterAuxiliaryBeforePrimary", "last" };
}
