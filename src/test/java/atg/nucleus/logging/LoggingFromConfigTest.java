package atg.nucleus.logging;

import static org.junit.Assert.assertTrue;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Log events of a component reach the listeners its configuration
 * names: through a queueing logger's thread, and through commons-logging
 * (java.util.logging underneath) to a HandlerToLogListener whose own
 * logListeners setting names the final listener.
 */
public class LoggingFromConfigTest
{
  /** Keeps the messages it gets */
  public static class Capture implements LogListener {
    public List<String> mMessages = new CopyOnWriteArrayList<String>();
    public void logEvent(LogEvent pEvent) { mMessages.add(pEvent.getMessage()); }
  }

  /** Fails on the message "fail", keeps the others */
  public static class Failing extends Capture {
    public void logEvent(LogEvent pEvent) {
      if ("fail".equals(pEvent.getMessage())) throw new IllegalStateException("listener failed");
      super.logEvent(pEvent);
    }
  }

  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  void write(String pPath, String pText) throws Exception {
    File f = new File(mTmp.getRoot(), pPath);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), pText.getBytes(StandardCharsets.UTF_8));
  }

  @Test(timeout = 30000)
  public void eventsReachConfiguredListeners() throws Exception {
    write("test/Queued.properties", "$class=atg.nucleus.logging.QueueingLogger\nlogListeners=\n" +
          "finalLogListener=QueuedOut\nqueueMinActiveSize=10\nqueueMaxNormalSize=100\n");
    write("test/QueuedOut.properties", "$class=atg.nucleus.logging.LoggingFromConfigTest$Capture\n");
    write("test/Commons.properties", "$class=atg.nucleus.logging.commons.CommonsLoggingLogListener\nlogListeners=\n");
    write("test/Jul.properties", "$class=atg.nucleus.logging.java.HandlerToLogListener\nlogListeners=JulOut\n");
    write("test/JulOut.properties", "$class=atg.nucleus.logging.LoggingFromConfigTest$Capture\n");
    write("test/Bean.properties", "$class=atg.nucleus.GenericService\nlogListeners=Queued,Commons\n");
    System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] { "src/main/config", mTmp.getRoot().getPath() });
    try {
      n.resolveName("/test/Jul");
      ((GenericService) n.resolveName("/test/Bean")).logError("disk full");
      List<String> queued = ((Capture) n.resolveName("/test/QueuedOut")).mMessages;
      for (long end = System.currentTimeMillis() + 5000; queued.isEmpty() && System.currentTimeMillis() < end; )
        Thread.sleep(20);
      assertTrue("the queue's thread delivers", queued.contains("disk full"));
      List<String> jul = ((Capture) n.resolveName("/test/JulOut")).mMessages;
      assertTrue("commons-logging reaches java.util.logging and the handler's listeners: " + jul,
                 jul.contains("disk full"));
    }
    finally {
      // stopping flushes the queue; with no thread taking from it this never returned
      n.stopService();
    }
  }

  // A listener that fails on one event does not stop the queue's thread:
  // later events still arrive and stopping still flushes.
  @Test(timeout = 30000)
  public void queueGoesOnAfterListenerFails() throws Exception {
    QueueingLogger logger = new QueueingLogger();
    Failing out = new Failing();
    logger.setFinalLogListener(out);
    logger.setQueueMinActiveSize(10);
    logger.setQueueMaxNormalSize(100);
    logger.doStartService();
    logger.logEvent(new ErrorLogEvent("fail"));
    logger.logEvent(new ErrorLogEvent("disk full"));
    for (long end = System.currentTimeMillis() + 5000; out.mMessages.isEmpty() && System.currentTimeMillis() < end; )
      Thread.sleep(20);
    logger.doStopService();
    assertTrue("later events arrive: " + out.mMessages, out.mMessages.contains("disk full"));
  }

  // A rotation that cannot write its archive (the archive path is a file)
  // leaves the log open for later events.
  @Test
  public void logStaysOpenWhenArchivingFails() throws Exception {
    RotatingFileLogger logger = new RotatingFileLogger();
    logger.setLogFilePath(mTmp.getRoot());
    logger.setLogFileName("app.log");
    logger.setLogArchivePath(mTmp.newFile("archive"));
    logger.setArchiveCompressed(true);
    logger.doStartService();
    logger.rotateLogs();
    logger.logEvent(new ErrorLogEvent("disk full"));
    logger.flush();
    String log = new String(Files.readAllBytes(new File(mTmp.getRoot(), "app.log").toPath()), StandardCharsets.UTF_8);
    assertTrue(log, log.contains("disk full"));
  }
}
