/*
 * Tests change finding and three-way merging. MapChangeFinder.difference turns a source and an
 * edited copy into a Change that can be applied and inverted. Changes.mergeDifferences diffs two
 * edited copies against one source and yields a MergedChange, which is checked for maps, lists and
 * sets. It is also checked for a conflicting edit of one key, which BOTH refuses and ALPHA_ONLY
 * settles. Each apply is handed a fresh copy, so the source stays unchanged as the reference for
 * the later diffs.
 */
package atg.diff;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Finding changes and merging two sets of changes of one source.
 */
public class MapChangeFinderTest {

  /**
   * Builds a raw HashMap from alternating keys and values; for example map("a", "1", "b", "2")
   * gives {a=1, b=2}. An odd count of arguments throws ArrayIndexOutOfBoundsException on the last
   * key.
   */
  static Map map(String... pKeysAndValues) {
    Map m = new HashMap();
    for (int i = 0; i < pKeysAndValues.length; i += 2) m.put(pKeysAndValues[i], pKeysAndValues[i + 1]);
    return m;
  }

  @Test
  public void findsAndMergesChanges() {
    Map source = map("a", "1", "b", "2", "c", "3");
    Map alpha = map("a", "1", "b", "20", "d", "4");
    // The diff from source to alpha holds one changed entry (b: 2 to 20), one removal (c) and one
    // addition (d); "a" is equal on both sides.
    Change diff = new MapChangeFinder().difference(source, alpha);
    assertEquals(alpha, diff.apply(new HashMap(source)));
    // The inverse undoes each entry, so applied to alpha it restores b=2 and c=3 and drops d.
    assertEquals(source, diff.inverse().apply(new HashMap(alpha)));

    // alpha and beta change different keys: both apply
    Map beta = map("a", "10", "b", "2", "c", "3");
    // Alpha edits b, c and d, and beta edits only a, so no key is changed on both sides and BOTH
    // keeps every edit.
    MergedChange merged = Changes.mergeDifferences(Changes.getDefaultChangeFinder(), source, alpha, beta);
    assertEquals(map("a", "10", "b", "20", "d", "4"), merged.apply(new HashMap(source), MergeMode.BOTH));

    // sequences: edits at different places merge
    List s = Arrays.asList("x", "y", "z", "w");
    // Alpha replaces the second element, and beta appends after the last one; the two edits touch
    // different positions.
    MergedChange seq = Changes.mergeDifferences(Changes.getDefaultChangeFinder(), s,
      Arrays.asList("x", "Y", "z", "w"), Arrays.asList("x", "y", "z", "w", "v"));
    assertEquals(Arrays.asList("x", "Y", "z", "w", "v"), seq.apply(new ArrayList(s), MergeMode.BOTH));

    // sets: one side adds, the other removes; both add the same element once
    Set base = new HashSet(Arrays.asList("p", "q", "r"));
    // Alpha adds s and t, and beta removes p and adds t; the expected result has t once.
    MergedChange set = Changes.mergeDifferences(Changes.getDefaultChangeFinder(), base,
      new HashSet(Arrays.asList("p", "q", "r", "s", "t")), new HashSet(Arrays.asList("q", "r", "t")));
    assertTrue(set.canMerge(MergeMode.BOTH));
    assertEquals(new HashSet(Arrays.asList("q", "r", "s", "t")), set.apply(new HashSet(base), MergeMode.BOTH));
  }

  @Test
  public void conflictingChangesFailToMerge() {
    Map source = map("a", "1");
    MergedChange merged = Changes.mergeDifferences(Changes.getDefaultChangeFinder(), source,
                                                   map("a", "2"), map("a", "3"));
    // Both sides change "a" from 1 to different values, so the merge reports that it cannot take
    // both.
    assertFalse(merged.canMerge(MergeMode.BOTH));
    try {
      merged.apply(new HashMap(source), MergeMode.BOTH);
      fail("conflict not reported");
    }
    catch (MergeFailureException exc) {
      // expected
    }
    // ALPHA_ONLY ignores beta's edit and applies alpha's alone, so "a" becomes 2.
    assertEquals(map("a", "2"), merged.apply(new HashMap(source), MergeMode.ALPHA_ONLY));
  }

  // An inverted list merges with another list by its own, inverted entries.
  @Test
  public void invertedListMergesByItsOwnEntries() {
    Map source = map("a", "1");
    Map alpha = map("a", "1", "b", "2");
    // Inverting the addition of b gives a change that removes b again.
    Change inverse = new MapChangeFinder().difference(source, alpha).inverse();
    Change other = new MapChangeFinder().difference(alpha, map("a", "1", "b", "2", "c", "3"));
    // The inverse is cast to MergedChange and merged with a change made against alpha, the
    // inverse's starting point.
    MergedChange merged = ((MergedChange) inverse).mergeWith(other);
    // Applied to alpha, the inverse drops b and the other change adds c, which leaves a and c.
    assertEquals(map("a", "1", "c", "3"), merged.apply(new HashMap(alpha), MergeMode.BOTH));
  }
}
