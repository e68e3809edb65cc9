/*
 * Shared constants for derived properties: the property-chain separator, tag and attribute names
 * for derivation definitions, a default method name and recursion depth, and message keys.
 * Derivation methods pass these keys to DerivedProperties.format when they throw a
 * RepositoryException. For example, Conditional uses ERR_EXACTLY_ONE_EXPRESSION and
 * ERR_INVALID_PROPERTY, and ConditionalCollectiveUnion uses ERR_INVALID_PROPERTY and
 * ERR_PROP_COLLECTION_TYPE.
 */
package atg.repository.dp;

public interface Constants {
  //-------------------------------------
  // Constants
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/Constants.java#2 $$Change: 651448 $";

  // The character for separating properties in a chain.
  public static final char PROPERTY_SEPARATOR = '.';

  public static final String DP_COUNT_ATTR_NAME = "atgdp_count";

  // Resource bundle for derived property messages
  public static final String RESOURCE_BUNDLE_NAME =
    "atg.repository.dp.DerivedPropertyResources";
      
  /**
   * Element names for a derivation and its expression children.
   */
  public static final String TAG_DERIVATION = "derivation";
  public static final String TAG_EXPRESSION = "expression";

  /**
   * Attribute names read from a derivation element.
   */
  public static final String ATTR_METHOD = "method";
  public static final String ATTR_USER_METHOD = "user-method";
  public static final String ATTR_OVERRIDE_PROPERTY = "override-property";

  /**
   * Default derivation method name, beside the names conditional and conditionalCollectiveUnion
   * that those method classes register in their static blocks.
   */
  public static final String DEFAULT_METHOD_NAME = "firstNonNull";

  /**
   * Default depth of 4, paired with the attribute name under which another depth can be given.
   */
  public static final int DEFAULT_RECURSION_DEPTH = 4;
  public static final String RECURSION_DEPTH_ATTR_NAME = "recursionDepth";

  /**
   * Each message key's value is identical to its constant's name, so a key seen at run time can be
   * traced back to its constant by text search.
   */
  public static final String ERR_DP_EXP_REFERENCES_DP =
    "ERR_DP_EXP_REFERENCES_DP";
  public static final String  ERR_DP_QUERYABLE_OP_NOT =
    "ERR_DP_QUERYABLE_OP_NOT";
  public static final String  ERR_DP_READABLE_OP_NOT =
    "ERR_DP_READABLE_OP_NOT";
  public static final String  ERR_DP_WRITABLE_OP_NOT =
    "ERR_DP_WRITABLE_OP_NOT";
  public static final String  ERR_SET_NOT_WRITABLE =
    "ERR_SET_NOT_WRITABLE";
  public static final String  ERR_DP_WRITABLE_WITH_NULL_OP =
    "ERR_DP_WRITABLE_WITH_NULL_OP";
  public static final String  ERR_EMPTY_EXPRESSION =
    "ERR_EMPTY_EXPRESSION";
  public static final String  ERR_INCOMPATIBLE_DP_EXP =
    "ERR_INCOMPATIBLE_DP_EXP";
  public static final String  ERR_INCOMPATIBLE_OP =
    "ERR_INCOMPATIBLE_OP";
  public static final String  ERR_INVALID_OVERRIDE_PROPERTY_NAME =
    "ERR_INVALID_OVERRIDE_PROPERTY_NAME";
  public static final String  ERR_INVALID_PROPERTY =
    "ERR_INVALID_PROPERTY";
  public static final String  ERR_METHOD_AND_USER_METHOD =
    "ERR_METHOD_AND_USER_METHOD";
  public static final String  ERR_NO_DP =
    "ERR_NO_DP";
  public static final String  ERR_NO_EXPRESSION =
    "ERR_NO_EXPRESSION";
  /**
   * Thrown by Conditional when its expression list size is not one, whether the list is empty or
   * holds several expressions.
   */
  public static final String  ERR_EXACTLY_ONE_EXPRESSION =
    "ERR_EXACTLY_ONE_EXPRESSION";
  public static final String  ERR_NO_METHOD =
    "ERR_NO_METHOD";
  public static final String  ERR_NULL_ITEM_DESCRIPTOR =
    "ERR_NULL_ITEM_DESCRIPTOR";
  public static final String  ERR_OP_SAME_AS_DP =
    "ERR_OP_SAME_AS_DP";
  public static final String  ERR_NO_PROPERTY_TYPE =
    "ERR_NO_PROPERTY_TYPE";
  public static final String  ERR_NO_PROPERTY_FOR_LOCALE =
    "ERR_NO_PROPERTY_FOR_LOCALE";
  public static final String  ERR_COLLECTION_ITEM_TYPE =
    "ERR_COLLECTION_ITEM_TYPE";


  //-------------------------------------
  // Errors specific to derivation methods
  //-------------------------------------
  public static final String ERR_DP_EXP_NOT_COLLECTION =
    "ERR_DP_EXP_NOT_COLLECTION";
  /**
   * Thrown by ConditionalCollectiveUnion when an element's collection property value is non-null
   * but not a Collection; a null value is skipped instead.
   */
  public static final String ERR_PROP_COLLECTION_TYPE =
    "ERR_PROP_COLLECTION_TYPE";
  public static final String ERR_COLLECTION_EXPRESSION_TYPE =
    "ERR_COLLECTION_EXPRESSION_TYPE";

  public static final String ERR_NO_EXP =
    "ERR_NO_EXP";

  public static final String ERR_NO_SET_LIST = "ERR_NO_SET_LIST";
  public static final String ERR_DP_EXP_NOT_SET_LIST = 
    "ERR_DP_EXP_NOT_SET_LIST";

  public static final String ERR_DP_EXP_NOT_ARRAY = "ERR_DP_EXP_NOT_ARRAY";
}
