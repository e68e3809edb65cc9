package atg.core.io;

/**
 * Associate auxillary information with the types the Flatten class knows about.
 **/
class FlattenEntry
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------

  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenEntry.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------
  // CONSTRUCTORS
  //----------------------------------------------------------------------------

  FlattenEntry (Class pClassPtr, int pTypeCode, String pFlattenClassName) {
    // Links a class to its integer type code and a handler class name. The values are stored as
    // given and nothing is checked, so null or duplicate entries are kept.
    classPtr = pClassPtr;
    typeCode = pTypeCode;
    flattenClassName = pFlattenClassName;
  }
  
  //----------------------------------------------------------------------------
  // DATA MEMBERS
  //----------------------------------------------------------------------------

  Class classPtr;
  int typeCode;
  String flattenClassName;

}
