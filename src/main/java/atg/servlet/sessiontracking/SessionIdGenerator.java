package atg.servlet.sessiontracking;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 *
 *  This class generates values for the session id. The internal format is
 *  UNIQUEID TEMPLATE, where UNIQUEID is up to 8 bytes supplied by the
 *  <i>uniqueIdGenerator</i>. The TEMPLATE is either the 6 byte DRP id (when
 *  <i>useDrpId</i> is set), or IPADDRESS PORT, where IPADDRESS is the first 4 bytes
 *  of the network address of the SessionIdGenerator in network byte order (falling
 *  back to 127.0.0.1 or 0x7f 0x00 0x00 0x01), and PORT is the 2 byte port number
 *  specified in <i>sessionIdPort</i>.
 *  
 **/

public class SessionIdGenerator
  extends GenericService
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionIdGenerator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Members

  byte[] mSessionIdTemplate;

  //-------------------------------------
  // Property: sessionIdAddress
  boolean mUseDrpId;

  UniqueIdGenerator mUniqueIdGenerator;

  public InetAddress getSessionIdAddress() {
    return mSessionIdAddress;
  }
  public void setSessionIdAddress(InetAddress pSessionIdAddress) {
    mSessionIdAddress = pSessionIdAddress;
  }
  InetAddress mSessionIdAddress;

  //-------------------------------------
  // Property: localHost
  InetAddress mLocalHost;

  public InetAddress getLocalHost () {
    // The lookup result is cached. After a failed lookup the field stays null, so the next call
    // tries again.
    synchronized(this) {
      if (mLocalHost == null) {
        try {
          mLocalHost = java.net.InetAddress.getLocalHost();
        } catch (UnknownHostException exc) {
          if (isLoggingError())
            logError("unable to retrieve localhost", exc);
        }
      }
    }
    return mLocalHost;
  }

  //-------------------------------------
  // Property: sessionIdPort
  int mSessionIdPort;

  public int getSessionIdPort () {
    return mSessionIdPort;
  }
  public void setSessionIdPort (int pSessionIdPort) {
    mSessionIdPort = pSessionIdPort;
  }

  //-------------------------------------
  // Property: useDrpId
  /** 
   * When this is true, the DRP ID is used as part of the session ID instead of the IP address and port.
   */
  public void setUseDrpId(boolean pUseDrpId) {
    mUseDrpId = pUseDrpId;
  }
  public boolean isUseDrpId() {
    return mUseDrpId;
  }

  //-------------------------------------
  // Property: drpId
  byte[] mDrpId = new byte[6];

  public void setDrpId(byte[] pDrpId) {
    mDrpId = pDrpId;
  }
  public byte[] getDrpId() {
    return mDrpId;
  }


  //-------------------------------------
  // Property: UniqueIdGenerator
  // Assist class to generate unique values for session id
  

  public void setUniqueIdGenerator(UniqueIdGenerator pUniqueIdGenerator) {
    mUniqueIdGenerator = pUniqueIdGenerator;
  }
  public UniqueIdGenerator getUniqueIdGenerator() {
    return mUniqueIdGenerator;
  }

  //-------------------------------------
  /**
   * Creates a new session ID by copying the template and overwriting its
   * leading bytes with a generated unique id.
   */
  protected byte[] createNewSessionId() {
    // Copies the shared template so each id starts from the same 14 bytes and the template itself
    // is never changed. doStartService must have run first, or the template is null.
    byte[] idBytes = new byte[mSessionIdTemplate.length];
    System.arraycopy(mSessionIdTemplate, 0, idBytes, 0, mSessionIdTemplate.length);
    byte[] uniqueBytes = mUniqueIdGenerator.generateId();
    // At most 8 unique bytes overwrite the zeroed leading slots. A shorter id leaves the rest of
    // those slots zero, and a longer one is cut to 8 bytes.
    int len = Math.min(uniqueBytes.length, 8);
    System.arraycopy(uniqueBytes, 0, idBytes, 0, len);
    return idBytes;
  }

  public byte[] generateSessionId () {
    return createNewSessionId();
  }

  public void doStartService ()
       throws ServiceException
  {
    // The template is built once here. Changing the address, port, DRP id or useDrpId afterwards
    // has no effect until the service is restarted.
    initializeSessionIdTemplate();
  }

  /**
   *
   * Builds the session ID template based on the host's IP address and the session port.
   * @param pAddr the IP address to use
   * @param pPort the port number to use
   *
   * @return the sessionIdTemplate.
   *
   * 
   **/
  protected byte[] getSessionIdTemplate(byte[] pAddr, int pPort) {
    // Layout is 8 unique-id bytes, 4 address bytes and 2 port bytes, 14 in all. Only the low 16
    // bits of the port are kept, high byte first: port 8080 (0x1F90) gives 0x1F, 0x90.
    byte[] templ = new byte[8+4+2];
    int pos = 8;
    // only the first 4 bytes of the address are used
    System.arraycopy(pAddr,0,templ,pos,4);
    pos += 4;
    templ[pos++] = (byte) ((pPort >> 8) & 0xFF);
    templ[pos++] = (byte) (pPort & 0xFF);
    return templ;
  }

  /**
   * Builds the session ID template based on the DRP ID.
   * @param pDrpId the DRP ID to use
   * @return the sessionIdTemplate
   */
  protected byte[] getDrpIdSessionIdTemplate (byte[] pDrpId) {
      // Same 14-byte length as the address template, with the DRP id in bytes 8 to 13. pDrpId
      // needs at least 6 bytes, and any extra bytes are ignored.
      byte[] templ = new byte[8+6];
      System.arraycopy(pDrpId, 0, templ, 8, 6);
      return templ;
  }

  /**
   * Initializes the session ID template based on property values.
   */
  void initializeSessionIdTemplate () {
      if (isUseDrpId()) {
          byte[] drpId = getDrpId();
          mSessionIdTemplate = getDrpIdSessionIdTemplate(drpId);
          if (isLoggingDebug()) {
              StringBuffer buf = new StringBuffer();
              // Bytes are printed as signed values, so 0xC0 shows as -64.
              buf.append(drpId[0]);
              for (int ii=1; ii<drpId.length; ii++) buf.append("."+drpId[ii]);
              logDebug("Using DRP id = "+buf+" for session id template.");
              buf = new StringBuffer();
              buf.append(mSessionIdTemplate[0]);
              for (int ii=1; ii<mSessionIdTemplate.length; ii++)
                  buf.append("."+mSessionIdTemplate[ii]);
              logDebug("Session id template = "+buf);
          }
      }
      else {
          InetAddress addr = getSessionIdAddress();
          // Fallback order is the configured address, then the local host, then 127.0.0.1.
          if (addr == null) addr = getLocalHost();
          byte[] addrBytes;
          if (addr == null) {
              addrBytes = new byte[4];
              addrBytes[0] = 127;
              addrBytes[3] = 1;
          }
          else addrBytes = addr.getAddress();
          int port = getSessionIdPort();
          mSessionIdTemplate = getSessionIdTemplate(addrBytes, port);
          if (isLoggingDebug()) {
              logDebug("Using IP address = "+addr+" and port = "+port+
                      " for session id template.");
              StringBuffer buf = new StringBuffer();
              buf.append(mSessionIdTemplate[0]);
              for (int ii=1; ii<mSessionIdTemplate.length; ii++)
                  buf.append("."+mSessionIdTemplate[ii]);
              logDebug("Session id template = "+buf);
          }
      }
  }

}  // end of class
