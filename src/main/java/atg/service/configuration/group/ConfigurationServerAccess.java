package atg.service.configuration.group;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * The ways a member of a configuration group talks to a configuration
 * server (in this VM, or over HTTP).
 */
public interface ConfigurationServerAccess {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ConfigurationServerAccess.java#2 $$Change: 651448 $";

  /** The server's state, telling it about the caller */
  public ServerAtgInstance getServerAtgInstance(ServerContactInfo pContactInfo, AtgInstance pThisCaller)
    throws IOException;

  /** Sends the client's validation properties */
  public ServerAtgInstance submitClientValidationProperties(ServerContactInfo pContactInfo,
                                                           AtgInstance pThisCaller,
                                                           Properties pValidationProperties)
    throws IOException;

  /** Downloads the current configuration jar into a temporary file */
  public File downloadConfigJar(ServerContactInfo pContactInfo, AtgInstance pThisCaller)
    throws IOException;

  public ServerAtgInstance addAsBackupServer(ServerContactInfo pContactInfo, ServerAtgInstance pThisCaller)
    throws IOException;

  public ServerAtgInstance relinquishMasterServer(ServerContactInfo pContactInfo, ServerAtgInstance pThisCaller)
    throws IOException;

  public ServerAtgInstance becomeMasterServer(ServerContactInfo pContactInfo, ServerAtgInstance pThisCaller)
    throws IOException;
}
