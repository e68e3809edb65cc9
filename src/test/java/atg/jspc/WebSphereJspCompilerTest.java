package atg.jspc;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The JSP compiler hands a page with DSP tags to Jasper's JspC, which
 * turns it into the page's servlet.
 */
public class WebSphereJspCompilerTest
{
  @Test
  public void compilesAPageWithDspTagsToAServlet() throws Exception {
    File out = Files.createTempDirectory("jspc").toFile();
    Thread t = Thread.currentThread();
    ClassLoader old = t.getContextClassLoader();
    // Jasper reads the class path of a URL class loader
    t.setContextClassLoader(new URLClassLoader(new URL[0], getClass().getClassLoader()));
    try {
      WebSphereJspCompiler.main(new String[] { "-uriroot", "src/main/webapp", "-d", out.getPath(), "index.jsp" });
    }
    finally {
      t.setContextClassLoader(old);
    }
    File servlet = new File(out, "org/apache/jsp/index_jsp.java");
    assertTrue(servlet.isFile());
    String src = new String(Files.readAllBytes(servlet.toPath()), "UTF-8");
    assertTrue(src.contains("class index_jsp"));
    assertTrue(src.contains("atg.taglib.dspjsp.DropletTag"));
  }
}
