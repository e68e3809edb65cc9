/*
 * Runs the web application in Jetty with a temporary configuration layer and drives it through
 * HTTP requests. start writes the layer's properties files, starts the server and keeps it in
 * static fields. Each test builds its own WebAppRunner from that server, fetches pages and checks
 * the status (index 0) and body (index 2) of the returned array. Some tests also read or change
 * global Nucleus components, so any state they change stays changed for later tests unless the
 * test resets it.
 */
package atg.nucleus.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static atg.nucleus.servlet.WebAppRunner.write;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

import atg.nucleus.Nucleus;

/**
 * The web application (a copy of src/main/webapp with the form pages) in Jetty: NucleusServlet starts
 * Nucleus, PageFilter runs the request pipeline, the DSP pages render and
 * a form submission reaches its form handler.
 */
public class WebAppTest
{
  static Server sServer;
  static WebAppContext sContext;
  static File sRecord;
  final WebAppRunner mWeb = new WebAppRunner(sServer);

  @BeforeClass
  public static void start() throws Exception {
    // Set before Jetty is started so that its logging picks the stderr logger.
    System.setProperty("org.mortbay.log.class", "org.mortbay.log.StdErrLog");
    File layer = Files.createTempDirectory("webtest").toFile();
    // Session scope makes the handler keep the values a POST sets, so a later request in the same
    // session can render them.
    write(layer, "test/SampleFormHandler.properties", "$class=atg.droplet.SampleFormHandler\n$scope=session\n");
    // A RecordingServlet inserted into the request pipeline
    sRecord = new File(layer, "record.txt");
    // Backslashes are escape characters in properties files, so a Windows path such as
    // C:\tmp\record.txt is written as C:/tmp/record.txt.
    write(layer, "test/Recorder.properties", "$class=atg.servlet.pipeline.RecordingServlet\nrecording=true\n" +
          "insertAfterServlet=/atg/dynamo/servlet/dafpipeline/DynamoHandler\n" +
          "recordFile=" + sRecord.getPath().replace('\\', '/') + "\n");
    // The += adds both test servlets to the handler's insertable list instead of replacing the
    // list.
    write(layer, "atg/dynamo/servlet/dafpipeline/DynamoHandler.properties",
          "insertableServlets+=/test/Recorder,/test/ImpressionServlet\n");
    // Impression click tracking in the pipeline
    write(layer, "test/ImpressionServlet.properties", "$class=atg.impression.tracking.ImpressionPipelineServlet\nenabled=true\n" +
          "insertAfterServlet=/atg/dynamo/servlet/dafpipeline/DynamoHandler\n" +
          "impressionHistoryStoreName=/test/ImpressionStore\nmessageSource=/test/ImpressionSource\n");
    // The pipeline servlet above names these two components by path, so they must exist in the
    // same layer.
    write(layer, "test/ImpressionStore.properties", "$class=atg.impression.tracking.SessionBasedImpressionHistoryStore\n");
    write(layer, "test/ImpressionSource.properties", "$class=atg.impression.tracking.ImpressionMessageSource\n");
    // The context is rooted at "/", so request paths such as /index.jsp map straight onto the
    // application's pages.
    sContext = new WebAppContext(WebAppRunner.webapp(layer).getPath(), "/");
    sServer = WebAppRunner.start(sContext, layer, layer);
  }

  @AfterClass
  public static void stop() throws Exception {
    WebAppRunner.stop(sServer);
  }

  @Test
  public void nucleusServletPublishesNucleusAndStartServlet() {
    // Checks that the servlet context's atg.nucleus attribute holds the global Nucleus, and that
    // the start servlet is named and has the head pipeline servlet type.
    assertNotNull(Nucleus.getGlobalNucleus());
    assertEquals(Nucleus.getGlobalNucleus(), sContext.getServletContext().getAttribute("atg.nucleus"));
    assertEquals("/atg/dynamo/servlet/dafpipeline/DynamoHandler",
                 sContext.getServletContext().getAttribute("atg.servlet.startRequestServletName"));
    assertTrue(sContext.getServletContext().getAttribute("atg.servlet.startRequestServlet")
               instanceof atg.servlet.pipeline.HeadPipelineServlet);
  }

  @Test
  public void pageWithDropletsRendersThroughThePipeline() throws Exception {
    mWeb.headers.put("Accept-Language", "fr-FR,fr;q=0.8");
    String[] r = mWeb.fetch("/index.jsp?name=Bob", null);
    // The body is the failure message, so a failing status shows the rendered error page.
    assertEquals(r[2], "200", r[0]);
    String body = r[2];
    // the session's request locale comes from the browser's languages
    assertTrue(body, body.contains("locale fr_FR"));
    assertTrue(body, body.contains("Hello Bob"));
    assertTrue(body, body.contains("<li class=\"start\">colors:</li>"));
    assertTrue(body, body.contains("<li>1=red</li>") && body.contains("<li>3=blue</li>"));
    assertTrue(body, body.contains("named Bob"));
    assertTrue(body, body.contains("green is listed") && body.contains("first item first"));
    // dsp:getvalueof into an EL variable, passed to a dsp:include
    assertTrue(body, body.contains("<p>part for Bob</p>"));
    // The [^"]* lets anything but a quote, for example ;jsessionid=abc, sit between index.jsp and
    // ?name=dsp.
    assertTrue(body, Pattern.compile("<a href=\"index.jsp[^\"]*\\?name=dsp\">again</a>").matcher(body).find());
    // With no name parameter the page renders its other branch.
    assertTrue(mWeb.fetch("/index.jsp", null)[2].contains("nobody is named"));
  }

