/*
 * Collects the Result objects for one Job in a list that is created lazily, and answers lookups
 * over them. The list is created on the first add, sized from an optional hint. Until then
 * getElements returns null and getSize returns 0. The array and lookup methods walk the elements
 * in insertion order with getSize as the bound, so on an empty list they never touch the null
 * field.
 */
package atg.repository.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Result objects.
 */
public class ResultListImpl
  implements InternalResultList
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ResultListImpl.java#2 $$Change: 651448 $";

  Job mParent;
  List mElements;
  /**
   * This is only a capacity hint for the first ArrayList, and getSize ignores it because it counts
   * the actual elements.
   */
  int mSize;
  //-------------------------------------
  
  public ResultListImpl(Job pContainingJob) {
    mParent = pContainingJob;
  }

  public ResultListImpl(Job pContainingJob, int pSizeHint) {
    mParent = pContainingJob;
    // A hint of 0 or less falls back to the default ArrayList capacity in createSizedList.
    mSize = pSizeHint;
  }

  /**
   * get the job associated with this ResultList
   */
  public Job getJob() {
    return mParent;
  }

  public List getElements() {
    return mElements;
  }

  public int getSize() {
    return (mElements == null) ? 0 : mElements.size();
  }

  /**
   * Add a result to the list  
   */
  public void add(String pSourcePath, String pRepositoryId, 
                  String pItemDescriptorName, OperationType pOpType) {
    ResultImpl result = new ResultImpl(pSourcePath,pRepositoryId,pItemDescriptorName, pOpType);
    add(result);
  }
  
  /**
   * Add a result directly to the list.
   */
  public void add(Result pResult) {
    // A null result is skipped and nothing is added.
    if (pResult == null) {
      return;
    }
    if (mElements == null) {
      mElements = createSizedList();
    }
    mElements.add(pResult);
  }

  /**
   * Add a List of Result objects to the List
   */
  public void add(List pResults) {
    if (pResults == null) {
      return;
    }
    if (mElements == null) {
      mElements = createSizedList();
    }
    // Appends every entry of pResults, in its iteration order, after the existing elements.
    mElements.addAll(pResults);
  }

  private List createSizedList() {
    // For example, a hint of 50 gives new ArrayList(50), and a hint of 0 gives a list with default
    // capacity.
    if (mSize > 0) {
      return new ArrayList(mSize);
    } else {
      return new ArrayList();
    }
  }

  public String[] getItemIds() {
    int num = getSize();
    // The array length equals getSize, so an empty list gives a zero-length array and never null.
    String[] idArray = new String[num];
    for (int i = 0; i < num; i++) {
      Result r = (Result) mElements.get(i);
      idArray[i] = r.getRepositoryId();
    }
    return idArray;
  }

  public String[] getSourcePaths() {
    int num = getSize();
    String[] pathArray = new String[num];
    for (int i = 0; i < num; i++) {
      Result r = (Result) mElements.get(i);
      pathArray[i] = r.getSourcePath();
    }
    return pathArray;
  }

  public String pathForId(String pId, String pItemDescriptorName) {
    int num = getSize();
    for (int i = 0; i < num; i++) {
      Result r = (Result) mElements.get(i);
      // Both the id and the descriptor must match, and the first match in insertion order wins. If
      // any element exists, a null pId or pItemDescriptorName throws NullPointerException.
      if (pId.equals(r.getRepositoryId()) && pItemDescriptorName.equals(r.getItemDescriptorName())) {
        return r.getSourcePath();
      }
    }
    return null;
  }

  public String idForPath(String pPath) {
    int num = getSize();
    for (int i = 0; i < num; i++) {
      Result r = (Result) mElements.get(i);
      // Matches on path alone and returns the id of the first match. The result is null when
      // nothing matches or when the matching result's id is null.
      if (pPath.equals(r.getSourcePath())) {
        return r.getRepositoryId();
      }
    }
    return null;
  }
}
