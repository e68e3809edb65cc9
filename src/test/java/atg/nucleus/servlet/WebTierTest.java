/*
 * Copies src/main/webapp to a temporary directory, adds small JSP pages that each exercise one
 * tag, droplet or pipeline servlet, writes a configuration layer, and starts Jetty on both. The
 * layer puts a session history servlet and the site context servlet into the pipeline after
 * DynamoHandler, and routes DynamoHandler to a transaction pipeline servlet that applies only
 * under /txpages/. Tests fetch the pages over HTTP and check status, body and headers, or resolve
 * global components from Nucleus and call them directly. Components and the server are shared by
 * every test, so a test that changes a component restores it in finally or afterwards.
 */
package atg.nucleus.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static atg.nucleus.servlet.WebAppRunner.copy;
import static atg.nucleus.servlet.WebAppRunner.write;

import java.io.File;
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
 * The web application: a copy of src/main/webapp with
 * pages of the test, src/main/config plus a test layer, requests by HTTP.
 */
public class WebTierTest
{
  static Server sServer;
  final WebAppRunner mWeb = new WebAppRunner(sServer);

  /**
   * The prefix written at the top of each test page: a UTF-8 content type and the DSP tag library
   * under the prefix dsp.
   */
  static final String HEAD =
    "<%@ page contentType=\"text/html; charset=UTF-8\" %><%@ taglib uri=\"/dspTaglib\" prefix=\"dsp\" %>\n";