  @Test
  public void formSubmissionSetsHandlerPropertiesAndRedirects() throws Exception {
    String h = "/test/SampleFormHandler.";
    // Each handler property is a request parameter prefixed with the component path; _DARGS names
    // the form, and save=Save is the submit input.
    String post = "_dynSessConf=" + mWeb.sessConf("/form.jsp") + "&_DARGS=/form.jsp.sample" +
      "&" + h + "successURL=done.jsp&" + h + "name=Ann&" + h + "age=42&" + h + "save=Save";
    String[] r = mWeb.fetch("/form.jsp", post);
    assertEquals(r[2], "302", r[0]);
    // Index 1 holds the redirect target that the assertions check after a 302.
    assertTrue(r[1], r[1].contains("/done.jsp"));
    // same session (cookie): the session-scoped handler kept the values
    String done = mWeb.fetch("/done.jsp", null)[2];
    assertTrue(done, done.contains("saved Ann 42"));
    // dsp:beginTransaction / dsp:commitTransaction through the UserTransaction
    assertTrue(done, done.contains("transaction true true"));
  }

  @Test
  public void componentBrowserShowsAndEditsAComponent() throws Exception {
    // The component browser's URL is /dyn/admin/nucleus followed by the component's Nucleus path.
    String page = "/dyn/admin/nucleus/atg/dynamo/servlet/pagecompile/DAFDropletEventServlet";
    String[] r = mWeb.fetch(page, null);
    assertEquals(r[2], "200", r[0]);
    assertTrue(r[2], r[2].contains("Class atg.droplet.DropletEventServlet"));
    // Posting propertyName and newValue edits the live component; the check after it reads the
    // value back through the page and from Nucleus itself.
    mWeb.fetch(page, "propertyName=loggingDebug&newValue=true");
    assertTrue(mWeb.fetch(page + "?propertyName=loggingDebug", null)[2].contains(">true<"));
    assertTrue(((atg.nucleus.GenericService) Nucleus.getGlobalNucleus()
                .resolveName("/atg/dynamo/servlet/pagecompile/DAFDropletEventServlet")).isLoggingDebug());
    // Resets the shared component so later tests see loggingDebug off again.
    mWeb.fetch(page, "propertyName=loggingDebug&newValue=false");
  }

  @Test
  public void badValueIsAFormErrorAndGoesToTheFailurePage() throws Exception {
    String h = "/test/SampleFormHandler.";
    String post = "_dynSessConf=" + mWeb.sessConf("/form.jsp") + "&_DARGS=/form.jsp.sample&" +
      h + "successURL=done.jsp&" + h + "failureURL=form.jsp&" + h + "age=old&" + h + "save=Save";
    String[] r = mWeb.fetch("/form.jsp", post);
    assertEquals("302", r[0]);
    assertTrue(r[1], r[1].contains("/form.jsp"));
    // a submission without the session's confirmation number is ignored
    mWeb.fetch("/form.jsp", "_dynSessConf=1&_DARGS=/form.jsp.sample&" + h + "name=Mallory");
    assertTrue(!mWeb.fetch("/form.jsp", null)[2].contains("Mallory"));
  }

  @Test
  public void recordingServletInThePipelineRecordsRequests() throws Exception {
    mWeb.fetch("/index.jsp?name=Rec", null);
    String rec = new String(Files.readAllBytes(sRecord.toPath()), "UTF-8");
    // The recorded line holds the request URI with its query, followed by a space.
    assertTrue(rec, rec.contains("/index.jsp?name=Rec "));
  }

  @Test
  public void impressionClickIsCountedOnce() throws Exception {
    atg.impression.tracking.ImpressionHistoryStore store = (atg.impression.tracking.ImpressionHistoryStore)
      Nucleus.getGlobalNucleus().resolveName("/test/ImpressionStore");
    atg.impression.tracking.ImpressionHistory h = new atg.impression.tracking.ImpressionHistory();
    // The anonymous subclass supplies getObject, so the impression carries a concrete object.
    h.setImpression(new atg.impression.tracking.Impression(7L) {
        public Object getObject() { return "banner"; }
      });
    // The store is the same component named by the pipeline servlet's impressionHistoryStoreName,
    // so the servlet finds history 7 here.
    store.addImpressionHistory(h);
    // the clicked page renders
    assertTrue(mWeb.fetch("/index.jsp?impressionId=7&name=Clicker", null)[2].contains("Hello Clicker"));
    mWeb.fetch("/index.jsp?impressionId=7", null);
    // Two requests carried impressionId=7, so each counts one click.
    assertEquals(2, h.getClickCount());
    assertTrue(h.getClickTimestamp() > 0);
    // other requests pass through to the page
    assertTrue(mWeb.fetch("/index.jsp?impressionId=8", null)[2].contains("Hello guest"));
  }
}
