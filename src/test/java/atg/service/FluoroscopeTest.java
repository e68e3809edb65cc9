package atg.service;

import static org.junit.Assert.*;

import atg.service.fluoroscope.itemedit.SecurityUserAccessManager;
import atg.service.fluoroscope.listener.CircularCharBuffer;

import org.junit.Test;

/**
 * The fluoroscope's item access check and its character buffer.
 */
public class FluoroscopeTest
{
  @Test
  public void aclThatFailsToParseDeniesAccess() throws Exception {
    SecurityUserAccessManager manager = new SecurityUserAccessManager();
    manager.setACL("admin:reed");
    manager.doStartService();
    assertFalse(manager.canView(null, null));
  }

  @Test
  public void wrappedCharactersAreAllFlushed() throws Exception {
    final StringBuilder out = new StringBuilder();
    CircularCharBuffer buffer = new CircularCharBuffer(4, 2) {
      protected void flush(char[] pChars, int pOffset, int pLength) { out.append(pChars, pOffset, pLength); }
    };
    for (char c : "abcde".toCharArray())
      buffer.put(c);
    buffer.flushAll();
    assertEquals("abcde", out.toString());
  }
}
