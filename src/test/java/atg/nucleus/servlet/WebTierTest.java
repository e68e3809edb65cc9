package atg.nucleus.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

import atg.nucleus.Nucleus;

/**
 * Issue 20 (and 26.3) in the web application: a copy of src/main/webapp with
 * pages of the test, src/main/config plus a test layer, requests by HTTP.
 */
public class WebTierTest
{
  static Server sServer;
  static int sPort;
  String mCookie;
  String mAgent;

  static final String HEAD =
    "<%@ page contentType=\"text/html; charset=UTF-8\" %><%@ taglib uri=\"/dspTaglib\" prefix=\"dsp\" %>\n";

  static void write(File pDir, String pName, String pText) throws Exception {
    File f = new File(pDir, pName);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), pText.getBytes("UTF-8"));
  }

  @BeforeClass
  public static void start() throws Exception {
    System.setProperty("atg.license.read", "true");
    File dir = Files.createTempDirectory("webtier").toFile();
    File web = new File(dir, "webapp");
    copy(new File("src/main/webapp"), web);
    String tx = "<%! static Object tx() throws Exception { return ((javax.transaction.TransactionManager) " +
      "atg.nucleus.Nucleus.getGlobalNucleus().resolveName(\"/atg/dynamo/transaction/TransactionManager\")).getTransaction(); } %>";
    write(web, "browser.jsp", HEAD + "<dsp:page><p>msie=<%= atg.servlet.ServletUtil.getDynamoRequest(request)" +
          ".isBrowserType(\"MSIE\") %></p><dsp:droplet name=\"/atg/dynamo/servlet/pipeline/BrowserTyper\"/></dsp:page>");
    write(web, "link.jsp", HEAD + "<dsp:page><p>debug=<dsp:valueof bean=\"/test/Sess.loggingDebug\"/></p>" +
          "<dsp:a href=\"link.jsp\" bean=\"/test/Sess.loggingDebug\" value=\"true\">on</dsp:a></dsp:page>");
    write(web, "boom.jsp", HEAD + "<dsp:page><p>before</p><% if (request.getParameter(\"boom\") != null) " +
          "throw new IllegalStateException(\"boom\"); %></dsp:page>");
    write(web, "tx.jsp", HEAD + "<dsp:page>" + tx + "<dsp:beginTransaction var=\"b\"/><% Object pageTx = tx(); %>" +
          "<dsp:droplet name=\"/atg/dynamo/transaction/droplet/Transaction\"><dsp:param name=\"transAttribute\" param=\"attr\"/>" +
          "<dsp:oparam name=\"output\"><p>output new=<%= tx() != null && !tx().equals(pageTx) %> in=<%= tx() != null %></p></dsp:oparam>" +
          "<dsp:oparam name=\"successOutput\"><p>success</p></dsp:oparam>" +
          "<dsp:oparam name=\"errorOutput\"><p>error <dsp:valueof param=\"errorMessage\"/></p></dsp:oparam></dsp:droplet>" +
          "<p>after same=<%= pageTx.equals(tx()) %></p><dsp:commitTransaction var=\"c\"/></dsp:page>");
    write(web, "txpages/in.jsp", HEAD + "<dsp:page>" + tx + "<p>in=<%= tx() != null %></p></dsp:page>");
    write(web, "out.jsp", HEAD + "<dsp:page>" + tx + "<p>in=<%= tx() != null %></p></dsp:page>");
    write(web, "site.jsp", HEAD + "<dsp:page><% atg.multisite.SiteContext sc = atg.multisite.SiteContextManager.getCurrentSiteContext();" +
          " atg.multisite.Site ref = sc == null ? null : sc.getSiteSession().getReferringSite(); %>" +
          "<p>site=<%= sc == null ? null : sc.getSite().getId() %> referrer=<%= ref == null ? null : ref.getId() %></p></dsp:page>");
    write(web, "storeA/site.jsp", "<jsp:include page=\"/site.jsp\"/>");
    write(web, "static.html", "<html><body><a href=\"page.jsp\">x</a></body></html>");
    write(web, "html.jsp", HEAD + "<dsp:page><% request.setAttribute(\"javax.servlet.include.path_translated\", " +
          "application.getRealPath(\"/static.html\")); %><dsp:droplet name=\"/test/Html\"/></dsp:page>");

    File layer = new File(dir, "layer");
    write(layer, "test/Sess.properties", "$class=atg.nucleus.GenericService\n$scope=session\n");
    write(layer, "test/History.properties", "$class=atg.servlet.sessionhistory.SessionHistoryServlet\n" +
          "insertAfterServlet=/atg/dynamo/servlet/dafpipeline/DynamoHandler\n");
    write(layer, "test/Html.properties", "$class=atg.servlet.HtmlServlet\nusedInPageCompile=true\n");
    write(layer, "test/Tx.properties", "$class=atg.dtm.TransactionPipelineServlet\n" +
          "enabled=true\ntransactionManager=/atg/dynamo/transaction/TransactionManager\nURLPrefixes=/txpages/\n" +
          "nextServlet=/atg/dynamo/servlet/pagecompile/DAFDropletEventServlet\n");
    write(layer, "atg/dynamo/servlet/dafpipeline/DynamoHandler.properties", "nextServlet=/test/Tx\n" +
          "insertableServlets+=/test/History,/atg/multisite/SiteContextPipelineServlet\n");
    System.setProperty("atg.dynamo.configpath",
                       new File("src/main/config").getAbsolutePath() + File.pathSeparator + layer);
    sServer = new Server(0);
    WebAppContext context = new WebAppContext(web.getPath(), "/");
    // a work directory of its own: other tests' Jetty may run at the same time
    context.setTempDirectory(new File(dir, "work"));
    sServer.setHandler(context);
    sServer.start();
    sPort = sServer.getConnectors()[0].getLocalPort();
  }

  static void copy(File pFrom, File pTo) throws Exception {
    if (pFrom.isDirectory()) {
      pTo.mkdirs();
      for (File f : pFrom.listFiles())
        copy(f, new File(pTo, f.getName()));
    }
    else
      Files.copy(pFrom.toPath(), pTo.toPath());
  }

  @AfterClass
  public static void stop() throws Exception {
    if (sServer != null) sServer.stop();
    if (Nucleus.getGlobalNucleus() != null) Nucleus.getGlobalNucleus().stopService();
    System.clearProperty("atg.dynamo.configpath");
  }

  /** Requests a path; returns status and body */
  String[] fetch(String pPath) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + sPort + pPath).openConnection();
    c.setInstanceFollowRedirects(false);
    if (mCookie != null) c.setRequestProperty("Cookie", mCookie);
    if (mAgent != null) c.setRequestProperty("User-Agent", mAgent);
    String setCookie = c.getHeaderField("Set-Cookie");
    if (setCookie != null) mCookie = setCookie.split(";")[0];
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
    return new String[] { String.valueOf(c.getResponseCode()), body, c.getHeaderField("Cache-Control") };
  }

  /** 1: the component browser shows session components and takes trailing slashes */
  @Test
  public void adminPagesShowSessionComponentsAndTrailingSlashes() throws Exception {
    String[] r = fetch("/dyn/admin/nucleus/test/Sess");
    assertEquals(r[1], "200", r[0]);
    assertTrue(r[1], r[1].contains("Class atg.nucleus.GenericService"));
    assertEquals("200", fetch("/dyn/admin/nucleus/atg/dynamo/Configuration/")[0]);
    assertEquals("404", fetch("/dyn/admin/nucleus/test/NoSuch")[0]);
  }

  /** 2: the request types its browser through the pipeline's browser typer */
  @Test
  public void requestKnowsItsBrowserType() throws Exception {
    mAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)";
    String[] r = fetch("/browser.jsp");
    assertTrue(r[1], r[1].contains("msie=true") && r[1].contains("Robot=false"));
    assertEquals(null, r[2]);
    mAgent = "Mozilla/3.0 Googlebot/2.1";
    r = fetch("/browser.jsp");
    // a bad cacher gets no-cache headers
    assertTrue(r[1], r[1].contains("msie=false") && r[1].contains("Robot=true"));
    assertEquals("no-cache", r[2]);
  }

  /** 3: dsp:a sets a property, a self-closing droplet runs, an exception is an error status */
  @Test
  public void dspTags() throws Exception {
    String page = fetch("/link.jsp")[1];
    assertTrue(page, page.contains("debug=false"));
    Matcher m = Pattern.compile("href=\"link.jsp(?:;jsessionid=[^?\"]*)?(\\?[^\"]*)\"").matcher(page);
    assertTrue(page, m.find());
    String query = m.group(1).replace("&amp;", "&");
    assertTrue(query, query.contains("_DARGS="));
    // without the session's confirmation number the link sets nothing
    fetch("/link.jsp" + query.replaceAll("_dynSessConf=-?\\d+", "_dynSessConf=1"));
    assertTrue(fetch("/link.jsp")[1].contains("debug=false"));
    assertTrue(fetch("/link.jsp" + query)[1].contains("debug=true"));
    assertTrue(fetch("/browser.jsp")[1].contains("MSIE=false"));
    assertEquals("200", fetch("/boom.jsp")[0]);
    assertEquals("500", fetch("/boom.jsp?boom=1")[0]);
  }

  /** 4: page paths reach the pipeline's servlets; HtmlServlet without an encoding typer */
  @Test
  public void pagePathsInThePipeline() throws Exception {
    fetch("/index.jsp");
    fetch("/txpages/in.jsp");
    StringBuilder visits = new StringBuilder();
    for (Object e : ((atg.servlet.sessionhistory.SessionHistoryServlet)
                     Nucleus.getGlobalNucleus().resolveName("/test/History")).getHistory().values())
      visits.append(((atg.servlet.sessionhistory.SessionEntry) e).getVisitEntries());
    assertTrue(visits.toString(), visits.indexOf("/index.jsp") >= 0 && visits.indexOf("/txpages/in.jsp") >= 0);
    // TransactionPipelineServlet's URLPrefixes: only /txpages/ runs in a transaction
    assertTrue(fetch("/txpages/in.jsp")[1].contains("in=true"));
    String out = fetch("/out.jsp")[1];
    assertTrue(out, out.contains("in=false"));
    String[] r = fetch("/html.jsp");
    assertEquals(r[1], "200", r[0]);
    assertTrue(r[1], r[1].contains("<a href=\"page.jsp"));
  }

  /** 5: the sites of the shipped site repository; the site of a request (by production URL or
   *  pushSite), its site session and the referring site; a closed site is not served */
  @Test
  public void siteContextAndReferringSite() throws Exception {
    assertTrue(fetch("/site.jsp?pushSite=storeA")[1].contains("site=null"));
    atg.multisite.SiteManager sm = (atg.multisite.SiteManager)
      Nucleus.getGlobalNucleus().resolveName("/atg/multisite/SiteManager");
    for (String id : new String[] { "storeA", "storeB", "closed" }) {
      atg.repository.MutableRepositoryItem site = (atg.repository.MutableRepositoryItem) sm.createSite(id);
      site.setPropertyValue("productionURL", "/" + id);
      if (id.equals("closed")) site.setPropertyValue("closingDate", new java.sql.Timestamp(0));
      sm.saveSite(site);
    }
    java.util.Set<String> active = new java.util.TreeSet<String>();
    for (atg.repository.RepositoryItem site : sm.getActiveSites()) active.add(site.getRepositoryId());
    assertEquals("[storeA, storeB]", active.toString());
    String[] r = fetch("/storeA/site.jsp");
    assertEquals(r[1], "200", r[0]);
    assertTrue(r[1], r[1].contains("site=storeA referrer=null"));
    assertTrue(fetch("/site.jsp?pushSite=storeB")[1].contains("site=storeB referrer=storeA"));
    assertEquals("404", fetch("/site.jsp?pushSite=closed")[0]);
  }

  /** 6: sitemaps without a site URL manager (the clicked impression's page: WebAppTest) */
  @Test
  public void sitemapWithoutSiteURLManager() throws Exception {
    atg.sitemap.SitemapGeneratorService gen = (atg.sitemap.SitemapGeneratorService)
      Nucleus.getGlobalNucleus().resolveName("/atg/sitemap/SitemapGeneratorService");
    assertEquals(null, gen.getSites());
  }

  /** 26.3: TransactionDroplet's output in the transaction its transAttribute asks for */
  @Test
  public void transactionDropletInAPage() throws Exception {
    String r = fetch("/tx.jsp?attr=requiresNew")[1];
    assertTrue(r, r.contains("output new=true in=true") && r.contains("success") && r.contains("after same=true"));
    r = fetch("/tx.jsp?attr=required")[1];
    assertTrue(r, r.contains("output new=false in=true"));
    r = fetch("/tx.jsp?attr=notSupported")[1];
    assertTrue(r, r.contains("in=false") && r.contains("after same=true"));
    r = fetch("/tx.jsp?attr=never")[1];
    assertTrue(r, r.contains("error ") && !r.contains("output new"));
  }
}
