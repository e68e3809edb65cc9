package atg.service.datacollection;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * F9: data items are grouped by a summarizer, passed through a
 * DataCollectorQueue and written by a formatting file logger.
 */
public class GenericSummarizerTest
{
  public static class Hit {
    String mPage;
    Hit(String pPage) { mPage = pPage; }
    public String getPage() { return mPage; }
  }

  @Test
  public void summarizedItemsReachTheLogger() throws Exception {
    File dir = Files.createTempDirectory("summary").toFile();
    FormatFieldPropertyValueParser parser = new FormatFieldPropertyValueParser();
    FormattingSummaryFileLogger logger = new FormattingSummaryFileLogger();
    logger.setLogFileDir(dir);
    logger.setLogFileName("hits");
    logger.setLogFileExtension(".log");
    logger.setFormatFields(new FormatField[] {
      (FormatField) parser.parsePropertyValue("page", FormatField.class),
      (FormatField) parser.parsePropertyValue("%summaryCount", FormatField.class) });
    logger.doStartService();

    DataCollectorQueue queue = new DataCollectorQueue();
    queue.addDataListener(logger);

    GenericSummarizer summarizer = new GenericSummarizer();
    summarizer.setGroupBy(new String[] { "page" });
    summarizer.setDataItemThreshold(4);
    summarizer.addDataListener(queue);
    String[] pages = { "home", "cart", "home", "home" };
    for (int i = 0; i < pages.length; i++)
      summarizer.addDataItem(new Hit(pages[i]));

    queue.flushQueue();
    logger.doStopService();
    List lines = Files.readAllLines(new File(dir, "hits.log").toPath());
    assertEquals(Arrays.asList(new String[] { "cart\t1", "home\t3" }), lines);
  }
}
