package atg.servlet.sessionsaver;

import atg.servlet.ServletUtil;
import atg.servlet.sessiontracking.SessionIdGenerator;

import java.net.InetAddress;

/**
 * A session id generator that, when enabled, generates session id's with a
 * host identifier as well as a backup dictionary server identifier.
 *
 * 
 */
public class SavingSessionIdGenerator
  extends SessionIdGenerator
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SavingSessionIdGenerator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: Enabled
  //-------------------------------------
  boolean mEnabled;
  /**
   * Return the value of the <code>Enabled</code> property; only true on a
   * Dynamo J2EE server.
   * @beaninfo description: if true, use HBE
   **/
  public boolean getEnabled() {
    // A true setting counts only on a Dynamo J2EE server; everywhere else this reads false.
    if(mEnabled) {
      if (ServletUtil.isDynamoJ2EEServer())
          return true;
    }
    return false;
  }

  /**
   * Set the value of the <code>Enabled</code> property.
   **/
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }
    
  //-------------------------------------
  // property: DictionaryServerAddress
  //-------------------------------------

  InetAddress mDictionaryServerAddress;
  /**
   * Return the value of the <code>DictionaryServerAddress</code> property.
   * @beaninfo description: The address this dictionary server uses for HBE
   * location services.
   **/
  public InetAddress getDictionaryServerAddress() {
    return mDictionaryServerAddress;
  }

  /**
   * Set the value of the <code>DictionaryServerAddress</code> property.
   **/
  public void setDictionaryServerAddress(InetAddress pDictionaryServerAddress) {
    mDictionaryServerAddress = pDictionaryServerAddress;
  }
    
  //-------------------------------------
  // property: DictionaryServerPort
  //-------------------------------------

  int mDictionaryServerPort;
  /**
   * Return the value of the <code>DictionaryServerPort</code> property.
   * @beaninfo description: The port this dictionary server is using
   **/
  public int getDictionaryServerPort() {
    return mDictionaryServerPort;
  }

  /**
   * Set the value of the <code>DictionaryServerPort</code> property.
   **/
  public void setDictionaryServerPort(int pDictionaryServerPort) {
    mDictionaryServerPort = pDictionaryServerPort;
  }

  //-------------------------------------
  // property: DictionaryServerId -- 48 bit id
  //-------------------------------------

  byte[] mDictionaryServerId = new byte[6];
  /**
   * Set the value of the <code>DictionaryServerId</code> property.
   * @beaninfo description: A number which identifies this dictionary server
   * in the network, used as a backup identifier for this server
   **/
  public void setDictionaryServerId(byte[] pDictionaryServerId) {
    // The array is stored as given. The templates copy its first 6 bytes, so a shorter array
    // throws IndexOutOfBoundsException.
    mDictionaryServerId = pDictionaryServerId;
  }

  /**
   * Get the value of the <code>DictionaryServerId</code> property.
   **/
  public byte[] getDictionaryServerId() {
    return mDictionaryServerId;
  }

    
  //-------------------------------------
  // property: UseDictionaryServerId
  //-------------------------------------

  boolean mUseDictionaryServerId;
  /**
   * Use an alternate identifier for this dictionary server
   * instance to use as a backup id.
   * @beaninfo description: if true, use the value of DictionaryServerId
   **/
  public void setUseDictionaryServerId(boolean pUseDictionaryServerId) {
    mUseDictionaryServerId = pUseDictionaryServerId;
  }

  /**
   * Return the value of the <code>UseDictionaryServerId</code> property.
   **/
  public boolean isUseDictionaryServerId() {
    return mUseDictionaryServerId;
  }

  //-------------------------------------
  /**
   * Overrided to add the host address to the session identifier.
   **/
  protected byte[] getSessionIdTemplate (byte[] pAddr, int pPort)
  {
    // In every layout this method leaves bytes 0-7 zero.
    if (getEnabled() ) {
      if(isUseDictionaryServerId()) {
        byte[] backupId = getDictionaryServerId();
        return (getSessionIdTemplate (pAddr, pPort, backupId));
      }
      else {
        // Only the first 4 bytes of the address are copied, which is the whole address for IPv4. A
        // null DictionaryServerAddress throws NullPointerException here.
        byte[] backupAddrBytes = getDictionaryServerAddress().getAddress();
        int    backupPort      = getDictionaryServerPort();
        return (getSessionIdTemplate (pAddr, pPort, backupAddrBytes,
                                      backupPort));
      }
    }
    else {
      // The disabled layout is 14 bytes: host address at 8-11 and port at 12-13.
      byte[] templ = new byte[14];
      int pos = 8;
      // pAddr must hold at least 4 bytes.
      System.arraycopy (pAddr, 0, templ, pos, 4);
      pos += 4;
      // The port is written big-endian and only its low 16 bits are kept. For example, 8080 =
      // 0x1F90 becomes 0x1F, 0x90.
      templ[pos++] = (byte) ((pPort >> 8) & 0xff);
      templ[pos++] = (byte) (pPort & 0xff);
      return (templ);
  }
  } // end GetSessionIdTemplate


  //-------------------------------------
  /**
   * Return a HBE identifier...with a byte[] Drp Id
   **/
  protected byte[] getDrpIdSessionIdTemplate (byte[] pDrpId)
  {
    if (getEnabled ()) {
      if(isUseDictionaryServerId()) {
        byte[] backupId = getDictionaryServerId();
        return (getDrpIdSessionIdTemplate (pDrpId, backupId));
      }
      else {
        byte[] backupAddrBytes = getDictionaryServerAddress().getAddress();
        int    backupPort      = getDictionaryServerPort();
        return (getDrpIdSessionIdTemplate (pDrpId, backupAddrBytes,
                                           backupPort));
      }
    }
    else {
      // The disabled layout is 14 bytes with the 6-byte pDrpId at 8-13, the same length as the
      // address/port form.
      byte[] templ = new byte[14];
      System.arraycopy (pDrpId, 0, templ, 8, 6);
      return (templ);
    }
  }

  //-------------------------------------
  /**
   * Return a HBE identifier...with a byte[] Drp Id
   */
  //-------------------------------------
  protected byte[] getDrpIdSessionIdTemplate (byte[] pDrpId,
                                              byte[] pBackupId)
  {
      // The layout is 20 bytes: pDrpId at 8-13 and pBackupId at 14-19. Both arrays need at least 6
      // bytes.
      byte[] templ = new byte[20];
      System.arraycopy (pDrpId, 0, templ, 8, 6);
      System.arraycopy (pBackupId, 0, templ, 14, 6);
      return (templ);
  }

  //-------------------------------------
  /**
   * Return an HBE identifier...with a byte[] Drp Id
   **/
  //-------------------------------------
  protected byte[] getDrpIdSessionIdTemplate (byte[] pDrpId,
                                              byte[] pBackupAddr,
                                              int    pBackupPort)
  {
    // The layout is 20 bytes: pDrpId at 8-13, backup address at 14-17, and backup port big-endian
    // at 18-19.
    byte[] templ = new byte[20];

    int pos = 14;
    System.arraycopy (pDrpId, 0, templ, 8, 6);
    System.arraycopy (pBackupAddr, 0, templ, pos, 4);
    pos += 4;
    templ[pos++] = (byte) ((pBackupPort >> 8) & 0xff);
    templ[pos++] = (byte) (pBackupPort & 0xff);
    return (templ);
  }

  //-------------------------------------
  /**
   * Return a HBE identifier with a backup address and port as a backup id.
   **/
  //-------------------------------------
  protected byte[] getSessionIdTemplate (byte[] pAddr, int pPort,
                                         byte[] pBackupAddr,
                                         int    pBackupPort)
  {
    // The layout is 20 bytes: host address at 8-11, port at 12-13, backup address at 14-17 and
    // backup port at 18-19. For example, a backup port of 8888 = 0x22B8 gives 0x22, 0xB8.
    byte[] templ = new byte[20];

    int pos = 8;
    System.arraycopy (pAddr, 0, templ, pos, 4);
    pos += 4;
    templ[pos++] = (byte) ((pPort >> 8) & 0xff);
    templ[pos++] = (byte) (pPort & 0xff);
    System.arraycopy (pBackupAddr, 0, templ, pos, 4);
    pos += 4;
    templ[pos++] = (byte) ((pBackupPort >> 8) & 0xff);
    templ[pos++] = (byte) (pBackupPort & 0xff);
    return (templ);
  }

  //-------------------------------------
  /**
   * Return a HBE identifier with a byte[] as a backup id.
   **/
  //-------------------------------------
  protected byte[] getSessionIdTemplate (byte[] pAddr, int pPort,
                                         byte[] pBackupId)
  {
    // The layout is 20 bytes: host address at 8-11, port at 12-13 and the 6-byte backup id at
    // 14-19.
    byte[] templ = new byte[20];
    int pos = 8;
    System.arraycopy (pAddr, 0, templ, pos, 4);
    pos += 4;
    templ[pos++] = (byte) ((pPort >> 8) & 0xff);
    templ[pos++] = (byte) (pPort & 0xff);
    System.arraycopy (pBackupId, 0, templ, pos, 6);
    return (templ);
  }
}
