package atg.repository.seo;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;

import java.io.File;

import org.junit.Test;

/**
 * SEO URL templates (E13): a template component parses its format into
 * parameters and a web app, and formats URLs under the web app's context
 * root, cut to the maximum length.
 */
public class UrlTemplateTest
{
  /** A template that is just parsed */
  public static class Template extends UrlTemplate {
    protected void initialize() throws ItemLinkException { parseTemplate(); }
  }

  @Test
  public void templateFormatsUrlUnderTheWebAppsContextRoot() throws Exception {
    System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] {
        "src/main/config" + File.pathSeparator + "src/test/resources/atg/repository/seo/layer" });
    try {
      Template t = (Template) n.resolveName("/test/ItemTemplate");
      UrlParameter[] params = t.cloneUrlParameters();
      assertEquals("item", params[1].getItemName());
      assertEquals("title", params[1].getPropertyName());
      assertFalse(params[1].isEscaped());
      params[0].setValue("42");
      params[1].setValue("Red");
      assertEquals("/dyn/item/42/Red", t.formatUrl(params, null));
      params[1].setValue("Red Shoes, Size 9");
      assertEquals("/dyn/item/42/Red Sho", t.formatUrl(params, null));
    } finally {
      n.stopService();
    }
  }
}
