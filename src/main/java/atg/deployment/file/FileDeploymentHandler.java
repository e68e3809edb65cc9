package atg.deployment.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface defines the method handleConnection() that can handle
 * the socket connection used by the DIH and a deployment target.
 * The method should handle some initial protocol communication and
 * the deployment sequence.
 */

public interface FileDeploymentHandler {

  //-------------------------------------
  /**
   * Class version string
   */  

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentHandler.java#2 $$Change: 651448 $";  

  //-------------------------------------
  /** 
   * The deployment services call this method to handle the connection.
   * This method is responsible for handling the initial protocol communication
   * and subsequent deployment messages.
   * @param fromClient An InputStream with which to read data from the deployment client.
   * @param toClient An OutputStream with which to communicate data to the deployment client.
   */

  public void handleConnection(InputStream fromClient, OutputStream toClient)
    throws IOException;

}