  @BeforeClass
  public static void start() throws Exception {
    File dir = Files.createTempDirectory("webtier").toFile();
    File web = new File(dir, "webapp");
    // The pages are written into a copy, so the source webapp directory is left unchanged.
    copy(new File("src/main/webapp"), web);
    // A JSP declaration that adds a static helper returning the TransactionManager's current
    // transaction; under JTA this is null when the thread has none.
    String tx = "<%! static Object tx() throws Exception { return ((javax.transaction.TransactionManager) " +
      "atg.nucleus.Nucleus.getGlobalNucleus().resolveName(\"/atg/dynamo/transaction/TransactionManager\")).getTransaction(); } %>";
    // Prints the request's MSIE check, then runs the BrowserTyper droplet, whose output the tests
    // search for entries such as Robot=true.
    write(web, "browser.jsp", HEAD + "<dsp:page><p>msie=<%= atg.servlet.ServletUtil.getDynamoRequest(request)" +
          ".isBrowserType(\"MSIE\") %></p><dsp:droplet name=\"/atg/dynamo/servlet/pipeline/BrowserTyper\"/></dsp:page>");
    // Following the dsp:a link sets the session component's loggingDebug to true, which the page
    // then prints.
    write(web, "link.jsp", HEAD + "<dsp:page><p>debug=<dsp:valueof bean=\"/test/Sess.loggingDebug\"/></p>" +
          "<dsp:a href=\"link.jsp\" bean=\"/test/Sess.loggingDebug\" value=\"true\">on</dsp:a></dsp:page>");
    // Throws only when a boom parameter is present, so the same page gives a normal and a failing
    // request.
    write(web, "boom.jsp", HEAD + "<dsp:page><p>before</p><% if (request.getParameter(\"boom\") != null) " +
          "throw new IllegalStateException(\"boom\"); %></dsp:page>");
    // Begins a page transaction and keeps it as pageTx; inside the droplet, new= tells whether the
    // current transaction differs from pageTx and in= whether there is one; after the droplet,
    // same= tells whether pageTx is current again.
    write(web, "tx.jsp", HEAD + "<dsp:page>" + tx + "<dsp:beginTransaction var=\"b\"/><% Object pageTx = tx(); %>" +
          "<dsp:droplet name=\"/atg/dynamo/transaction/droplet/Transaction\"><dsp:param name=\"transAttribute\" param=\"attr\"/>" +
          "<dsp:oparam name=\"output\"><p>output new=<%= tx() != null && !tx().equals(pageTx) %> in=<%= tx() != null %></p></dsp:oparam>" +
          "<dsp:oparam name=\"successOutput\"><p>success</p></dsp:oparam>" +
          "<dsp:oparam name=\"errorOutput\"><p>error <dsp:valueof param=\"errorMessage\"/></p></dsp:oparam></dsp:droplet>" +
          "<p>after same=<%= pageTx.equals(tx()) %></p><dsp:commitTransaction var=\"c\"/></dsp:page>");
    // The output throws inside a requiresNew transaction, the catch around the droplet lets the
    // page go on, and same= then shows whether the page transaction came back.
    write(web, "txboom.jsp", HEAD + "<dsp:page>" + tx + "<dsp:beginTransaction var=\"b\"/><% Object pageTx = tx(); try { %>" +
          "<dsp:droplet name=\"/atg/dynamo/transaction/droplet/Transaction\"><dsp:param name=\"transAttribute\" value=\"requiresNew\"/>" +
          "<dsp:oparam name=\"output\"><% if (pageTx != null) throw new IllegalStateException(\"boom\"); %></dsp:oparam></dsp:droplet>" +
          "<% } catch (IllegalStateException e) { } %><p>after same=<%= pageTx.equals(tx()) %></p><dsp:commitTransaction var=\"c\"/></dsp:page>");
    // The xml dsp:page is nested and closed before the attribute is printed, so the output shows
    // its value after the inner tag ended.
    write(web, "xml.jsp", HEAD + "<dsp:page><dsp:page xml=\"true\"></dsp:page>" +
          "<p>xml=<%= request.getAttribute(\"atg.taglib.dspjsp.OutputIsXML\") %></p></dsp:page>");
    // dsp:layerBundle stores a JSTL LocalizationContext under var b; the page prints that
    // context's locale.
    write(web, "bundle.jsp", HEAD + "<dsp:page><dsp:layerBundle basename=\"atg.core.i18n.Resources\" var=\"b\"/><p>locale=<%= " +
          "((javax.servlet.jsp.jstl.fmt.LocalizationContext) pageContext.getAttribute(\"b\")).getLocale() %></p></dsp:page>");
    // Resolves a name that uses the imported short name Sess both at the start and inside the
    // second bracket.
    write(web, "imports.jsp", HEAD + "<dsp:page><dsp:importbean bean=\"/test/Sess\"/><p><%= " +
          "atg.taglib.dspjsp.ImportedBeans.resolveName(\"Sess.x[0].y[bean:Sess.name]\", pageContext) %></p></dsp:page>");
    write(web, "txpages/in.jsp", HEAD + "<dsp:page>" + tx + "<p>in=<%= tx() != null %></p></dsp:page>");
    // Commits the transaction the pipeline began and begins another that the page leaves open.
    write(web, "txpages/own.jsp", HEAD + "<dsp:page><% javax.transaction.TransactionManager tm = (javax.transaction.TransactionManager) " +
          "atg.nucleus.Nucleus.getGlobalNucleus().resolveName(\"/atg/dynamo/transaction/TransactionManager\"); tm.commit(); tm.begin(); %></dsp:page>");
    write(web, "senderror.jsp", HEAD + "<dsp:page><dsp:droplet name=\"/test/SendError\"/></dsp:page>");
    // The same body as txpages/in.jsp but outside the /txpages/ prefix, so the two differ only in
    // URL.
    write(web, "out.jsp", HEAD + "<dsp:page>" + tx + "<p>in=<%= tx() != null %></p></dsp:page>");
    write(web, "site.jsp", HEAD + "<dsp:page><% atg.multisite.SiteContext sc = atg.multisite.SiteContextManager.getCurrentSiteContext();" +
          " atg.multisite.Site ref = sc == null ? null : sc.getSiteSession().getReferringSite(); %>" +
          "<p>site=<%= sc == null ? null : sc.getSite().getId() %> referrer=<%= ref == null ? null : ref.getId() %></p></dsp:page>");
    // Includes /site.jsp under a path that starts with /storeA, which matches the production URL
    // that siteContextAndReferringSite gives storeA.
    write(web, "storeA/site.jsp", "<jsp:include page=\"/site.jsp\"/>");
    write(web, "static.html", "<html><body><a href=\"page.jsp\">x</a> 1 < 2</body></html>");
    // Points the include's path_translated attribute at static.html, so the HtmlServlet droplet
    // serves that file's contents.
    write(web, "html.jsp", HEAD + "<dsp:page><% request.setAttribute(\"javax.servlet.include.path_translated\", " +
          "application.getRealPath(\"/static.html\")); %><dsp:droplet name=\"/test/Html\"/></dsp:page>");

    File layer = new File(dir, "layer");
    write(layer, "test/Sess.properties", "$class=atg.nucleus.GenericService\n$scope=session\n");
    write(layer, "test/History.properties", "$class=atg.servlet.sessionhistory.SessionHistoryServlet\n" +
          "insertAfterServlet=/atg/dynamo/servlet/dafpipeline/DynamoHandler\n");
    write(layer, "test/Html.properties", "$class=atg.servlet.HtmlServlet\nusedInPageCompile=true\n");
    write(layer, "test/SendError.properties", "$class=atg.servlet.SendErrorServlet\nerrorCode=404\n");
    // URLPrefixes limits the transaction to requests under /txpages/; nextServlet continues the
    // pipeline at the droplet event servlet.
    write(layer, "test/Tx.properties", "$class=atg.dtm.TransactionPipelineServlet\n" +
          "enabled=true\ntransactionManager=/atg/dynamo/transaction/TransactionManager\nURLPrefixes=/txpages/\n" +
          "nextServlet=/atg/dynamo/servlet/pagecompile/DAFDropletEventServlet\n");
    // Making /test/Tx DynamoHandler's next servlet puts the transaction servlet between the
    // handler and the droplet event servlet.
    write(layer, "atg/dynamo/servlet/dafpipeline/DynamoHandler.properties", "nextServlet=/test/Tx\n" +
          "insertableServlets+=/test/History,/atg/multisite/SiteContextPipelineServlet\n");
    // Starts the server on the copied webapp with both the temporary directory and the layer.
    sServer = WebAppRunner.start(new WebAppContext(web.getPath(), "/"), dir, layer);
  }

