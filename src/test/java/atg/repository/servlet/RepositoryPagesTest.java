/*
 * These tests run the web application in Jetty, started once for the class, with a session-scoped
 * RepositoryFormHandler and a NamedQueryForEach configured in a temporary layer. The JSPs are
 * written into a temporary copy of src/main/webapp, and the database is loaded from SQL scripts
 * before any test runs. Each test drives pages through a WebAppRunner: it posts the form, follows
 * redirects and reads the rendered output or the admin page. Form errors are read on a later
 * request, which depends on the handler's session scope.
 */
package atg.repository.servlet;

import static org.junit.Assert.*;
import static atg.nucleus.servlet.WebAppRunner.copy;
import static atg.nucleus.servlet.WebAppRunner.write;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

import atg.nucleus.Nucleus;
import atg.nucleus.servlet.WebAppRunner;

/**
 * A GSA repository in pages: the web application in Jetty with pages of its own, a
 * RepositoryFormHandler creating products from a form that names the template's properties, a
 * NamedQueryForEach running a named query of the template, and the repository's admin page.
 */
public class RepositoryPagesTest
{
  static final String SHOP_LAYER = "src/test/resources/atg/adapter/gsa/shopLayer";
  static Server sServer;
  final WebAppRunner mWeb = new WebAppRunner(sServer);

