package atg.rview;

/**
 * Marker interface with no methods. Implementers are identified by type only.
 */
interface ExtendedSqlParameter {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/ExtendedSqlParameter.java#2 $$Change: 651448 $";

  /**
   * This interface describes a database-independent parameter.
   */
}
