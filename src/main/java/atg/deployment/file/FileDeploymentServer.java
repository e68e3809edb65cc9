package atg.deployment.file;

import atg.server.tcp.RequestServer;
import atg.server.tcp.RequestServerHandler;

import java.net.Socket;

/**
 * This server accepts socket connections from deployment servers,
 * and delegates deployment to another service called a FileDeploymentHandler.
 *
 */

public class FileDeploymentServer 
  extends RequestServer 
{

  //-------------------------------------
  /**
   * Class version string
   */  

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentServer.java#2 $$Change: 651448 $";  

  //-------------------------------------
  /**
   * the minimum size, in bytes, of the output buffer for socket connections.
   */
  public static final int kConnectionOutputBufSize = (1 << 12);

  //-------------------------------------
  
  FileDeploymentHandler mFileDeploymentHandler = null;

  //-------------------------------------
  /**
   * Sets the FileDeploymentHandler property.
   * @beaninfo description: The handler that performs the deployment.
   * @param pFileDeploymentHandler The FileDeploymentHandler property is set to this value.
   */

  public void
  setFileDeploymentHandler(FileDeploymentHandler pFileDeploymentHandler)
  {
    mFileDeploymentHandler = pFileDeploymentHandler;
  }

  //-------------------------------------
  /** 
   * Get the FileDeploymentHandler property.
   * @beaninfo description: The handler that performs the deployment.
   * @return this FileDeploymentHandler property.
   */

  public FileDeploymentHandler
  getFileDeploymentHandler()
  {
    return mFileDeploymentHandler;
  }

  //-------------------------------------
  /**
   * the OutputBufferSize property
   */

  protected int mOutputBufferSize = kConnectionOutputBufSize;

  //-------------------------------------

  /**
   * Set the OutputBufferSize property. This is the minimum size, 
   * in bytes, of the output buffer for socket connections.
   * @beaninfo description: the minimum size, in bytes, of the output buffer for socket connections.
   * @param pOutputBufferSize the new value of the OutputBufferSize property.
   */

  public void
  setOutputBufferSize(int pOutputBufferSize)
  {
    int theValue;
    // Requests below kConnectionOutputBufSize (1 << 12 = 4096 bytes) are raised to it, so the
    // property never drops under the minimum. For example, setting 1000 stores 4096, and zero or
    // negative values are treated the same way.
    if (pOutputBufferSize >= kConnectionOutputBufSize) {
      theValue = pOutputBufferSize;
    } else {
      theValue = kConnectionOutputBufSize;
      // The warning reports the value that was asked for, not the 4096 that is actually stored.
      if (isLoggingWarning()) {
        logWarning(MessageUtils.getResourceString("fileDeploymentServerBadBufferSize",
          new Integer(pOutputBufferSize)));
      }
    }

    mOutputBufferSize = theValue;
  }

  //-------------------------------------
  /**
   * Get the OutputBufferSize property.  This is the minimum size,
   * in bytes, of the output buffer for socket connections.
   * @beaninfo description: the minimum size, in bytes, of the output buffer for socket connections.
   * @return this property.
   */

  public int
  getOutputBufferSize()
  {
    return mOutputBufferSize;
  }

  //-------------------------------------
  /** milliseconds a read on a deployment socket may block; 0 blocks without limit */
  int mReadTimeout = 0;

  public void setReadTimeout(int pReadTimeout) { mReadTimeout = pReadTimeout; }
  public int getReadTimeout() { return mReadTimeout; }

  /**
   * Gives a newly accepted socket the read timeout of this server.
   */
  public void setSocketReadTimeout(Socket pSocket) {
    try {
      pSocket.setSoTimeout(mReadTimeout);
    }
    catch (java.net.SocketException exc) {
      if (isLoggingWarning())
        logWarning("cannot set the read timeout of " + pSocket + ": " + exc);
    }
  }

  //-------------------------------------
  /**
   * Creates a new FileDeploymentConnection to handle incoming requests.
   * @beaninfo expert: true
   */

  protected RequestServerHandler 
  createHandler(ThreadGroup pGroup, 
                String pThreadName, 
                Socket pSocket) 
  {
    // Each accepted socket gets its own connection object, and all of them share the single
    // FileDeploymentHandler. The handler and buffer size are read when the socket arrives, so
    // later changes affect only new connections. If no handler was set, null is passed on.
    return new FileDeploymentConnection(pGroup, 
                                        pThreadName,
                                        this, 
                                        getFileDeploymentHandler(),
                                        pSocket, 
                                        getOutputBufferSize());
  }


}
