package atg.repository.seo;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;

import java.io.File;

import org.junit.Test;

/**
 * SEO URL templates: a template component, found through the template
 * mapper, parses its format into parameters and a web app, and formats URLs
 * under the web app's context root, cut to the maximum length; a format that
 * does not parse leaves the template unusable, with its error logged.
 */
public class UrlTemplateTest
{
  @Test
  public void templateFormatsUrlUnderTheWebAppsContextRoot() throws Exception {
    System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] {
        "src/main/config" + File.pathSeparator + "src/test/resources/atg/repository/seo/layer" });
    try {
      UrlTemplate t = ((UrlTemplateMapper) n.resolveName("/test/TemplateMapper")).getUrlTemplate(null);
      assertSame(n.resolveName("/test/ItemTemplate"), t);
      UrlParameter[] params = t.cloneUrlParameters();
      assertEquals("item", params[1].getItemName());
      assertEquals("title", params[1].getPropertyName());
      assertFalse(params[1].isEscaped());
      params[0].setValue("42");
      params[1].setValue("Red");
      assertEquals("/dyn/item/42/Red", t.formatUrl(params, null));
      params[0].setValue("43");
      params[1].setValue("Red Shoes, Size 9");
      assertEquals("/dyn/item/43/Red Sho", t.formatUrl(params, null));
      assertNull(((UrlTemplate) n.resolveName("/test/BadTemplate")).getMessageFormat());
    } finally {
      n.stopService();
    }
  }
}