  @AfterClass
  public static void stop() throws Exception {
    WebAppRunner.stop(sServer);
  }

  /** 1: the component browser shows session components and takes trailing slashes */
  @Test
  public void adminPagesShowSessionComponentsAndTrailingSlashes() throws Exception {
    String[] r = mWeb.fetch("/dyn/admin/nucleus/test/Sess", null);
    assertEquals(r[2], "200", r[0]);
    assertTrue(r[2], r[2].contains("Class atg.nucleus.GenericService"));
    // The trailing slash after the component path still gives the page.
    assertEquals("200", mWeb.fetch("/dyn/admin/nucleus/atg/dynamo/Configuration/", null)[0]);
    assertEquals("404", mWeb.fetch("/dyn/admin/nucleus/test/NoSuch", null)[0]);
  }

  /** 2: the request types its browser through the pipeline's browser typer */
  @Test
  public void requestKnowsItsBrowserType() throws Exception {
    mWeb.headers.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)");
    String[] r = mWeb.fetch("/browser.jsp", null);
    assertTrue(r[2], r[2].contains("msie=true") && r[2].contains("Robot=false"));
    // Index 3 is the header the assertions expect to be absent for a normal browser and no-cache
    // for a robot.
    assertEquals(null, r[3]);
    mWeb.headers.put("User-Agent", "Mozilla/3.0 Googlebot/2.1");
    r = mWeb.fetch("/browser.jsp", null);
    // a bad cacher gets no-cache headers
    assertTrue(r[2], r[2].contains("msie=false") && r[2].contains("Robot=true"));
    assertEquals("no-cache", r[3]);
  }

  /** 3: dsp:a sets a property, a self-closing droplet runs, an exception is an error status */
  @Test
  public void dspTags() throws Exception {
    String page = mWeb.fetch("/link.jsp", null)[2];
    assertTrue(page, page.contains("debug=false"));
    // Captures the link's query string, allowing a ;jsessionid path parameter before it.
    Matcher m = Pattern.compile("href=\"link.jsp(?:;jsessionid=[^?\"]*)?(\\?[^\"]*)\"").matcher(page);
    assertTrue(page, m.find());
    // The href is HTML-escaped, so &amp; is turned back into & before the query is sent.
    String query = m.group(1).replace("&amp;", "&");
    assertTrue(query, query.contains("_DARGS="));
    // without the session's confirmation number the link sets nothing
    mWeb.fetch("/link.jsp" + query.replaceAll("_dynSessConf=-?\\d+", "_dynSessConf=1"), null);
    assertTrue(mWeb.fetch("/link.jsp", null)[2].contains("debug=false"));
    assertTrue(mWeb.fetch("/link.jsp" + query, null)[2].contains("debug=true"));
    // This test sends no MSIE user agent, so the typer's MSIE entry is false.
    assertTrue(mWeb.fetch("/browser.jsp", null)[2].contains("MSIE=false"));
    // The page without the boom parameter finishes with 200, so the 500 below comes only from the
    // exception.
    assertEquals("200", mWeb.fetch("/boom.jsp", null)[0]);
    assertEquals("500", mWeb.fetch("/boom.jsp?boom=1", null)[0]);
  }

  /** 4: page paths reach the pipeline's servlets; HtmlServlet without an encoding typer */
  @Test
  public void pagePathsInThePipeline() throws Exception {
    mWeb.fetch("/index.jsp", null);
    mWeb.fetch("/txpages/in.jsp", null);
    StringBuilder visits = new StringBuilder();
    // The history maps sessions to entries; the visit entries of every session are joined and
    // searched for both paths.
    for (Object e : ((atg.servlet.sessionhistory.SessionHistoryServlet)
                     Nucleus.getGlobalNucleus().resolveName("/test/History")).getHistory().values())
      visits.append(((atg.servlet.sessionhistory.SessionEntry) e).getVisitEntries());
    assertTrue(visits.toString(), visits.indexOf("/index.jsp") >= 0 && visits.indexOf("/txpages/in.jsp") >= 0);
    // TransactionPipelineServlet's URLPrefixes: only /txpages/ runs in a transaction
    assertTrue(mWeb.fetch("/txpages/in.jsp", null)[2].contains("in=true"));
    String out = mWeb.fetch("/out.jsp", null)[2];
    assertTrue(out, out.contains("in=false"));
    String[] r = mWeb.fetch("/html.jsp", null);
    assertEquals(r[2], "200", r[0]);
    assertTrue(r[2], r[2].contains("<a href=\"page.jsp"));
    // The raw "1 < 2" from static.html comes out unchanged.
    assertTrue(r[2], r[2].contains("x</a> 1 < 2"));
  }

  /** A page that ends the pipeline's transaction and leaves one of its own is an error, with the
   *  pipeline servlet's error log off too */
  @Test
  public void pipelineTransactionThatFailsToEnd() throws Exception {
    atg.dtm.TransactionPipelineServlet tx = (atg.dtm.TransactionPipelineServlet)
      Nucleus.getGlobalNucleus().resolveName("/test/Tx");
    // The 500 is expected, so the component's error log is turned off for this one request;
    // finally turns it back on for the shared component.
    tx.setLoggingError(false);
    try {
      assertEquals("500", mWeb.fetch("/txpages/own.jsp", null)[0]);
    }
    finally {
      tx.setLoggingError(true);
    }
  }

  /** A send-error servlet sends the code its configuration gives */
  @Test
  public void sendErrorServletSendsItsCode() throws Exception {
    assertEquals("404", mWeb.fetch("/senderror.jsp", null)[0]);
  }

  /** The browser typer keeps a bounded table of user agents, and types one it dropped again */
  @Test
  public void browserTyperTableIsBounded() throws Exception {
    atg.servlet.BrowserTyper typer = (atg.servlet.BrowserTyper)
      Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/servlet/pipeline/BrowserTyper");
    // Each user agent ends in a different number, so all 1500 are distinct entries for the typer.
    for (int i = 0; i < 1500; i++)
      assertTrue(typer.isBrowserType("MSIE", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1) " + i));
    // Reads the private table by reflection to check its size.
    java.lang.reflect.Field table = atg.servlet.BrowserTyper.class.getDeclaredField("mUserAgentTable");
    table.setAccessible(true);
    assertTrue(((java.util.Map) table.get(typer)).size() <= 1000);
    // "... 0" was the first agent typed, so with at most 1000 entries it may no longer be in the
    // table, yet it must still be typed as MSIE.
    assertTrue(typer.isBrowserType("MSIE", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1) 0"));
  }

  /** A serialized session name context reads back */
  @Test
  public void sessionNameContextReadsBack() throws Exception {
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
    // A full round trip through Java serialization in memory.
    out.writeObject(new atg.servlet.SessionNameContext(Nucleus.getGlobalNucleus()));
    out.close();
    Object back = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertTrue(((atg.servlet.SessionNameContext) back).isRestored());
  }

  /** Invalidating a session of a web application tells the application once, also when its parent
   *  session goes down with it */
  @Test
  public void sessionDestroyedEventReachesTheApplication() {
    // An array so that the proxy's lambda can change the count.
    final int[] destroyed = new int[1];
    ClassLoader loader = getClass().getClassLoader();
    atg.servlet.minimal.WebApplicationInterface app = (atg.servlet.minimal.WebApplicationInterface)
      java.lang.reflect.Proxy.newProxyInstance(loader, new Class[] { atg.servlet.minimal.WebApplicationInterface.class },
        (p, m, a) -> { if (m.getName().equals("handleHttpSessionLifecycleEvent") && (Short) a[1] == 1) destroyed[0]++; return null; });
    atg.servlet.sessiontracking.SessionDataContainer none = (atg.servlet.sessiontracking.SessionDataContainer)
      java.lang.reflect.Proxy.newProxyInstance(loader, new Class[] { atg.servlet.sessiontracking.SessionDataContainer.class },
        (p, m, a) -> null);
    // A session with no parent: invalidating it must raise the count to 1.
    new atg.servlet.sessiontracking.SessionData(app, none, null, "s1", false).invalidate();
    assertEquals(1, destroyed[0]);
    atg.servlet.sessiontracking.ParentSessionData parent =
      new atg.servlet.sessiontracking.ParentSessionData(none, null, "p1", false, true);
    // The child is registered under the name app, then fetched back and invalidated, so the count
    // must rise by one more.
    parent.setChildSession("app", new atg.servlet.sessiontracking.SessionData(app, none, null, "c1", false));
    parent.getChildSession("app").invalidate();
    assertEquals(2, destroyed[0]);
  }

  /** 5: the sites of the shipped site repository; the site of a request (by production or
   *  additional URL, or pushSite), its site session and the referring site; the base URL of a
   *  site is its production URL; a closed or disabled site is not served */
  @Test
  public void siteContextAndReferringSite() throws Exception {
    // Before any site is created, pushSite names no existing site and the page prints site=null.
    assertTrue(mWeb.fetch("/site.jsp?pushSite=storeA", null)[2].contains("site=null"));
    atg.multisite.SiteManager sm = (atg.multisite.SiteManager)
      Nucleus.getGlobalNucleus().resolveName("/atg/multisite/SiteManager");
    for (String id : new String[] { "storeA", "storeB", "closed", "paused" }) {
      atg.repository.MutableRepositoryItem site = (atg.repository.MutableRepositoryItem) sm.createSite(id);
      site.setPropertyValue("productionURL", "/" + id);
      if (id.equals("storeB")) site.setPropertyValue("additionalProductionURLs", java.util.Collections.singleton("/b"));
      // Timestamp(0) is the epoch, a closing date already past.
      if (id.equals("closed")) site.setPropertyValue("closingDate", new java.sql.Timestamp(0));
      if (id.equals("paused")) site.setPropertyValue("enabled", Boolean.FALSE);
      sm.saveSite(site);
    }
    // A TreeSet sorts the ids, so the expected string does not depend on the manager's order.
    java.util.Set<String> active = new java.util.TreeSet<String>();
    for (atg.repository.RepositoryItem site : sm.getActiveSites()) active.add(site.getRepositoryId());
    assertEquals("[storeA, storeB]", active.toString());
    // The path begins with /storeA, storeA's production URL, so the request's site is storeA with
    // no referrer yet.
    String[] r = mWeb.fetch("/storeA/site.jsp", null);
    assertEquals(r[2], "200", r[0]);
    assertTrue(r[2], r[2].contains("site=storeA referrer=null"));
    // Same session: the request pushed to storeB names the previous request's site, storeA, as
    // referrer.
    assertTrue(mWeb.fetch("/site.jsp?pushSite=storeB", null)[2].contains("site=storeB referrer=storeA"));
    assertEquals("404", mWeb.fetch("/site.jsp?pushSite=closed", null)[0]);
    assertEquals("404", mWeb.fetch("/site.jsp?pushSite=paused", null)[0]);
    atg.multisite.SiteURLManager urls = (atg.multisite.SiteURLManager)
      Nucleus.getGlobalNucleus().resolveName("/atg/multisite/SiteURLManager");
    // storeB's additional URL /b matches the path of localhost/b/site.jsp.
    assertEquals("storeB", urls.getSiteIdForURL("localhost/b/site.jsp"));
    // Built from the production URL "/storeB", the path "/p.jsp" and the query "a=1".
    assertEquals("/storeB/p.jsp?a=1", urls.getProductionSiteBaseURL("storeB", "/p.jsp", "a=1", null, false));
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
    // requiresNew: the output runs in a transaction other than the page's, and the page's is
    // current again afterwards.
    String r = mWeb.fetch("/tx.jsp?attr=requiresNew", null)[2];
    assertTrue(r, r.contains("output new=true in=true") && r.contains("success") && r.contains("after same=true"));
    // required: the output uses the page's own transaction, so new=false.
    r = mWeb.fetch("/tx.jsp?attr=required", null)[2];
    assertTrue(r, r.contains("output new=false in=true"));
    r = mWeb.fetch("/tx.jsp?attr=notSupported", null)[2];
    assertTrue(r, r.contains("in=false") && r.contains("after same=true"));
    // never with the page transaction active: the droplet renders errorOutput instead of output.
    r = mWeb.fetch("/tx.jsp?attr=never", null)[2];
    assertTrue(r, r.contains("error ") && !r.contains("output new"));
  }

  /** The output of a transaction droplet that throws ends its transaction, and the page's comes back */
  @Test
  public void transactionDropletOutputThatThrows() throws Exception {
    String r = mWeb.fetch("/txboom.jsp", null)[2];
    assertTrue(r, r.contains("after same=true"));
  }

  /** A dsp:page with xml leaves the request's OutputIsXML as it found it */
  @Test
  public void pageTagXmlEndsWithTheTag() throws Exception {
    String r = mWeb.fetch("/xml.jsp", null)[2];
    assertTrue(r, r.contains("xml=null"));
  }

  /** An imported bean named in a later bracket than the first resolves like one in the first */
  @Test
  public void importedBeanInALaterBracket() throws Exception {
    String r = mWeb.fetch("/imports.jsp", null)[2];
    assertTrue(r, r.contains("<p>/test/Sess.x[0].y[bean:/test/Sess.name]</p>"));
  }

  /** dsp:layerBundle: a request without accept-language gets the default locale's context */
  @Test
  public void layerBundleWithoutAcceptLanguage() throws Exception {
    String r = mWeb.fetch("/bundle.jsp", null)[2];
    assertTrue(r, r.contains("locale=" + java.util.Locale.getDefault()));
    // The header is set on this test's runner, so only the next fetch sends fr.
    mWeb.headers.put("Accept-Language", "fr");
    r = mWeb.fetch("/bundle.jsp", null)[2];
    assertTrue(r, r.contains("locale=fr"));
  }

  /** A cached bundle support loader does not keep its parent class loader alive */
  @Test
  public void bundleLoaderLetsItsParentGo() throws Exception {
    atg.service.configuration.DspTagLibConfiguration conf = (atg.service.configuration.DspTagLibConfiguration)
      Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/service/DspTagLibConfiguration");
    // A loader with no URLs and a null parent, so nothing else refers to it.
    ClassLoader parent = new java.net.URLClassLoader(new java.net.URL[0], null);
    // The same parent gives the very same loader, which shows it is cached.
    assertTrue(conf.createBundleSupportClassLoader(parent) == conf.createBundleSupportClassLoader(parent));
    java.lang.ref.WeakReference<ClassLoader> ref = new java.lang.ref.WeakReference<ClassLoader>(parent);
    parent = null;
    // Up to 50 collections about 20 ms apart, stopping as soon as the weak reference clears.
    for (int i = 0; i < 50 && ref.get() != null; i++) { System.gc(); Thread.sleep(20); }
    assertEquals(null, ref.get());
  }

  /**
   * A bean whose name property the sort comparator reads.
   */
  public static class Named {
    String mName;
    public Named(String pName) { mName = pName; }
    public String getName() { return mName; }
  }

  /** dsp sorting: an item whose sort property is null goes before the others */
  @Test
  public void sortWithNullProperty() {
    atg.taglib.dspjsp.SortTagResult result = new atg.taglib.dspjsp.SortTagResult();
    result.addOrdering(new atg.taglib.dspjsp.Ordering("name", false));
    java.util.List<Named> items = new java.util.ArrayList<Named>(java.util.Arrays.asList(
      new Named("b"), new Named(null), new Named("a")));
    // Sorted on name: the null name must come first, then a before b.
    java.util.Collections.sort(items, new atg.taglib.dspjsp.SortTagComparator(result));
    assertEquals(null, items.get(0).getName());
    assertEquals("a", items.get(1).getName());
  }
}
