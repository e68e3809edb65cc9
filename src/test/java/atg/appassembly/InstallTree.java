package atg.appassembly;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Makes a small installation for the assembler and launcher tests: module
 * DafEar with the bootstrap web application that starts Nucleus, and
 * module TestMod (which requires DafEar) with a class path directory, a
 * configuration directory (with a licence file) and a web application.
 */
public class InstallTree
{
  public static final String WEB_XML_23 =
    "<?xml version=\"1.0\"?>\n" +
    "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n" +
    "<web-app>\n  <display-name>test</display-name>\n" +
    "  <servlet><servlet-name>Nucleus</servlet-name><servlet-class>atg.nucleus.servlet.NucleusServlet</servlet-class></servlet>\n" +
    "  <servlet-mapping><servlet-name>Nucleus</servlet-name><url-pattern>nucleus/*</url-pattern></servlet-mapping>\n" +
    "</web-app>\n";

  public static void write(File pFile, String pText) throws Exception
  {
    pFile.getParentFile().mkdirs();
    Files.write(pFile.toPath(), pText.getBytes(StandardCharsets.UTF_8));
  }

  /** Writes the installation under pRoot and returns pRoot */
  public static File create(File pRoot, String pMainClass) throws Exception
  {
    // DafEar: the bootstrap web application that starts Nucleus
    File daf = new File(pRoot, "DafEar");
    write(new File(daf, "META-INF/MANIFEST.MF"),
          "Manifest-Version: 1.0\nATG-Web-Module: j2ee-apps/atg_bootstrap.war\n");
    File boot = new File(daf, "j2ee-apps/atg_bootstrap.war");
    write(new File(boot, "WEB-INF/web.xml"), WEB_XML_23);
    write(new File(boot, "META-INF/MANIFEST.MF"),
          "Manifest-Version: 1.0\nATG-Context-Root: /dyn\nATG-Module-Uri: atg_bootstrap.war\n" +
          "ATG-Bootstrap-Module: true\n");

    File mod = new File(pRoot, "TestMod");
    write(new File(mod, "META-INF/MANIFEST.MF"),
          "Manifest-Version: 1.0\n" +
          "ATG-Required: DafEar\n" +
          "ATG-Class-Path: lib/classes\n" +
          "ATG-Config-Path: config/\n" +
          "ATG-Web-Module: j2ee-apps/test.war\n" +
          (pMainClass == null ? "" : "Main-Class: " + pMainClass + "\n"));
    write(new File(mod, "lib/classes/test/Marker.txt"), "marker");
    write(new File(mod, "config/atg/Foo.properties"), "a=1\n");
    write(new File(mod, "config/atg/TestLicense.properties"), "licence=none\n");
    File war = new File(mod, "j2ee-apps/test.war");
    write(new File(war, "WEB-INF/web.xml"), WEB_XML_23);
    write(new File(war, "META-INF/MANIFEST.MF"),
          "Manifest-Version: 1.0\nATG-Context-Root: /test\nATG-Module-Uri: test.war\n");
    write(new File(war, "index.html"), "<html/>");
    return pRoot;
  }
}
