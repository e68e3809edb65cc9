package atg.adapter.gsa;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * The state of one DDL output (GSARepository.outputSQL): the writer, and the tables already
 * written, so that a table shared by several item descriptors is created or dropped once.
 */
public class OutputSQLContext
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/OutputSQLContext.java#2 $$Change: 651448 $";

  PrintWriter mWriter;
  Set mTables = new HashSet();

  public OutputSQLContext(PrintWriter pWriter) {
    mWriter = pWriter;
  }

  /** the writer of the output, may be null */
  public PrintWriter getWriter() {
    return mWriter;
  }

  /**
   * Records a table as written.
   * @return false if it was written already
   */
  public boolean addTable(String pTableName) {
    return mTables.add(pTableName.toLowerCase());
  }

  /** forgets the tables written */
  public void clear() {
    mTables.clear();
  }
}
