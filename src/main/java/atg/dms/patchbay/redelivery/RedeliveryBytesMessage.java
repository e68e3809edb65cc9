package atg.dms.patchbay.redelivery;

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

/**
 * 
 * Implements the JMS BytesMessage interface.
 * 
 */
public class RedeliveryBytesMessage extends RedeliveryMessage implements BytesMessage {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/RedeliveryBytesMessage.java#2 $$Change: 651448 $";

  /**
   * The body lives in memory. While writable, only the output pair is used, created on the first
   * write; reset turns what was written into the input pair and drops the output pair. After
   * clearBody all four are null.
   */
  ByteArrayOutputStream mBytesOut;
  DataOutputStream mDataOut;
  ByteArrayInputStream mBytesIn;
  DataInputStream mDataIn;

  /**
   *
   * Assumes this message was just created by calling createBytesMessage,
   * copies the contents over from another message
   * 
   */
  public void initialize(BytesMessage pMessage)
    throws JMSException
  {
    // The base part is copied first, then the body.
    super.initialize(pMessage);

    // Copies the source body in chunks of up to 1024 bytes: a 2500-byte body is written as 1024,
    // 1024 and 452. The source must already be readable, and its read position ends at the end of
    // its body.
    byte[] bytes = new byte[1024];
    int numread = 0;
    try {
      // The loop stops when readBytes returns -1; a MessageEOFException from the source is also
      // taken as the end of the body.
      while ( (numread = pMessage.readBytes(bytes)) >= 0) {
        writeBytes(bytes,0,numread);
      }
    } catch (MessageEOFException exc) {
    }
  }

  /**
   *
   * Call this just before the message is delivered to the client so the
   * client can read out all the message data first once the message is
   * acutally delivered
   * 
   */
  public void prepareForDelivery() throws JMSException
  {
    // Must come before the base call: it makes the body read-only and starts reading at the first
    // byte, so the client sees all of the data.
    reset();

    super.prepareForDelivery();
  }

  /// -- helpers -----------------------------------------------------------

  /**
   * Throws MessageNotReadableException if body is not read-only
   */
  void checkForRead ()
    throws JMSException
  {
    // Reading is allowed only after reset has made the body read-only.
    if (!getBodyReadOnly())
      throw new MessageNotReadableException(MessageFormat.format(Constants.BYTES_MESSAGE_WRITE_ONLY, new Object[]{}));  
  }

  /**
   * Throws MessageNotWriteableException if the body is read-only
   */
  void checkForWrite ()
    throws JMSException
  {
    if (getBodyReadOnly())
      throw new MessageNotWriteableException(MessageFormat.format(Constants.BYTES_MESSAGE_READ_ONLY, new Object[]{}));

    // The output streams are made lazily, so the first write after clearBody starts with an empty
    // buffer.
    if (mBytesOut == null) {
      mBytesOut = new ByteArrayOutputStream();
      mDataOut = new DataOutputStream(mBytesOut);
    }
  }

  /// -- BytesMessage methods ----------------------------------------------

