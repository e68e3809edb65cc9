package atg.install;

import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;
import com.ice.jni.registry.RegistryValue;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Registers the connection manager (the IIS ISAPI module) in the Windows
 * registry: its event log source and its parameters (the Dynamo
 * configuration and JDBC properties).
 */
public class Winstall
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/Winstall.java#2 $$Change: 651448 $";

  /** The event log source key of the ISAPI module */
  public static final String ISAPI_MODULE_KEY =
    "SYSTEM\\CurrentControlSet\\Services\\EventLog\\Dynamo3 ISAPI Module";

  /** The key of the ISAPI module's parameters */
  public static final String PARAMETERS_KEY =
    "SYSTEM\\CurrentControlSet\\Services\\Dynamo3 ISAPI Module\\Parameters";

  /** Supported event types: error, warning and information */
  static final int EVENT_TYPES = 7;

  /**
   * Registers the connection manager library pCMFile with the given
   * configuration and JDBC properties (either may be null).
   * @return false if the registry could not be written
   */
  public static boolean register(File pCMFile, Properties pConfigProperties, Properties pJdbcProperties)
  {
    RegistryKey module = null;
    RegistryKey params = null;
    try {
      RegistryKey top = Registry.getTopLevelKey("HKEY_LOCAL_MACHINE");
      module = top.createSubKey(ISAPI_MODULE_KEY, "", RegistryKey.ACCESS_ALL);
      module.setValue(new RegStringValue(module, "EventMessageFile", pCMFile.getAbsolutePath()));
      module.setValue(new RegDWordValue(module, "TypesSupported", RegistryValue.REG_DWORD, EVENT_TYPES));
      params = top.createSubKey(PARAMETERS_KEY, "", RegistryKey.ACCESS_ALL);
      params.setValue(new RegStringValue(params, "ConnectionModule", pCMFile.getAbsolutePath()));
      setValues(params, pConfigProperties);
      setValues(params, pJdbcProperties);
      return true;
    }
    catch (RegistryException exc) {
      System.err.println("Can't register " + pCMFile + " in the registry: " + exc);
      return false;
    }
    finally {
      closeKey(module);
      closeKey(params);
    }
  }

  private static void closeKey(RegistryKey pKey)
  {
    if (pKey == null)
      return;
    try {
      pKey.finalize();
    }
    catch (RegistryException exc) {
      System.err.println("Can't close registry key: " + exc);
    }
  }

  static void setValues(RegistryKey pKey, Properties pProperties)
    throws RegistryException
  {
    if (pProperties == null)
      return;
    for (Enumeration e = pProperties.propertyNames(); e.hasMoreElements();) {
      String name = (String)e.nextElement();
      pKey.setValue(new RegStringValue(pKey, name, pProperties.getProperty(name)));
    }
  }
}
