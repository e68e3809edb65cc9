package atg.rmi.io;

import java.io.Serializable;

/**
 * Their is no reliable way to inform a RMI client on how many bytes were read 
 * and store those bytes in a byte[] so this class will store that information
 */
public class ReadResult
  implements Serializable
{
  // static fields
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/io/ReadResult.java#2 $$Change: 651448 $";

  // fields
  byte[] mBytes;
  /**
   * mRead follows InputStream.read: -1 at end of stream, otherwise the count of valid bytes at the
   * start of mBytes, which may be longer than mRead.
   */
  int mRead;
  
  // constructors
  public ReadResult (int pRead, byte[] pBytes)
  {
    mRead = pRead;
    mBytes = pBytes;
  }
  
  // methods
  
  /** 
   * Return the bytes that were read
   * @return bytes read
   */
  public byte[] getBytes()
  {
    return mBytes;
  }

  /** 
   * Return the number of bytes read
   * @return number of bytes read 
   */
  public int getRead()
  {
    return mRead;
  }
}
