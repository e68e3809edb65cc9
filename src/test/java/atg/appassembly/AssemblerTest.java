/*
 * Tests application assembly. Main, run in the test JVM, builds an unpacked EAR from the
 * InstallTree installation, and the tests then check application.xml, the manifest, the rewritten
 * web.xml, the ATG-INF module data and the class path copy. Other tests pack that EAR, pack a Java
 * EE 5 EAR directly, and parse prepended jar lists. The Tomcat test runs Main in a child JVM so
 * that it can set CATALINA_HOME. It then loads the loader class named in the generated context.xml
 * and starts it over stub web resources to see which applications get the module class path. Main
 * keeps its settings in static fields and the dynamo root in a system property, so each test sets
 * them and @After clears them.
 */
package atg.appassembly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import atg.appassembly.util.EarMetaInfGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.WebResource;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.loader.WebappClassLoaderBase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * atg.appassembly.Main builds an unpacked EAR from a module of an
 * installation, and the EAR is packed.
 */
public class AssemblerTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  /**
   * Main's static pack flag and the root property outlive the test, so they are reset for the next
   * one.
   */
  @After
  public void clearRoot()
  {
    System.clearProperty("atg.dynamo.root");
    Main.mPackEar = false;
  }

  static String read(File pFile) throws Exception
  {
    return new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void buildsUnpackedAndPackedEar() throws Exception
  {
    File root = InstallTree.create(mTmp.newFolder("root"), null);
    System.setProperty("atg.dynamo.root", root.getPath());
    // Main.mPreferences is static, so each test gives it fresh preferences.
    Main.mPreferences = new EarPreferences();
    File ear = new File(mTmp.getRoot(), "test.ear");
    // The EAR path comes before -m, and -omit-licenses is what keeps TestLicense.properties out,
    // as checked below.
    Main.main(new String[] { "-standalone", "-omit-licenses", "-displayname", "TestApp", ear.getPath(),
                             "-m", "TestMod" });

    String appXml = read(new File(ear, "META-INF/application.xml"));
    assertTrue(appXml, appXml.contains("<display-name>TestApp</display-name>"));
    assertTrue(appXml, appXml.contains("<web-uri>test.war</web-uri>"));
    assertTrue(appXml, appXml.contains("<context-root>/test</context-root>"));
    // Exactly two module URIs are listed: the bootstrap web application from DafEar and test.war
    // from TestMod.
    List uris = EarMetaInfGenerator.INSTANCE.moduleURIList(new File(ear, "META-INF/application.xml"));
    assertEquals(2, uris.size());
    assertTrue(uris.toString(), uris.contains("atg_bootstrap.war") && uris.contains("test.war"));

    assertTrue(read(new File(ear, "META-INF/MANIFEST.MF")).contains("ATG-Dynamo-Modules: TestMod"));

    File war = new File(ear, "test.war");
    assertTrue(new File(war, "index.html").exists());
    String webXml = read(new File(war, "WEB-INF/web.xml"));
    assertTrue(webXml, webXml.contains("atg.dafear.bootstrapContextName"));
    // the servlet mapping was fixed, the rest of web.xml kept
    assertTrue(webXml, webXml.contains("<url-pattern>/nucleus/*</url-pattern>"));
    assertTrue(webXml, webXml.indexOf("<context-param>") < webXml.indexOf("<servlet>"));
    File atgInf = new File(ear, "atg_bootstrap.war/WEB-INF/ATG-INF");
    assertTrue(new File(atgInf, "TestMod/META-INF/MANIFEST.MF").exists());
    assertTrue(new File(atgInf, "TestMod/config/atg/Foo.properties").exists());
    assertFalse(new File(atgInf, "TestMod/config/atg/TestLicense.properties").exists());
    assertTrue(read(new File(atgInf, "dynamo.env")).contains("atg.dynamo.modules=TestMod"));
    // The TestMod class path entry lib/classes is copied to lib/TestMod_lib_classes, which joins
    // the module name and the path with underscores.
    assertTrue(new File(ear, "lib/TestMod_lib_classes/test/Marker.txt").exists());

    File packed = new File(mTmp.getRoot(), "packed.ear");
    // Packs the unpacked directory built above into a separate jar file.
    new ApplicationAssembler().packEarfile(new EarPreferences(), ear, packed);
    JarFile jar = new JarFile(packed);
    try {
      assertNotNull(jar.getEntry("META-INF/application.xml"));
      assertNotNull(jar.getEntry("test.war"));
    }
    finally {
      jar.close();
    }
  }

  @Test
  public void packsAJavaEE5EarWithItsManifest() throws Exception
  {
    System.setProperty("atg.dynamo.root", InstallTree.create(mTmp.newFolder("root"), null).getPath());
    Main.mPreferences = new EarPreferences();
    File ear = new File(mTmp.getRoot(), "test5.ear");
    // With -pack the EAR path itself is a jar, so it is opened as a JarFile, and -javaee5 sets
    // version 5 in application.xml.
    Main.main(new String[] { "-pack", "-javaee5", ear.getPath(), "-m", "TestMod" });

    JarFile jar = new JarFile(ear);
    try {
      assertEquals("TestMod", jar.getManifest().getMainAttributes().getValue("ATG-Dynamo-Modules"));
      assertNotNull(jar.getEntry("test.war"));
      assertNotNull(jar.getEntry("atg_bootstrap.war"));
      String appXml = new String(jar.getInputStream(jar.getEntry("META-INF/application.xml")).readAllBytes(),
                                 StandardCharsets.UTF_8);
      assertTrue(appXml, appXml.contains("version=\"5\""));
    }
    finally {
      jar.close();
    }
  }

  /** Runs "-tomcat -m DafEar" with this CATALINA_HOME; returns its exit code, a space and its output */
  String assembleForTomcat(File pRoot, File pHome) throws Exception
  {
    // A child JVM with the same class path is used because CATALINA_HOME is an environment
    // variable, which a process cannot set for itself.
    ProcessBuilder pb = new ProcessBuilder(
      new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-cp", System.getProperty("java.class.path"), "-Datg.dynamo.root=" + pRoot,
      "atg.appassembly.Main", "-tomcat", "-m", "DafEar");
    pb.environment().put("CATALINA_HOME", pHome.getPath());
    pb.redirectErrorStream(true);
    Process p = pb.start();
    String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The exit code comes first, so callers check success with startsWith("0 ").
    return p.waitFor() + " " + output;
  }

  @Test(timeout = 120000)
  public void tomcatModeDeploysTheShippedInstallTreeIntoATomcatBase() throws Exception
  {
    // This test uses the shipped install tree instead of InstallTree.
    File root = new File("src/main/install").getAbsoluteFile();
    File home = mTmp.newFolder("catalina");
    new File(home, "lib").mkdirs();
    new File(home, "webapps/ROOT").mkdirs();
    // no base given: -tomcat creates one under CATALINA_HOME from its conf
    File base = new File(home, "atgbases/atgdefault");
    InstallTree.write(new File(home, "conf/server.xml"),
      "<Server port=\"8005\" shutdown=\"SHUTDOWN\"><Service name=\"Catalina\">" +
      "<Engine name=\"Catalina\" defaultHost=\"localhost\"><Host name=\"localhost\" appBase=\"webapps\"/>" +
      "</Engine></Service></Server>\n");
    InstallTree.write(new File(home, "conf/context.xml"), "<Context></Context>\n");
    InstallTree.write(new File(home, "conf/tomcat-users.xml"), "<tomcat-users></tomcat-users>\n");

    // a home without Tomcat's files is refused
    String output = assembleForTomcat(root, home);
    // Without bin/catalina-tasks.xml and lib/catalina.jar the home is refused with a non-zero exit
    // code; after that the files only need to exist, so catalina.jar can be empty.
    assertTrue(output, !output.startsWith("0 ") && output.contains("does not look like a valid CATALINA_HOME"));
    InstallTree.write(new File(home, "bin/catalina-tasks.xml"), "<project/>\n");
    InstallTree.write(new File(home, "lib/catalina.jar"), "");
    output = assembleForTomcat(root, home);
    assertTrue(output, output.startsWith("0 "));

    File dyn = new File(base, "webapps/dyn");
    assertTrue(output, read(new File(dyn, "WEB-INF/ATG-INF/dynamo.env")).contains("atg.dynamo.modules=DafEar"));
    assertTrue(new File(dyn, "WEB-INF/web.xml").exists());
    assertNotNull(new JarFile(new File(home, "lib/launcher.jar")).getEntry("atg/applauncher/AppUtils.class"));
    assertTrue(new File(home, "lib/btm-2.1.4.jar").exists());
    // BTM does not start without the resource configuration that conf/btm-config.properties names
    assertTrue(read(new File(base, "conf/btm-config.properties")).contains("/conf/resources.properties"));
    assertTrue(new File(base, "conf/resources.properties").isFile());
    // Tomcat mode deploys web applications into the base, not an EAR, so no application.xml is
    // written there.
    assertFalse(new File(base, "META-INF/application.xml").exists());

    // the Loader that context.xml names is in launcher.jar: a Tomcat web application loader that adds the
    // class path of the modules in dynamo.env, and leaves other web applications as Tomcat would
    Matcher m = Pattern.compile("loaderClass=\"([^\"]+)\"").matcher(read(new File(base, "conf/context.xml")));
    assertTrue(m.find());
    assertNotNull(new JarFile(new File(home, "lib/launcher.jar")).getEntry(m.group(1).replace('.', '/') + ".class"));
    for (File app : new File[] { dyn, new File(base, "webapps/ROOT") }) {
      // Each application gets a new loader whose parent is the test's class loader.
      WebappClassLoaderBase loader = (WebappClassLoaderBase)Class.forName(m.group(1))
        .getConstructor(ClassLoader.class).newInstance(getClass().getClassLoader());
      loader.setResources(webAppResources(app));
      loader.start();
      List<File> urls = new ArrayList<File>();
      for (URL url : loader.getURLs())
        urls.add(new File(url.toURI()).getCanonicalFile());
      // Only dyn, whose dynamo.env lists modules, has target/classes added; ROOT is expected to
      // lack it.
      assertEquals(urls.toString(), app == dyn, urls.contains(new File("target/classes").getCanonicalFile()));
      loader.close();
    }
  }

  /** The resources of an unpacked web application, as far as a class loader's start reads them */
  static WebResourceRoot webAppResources(final File pDir)
  {
    // Methods that return WebResource arrays answer with an empty array, getResource answers with
    // a file-backed resource, and every other method returns null.
    return (WebResourceRoot)Proxy.newProxyInstance(WebResourceRoot.class.getClassLoader(),
      new Class[] { WebResourceRoot.class }, (proxy, method, args) -> {
        if (method.getReturnType() == WebResource[].class)
          return new WebResource[0];
        if (!method.getName().equals("getResource"))
          return null;
        final File f = new File(pDir, (String)args[0]);
        // The resource answers isFile and getInputStream from the file, and every other method
        // with the file's URL.
        return Proxy.newProxyInstance(WebResource.class.getClassLoader(), new Class[] { WebResource.class },
          (p, m, a) -> m.getName().equals("isFile") ? (Object)f.isFile() :
                       m.getName().equals("getInputStream") ? new FileInputStream(f) : f.toURI().toURL());
      });
  }

  @Test
  public void prependedJarsKeepTheirDirectories() throws Exception
  {
    String dir = mTmp.getRoot().getPath();
    // Each entry is resolved against dir, and getAbsolutePath keeps "..", so ../x/b.jar stays
    // unnormalized.
    assertEquals(Arrays.asList(new File(dir, "lib/extra.jar").getAbsolutePath(),
                               new File(dir, "../x/b.jar").getAbsolutePath()),
                 Main.parsePrependJarList(dir, "lib/extra.jar,../x/b.jar"));
  }

  @Test(expected = ApplicationAssemblerException.class)
  public void aMissingModuleIsReported() throws Exception
  {
    // The root has no NoSuchModule directory, and the test expects ApplicationAssemblerException.
    EarInfoFactory.createEarInfo("NoSuchModule", InstallTree.create(mTmp.newFolder("root"), null).getPath());
  }
}
