package atg.jspc;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The WebLogic JSP compiler command (through the weblogic.jspc stand-in
 * and Jasper) translates and compiles the pages of a web application.
 */
public class WeblogicJspCompilerTest
{
  @Test
  public void compilesPagesToClasses() throws Exception {
    File webapp = Files.createTempDirectory("wlwebapp").toFile();
    File out = new File(webapp, "out");
    new File(webapp, "sub").mkdirs();
    Files.write(new File(webapp, "a.jsp").toPath(), "<% int n = 6 * 7; %><p><%= n %></p>".getBytes());
    Files.write(new File(webapp, "sub/b.jsp").toPath(), "<%@ page import=\"java.util.*\" %><%= new Date() %>".getBytes());
    WeblogicJspCompiler.main(new String[] { "-webapp", webapp.getPath(), "-d", out.getPath(), "-verbose" });
    assertTrue(new File(out, "org/apache/jsp/a_jsp.class").isFile());
    assertTrue(new File(out, "org/apache/jsp/sub/b_jsp.class").isFile());
  }
}
