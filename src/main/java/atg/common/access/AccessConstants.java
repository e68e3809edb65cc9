package atg.common.access;

/**
 * Defines the various datatypes supported by the database.  These types
 * are derived from SQL as shown below.
 */
public interface AccessConstants
{
  String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/common/access/AccessConstants.java#2 $$Change: 651448 $";

  /**
   * Every AccessColumn starts with kUndefinedType. columnDescription throws AccessException for it
   * and for any value not listed here.
   */
  int kUndefinedType  =   0;
  /**
   * Each value must stay distinct, since columnDescription switches on it.
   */
  int kCharType       =   1;  // Example: SQL: 'CHAR (32)'             - kCharType with size 32
  int kIntType        =   4;  // Example: SQL: 'INTEGER'               - kIntType
  int kRealType       =   7;  // Example: SQL: 'REAL'                  - kRealType
  int kDecimalType    =   3;  // Example: SQL: 'DECIMAL (10,2)'        - kDecimalType with size 10 and scale (decimal points) 2
  int kVarcharType    =  12;  // Example: SQL: 'VARCHAR (32)'          - kVarcharType with size 32
  int kTimestampType  =  11;  // Example: SQL: 'TIMESTAMP'             - kTimestampType
  int kTextType       =  -1;  // Example: SQL: 'TEXT'                  - kTextType
  int kImageType      =  -4;  // Example: SQL: 'LONG VARBINARY'        - kImageType
}