  @BeforeClass
  public static void start() throws Exception {
    File webapp = Files.createTempDirectory("shopweb").toFile();
    copy(new File("src/main/webapp"), webapp);
    // Shared page header that each JSP starts with; the JSPs close dsp:page themselves.
    String page = "<%@ page contentType=\"text/html; charset=UTF-8\" %><%@ taglib uri=\"/dspTaglib\" prefix=\"dsp\" %>\n<dsp:page>\n";
    // The form posts back to itself; success goes to cheap.jsp and an error returns to
    // product.jsp, where formExceptions shows the messages.
    write(webapp, "product.jsp", page
      + "<dsp:importbean bean=\"/test/shop/ProductForm\"/><html><body>\n"
      + "<p>errors <dsp:valueof bean=\"ProductForm.formExceptions\"/></p>\n"
      + "<dsp:form action=\"product.jsp\" method=\"post\" formid=\"product\">\n"
      + "<dsp:input type=\"hidden\" bean=\"ProductForm.createSuccessURL\" value=\"cheap.jsp\"/>\n"
      + "<dsp:input type=\"hidden\" bean=\"ProductForm.createErrorURL\" value=\"product.jsp\"/>\n"
      + "<dsp:input type=\"hidden\" bean=\"ProductForm.repositoryId\" value=\"\"/>\n"
      + "<dsp:input type=\"text\" bean=\"ProductForm.value.title\"/><dsp:input type=\"text\" bean=\"ProductForm.value.price\"/>\n"
      + "<dsp:input type=\"submit\" bean=\"ProductForm.create\" value=\"Create\"/>\n"
      + "</dsp:form></body></html></dsp:page>\n");
    // This page runs the named query cheaperThan on product with the max request parameter, sorted
    // by ascending title, and renders none when nothing matches.
    write(webapp, "cheap.jsp", page
      + "<html><body><dsp:droplet name=\"/test/shop/NamedQuery\">\n"
      + "<dsp:param name=\"repository\" value=\"/test/shop/Repository\"/>\n"
      + "<dsp:param name=\"itemDescriptor\" value=\"product\"/>\n"
      + "<dsp:param name=\"queryName\" value=\"cheaperThan\"/>\n"
      + "<dsp:param name=\"inputParams\" value=\":max\"/>\n"
      + "<dsp:param name=\"sortProperties\" value=\"+title\"/>\n"
      + "<dsp:oparam name=\"output\"><li><dsp:valueof param=\"element.title\"/></li></dsp:oparam>\n"
      + "<dsp:oparam name=\"empty\"><p>none</p></dsp:oparam>\n"
      + "</dsp:droplet></body></html></dsp:page>\n");
    File layer = Files.createTempDirectory("shoplayer").toFile();
    // With requireIdOnCreate=false and an empty repositoryId submitted, creates do not need an id.
    write(layer, "test/shop/ProductForm.properties",
          "$class=atg.repository.servlet.RepositoryFormHandler\n$scope=session\n"
          + "repository=/test/shop/Repository\nitemDescriptorName=product\nrequireIdOnCreate=false\n");
    write(layer, "test/shop/NamedQuery.properties", "$class=atg.repository.servlet.NamedQueryForEach\n");
    sServer = WebAppRunner.start(new WebAppContext(webapp.getPath(), "/"), layer, new File(SHOP_LAYER), layer);
    DataSource ds = (DataSource) Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      // The subscriber schema runs first, then the shop tables.
      for (File f : new File[] { new File("src/main/config/atg/dynamo/service/jdbc/das_gsa_subscriber.sql"),
                                 new File(SHOP_LAYER, "test/shop/shop.sql") })
        for (String sql : new String(Files.readAllBytes(f.toPath()), "UTF-8").replaceAll("--[^\n]*", "").split(";"))
          if (sql.trim().length() > 0)
            s.execute(sql);
    }
  }

  @AfterClass
  public static void stop() throws Exception {
    WebAppRunner.stop(sServer);
  }

  String[] create(String pTitle, String pPrice) throws Exception {
    String h = "/test/shop/ProductForm.";
    // The session confirmation number comes from a fetch of the form page, and _DARGS names the
    // form id product; the returned array holds the status, the redirect target and the body.
    return mWeb.fetch("/product.jsp", "_dynSessConf=" + mWeb.sessConf("/product.jsp") + "&_DARGS=/product.jsp.product&"
                      + h + "createSuccessURL=cheap.jsp&" + h + "createErrorURL=product.jsp&" + h + "repositoryId=&"
                      + h + "value.title=" + pTitle + "&" + h + "value.price=" + pPrice + "&" + h + "create=Create");
  }

  /** A form naming the template's properties creates items; a named query lists them */
  @Test
  public void formCreatesItemsAndNamedQueryFindsThem() throws Exception {
    String[] r = create("Mug", "4");
    // A valid create redirects with 302 to the success page.
    assertEquals(r[2], "302", r[0]);
    assertTrue(r[1], r[1].contains("/cheap.jsp"));
    create("Cap", "7");
    create("Coat", "90");
    // the required title left empty: back to the form, with the message
    r = create("", "3");
    assertTrue(r[1], r[1].contains("/product.jsp"));
    // The error is read on a new request because the session-scoped form keeps its exceptions.
    assertTrue(mWeb.fetch("/product.jsp", null)[2].contains("Enter a value for title"));

    // With a maximum of 10, Cap (7) and Mug (4) match and appear in title order, while Coat (90)
    // does not; a maximum of 2 matches nothing.
    String page = mWeb.fetch("/cheap.jsp?max=10", null)[2];
    assertTrue(page, page.contains("<li>Cap</li>") && page.indexOf("<li>Cap</li>") < page.indexOf("<li>Mug</li>"));
    assertFalse(page, page.contains("Coat"));
    assertTrue(mWeb.fetch("/cheap.jsp?max=2", null)[2].contains("none"));
  }

  /** The repository's page in the component browser, with its cache statistics */
  @Test
  public void adminPageShowsTheCacheStatistics() throws Exception {
    String[] r = mWeb.fetch("/dyn/admin/nucleus/test/shop/Repository", null);
    assertEquals(r[2], "200", r[0]);
    assertTrue(r[2], r[2].contains("Reset the cache statistics"));
    // a query of an item type the template lacks is reported on the page
    r = mWeb.fetch("/dyn/admin/nucleus/test/shop/Repository", "xmltext=" + java.net.URLEncoder.encode(
      "<query-items item-descriptor=\"poster\">ALL</query-items>", "UTF-8"));
    assertEquals(r[2], "200", r[0]);
    assertTrue(r[2], r[2].contains("no item descriptor poster"));
  }
}
