package atg.nucleus;

import static org.junit.Assert.*;

import atg.naming.NameContext;
import atg.nucleus.logging.PrintStreamLogger;
import atg.nucleus.vfs.ConfigurationFileSystem;
import atg.security.EveryonePersona;
import atg.security.GenericUserAuthority;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualPath;

import java.beans.PropertyEditor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts Nucleus from the shipped config layer (plus two test layers) and
 * resolves, configures and logs through it.
 */
public class NucleusTest
{
  /** A component with a few kinds of properties. */
  public static class Bean extends GenericService {
    int mCount;
    String[] mNames;
    Bean mOther;
    File mFile;
    public int getCount() { return mCount; }
    public void setCount(int pCount) { mCount = pCount; }
    public String[] getNames() { return mNames; }
    public void setNames(String[] pNames) { mNames = pNames; }
    public Bean getOther() { return mOther; }
    public void setOther(Bean pOther) { mOther = pOther; }
    public File getFile() { return mFile; }
    public void setFile(File pFile) { mFile = pFile; }
  }

  /** A component whose validation fails. */
  public static class Licensed extends GenericService implements Validateable {
    public void validateService() throws ValidationException {
      throw new ValidationException("licence expired");
    }
  }

  Nucleus mNucleus;

  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  @Before
  public void start() {
    // the documented acceptance of the licence agreement
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    String layers = "src/main/config" + File.pathSeparator + "src/test/resources/atg/nucleus/layer1"
      + File.pathSeparator + "src/test/resources/atg/nucleus/layer2";
    mNucleus = Nucleus.startNucleus(new String[] { layers, "-initialService", "/Initial" });
    assertNotNull(mNucleus);
  }

  @After
  public void stop() throws ServiceException {
    mNucleus.stopService();
  }

  // The initial service and the components it names are running; the
  // Nucleus is the global one and logs to the configured listener.
  @Test
  public void startsFromShippedConfigLayer() {
    assertSame(mNucleus, Nucleus.getGlobalNucleus());
    InitialService initial = (InitialService) mNucleus.resolveName("/Initial", mNucleus, false);
    assertTrue(initial.isRunning());
    Object screenLog = mNucleus.resolveName("/atg/dynamo/service/logging/ScreenLog", mNucleus, false);
    assertTrue(Arrays.asList(initial.getInitialServices()).contains(screenLog));
    assertTrue(((GenericService) screenLog).isRunning());
    assertTrue(Arrays.asList(mNucleus.getLogListeners()).contains(screenLog));
    assertEquals("/atg/dynamo/service/logging/ScreenLog", mNucleus.getAbsoluteNameOf(screenLog));
  }

