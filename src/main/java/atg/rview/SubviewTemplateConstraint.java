package atg.rview;

/**
 * Ties one property to the columns it constrains. It can only be built within this package, and
 * its values are fixed at construction.
 */
class SubviewTemplateConstraint {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/SubviewTemplateConstraint.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  /**
   * The index of the parameter for this query. 0 for this table, 1 for the
   * immediate ancestor, etc.
   **/
  public int getParamIndex() { return mParamIndex; }
  int mParamIndex;

  //---------------------------------------
  /**
   * The name of the property in the interfaces that this constraint comes from.
   **/
  public String getPropertyName() { return mPropertyName; }
  String mPropertyName;

  //---------------------------------------
  /**
   * Get the type for this property, or null if no type information is
   * available.
   **/
  public SqlType getType() { return mType; }
  SqlType mType;

  //---------------------------------------
  /**
   * Get the columns to which we constrain. There is one column for single
   * keys, more for multiple keys.
   **/
  public RowmapTableColumn[] getColumns() { return mColumns; }
  /**
   * A single-column key still uses a one-element array.
   */
  RowmapTableColumn mColumns[];

  //-------------------------------------
  // Constructors
  //-------------------------------------

  SubviewTemplateConstraint(int pParamIndex, String pPropertyName, SqlType pType, RowmapTableColumn[] pColumns) {
    this.mParamIndex=pParamIndex;
    this.mPropertyName=pPropertyName;
    // May be null when no type information is available.
    this.mType=pType;
    this.mColumns=pColumns;
  }
}
