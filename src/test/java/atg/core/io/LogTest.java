package atg.core.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Closing a log while its thread writes to a slow stream: every queued
 * entry comes out once, each on a line of its own.
 */
public class LogTest {

  @Test(timeout = 60000)
  public void closeWritesEveryEntryWhole() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream() {
        public synchronized void write(byte[] pBytes, int pOff, int pLen) {
          try { Thread.sleep(1); } catch (InterruptedException exc) {}
          super.write(pBytes, pOff, pLen);
        }
      };
    Log log = new Log(out, "test-log");
    int n = 200;
    for (int i = 0; i < n; i++)
      log.addEntry("entry " + i);
    Thread.sleep(50);
    log.close();
    String[] lines = out.toString("ISO-8859-1").split("\n");
    assertEquals(n, lines.length);
    for (int i = 0; i < n; i++)
      assertTrue(lines[i], lines[i].endsWith("\tentry " + i));
  }
}