  // $class, GLOBAL.properties, += across layers, a relative reference,
  // a file property; $scope=session is not resolved in the global scope.
  @Test
  public void configuresComponentsFromLayers() {
    Bean bean = (Bean) mNucleus.resolveName("/test/Bean");
    assertEquals(4, bean.getCount());
    assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(bean.getNames()));
    assertSame(mNucleus.resolveName("/test/Other"), bean.getOther());
    assertEquals("x.txt", bean.getFile().getName());
    assertTrue(bean.isRunning());
    assertNull(mNucleus.resolveName("/test/SessionBean"));
  }

  // Parent steps after two names climb out of both, also when nothing is created.
  @Test
  public void parentStepsAfterNamesResolve() {
    Object other = mNucleus.resolveName("/test/Other");
    assertSame(other, mNucleus.resolveName("/test/a/b/../../Other", mNucleus, false));
  }

  // A configuration names a component's child under a component that is
  // no context; nothing is created, and nothing lands in the parent context.
  @Test
  public void childOfPlainComponentIsNotCreated() {
    assertNull(mNucleus.resolveName("/test/Other/Child"));
    assertNull(((NameContext) mNucleus.resolveName("/test")).getElement("Child"));
  }

  // A String[] or map value whose text holds a comma, written out as a
  // configuration writes it, reads back the same.
  @Test
  public void valuesWithCommasReadBackAsWritten() {
    String[] names = { "a,b", "c" };
    Properties written = new Properties();
    new ConfigurationConstant(names).addToProperties(written, "names");
    PropertyEditor ed = PropertyEditors.getPropertyEditor(String[].class);
    ed.setAsText(written.getProperty("names"));
    assertArrayEquals(names, (String[]) ed.getValue());
    ed.setAsText(ed.getAsText());
    assertArrayEquals(names, (String[]) ed.getValue());
    Hashtable map = new Hashtable();
    map.put("k", "x,y");
    new ConfigurationConstant(map).addToProperties(written, "map");
    ed = PropertyEditors.getPropertyEditor(Hashtable.class);
    ed.setAsText(written.getProperty("map"));
    assertEquals(map, ed.getValue());
  }

  // Log lines of a component reach the configured log listener, with
  // the component's name.
  @Test
  public void logsReachListener() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStreamLogger screenLog =
      (PrintStreamLogger) mNucleus.resolveName("/atg/dynamo/service/logging/ScreenLog");
    screenLog.setPrintStream(new PrintStream(bytes, true));
    Bean bean = (Bean) mNucleus.resolveName("/test/Other");
    bean.logError("disk full");
    String out = bytes.toString();
    assertTrue(out, out.contains("/test/Other"));
    assertTrue(out, out.contains("disk full"));
  }

  // A message whose key is missing from its bundle is reported, and the log
  // call still logs its arguments instead of failing.
  @Test
  public void missingBundleKeyIsLogged() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ((PrintStreamLogger) mNucleus.resolveName("/atg/dynamo/service/logging/ScreenLog"))
      .setPrintStream(new PrintStream(bytes, true));
    Bean bean = (Bean) mNucleus.resolveName("/test/Other");
    bean.vlogError(ResourceBundle.getBundle("atg.nucleus.NucleusResources"), "noSuchKey", "disk full");
    String out = bytes.toString();
    assertTrue(out, out.contains("noSuchKey"));
    assertTrue(out, out.contains("disk full"));
  }

  // A Validateable component that fails validation is reported as the
  // licence failure.
  @Test
  public void failedValidationIsLicenceFailure() {
    assertNull(Nucleus.getLicenseFailureException());
    mNucleus.resolveName("/test/Licensed");
    LicenseFailureException exc = Nucleus.getLicenseFailureException();
    assertNotNull(exc);
    assertTrue(exc.getMessage(), exc.getMessage().contains("licence expired"));
  }

  // With allowed classes set, a component of another class is not created.
  @Test
  public void allowedClassesLimitCreation() {
    mNucleus.setAllowedClasses(new AllowedClasses(new Class[] { Bean.class, GenericContext2.class }));
    assertNotNull(mNucleus.resolveName("/test/Other"));
    assertNull(mNucleus.resolveName("/test/Licensed"));
  }

  // Editors serve threads of every thread group (java.beans keeps its
  // registrations per thread group).
  @Test
  public void editorsServeOtherThreadGroups() throws Exception {
    final Object[] bean = new Object[1];
    Thread t = new Thread(new ThreadGroup("other"), new Runnable() {
      public void run() { bean[0] = mNucleus.resolveName("/test/Bean"); }
    });
    t.start();
    t.join();
    assertEquals("x.txt", ((Bean) bean[0]).getFile().getName());
  }

  // With component security on, a component is created and listed only
  // for a user its $access grants.
  @Test
  public void componentAclLimitsCreateAndList() {
    GenericUserAuthority authority = new GenericUserAuthority("test");
    EveryonePersona everyone = new EveryonePersona(authority);
    authority.addSpecialPersona(everyone);
    ComponentSecurityDomain domain = new ComponentSecurityDomain();
    domain.setUserAuthority(authority);
    domain.setEnabled(true);
    User member = new User();
    member.addPersona(everyone);
    try {
      ThreadSecurityManager.setThreadUser(new User());
      assertNull(mNucleus.resolveName("/test/Secret"));
      assertNull(mNucleus.getConfigurations("/test").get("Secret"));
      ThreadSecurityManager.setThreadUser(member);
      assertNotNull(mNucleus.getConfigurations("/test").get("Secret"));
      assertNotNull(mNucleus.resolveName("/test/Secret"));
    }
    finally {
      ComponentSecurityDomain.sGlobalSecurityDomain = null;
      ThreadSecurityManager.clearThreadUser();
    }
  }

  // A GLOBAL.properties read every 20 s is edited: the reads within the
  // timeout get the cached values, the first read past it the edit.
  @Test
  public void editedGlobalPropertiesAreReadAfterTimeout() throws Exception {
    File global = mTmp.newFile("GLOBAL.properties");
    Files.writeString(global.toPath(), "count=1\n");
    ConfigurationFileSystem fs =
      new ConfigurationFileSystem(ConfigurationFileSystems.createFromPath(mTmp.getRoot().getPath()), "/");
    VirtualFile file = fs.getFile(new VirtualPath("GLOBAL.properties", "/"));
    assertEquals("1", new PropertyConfigurationFile(file, fs, false).getProperties().getProperty("count"));
    Files.writeString(global.toPath(), "count=2\n");
    global.setLastModified(global.lastModified() + 2000);
    Field checked = PropertyConfigurationFile.CachedPropertyConfigurationFile.class.getDeclaredField("mLastChecked");
    checked.setAccessible(true);
    Object cached = PropertyConfigurationFile.sVirtualFileToPropertiesCache.get(file);
    checked.setLong(cached, checked.getLong(cached) - 20000);      // 20 s later
    assertEquals("1", new PropertyConfigurationFile(file, fs, false).getProperties().getProperty("count"));
    checked.setLong(cached, checked.getLong(cached) - 20000);      // 40 s later
    assertEquals("2", new PropertyConfigurationFile(file, fs, false).getProperties().getProperty("count"));
  }

  // A configuration file has the external form of the layer's file that
  // holds it; one that no layer holds yet has none.
  @Test
  public void externalFormOfConfigurationFiles() throws Exception {
    File lower = mTmp.newFolder("lower");
    File upper = mTmp.newFolder("upper");
    Files.writeString(new File(lower, "Old.properties").toPath(), "count=1\n");
    ConfigurationFileSystem fs = new ConfigurationFileSystem(
      ConfigurationFileSystems.createFromPath(lower.getPath() + File.pathSeparator + upper.getPath()), "/");
    assertEquals(new File(lower, "Old.properties").toURI().toURL().toExternalForm(),
                 fs.getFile(new VirtualPath("Old.properties", "/")).toExternalForm());
    assertNull(fs.getFile(new VirtualPath("New.properties", "/")).toExternalForm());
  }
}
