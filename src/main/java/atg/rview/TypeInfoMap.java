package atg.rview;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The database types of a connection by JDBC type code, from DatabaseMetaData.getTypeInfo.
 * When the database offers several types for one JDBC type, the first one listed (the closest
 * match, by the JDBC ordering) is kept.
 */
public class TypeInfoMap
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/TypeInfoMap.java#2 $$Change: 651448 $";

  Map mTypeInfos = new HashMap();
  String mDatabaseProductName;

  public TypeInfoMap(Connection pConnection) throws SQLException {
    mDatabaseProductName = pConnection.getMetaData().getDatabaseProductName();
    TypeInfo[] infos = TypeInfo.getTypeInfoList(pConnection);
    for (int i = 0; infos != null && i < infos.length; i++) {
      Integer key = Integer.valueOf(infos[i].getDATA_TYPE());
      if (!mTypeInfos.containsKey(key))
        mTypeInfos.put(key, infos[i]);
    }
  }

  /** the database type for a java.sql.Types code, null if the database has none */
  public TypeInfo getTypeInfo(int pJDBCType) {
    return (TypeInfo)mTypeInfos.get(Integer.valueOf(pJDBCType));
  }

  /** replaces the database type used for a JDBC type */
  public void setTypeInfo(int pJDBCType, TypeInfo pTypeInfo) {
    mTypeInfos.put(Integer.valueOf(pJDBCType), pTypeInfo);
  }

  public String getDatabaseProductName() {
    return mDatabaseProductName;
  }

  public String toString() {
    return "TypeInfoMap(" + mDatabaseProductName + ": " + mTypeInfos.values() + ")";
  }
}
