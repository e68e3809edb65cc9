package atg.adapter.composite.query;

/**
 * Messages of the composite queries.
 */
public interface CompositeQueryConstants {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeQueryConstants.java#2 $$Change: 651448 $";

  /** Arguments: item descriptor name, property name */
  public static final String ERR_COMPARE_NO_PROPERTY =
    "item descriptor {0} has no property {1} to compare on";

  public static final String ERR_CANNOT_COMPARE_ITEMS =
    "cannot compare the items";
}
