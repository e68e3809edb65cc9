package atg.rview;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Provides a friendlier introspect wrapper around the
 * java.sql.DatabaseMetaData#getTypeInfo method. There is one TypeInfo
 * object per row of the result set returned by getTypeInfo.
 **/
public class TypeInfo {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/TypeInfo.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  /**
   * The type name.
   * @beaninfo preferred: true
   **/
  public String getTYPE_NAME() { return mTYPE_NAME; }
  String mTYPE_NAME;

  //---------------------------------------
  /**
   * The SQL type for this type.
   * @beaninfo preferred: true
   **/
  public int getDATA_TYPE() { return mDATA_TYPE; }
  int mDATA_TYPE;

  //-------------------------------------
  // Setters
  //-------------------------------------

  public void setTYPE_NAME(String val) { mTYPE_NAME = val; }
  public void setDATA_TYPE(int val) { mDATA_TYPE = val; }

  //-------------------------------------
  // Operations
  //-------------------------------------
  
  /**
   * Constructs an array of TypeInfo objects, one for each row in the
   * result set returned by java.sql.DatabaseMetaData#getTypeInfo.
   **/
  static public TypeInfo[] getTypeInfoList(Connection pConnection) throws SQLException {
    DatabaseMetaData dmd = pConnection.getMetaData();
    ResultSet rs = dmd.getTypeInfo();
    Vector v = new Vector();
    try {
    while (rs.next()) {
      TypeInfo ti = new TypeInfo();
      // In the result of DatabaseMetaData.getTypeInfo, column 1 is TYPE_NAME and column 2 is
      // DATA_TYPE, a java.sql.Types code.
      ti.setTYPE_NAME(rs.getString(1));
      ti.setDATA_TYPE(rs.getInt(2));
      v.addElement(ti);
    }
    } finally {
      rs.close();
    }
    // The array keeps the row order of the result set; when there are no rows it is empty, not
    // null.
    TypeInfo ret[] = new TypeInfo[v.size()];
    v.copyInto(ret);
    return ret;
  }


  //-------------------------------------
  // Overrides
  //-------------------------------------
  public String toString() {
    // Sample output: "TypeInfo(TYPE_NAME: VARCHAR  DATA_TYPE: 12  )".
    StringBuffer buf = new StringBuffer();
    buf.append("TypeInfo");
    buf.append('(');
    buf.append("TYPE_NAME: ");
    buf.append(mTYPE_NAME);
    buf.append("  ");
    buf.append("DATA_TYPE: ");
    buf.append(mDATA_TYPE);
    buf.append("  ");
    buf.append(')');
    return buf.toString();
  }

}
