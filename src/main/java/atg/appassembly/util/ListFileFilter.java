package atg.appassembly.util;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * A FileFilter that rejects any file whose name is contained in the exclude
 * list.
 */
public class ListFileFilter implements FileFilter {
    public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/"
            + "src/assemblerJar/atg/appassembly/util/ListFileFilter.java#2 $$Change: 651448 $";

    List mExcludeList = null;

    /**
     * @param pExcludeList The names of the files to exclude.
     */
    public ListFileFilter (List pExcludeList)
  {
        mExcludeList = pExcludeList;
  }

    /**
     * This is responsible for making the decision to include or exclude any
     * name that is passed in.
     */
    public boolean accept (File pPathname)
  {
        // Names are matched with equals, so case and whitespace must match exactly. Only the last
        // path element is compared, never the directory.
        return !mExcludeList.contains(pPathname.getName());
  }
}
