package atg.core.util.usage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *This class is used to build and format usage data.
 *
 *
 */
public class UsageHelper {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/usage/UsageHelper.java#3 $$Change: 657677 $";
  ArrayList mEntries = new ArrayList();

  /**
   * Empty CTOR.
   */
  public UsageHelper() {
    super();
  }

  /**
   * Add a single line entry to the UsageEntry list.
   *
   * @param pEntry a new UsageEntry for formatting.
   */
  public void addEntry(UsageEntry pEntry) {
    // Entries print in the order they were added.
    mEntries.add(pEntry);
  }

  /**
   * Fetch the formatted Usage String for this UsageHelper. 
   */
  public String getUsageString(int pPadding, int pCommandColumn, int pCommentColumn) {
    StringBuffer buf = new StringBuffer(100);
    Iterator iter = mEntries.iterator() ;
    while (iter.hasNext()) {
      UsageEntry entry = (UsageEntry)iter.next();
      buf.append(entry.format( pPadding, pCommandColumn, pCommentColumn ) );
      // format() already ends each row with a newline, so this adds a blank line between entries.
      buf.append("\n");               
    }
    return buf.toString();
  }

  /**
   * Used to test this class.
   */
  public static void main(String[] pArgs) {
    UsageHelper help = new UsageHelper();
    UsageEntry commandOne = new UsageEntry("-foo", "A silly switch that does nothing at all but it's great for writing this test.");
    UsageEntry commandTwo = new UsageEntry("-database <one of oracle,sybase,mysql,microsoft,informix,db2>", "Another silly switch that has a shorter comment.");
    UsageEntry commandThree = new UsageEntry("-even the switch is long <thing one...> <thing two...> ", "Another silly switch that has a longer comment. Wow this is really long I can't believe that someone would attempt to write a comment this long, it's outrageous.");
    help.addEntry(commandOne);
    help.addEntry(commandTwo);
    help.addEntry(commandThree);

    // Rows here are 2 + 10 + 2 + 20 = 34 characters; the longer commands wrap over several rows of
    // the 10-wide column.
    System.out.println(help.getUsageString(2, 10, 20));
  }
}
