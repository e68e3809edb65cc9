package atg.vfs.journal;

import java.io.IOException;
import java.io.OutputStream;

//--------------------------------------------------------------------------------------------------
/**
 * Implements an OutputStream that forwards all of its method invocations to two other
 * OutputStreams.
 *
 */

public class DualOutputStream 
  extends OutputStream
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/journal/DualOutputStream.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------------------------

  private OutputStream mOut1 = null;
  /**
   * Both targets are written in argument order, the first before the second. If the first target
   * throws, the second gets nothing. If the second throws, the first already holds data the second
   * lacks.
   */
  private OutputStream mOut2 = null;

  //------------------------------------------------------------------------------------------------
  /**
   * Constructs an instance of DualOutputStream with specified connections.
   *
   * @param pOut1 a connected OutputStream.
   * @param pOut2 a connected OutputStream.
   */

  public DualOutputStream (OutputStream pOut1, 
			   OutputStream pOut2) 
  {
    super();

    // Neither target may be null, so write, flush and close never need a null check.
    if (pOut1 == null)
      throw new IllegalArgumentException();
    if (pOut2 == null)
      throw new IllegalArgumentException();

    mOut1 = pOut1;
    mOut2 = pOut2;
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Closes both OutputStreams.
   * The second connection is closed even if closing the first connection fails.
   * If closing the second connection throws an IOException, that exception is propagated
   * in place of any exception from the first connection.
   *
   * @exception  IOException thrown by uhderlying streams.
   */

  public void close () 
    throws IOException
  {
    try {
      mOut1.close();
    } finally {
      mOut2.close();
    }
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Writes one octet to both output streams.
   * If an underlying streams blocks, then the streams invoked after the blocking stream
   * will not receive the byte.
   * All underlying streams must support receiving the byte or an IOException will occur.
   *
   * @param pByte the byte to write.
   * @exception  IOException thrown by uhderlying streams. 
   */
  
  public void write (int pByte) 
    throws IOException
  {
    // An exception from mOut1 skips mOut2 for this byte, so the two targets can end up differing
    // in length.
    mOut1.write(pByte);
    mOut2.write(pByte);
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Writes the byte array to both output streams.
   * If an underlying streams blocks, then the streams invoked after the blocking stream
   * will not receive the bytes.
   * All underlying streams must support receiving the bytes or an IOException will occur.
   *
   * @param pBytes the byte array to write.
   * @exception  IOException thrown by uhderlying streams. 
   */
  
  public void write (byte[] pBytes)
    throws IOException
  {
    // The whole array goes to each target in turn. An empty array writes nothing to either.
    mOut1.write(pBytes);
    mOut2.write(pBytes);
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Writes the offset and length sub-array to both output streams.
   * If an underlying streams blocks, then the streams invoked after the blocking stream
   * will not receive the bytes.
   * All underlying streams must support receiving the bytes or an IOException will occur.
   *
   * @param pBytes the byte array sub-array to write.
   * @param pOffset preceeding byte skip count (bytes before the offset will not be written).
   * @param pLength the number of bytes to write starting at the offset.
   * @exception  IOException thrown by uhderlying streams. 
   */
  
  public void write (byte[] pBytes, 
		     int pOffset, 
		     int pLength) 
    throws IOException
  {
    // Offset and length are not checked here. Each target applies its own bounds check, so an
    // out-of-range sub-array fails at mOut1 before mOut2 is called.
    mOut1.write(pBytes, pOffset, pLength);
    mOut2.write(pBytes, pOffset, pLength);
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Flushes both output streams, the first before the second.
   * If flushing the first connection throws an exception, the second connection is not flushed.
   *
   * @exception  IOException thrown by uhderlying streams. 
   */
  
  public void flush () 
    throws IOException
  {
    mOut1.flush();
    mOut2.flush();
  }
  
  //------------------------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------------------------
