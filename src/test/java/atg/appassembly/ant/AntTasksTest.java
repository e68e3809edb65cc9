/*
 * Runs the two assembly Ant tasks from a build file written at test time. One target builds an
 * unpacked EAR of TestMod from an InstallTree root and then packs it into a second file. The test
 * checks that the display name reached application.xml and that the packed jar holds test.war.
 */
package atg.appassembly.ant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import atg.appassembly.InstallTree;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Ant tasks CreateUnpackedEarTask and PackEarFileTask, run by
 * Ant from a build file.
 */
public class AntTasksTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  @Test
  public void antBuildsAndPacksAnEar() throws Exception
  {
    File root = InstallTree.create(mTmp.newFolder("root"), null);
    File ear = new File(mTmp.getRoot(), "ant.ear"), packed = new File(mTmp.getRoot(), "ant-packed.ear");
    File build = new File(mTmp.getRoot(), "build.xml");
    // Single quotes let the paths be placed into the attributes without escaping the Java string;
    // the task attributes map to setters such as dynamoRoot and destinationFile.
    String xml =
      "<project name='t' default='ear'>\n" +
      " <taskdef name='createear' classname='atg.appassembly.ant.CreateUnpackedEarTask'/>\n" +
      " <taskdef name='packear' classname='atg.appassembly.ant.PackEarFileTask'/>\n" +
      " <target name='ear'>\n" +
      "  <createear dynamoRoot='" + root + "' dynamoModules='TestMod' destinationFile='" + ear + "'" +
      " standalone='true' displayName='AntApp'/>\n" +
      "  <packear sourceFile='" + ear + "' destinationFile='" + packed + "'/>\n" +
      " </target>\n</project>\n";
    Files.write(build.toPath(), xml.getBytes(StandardCharsets.UTF_8));

    Project p = new Project();
    // ant.file is set before init and configureProject, as the Ant launcher does, so the project
    // knows its build file.
    p.setUserProperty("ant.file", build.getAbsolutePath());
    p.init();
    ProjectHelper.configureProject(p, build);
    // Both tasks run in document order, so packear finds the EAR that createear wrote.
    p.executeTarget("ear");

    String appXml = new String(Files.readAllBytes(new File(ear, "META-INF/application.xml").toPath()), StandardCharsets.UTF_8);
    // displayName reaches application.xml, which confirms the attributes were passed through.
    assertTrue(appXml, appXml.contains("AntApp"));
    JarFile jar = new JarFile(packed);
    try {
      assertNotNull(jar.getEntry("test.war"));
    }
    finally {
      jar.close();
    }
  }
}
