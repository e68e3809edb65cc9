/*
 * Dumps the cache contents of a GSA repository for one item descriptor and returns the text. The
 * dump-type attribute chooses the plain debug dump, the reloadable XML dump, or both.
 */
package atg.repository.test;

import atg.adapter.gsa.GSARepository;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DumpCacheAction
  extends GenericRepositoryAction
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/DumpCacheAction.java#2 $$Change: 651448 $";

  /**
   * Read from the dump-type attribute. execute calls equals on it, so it must be set before
   * execute runs.
   */
  String mDumpType;

  public void setDumpType (String pDumpType) { mDumpType = pDumpType; }

  public String getDumpType() { return mDumpType; }

  public DumpCacheAction (Node pNode, Test pTest) 
    throws Exception
  { construct (pNode, pTest); }

  public Object execute (Object pRuntimeArgs) 
    throws Exception
  {
    StringBuffer buf = new StringBuffer();
    
    // Any repository that is not a GSARepository, or a null one, ends in a thrown Warning instead
    // of a result.
    if (getRepository() != null && getRepository() instanceof GSARepository)
    {
      GSARepository gsa = (GSARepository)getRepository();
      String itemDesc = getItemDescriptorName();

      // A null or empty item-descriptor falls back to the repository's default view name.
      if (isEmpty(itemDesc))
        itemDesc = gsa.getDefaultViewName();

      ArrayList dumpList = new ArrayList();
      dumpList.add(itemDesc);

      // A dump type other than debug, queries or both matches neither branch and returns an empty
      // string.
      if (getDumpType().equals(DEBUG) || getDumpType().equals(BOTH))
        buf.append(gsa.dumpCaches(dumpList));

      if (getDumpType().equals(QUERIES) || getDumpType().equals(BOTH))
      {
        buf.append("*** begin pre-cache XML output" + NEW_LINE);
        buf.append(gsa.dumpCachesForReload(dumpList));
        buf.append("*** end pre-cache XML output");
      }

      return buf.toString();
    }
    else
      throw new Warning("Cannot dump cache for a Repository that is not a GSA");
  }

  public void construct (Node pNode, Test pTest) 
    throws Exception
  { 
    NamedNodeMap attrs = pNode.getAttributes();
    setDumpType (ValidatedTestParser.getAttribute (attrs, DUMP_TYPE));
    super.construct (pNode, pTest); 
  }

  public String toString() 
  { return "Dump Cache :" + getDumpType() + "\n" + super.toString(); }

  /**
   * True for null or a zero-length string. Whitespace counts as non-empty.
   */
  static boolean isEmpty (String pValue)
  { return pValue == null || pValue.length() == 0; }
}
