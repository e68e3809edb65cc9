/*
 * Checks splitting and joining with quotes, plain splitting, and relative URL path resolution,
 * including the error for a path that climbs above the root.
 */
package atg.core.util;

import static org.junit.Assert.*;

import org.junit.Test;

import atg.core.net.URLUtils;

/**
 * Splitting with quotes (used for map-valued properties) and URL path
 * resolution, with its error path.
 */
public class StringUtilsTest {

  @Test
  public void splitJoinAndResolve() {
    String[] parts = StringUtils.splitStringAtCharacterWithQuoting("\"user=login,email\",order", ',');
    assertArrayEquals(new String[] { "user=login,email", "order" }, parts);
    assertArrayEquals(parts, StringUtils.splitStringAtCharacterWithQuoting(
      StringUtils.joinStringsWithQuoting(parts, ','), ','));
    // The leading slash and the doubled slash each yield an empty part.
    assertArrayEquals(new String[] { "", "atg", "", "dynamo" }, StringUtils.splitStringAtCharacter("/atg//dynamo", '/'));
    // From /a/b/, the ../ leads to /a/ and the ./ is dropped, giving /a/c/d.jsp.
    assertEquals("/a/c/d.jsp", URLUtils.resolvePureRelativePath("../c/./d.jsp", "/a/b/"));
    try {
      URLUtils.removeRelativePaths("/a/../../x");
      fail("path above the root accepted");
    }
    catch (IllegalArgumentException exc) {
      // expected
    }
  }
}
