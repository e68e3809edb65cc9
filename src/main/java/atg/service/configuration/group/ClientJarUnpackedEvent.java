/*
 * Reports that a configuration client unpacked a JAR file, with the client as the event source.
 */
package atg.service.configuration.group;

import java.io.File;
import java.util.EventObject;

public class ClientJarUnpackedEvent extends EventObject {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ClientJarUnpackedEvent.java#2 $$Change: 651448 $";

  private File mJarFile;

  public File getJarFile() { return mJarFile; }

  public ConfigurationClient getConfigurationClient() {
    // The constructor passes a ConfigurationClient as the source, so this cast holds.
    return (ConfigurationClient)getSource();
  }

  public ClientJarUnpackedEvent(ConfigurationClient pClient, File pJarFile) {
    super(pClient);
    mJarFile = pJarFile;
  }
}
