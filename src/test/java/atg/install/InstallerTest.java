/*
 * Checks the installer's web-server configuration and dialogs against files in a temporary folder
 * and values in the Windows registry. HTTPServerConfig is run through main, for Netscape to edit
 * mime.types and obj.conf, and for IIS to write registry values. ISAPIConfig installs and removes
 * the connection module DLL and its filter registration, and FileEditor's line search and
 * insertion are checked on their own. The dialog cases run only where a display exists.
 */
package atg.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Web server configuration by HTTPServerConfig (Netscape files,
 * IIS through the registry), and the installer dialogs (only where there
 * is a display, such as Xvfb).
 */
public class InstallerTest
{
  /**
   * TemporaryFolder gives each case a fresh directory and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  /**
   * Writes pText as UTF-8 to pDir/pName, replacing any existing file, and returns the file.
   */
  File write(File pDir, String pName, String pText) throws Exception
  {
    File f = new File(pDir, pName);
    Files.write(f.toPath(), pText.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  @Test
  public void configuresNetscapeAndIIS() throws Exception
  {
    File conf = mTmp.newFolder("conf");
    // An empty file, used only for its path as the connection module.
    File cm = write(mTmp.getRoot(), "dynamo.so", "");
    File mime = write(conf, "mime.types", "type=text/html exts=html\ntype=dynamo-internal/old exts=x\n");
    write(conf, "obj.conf", "Init fn=load-types mime-types=mime.types\n" +
          "<Object name=default>\nNameTrans fn=document-root root=/docs\n" +
          "Service method=(GET|HEAD) type=*~magnus-internal/* fn=send-file\n</Object>\n");
    HTTPServerConfig.main(new String[] { conf.getPath(), cm.getPath(), "NETSCAPE" });
    String types = new String(Files.readAllBytes(mime.toPath()), StandardCharsets.UTF_8);
    assertTrue(types, types.contains("type=dynamo-internal/html      exts=jhtml,jhtm"));
    assertFalse(types, types.contains("dynamo-internal/old"));
    String obj = new String(Files.readAllBytes(new File(conf, "obj.conf").toPath()), StandardCharsets.UTF_8);
    assertTrue(obj, obj.contains("NameTrans fn=DynamoNormalizeURL"));
    assertTrue(obj, obj.contains("Init fn=DynamoInitialization DynamoManagers=127.0.0.1:8880"));
    // The edit leaves the previous obj.conf behind as obj.conf.bak.
    assertTrue(new File(conf, "obj.conf.bak").exists());

    // The same folder and module are used again, now for IIS, whose settings are read back from
    // the registry under Winstall.PARAMETERS_KEY.
    HTTPServerConfig.main(new String[] { conf.getPath(), cm.getPath(), "iis" });
    RegistryKey key = Registry.getTopLevelKey("HKEY_LOCAL_MACHINE")
      .openSubKey(Winstall.PARAMETERS_KEY, RegistryKey.ACCESS_READ);
    assertEquals("8880", ((RegStringValue)key.getValue("cmPacketServerPort")).getData());
    assertEquals(cm.getAbsolutePath(), ((RegStringValue)key.getValue("ConnectionModule")).getData());
  }

  @Test
  public void isapiConfigInstallsAndRemovesTheConnectionModule() throws Exception
  {
    File root = mTmp.newFolder("root");
    File dlls = new File(root, "DAS/os_specific_files/i486-unknown-win32");
    dlls.mkdirs();
    write(dlls, "DynamoISAPI.dll", "dll");
    write(dlls, "DynSock.dll", "dll");
    File scripts = mTmp.newFolder("scripts");
    // The root property points ISAPIConfig at the DLL tree built above. os.name is forced to
    // Windows NT and restored in the finally block.
    System.setProperty("atg.j2eeserver.root", root.getPath());
    String os = System.getProperty("os.name");
    System.setProperty("os.name", "Windows NT");
    try {
      RegistryKey params = Registry.getTopLevelKey("HKEY_LOCAL_MACHINE")
        .createSubKey("SYSTEM\\CurrentControlSet\\Services\\W3SVC\\Parameters", "", RegistryKey.ACCESS_ALL);
      // A filter DLL is registered first so the asserts can check that install puts the module
      // ahead of it and removal leaves it in place.
      params.setValue(new RegStringValue(params, "Filter DLLs", "C:\\filters\\other.dll"));
      atg.service.dynamo.ISAPIConfig isapi = new atg.service.dynamo.ISAPIConfig();
      isapi.setScriptDir(scripts.getPath());
      isapi.setLoadManagers(new String[] { "localhost:8850" });
      // Null request and response objects are passed, and any error is read afterwards through
      // getErrorMessage.
      isapi.handleInstall(null, null);
      assertEquals(null, isapi.getErrorMessage());
      assertTrue(new File(scripts, "DynamoISAPI.dll").exists());
      String cm = new File(scripts, "DynamoISAPI.dll").getPath();
      // The new value is the installed module's path, then a comma, then the existing filter DLL.
      assertEquals(cm + ",C:\\filters\\other.dll", ((RegStringValue)params.getValue("Filter DLLs")).getData());
      assertEquals("localhost:8850", ((RegStringValue)params.getValue("Dynamo Managers")).getData());
      assertTrue(isapi.isDynamoInstalled());

      isapi.handleRemove(null, null);
      assertFalse(new File(scripts, "DynamoISAPI.dll").exists());
      assertFalse(isapi.isDynamoInstalled());
      assertEquals("C:\\filters\\other.dll", ((RegStringValue)params.getValue("Filter DLLs")).getData());
      // Removal must delete both values. getValue throwing NoSuchValueException is the pass, and a
      // normal return is the failure.
      for (String name : new String[] { "Dynamo Paths", "Dynamo Managers" }) {
        try {
          params.getValue(name);
          fail(name + " left after removal");
        }
        catch (com.ice.jni.registry.NoSuchValueException exc) {
        }
      }
    }
    finally {
      System.setProperty("os.name", os);
    }
  }

  @Test
  public void fileEditorFindsAndEditsLines() throws Exception
  {
    File f = write(mTmp.getRoot(), "a.conf", "Init one\nNameTrans x\nInit two\n");
    FileEditor e = new FileEditor(f);
    e.read();
    assertEquals(2, e.lastLineStartingWith("init", false));
    assertEquals(-1, e.lastLineStartingWith("init", true));
    e.insertLineAt(e.firstIndexOf("nametrans", false), "Init three");
    e.write();
    assertEquals("Init one\nInit three\nNameTrans x\nInit two\n",
                 new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void dialogsOpen() throws Exception
  {
    Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
    YesNoDialog d = new YesNoDialog("Question", "Proceed?");
    d.setVisible(true);
    assertTrue(d.isShowing());
    // A "next" action records a yes answer and hides the dialog.
    d.actionPerformed(new java.awt.event.ActionEvent(d, 0, "next"));
    assertTrue(d.isYes());
    assertFalse(d.isShowing());
    d.dispose();
    InstallDialog id = new InstallDialog("Install");
    id.setVisible(true);
    assertTrue(id.isShowing());
    id.dispose();
  }

  @Test
  public void backOnTheFirstDialogKeepsItShown() throws Exception
  {
    Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
    InstallDialog first = new InstallDialog("One"), second = new InstallDialog("Two");
    AWTInstall install = new AWTInstall(new InstallDialog[] { first, second });
    first.setVisible(true);
    // The first dialog has no page before it, so "back" must leave it showing.
    install.actionPerformed(new java.awt.event.ActionEvent(first, 0, "back"));
    assertTrue(first.isShowing());
    first.dispose();
    second.dispose();
  }
}
