package atg.reporting.tools;

//--------------------------------------------------------------------------------
/**
 * This class is used to represent the type of database currently being used.
 */
public class DatabaseType
{
  //-------------------------------------
  /** Class version string          */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/tools/DatabaseType.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Known database type          */
  public static final int kOracle = 0;
  /**
   * The type codes are consecutive ints starting at 0, with kUnknown last. Neither the constructor
   * nor setType checks that a value is one of them.
   */
  public static final int kSybase = 1;
  public static final int kMicrosoft = 2;
  public static final int kSqlina = 3;
  public static final int kUnknown = 4;

  //-------------------------------------
  /** type of database currently being used          */
  protected int mType;

  //-------------------------------------
  /**
   * Construct a database type representation.  
   *
   * @param pType new db type.
   */
public DatabaseType( int pType ){ mType = pType; }

  /** @param pType new db type  */
public void setType( int pType ){ mType = pType; }
  /** @return int db type  */
public int getType(){ return mType; }

}
