/*
 * Drives the source side of one file deployment. send opens a socket to a destination and has the
 * configured DeploymentProtocol write the header, a start-deployment component command, each given
 * command and a close. The protocol calls back the register methods with the target's replies.
 * Header errors, and command replies at the command-error level or above, collect in one list that
 * getErrors returns.
 */
package atg.deployment.file;

import atg.nucleus.logging.ApplicationLogging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The source side of a file deployment: sends the commands of one deployment to a file
 * deployment server through the deployment protocol, and keeps the errors the target answers.
 */
public class DeploymentSenderActorImpl
  implements DeploymentSenderActor, DeploymentConstants
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentSenderActorImpl.java#1 $";

  String mDeploymentId;
  DeploymentConfiguration mConfiguration;
  ApplicationLogging mLogger;
  byte[] mBuffer;
  /**
   * Nothing here clears the list, so errors accumulate across calls to send.
   */
  List mErrors = new ArrayList();

  public DeploymentSenderActorImpl(String pDeploymentId, DeploymentConfiguration pConfiguration, ApplicationLogging pLogger) {
    mDeploymentId = pDeploymentId;
    mConfiguration = pConfiguration;
    mLogger = pLogger;
  }

  public int getMaximumStringLength() { return mConfiguration.getMaximumStringLength(); }
  public long getMaximumFileSize() { return mConfiguration.getMaximumFileSize(); }
  public ApplicationLogging getLogger() { return mLogger; }
  public String getDeploymentId() { return mDeploymentId; }
  /**
   * A new empty map is returned on each call, so the header carries zero info entries.
   */
  public Map getDeploymentInfo() { return new HashMap(); }

  /**
   * One buffer is allocated on first use, sized from the configuration, and returned on every
   * later call; pFileSize does not affect it.
   */
  public byte[] getBuffer(long pFileSize) {
    if (mBuffer == null)
      mBuffer = new byte[mConfiguration.getBufferSize()];
    return mBuffer;
  }

  public void registerDeploymentHeaderError(FileDeploymentError pError) {
    mErrors.add(pError);
  }

  public void registerCommandMessage(DeploymentCommand pCommand, FileDeploymentError pError) {
    // Messages below the command-error level are only logged, as warnings.
    if (pError.getErrorLevel() >= ERROR_LEVEL_COMMAND_ERROR)
      mErrors.add(pError);
    if (mLogger.isLoggingWarning())
      mLogger.logWarning(pCommand + ": " + pError.getErrorMessage());
  }

  public void registerCommandSuccess(DeploymentCommand pCommand) {
    if (mLogger.isLoggingDebug())
      mLogger.logDebug("deployed " + pCommand);
  }

  /** the errors the target answered */
  public List getErrors() { return mErrors; }

  /**
   * Sends the commands over one connection to the destination: the start of the deployment of
   * the component, then each command, then the close.
   */
  public void send(FileDeploymentDestination pDestination, String pComponentPath, List pCommands) throws IOException {
    DeploymentProtocol protocol = mConfiguration.getDeploymentProtocol();
    // Each call to send opens its own connection.
    Socket socket = new Socket(pDestination.getHostAddr(), pDestination.getPort());
    try {
      InputStream in = new BufferedInputStream(socket.getInputStream());
      OutputStream out = new BufferedOutputStream(socket.getOutputStream());
      protocol.sendHeaders(in, out, this);
      protocol.sendCommand(in, out, this, new ComponentCommandImpl(COMPONENT_OP_START_DEPLOYMENT, pComponentPath));
      for (Iterator i = pCommands.iterator(); i.hasNext();)
        protocol.sendCommand(in, out, this, (DeploymentCommand)i.next());
      protocol.sendClose(in, out, this);
    }
    finally {
      // The socket is closed on every exit, including an IOException from the protocol.
      socket.close();
    }
  }
}
