package atg.deployment.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface is used to transfer deployment information from one
 * platform to another. In effect, it describes how comminication for
 * deployments should happen.
 * <p>
 * In addition to communicating deployment operations in methods of
 * {@link atg.deployment.file.DeploymentSenderActor DeploymentSenderActor}
 * a protocol must also specify a set of transport methods for deployment
 * commands.
 * <p>
 * This interface would be replaced if you were doing a tcp/ip protocol with
 * raw sockets, essentially.  Other interfaces might be needed in that
 * case (such as one for Input- and OutputStreams).
 */
public interface DeploymentProtocol {
  /**
   * The sender calls sendHeaders first to announce the deployment, then sendCommand as often as
   * needed, then sendClose. Commands after a shutdown or close are ignored. A processing command
   * should be followed by a write-done command, and a done-deployment command by a close. On the
   * receiving side, handleReceiving reads until the connection closes, and only then does the
   * deployment stop.
   */
  static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentProtocol.java#2 $$Change: 651448 $";
  
  /**
   * This is the method to call to actually read a connection
   * for deployment operations.  It will read the connection until the 
   * connection is closed.  Then the deployment will stop.
   */
  public void handleReceiving(InputStream pInputStream,
                             OutputStream pOutputStream,
                             DeploymentReceiverActor pDeployment) throws IOException;

  /**
   * This is the method to call to alert the DeploymentReceiver of a new
   * deployment.
   */
  public void sendHeaders( InputStream pInputStream,
                                         OutputStream pOutputStream,
                                         DeploymentSenderActor pDeployment )
                                         throws IOException;


  /**
   * This method send component commands to the remote receiving deployment
   * server.  It is important that a processing type operation be followed
   * by a write done operation in normal circumstances, and that after a 
   * deployment command of done deployment, there must be a close command.
   * Any extra commands after a shutdown deployment or close specifier will
   * be ignored.
   */
  public void sendCommand(InputStream pInputStream, OutputStream pOutputStream,
                          DeploymentSenderActor pDeployment,
                          DeploymentCommand pCommand) throws IOException;
  
  /**
   * This method announces the close of the deployment communication.
   */
  public void sendClose( InputStream pInputStream,
                                         OutputStream pOutputStream,
                                         DeploymentSenderActor pDeployment )
                                         throws IOException;
}
