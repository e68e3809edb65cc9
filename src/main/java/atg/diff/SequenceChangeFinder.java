package atg.diff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the difference of two sequences (two Lists or two Object
 * arrays) from their longest common subsequence, as a
 * SequenceRangeChangeList of the ranges that differ.  Anything else gives
 * null (another finder's business).
 *
 * @version $Id: //product/DAS/Java/atg/diff/SequenceChangeFinder.java $
 */
public class SequenceChangeFinder extends AbstractChangeFinder
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/diff/SequenceChangeFinder.java $";

  //-------------------------------------
  public SequenceChangeFinder() {
  }

  //-------------------------------------
  static boolean equal(Object pA, Object pB) {
    return pA == pB || (pA != null && pA.equals(pB));
  }

  //-------------------------------------
  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    List source;
    List target;
    if (pSource instanceof List && pTarget instanceof List) {
      source = (List) pSource;
      target = (List) pTarget;
    }
    else if (pSource instanceof Object[] && pTarget instanceof Object[]) {
      source = Arrays.asList((Object[]) pSource);
      target = Arrays.asList((Object[]) pTarget);
    }
    else {
      return null;
    }
    int n = source.size();
    int m = target.size();
    // lcs[i][j] = length of the longest common subsequence of source[i..] and target[j..]
    int[][] lcs = new int[n + 1][m + 1];
    for (int i = n - 1; i >= 0; i--)
      for (int j = m - 1; j >= 0; j--)
        lcs[i][j] = equal(source.get(i), target.get(j)) ? lcs[i + 1][j + 1] + 1
          : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
    List changes = new ArrayList();
    int i = 0;
    int j = 0;
    while (i < n || j < m) {
      if (i < n && j < m && equal(source.get(i), target.get(j))) {
        i++;
        j++;
        continue;
      }
      int si = i;
      int tj = j;
      // gather the differing run up to the next common element
      while ((i < n || j < m) && !(i < n && j < m && equal(source.get(i), target.get(j)))) {
        if (j >= m || (i < n && lcs[i + 1][j] >= lcs[i][j + 1])) i++;
        else j++;
      }
      changes.add(new SequenceRangeChange(si, new ArrayList(source.subList(si, i)),
                                          tj, new ArrayList(target.subList(tj, j))));
    }
    if (changes.isEmpty())
      return Changes.EMPTY_CHANGE;
    return new SequenceRangeChangeList(changes);
  }
}