  /**
   * Reads in a boolean
   */
  public boolean readBoolean()
    throws JMSException
  {
    checkForRead();
    try {
      // EOFException is caught before IOException because it is a subclass; the reverse order
      // would not compile. Running out of data becomes MessageEOFException, other I/O errors a
      // plain JMSException. The other read methods follow the same pattern.
      return mDataIn.readBoolean();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads in a byte
   */
  public byte readByte()
    throws JMSException
  {
    checkForRead();
    try {
      return mDataIn.readByte();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads in an unsigned byte
   */
  public int readUnsignedByte()
    throws JMSException
  {
    checkForRead();
    try {
      return mDataIn.readUnsignedByte();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads in a short 
   */
  public short readShort()
    throws JMSException
  {
    checkForRead();
    try {
      return mDataIn.readShort();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads in an unsigned short
   */
  public int readUnsignedShort()
    throws JMSException
  {
    checkForRead();
    try {
      return mDataIn.readUnsignedShort();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads in a char
   */
  public char readChar()
    throws JMSException
  {
    checkForRead();
    try {
      return mDataIn.readChar();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads in an int
   */
  public int readInt()
    throws JMSException
  {
    checkForRead();
    try {
      return mDataIn.readInt();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads in a long
   */
  public long readLong()
    throws JMSException
  {
    checkForRead();
    try {
      return mDataIn.readLong();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads in a float
   */
  public float readFloat()
    throws JMSException
  {
    checkForRead();
    try {
      return mDataIn.readFloat();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads in a double
   */
  public double readDouble()
    throws JMSException
  {
    checkForRead();
    try {
      return mDataIn.readDouble();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads in a UTF formatted String
   */
  public String readUTF()
    throws JMSException
  {
    checkForRead();
    try {
      return mDataIn.readUTF();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads a collection of bytes
   */
  public int readBytes(byte[] pValue)
    throws JMSException
  {
    checkForRead();
    try {
      // At the end of the data this returns -1 rather than throwing, and it may fill fewer bytes
      // than the array holds.
      return mDataIn.read(pValue);
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Reads a collection of bytes
   */
  public int readBytes(byte[] pValue,
                      int pLength)
    throws JMSException
  {
    checkForRead();
    try {
      // A pLength larger than the array throws IndexOutOfBoundsException from the stream, not a
      // JMSException.
      return mDataIn.read(pValue,0,pLength);
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a boolean
   */
  public void writeBoolean(boolean pValue)
    throws JMSException
  {
    checkForWrite();
    try {
      mDataOut.writeBoolean(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a byte
   */
  public void writeByte(byte pValue)
    throws JMSException
  {
    checkForWrite();
    try {
      mDataOut.writeByte(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a short
   */
  public void writeShort(short pValue)
    throws JMSException
  {
    checkForWrite();
    try {
      mDataOut.writeShort(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a char
   */
  public void writeChar(char pValue)
    throws JMSException
  {
    checkForWrite();
    try {
      mDataOut.writeChar(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes an int
   */
  public void writeInt(int pValue)
    throws JMSException
  {
    checkForWrite();
    try {
      mDataOut.writeInt(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a long
   */
  public void writeLong(long pValue)
    throws JMSException
  {
    checkForWrite();
    try {
      mDataOut.writeLong(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a float
   */
  public void writeFloat(float pValue)
    throws JMSException
  {
    checkForWrite();
    try {
      mDataOut.writeFloat(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a double
   */
  public void writeDouble(double pValue)
    throws JMSException
  {
    checkForWrite();
    try {
      mDataOut.writeDouble(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a UTF format String
   */
  public void writeUTF(String pValue)
    throws JMSException
  {
    checkForWrite();
    try {
      // Written as modified UTF-8 after a two-byte length; a string encoding to more than 65535
      // bytes fails with an IOException that becomes a JMSException.
      mDataOut.writeUTF(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a collection of bytes
   */
  public void writeBytes(byte[] pValue)
    throws JMSException
  {
    checkForWrite();
    try {
      mDataOut.write(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a collection of bytes
   */
  public void writeBytes(byte[] pValue,
                         int pOffset,
                         int pLength)
    throws JMSException
  {
    checkForWrite();
    try {
      mDataOut.write(pValue,pOffset,pLength);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  }

  /**
   * Writes a primitive
   */
  public void writeObject(Object pValue)
    throws JMSException
  {
    // Checked first, so a read-only body is reported even for an unsupported type.
    checkForWrite();

    if (pValue instanceof Boolean) {
      writeBoolean(((Boolean)pValue).booleanValue());
    }
    else if (pValue instanceof Byte) {
      writeByte(((Byte)pValue).byteValue());
    }
    else if (pValue instanceof Short) {
      writeShort(((Short)pValue).shortValue());
    }
    else if (pValue instanceof Character) {
      writeChar(((Character)pValue).charValue());
    }
    else if (pValue instanceof Integer) {
      writeInt(((Integer)pValue).intValue());
    }
    else if (pValue instanceof Long) {
      writeLong(((Long)pValue).longValue());
    }
    else if (pValue instanceof Float) {
      writeFloat(((Float)pValue).floatValue());
    }
    else if (pValue instanceof Double) {
      writeDouble(((Double)pValue).doubleValue());
    }
    else if (pValue instanceof String) {
      writeUTF((String)pValue);
    }
    else if (pValue instanceof byte[]) {
      writeBytes((byte[])pValue);
    }
    else {
      // Only these boxed primitives, String and byte[] are accepted; null is reported with the
      // type name "null".
      String type = pValue==null ? "null" : pValue.getClass().getName();
      throw new MessageFormatException(MessageFormat.format(Constants.INVALID_BYTES_MESSAGE_TYPE, type));
    }
  }

  /**
   * Prepares the message for reading
   */
  public void reset()
    throws JMSException
  {
    // A body that is already read-only keeps its data and is read again from the first byte.
    if (getBodyReadOnly()) {
      mBytesIn.reset();
      return;
    }

    // With nothing written, the readable body is empty. The output side is dropped, so writes fail
    // until clearBody.
    byte[] bytes = mBytesOut==null ? new byte[0] : mBytesOut.toByteArray();
    mBytesIn = new ByteArrayInputStream(bytes);
    mDataIn = new DataInputStream(mBytesIn);

    mBytesOut = null;
    mDataOut = null;

    setBodyReadOnly(true);
  }

  /**
   * Clears out the body
   */
  public void clearBody()
    throws JMSException
  {
    // Drops both sides; the body becomes writable and empty.
    mBytesIn = null;
    mDataIn = null;
    mBytesOut = null;
    mDataOut = null;

    setBodyReadOnly(false);
  }

  /**
   * Gets the length of the body in bytes
   */
  public long getBodyLength()
    throws JMSException
  {
    checkForRead();

    // Counts by reading one byte at a time, so the cost grows with the body size.
    long length = 0;

    ByteArrayInputStream message = mBytesIn;
    // remember how much is unread; the stream is never marked, so reset returns to the start
    long unread = message.available();
    message.reset();
    for (int bytes = message.read();  // the value is not needed, only the count of reads
         bytes != -1;
         bytes = message.read() ) {
      length++;
    }
    message.reset();
    message.skip(length - unread);

    return length;
  }
}
