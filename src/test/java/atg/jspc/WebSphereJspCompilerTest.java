package atg.jspc;

import static org.junit.Assert.assertTrue;

import java.io.File;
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
    // run as from its command line: the application class loader is not a URLClassLoader
    WebSphereJspCompiler.main(new String[] { "-uriroot", "src/main/webapp", "-d", out.getPath(), "index.jsp" });
    File servlet = new File(out, "org/apache/jsp/index_jsp.java");
    assertTrue(servlet.isFile());
    String src = new String(Files.readAllBytes(servlet.toPath()), "UTF-8");
    assertTrue(src.contains("class index_jsp"));
    assertTrue(src.contains("atg.taglib.dspjsp.DropletTag"));
  }
}
