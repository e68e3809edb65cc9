/*
 * Starts a Nucleus over a temporary layer in which a summarizer groups Hit items by page and
 * passes them to a formatting summary file logger. In the same layer, a formatting file logger
 * points its directory at a plain file and reports to a Capture listener. Four hits (three for
 * home, one for cart) are added and the logger is flushed, and the log file must then hold one
 * tab-separated line per page with its count. The broken logger must refuse an item with a
 * could-not-be-opened message. A second test checks that a lower-case summarycount variable field
 * is accepted and written as the item's count.
 */
package atg.service.datacollection;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Data items are grouped by a summarizer and written by a formatting
 * file logger, its fields written as the class lists them (%SummaryCount);
 * A log writer whose file cannot be opened says so.
 */
public class GenericSummarizerTest
{
  public static class Hit {
    String mPage;
    Hit(String pPage) { mPage = pPage; }
    public String getPage() { return mPage; }
  }

  /** Keeps the messages it gets */
  public static class Capture implements LogListener {
    /**
     * The list is public so the test can read it after resolving the component.
     */
    public List<String> mMessages = new ArrayList<String>();
    public void logEvent(LogEvent pEvent) { mMessages.add(pEvent.getMessage()); }
  }

  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  void write(File pLayer, String pPath, String pText) throws Exception {
    File f = new File(pLayer, pPath);
    // Creates the directories that a component path such as test/Hits.properties needs.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), pText.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void summarizedItemsReachTheLogger() throws Exception {
    File layer = mTmp.newFolder("layer");
    File dir = mTmp.newFolder("logs");
    File notADir = mTmp.newFile("plain");
    // page is read through getPage, and %SummaryCount writes the number of items in each group.
    write(layer, "test/Hits.properties", "$class=atg.service.datacollection.FormattingSummaryFileLogger\n" +
          "logFileDir=" + dir.getPath() + "\nlogFileName=hits\nlogFileExtension=.log\n" +
          "formatFields=page,%SummaryCount\n");
    // The threshold of 4 equals the number of hits added below.
    write(layer, "test/Summarizer.properties", "$class=atg.service.datacollection.GenericSummarizer\n" +
          "groupBy=page\ndataItemThreshold=4\ndataListeners=Hits\n");
    // logFileDir names a plain file rather than a directory, so no log file can be opened under
    // it.
    write(layer, "test/Broken.properties", "$class=atg.service.datacollection.FormattingFileLogger\n" +
          "logFileDir=" + notADir.getPath() + "\nlogFileName=x\nformatFields=page\nlogListeners=Capture\n");
    // The $ names the nested class in its binary form.
    write(layer, "test/Capture.properties", "$class=atg.service.datacollection.GenericSummarizerTest$Capture\n");
    System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] { "src/main/config", layer.getPath() });
    try {
      GenericSummarizer summarizer = (GenericSummarizer) n.resolveName("/test/Summarizer");
      String[] pages = { "home", "cart", "home", "home" };
      for (int i = 0; i < pages.length; i++)
        summarizer.addDataItem(new Hit(pages[i]));
      ((FormattingSummaryFileLogger) n.resolveName("/test/Hits")).flush();
      // The flush above writes what the logger held into hits.log before the file is read.
      List lines = Files.readAllLines(new File(dir, "hits.log").toPath());
      // There is one line per page with its count: cart 1 and home 3.
      assertEquals(Arrays.asList(new String[] { "cart\t1", "home\t3" }), lines);

      // the file never opened: the item is refused with a message, not an exception
      FormattingFileLogger broken = (FormattingFileLogger) n.resolveName("/test/Broken");
      broken.addDataItem(new Hit("home"));
      List<String> errors = ((Capture) n.resolveName("/test/Capture")).mMessages;
      assertTrue(errors.toString(), errors.toString().contains("could not be opened"));
    }
    finally {
      n.stopService();
    }
  }

  @Test
  public void variableNamesMatchInAnyCase() throws Exception {
    FormatField field = new FormatField();
    field.setName("summarycount");
    field.setType(FormatField.VARIABLE_TYPE);
    FormattingSummaryFileLogger logger = new FormattingSummaryFileLogger();
    assertTrue(logger.isValidFormatField(field));
    StringBuffer out = new StringBuffer();
    // The constructor's hit and group-by names set the key; the expected count of 1 comes from the
    // single addDataItem.
    SummaryItem item = new SummaryItem(new Hit("home"), new String[] { "page" });
    item.addDataItem(new Hit("home"));
    // appendField writes the count into out as text.
    logger.appendField(field, item, out);
    assertEquals("1", out.toString());
  }
}
