package atg.service.configuration.group;

import java.util.EventListener;

/**
 * A listener for ConfigurationClient's jar-unpacked
 * notifications.  In practice, this listener would
 * serve to update client VFS.
 *
 * @see ConfigurationClient
 */
public interface ClientJarUnpackedListener extends EventListener {
  /**
   * ClientVirtualFileSystem registers an implementation of this interface and responds to each
   * notification by re-pointing its file system through updateVFS.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ClientJarUnpackedListener.java#2 $$Change: 651448 $";

  /**
   * This method is invoked when a client has
   * downloaded a deployed classpath JAR file and unpacked
   * it to the local instance directory.
   *
   * @param pClientJarUnpackedEvent the event describing the unpacked JAR file
   */
  public void clientJarUnpacked(ClientJarUnpackedEvent pClientJarUnpackedEvent);
}
