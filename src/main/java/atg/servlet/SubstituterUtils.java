/*
 * Keeps the page-fragment substituters for one request under the request attribute
 * "atg.page.substituter", stored either as a single PageFragmentSubstituter or as a
 * MultiSubstituter that chains several. The add methods merge a new substituter with whatever the
 * attribute already holds, and they switch on a static flag that is shared by the whole JVM. The
 * remove method shrinks the chain, or clears the attribute when nothing would be left.
 * MultiSubstituter builds a new instance for each add or remove instead of writing into its stored
 * array. Its performPageSubstitution passes each substituter's output path on to the next one, in
 * array order.
 */
package atg.servlet;

import atg.nucleus.GenericService;

import javax.servlet.ServletException;

public class SubstituterUtils
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/SubstituterUtils.java#2 $$Change: 651448 $";

  /**
   * Static, so it is shared by every request; any call that adds a substituter sets it to true,
   * and only setSubstitutionEnabled(false) turns it off again.
   */
  static boolean sSubstitutionEnabled = false;
  
  // -------------------------------------
  // -------------------------------------
  public static boolean isSubstitutionEnabled()
  {
    return sSubstitutionEnabled;
  }

  // -------------------------------------
  // -------------------------------------
  public static void setSubstitutionEnabled(boolean pSubstitutionEnabled)
  {
    sSubstitutionEnabled = pSubstitutionEnabled;
  }

  // -------------------------------------
  // -------------------------------------
  public static void 
    setPageFragmentSubstituter(DynamoHttpServletRequest pRequest,
                               PageFragmentSubstituter pSubstituter)
  {
    sSubstitutionEnabled = true;

    // An existing substituter is kept, not replaced: the new one is appended after it through the
    // merge logic below.
    addPageFragmentSubstituter(pRequest, pSubstituter, true);
  }
  
  // -------------------------------------
  // -------------------------------------
  public static void 
    addPageFragmentSubstituter(DynamoHttpServletRequest pRequest,
                               PageFragmentSubstituter pSubstituter,
                               boolean pAtEnd)
  {
    sSubstitutionEnabled = true;
    PageFragmentSubstituter oldSubstituter = (PageFragmentSubstituter) 
      pRequest.getAttribute("atg.page.substituter");

    PageFragmentSubstituter newSubstituter = pSubstituter;

    if (oldSubstituter != null) {
      // An existing MultiSubstituter skips an entry already contained (by equals). A single old
      // substituter is kept as is when equal to the new one, and otherwise wrapped with it.
      if (oldSubstituter instanceof MultiSubstituter) {
        newSubstituter = 
          ((MultiSubstituter) oldSubstituter).
          createNewAddingSubstituter (pSubstituter, pAtEnd);
      }
      else if (oldSubstituter.equals (pSubstituter)) {
        newSubstituter = oldSubstituter;
      }
      else if (pAtEnd) {
        // Example: A is stored and B is added at the end, giving the chain [A, B], so A rewrites
        // the path first and B sees A's result.
        newSubstituter = new MultiSubstituter (new PageFragmentSubstituter [] { oldSubstituter, pSubstituter});
      }
      else {
        newSubstituter = new MultiSubstituter (new PageFragmentSubstituter [] { pSubstituter, oldSubstituter});
      }
    }
    
    pRequest.setAttribute("atg.page.substituter", newSubstituter);
  }

  // -------------------------------------
  public static void 
    removePageFragmentSubstituter(DynamoHttpServletRequest pRequest,
                                  PageFragmentSubstituter pSubstituter)
  {
    PageFragmentSubstituter substituter = (PageFragmentSubstituter)
      pRequest.getAttribute("atg.page.substituter");

    // This check is by identity, while the add path compares with equals.
    if (substituter == pSubstituter) {
      pRequest.setAttribute("atg.page.substituter", null);
    }
    else if (substituter instanceof MultiSubstituter) {
      MultiSubstituter multi = (MultiSubstituter) substituter;

      // If the substituter is on the list, create a new
      // multisubstituter with one less element.
      // If the result is 0, then just remove it.
      // If this substituter is not on the list, then nothing to do.

      if (multi.contains(pSubstituter)) {
        // contains has already matched an entry, so a list of one would become empty; the
        // attribute is cleared instead of storing an empty chain.
        if (multi.getNumSubstituters() <= 1) {
          pRequest.setAttribute("atg.page.substituter", null);
        }
        else {
          pRequest.setAttribute("atg.page.substituter", 
                                multi.createNewRemovingSubstituter (pSubstituter));
        }
      }
    }
  }


  // -------------------------------------
  // -------------------------------------

  public static class MultiSubstituter
    implements PageFragmentSubstituter
  {
    PageFragmentSubstituter [] mSubstituters;

    // -------------------------------------
    public MultiSubstituter(PageFragmentSubstituter [] pSubstituters)
    {
      mSubstituters = pSubstituters;
    }

    // -------------------------------------
    public int getNumSubstituters ()
    {
      if (mSubstituters == null)
        return 0;

      return mSubstituters.length;
    }
    
    // -------------------------------------
    public boolean contains(PageFragmentSubstituter pSubstituter)
    {
      if (mSubstituters == null)
        return false;

      for (int i = 0; i < mSubstituters.length; i++) {
        if (pSubstituter.equals (mSubstituters [i]))
          return true;
      }
      
      return false;
    }

    // -------------------------------------
    public MultiSubstituter createNewAddingSubstituter (PageFragmentSubstituter pSubstituter,
                                                        boolean pAddAtEnd)
    {
      // An equal substituter is already present, so the result holds the same entries in the same
      // order.
      if (contains (pSubstituter))
        return new MultiSubstituter (mSubstituters);
      
      // A null array counts as empty, so the new array has exactly one slot for the added
      // substituter.
      int lenNew = mSubstituters == null ? 1 : mSubstituters.length + 1;

      PageFragmentSubstituter [] subsNew = new PageFragmentSubstituter [lenNew];

      int idxCur = 0;

      // Example: with [A, B] stored, adding C with pAddAtEnd false gives [C, A, B]; with true it
      // gives [A, B, C].
      if (! pAddAtEnd)
        subsNew [idxCur++] = pSubstituter;

      if (mSubstituters != null) {
        for (int i = 0; i < mSubstituters.length; i++) {
          subsNew [idxCur++] = mSubstituters [i];
        }
      }

      if (pAddAtEnd)
        subsNew [idxCur++] = pSubstituter;

      return new MultiSubstituter (subsNew);
    }

    // -------------------------------------
    public MultiSubstituter createNewRemovingSubstituter (PageFragmentSubstituter pSubstituter)
    {
      if (! contains (pSubstituter))
        return new MultiSubstituter (mSubstituters);
      
      // contains returned true, so the array is non-null and has at least one entry, and lenNew is
      // never negative.
      int lenNew = mSubstituters.length - 1;

      PageFragmentSubstituter [] subsNew = new PageFragmentSubstituter [lenNew];

      int idxCur = 0;

      for (int i = 0; i < mSubstituters.length; i++) {
        if (mSubstituters [i] != pSubstituter)
          subsNew [idxCur++] = mSubstituters [i];
      }

      return new MultiSubstituter (subsNew);
    }

    // -------------------------------------
    public String performPageSubstitution(DynamoHttpServletRequest pRequest, String pPath, String pContextRoot)
      throws ServletException
    {
      // With no substituters the path is returned unchanged.
      if (mSubstituters == null)
        return pPath;

      String strPath = pPath;

      for (int i = 0; i < mSubstituters.length; i++) {
        // Each step takes the previous step's result. Example: if A maps "/x.jsp" to "/y.jsp",
        // then B is called with "/y.jsp", not the original path.
        strPath = mSubstituters [i].performPageSubstitution(pRequest, strPath, pContextRoot);
      }

      return strPath;
    }
  }
}
