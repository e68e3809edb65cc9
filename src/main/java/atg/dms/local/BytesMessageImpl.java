/*
 * Implements a JMS bytes message whose body is a byte buffer that is either being written or being
 * read, never both at once. Writes go through checkForWrite, which lazily creates a
 * ByteArrayOutputStream wrapped in a DataOutputStream. reset copies those bytes into a
 * ByteArrayInputStream wrapped in a DataInputStream, drops the write streams and marks the body
 * read-only; clearBody drops all four streams and makes the body writable again. Typed read and
 * write methods delegate to the Data streams and turn IOExceptions into JMS exceptions.
 * prepareForDelivery calls reset, so a delivered message is read from its first byte.
 */
package atg.dms.local;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.text.MessageFormat;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

//--------------------------------------------------------------------------------
// class BytesMessageImpl
//--------------------------------------------------------------------------------

/**
 * BytesMessage implementation.
 **/
class BytesMessageImpl
  extends MessageImpl
  implements BytesMessage
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/BytesMessageImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member Variables
  //-------------------------------------

  ByteArrayOutputStream mBytesOut;
  /**
   * Write side: mDataOut wraps mBytesOut. checkForWrite creates both together on the first write
   * after construction or clearBody, and reset sets both to null once their bytes are copied out.
   */
  DataOutputStream mDataOut;

  /**
   * Read side: mDataIn wraps mBytesIn, and reset builds both over a copy of the written bytes.
   * After clearBody both are null and the body is writable, so checkForRead rejects a read before
   * it reaches the null stream.
   */
  ByteArrayInputStream mBytesIn;
  DataInputStream mDataIn;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public BytesMessageImpl(LocalDMSManager pManager)
  {
    super(pManager);
  }

  //-------------------------------------
  
  public void initialize(BytesMessage pMessage)
    throws JMSException
  {
    // After the superclass initialization, the source body is drained in 1024-byte chunks into
    // this message's write buffer. The loop ends when readBytes returns -1, and a
    // MessageEOFException from the source ends it the same way. Each chunk goes through writeBytes
    // and its checkForWrite, so this message must still be writable. The copied bytes stay in the
    // write buffer until reset.
    super.initialize(pMessage);
    byte[] bytes = new byte[1024];
    int numread = 0;
    try {
      while ((numread = pMessage.readBytes(bytes)) >= 0) writeBytes(bytes, 0, numread);
    }
    catch (MessageEOFException exc) {}
  }

  //-------------------------------------
  // Message Methods
  //-------------------------------------
  
  /**
   * Makes the body readable, then prepares the message for delivery.
   **/
  public void prepareForDelivery()
    throws JMSException
  {
    // reset must run first so the written bytes move to the read stream and the body becomes
    // read-only before the superclass prepares delivery; a receiver then starts reading at byte 0.
    reset();
    super.prepareForDelivery();
  }

  //-------------------------------------
  // BytesMessage Implementation
  //-------------------------------------
  
  void checkForRead()
    throws JMSException
  {
    // Reading is allowed only while the body is read-only, that is after reset or
    // prepareForDelivery; a body still being written throws MessageNotReadableException.
    if (!getBodyReadOnly()) {
      throw new MessageNotReadableException(
        MessageFormat.format
        (Constants.BYTES_MESSAGE_WRITE_ONLY, new Object[] {}));
    }
  }

  //-------------------------------------
  
  void checkForWrite()
    throws JMSException
  {
    // Writing is refused once reset has made the body read-only; clearBody is the only way back to
    // writing.
    if (getBodyReadOnly()) {
      throw new MessageNotWriteableException(
        MessageFormat.format
        (Constants.BYTES_MESSAGE_READ_ONLY, new Object[] {}));
    }
    // The buffer is created only when something is written, so a write after clearBody starts a
    // fresh, empty buffer.
    if (mBytesOut == null) {
      mBytesOut = new ByteArrayOutputStream();
      mDataOut = new DataOutputStream(mBytesOut);
    }
  }

  //-------------------------------------

  public boolean readBoolean()
    throws JMSException
  {
    // Each typed read follows this pattern: the read-only check, then one big-endian
    // DataInputStream call matching the corresponding write method. Running out of body bytes
    // surfaces as MessageEOFException, and any other IOException as a plain JMSException.
    checkForRead();
    try { return mDataIn.readBoolean(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public byte readByte()
    throws JMSException
  {
    checkForRead();
    try { return mDataIn.readByte(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public int readUnsignedByte()
    throws JMSException
  {
    // Returns the byte as 0 to 255, so a byte written as -1 reads back as 255.
    checkForRead();
    try { return mDataIn.readUnsignedByte(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public short readShort()
    throws JMSException
  {
    checkForRead();
    try { return mDataIn.readShort(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public int readUnsignedShort()
    throws JMSException
  {
    // Returns 0 to 65535, so a short written as -2 reads back as 65534.
    checkForRead();
    try { return mDataIn.readUnsignedShort(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public char readChar()
    throws JMSException
  {
    checkForRead();
    try { return mDataIn.readChar(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public int readInt()
    throws JMSException
  {
    checkForRead();
    try { return mDataIn.readInt(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public long readLong()
    throws JMSException
  {
    checkForRead();
    try { return mDataIn.readLong(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public float readFloat()
    throws JMSException
  {
    checkForRead();
    try { return mDataIn.readFloat(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public double readDouble()
    throws JMSException
  {
    checkForRead();
    try { return mDataIn.readDouble(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public String readUTF()
    throws JMSException
  {
    // Expects the two-byte length prefix and modified UTF-8 that writeUTF produces; reading at any
    // other position misreads the bytes.
    checkForRead();
    try { return mDataIn.readUTF(); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public int readBytes(byte[] pValue)
    throws JMSException
  {
    // Fills as much of pValue as the remaining body allows and returns the count, or -1 when
    // nothing is left, rather than throwing. For example, with 3 bytes left and a 1024-byte array
    // it returns 3, then -1 on the next call; initialize relies on this.
    checkForRead();
    try { return mDataIn.read(pValue); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public int readBytes(byte[] pValue, int pLength)
    throws JMSException
  {
    // Reads up to pLength bytes into pValue starting at index 0, with the same -1 at end of body;
    // a pLength larger than the array makes DataInputStream throw IndexOutOfBoundsException.
    checkForRead();
    try { return mDataIn.read(pValue, 0, pLength); }
    catch (EOFException exc) { throw new MessageEOFException(exc.toString()); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeBoolean(boolean pValue)
    throws JMSException
  {
    // Each write follows this pattern: checkForWrite, then one DataOutputStream call into the
    // in-memory buffer, with any IOException wrapped as JMSException.
    checkForWrite();
    try { mDataOut.writeBoolean(pValue); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeByte(byte pValue)
    throws JMSException
  {
    checkForWrite();
    try { mDataOut.writeByte(pValue); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeShort(short pValue)
    throws JMSException
  {
    checkForWrite();
    try { mDataOut.writeShort(pValue); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeChar(char pValue)
    throws JMSException
  {
    checkForWrite();
    try { mDataOut.writeChar(pValue); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeInt(int pValue)
    throws JMSException
  {
    checkForWrite();
    try { mDataOut.writeInt(pValue); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeLong(long pValue)
    throws JMSException
  {
    checkForWrite();
    try { mDataOut.writeLong(pValue); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeFloat(float pValue)
    throws JMSException
  {
    checkForWrite();
    try { mDataOut.writeFloat(pValue); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeDouble(double pValue)
    throws JMSException
  {
    checkForWrite();
    try { mDataOut.writeDouble(pValue); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeUTF(String pValue)
    throws JMSException
  {
    checkForWrite();
    // writeUTF throws UTFDataFormatException, an IOException, when the encoded string exceeds
    // 65535 bytes, so that case arrives here as JMSException.
    try { mDataOut.writeUTF(pValue); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeBytes(byte[] pValue)
    throws JMSException
  {
    checkForWrite();
    // Raw bytes are written with no length prefix, so a reader must know how many to read back.
    try { mDataOut.write(pValue); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeBytes(byte[] pValue, int pOffset, int pLength)
    throws JMSException
  {
    checkForWrite();
    try { mDataOut.write(pValue, pOffset, pLength); }
    catch (IOException exc) { throw new JMSException(exc.toString()); }
  }

  //-------------------------------------

  public void writeObject(Object pValue)
    throws JMSException
  {
    checkForWrite();
    // checkForWrite runs here too, so a read-only body fails with MessageNotWriteableException
    // before the type is examined. Each wrapper maps to its typed writer: an Integer 7 becomes
    // four bytes through writeInt, and a byte[] is written raw.
    if (pValue instanceof Boolean) writeBoolean(((Boolean)pValue).booleanValue());
    else if (pValue instanceof Byte) writeByte(((Byte)pValue).byteValue());
    else if (pValue instanceof Short) writeShort(((Short)pValue).shortValue());
    else if (pValue instanceof Character) writeChar(((Character)pValue).charValue());
    else if (pValue instanceof Integer) writeInt(((Integer)pValue).intValue());
    else if (pValue instanceof Long) writeLong(((Long)pValue).longValue());
    else if (pValue instanceof Float) writeFloat(((Float)pValue).floatValue());
    else if (pValue instanceof Double) writeDouble(((Double)pValue).doubleValue());
    else if (pValue instanceof String) writeUTF((String)pValue);
    else if (pValue instanceof byte[]) writeBytes((byte[])pValue);
    else {
      // Any other type, including null, is rejected with its class name, or the word null, in the
      // message text.
      String type = (pValue == null) ? "null" : pValue.getClass().getName();
      throw new MessageFormatException(
        MessageFormat.format
        (Constants.INVALID_BYTES_MESSAGE_TYPE, type));
    }
  }

  //-------------------------------------

  public void reset()
    throws JMSException
  {
    // Copies the written bytes, or uses an empty body if nothing was written since the write
    // streams were last cleared. Reading then starts at byte 0, and later writes fail the
    // read-only check until clearBody is called.
    byte[] bytes = (mBytesOut == null) ? new byte[0] : mBytesOut.toByteArray();
    mBytesIn = new ByteArrayInputStream(bytes);
    mDataIn = new DataInputStream(mBytesIn);

    mBytesOut = null;
    mDataOut = null;

    setBodyReadOnly(true);
  }

  //-------------------------------------
  
  public void clearBody()
    throws JMSException
  {
    // Drops both stream pairs; the next write creates a fresh buffer through checkForWrite.
    mBytesIn = null;
    mDataIn = null;

    mBytesOut = null;
    mDataOut = null;
    
    setBodyReadOnly(false);
  }

  //-------------------------------------

  public String toString()
  {
    // Only the type name is shown, never the body bytes.
    StringBuffer buf = new StringBuffer();
    buf.append("BytesMessage(");
    buf.append(")");
    return buf.toString();
  }

  //-------------------------------------

  public long getBodyLength()
    throws JMSException
  {
    // Requires read mode, since mBytesIn exists only after reset.
    checkForRead();
    ByteArrayInputStream message = mBytesIn;
    // remember how much is unread; the stream is never marked, so reset returns to the start
    long unread = message.available();
    message.reset();
    long length = 0;
    int bytes;
    while (true) {
      // Counts from the start of the body to the end, so the result is the full body length,
      // however much has already been read.
      bytes = message.read();
      if (bytes == -1) break;
      else length++;
    }
    // restore the read position
    message.reset();
    // Skipping length minus unread puts the position back where it was. With a 10-byte body of
    // which 4 were read, available gives 6, the loop counts 10, and skip(4) restores position 4.
    message.skip(length - unread);
    return length;
  }

  //-------------------------------------
}
