/*
 * Records one parameter of a template SQL clause as a parameter index, an SqlType and a position,
 * all fixed at construction; SubviewTemplate holds arrays of these for its where and order-by
 * clauses.
 */
package atg.rview;

class TemplateSQLParameter {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/TemplateSQLParameter.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  public int getParamIndex() { return mParamIndex; }
  int mParamIndex;
  
  public SqlType getType() { return mType; }
  SqlType mType;

  public int getPosition() { return mPosition; }
  int mPosition;
  
  //-------------------------------------
  // Constructors
  //-------------------------------------

  TemplateSQLParameter(int pParamIndex, SqlType pType, int pPosition) {
    // The constructor is package-private and stores the values unchecked.
    this.mParamIndex=pParamIndex;
    this.mType=pType;
    this.mPosition=pPosition;
  }
}
