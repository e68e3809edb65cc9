package atg.dms.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;

//--------------------------------------------------------------------------------
/**
 * This is the SQLDMS implementation of the JMS BytesMessage interface.
 */

public class SqlBytesMessage extends SqlMessage implements BytesMessage {
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlBytesMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  ByteArrayOutputStream    mBytesWrite;
  DataOutputStream         mDataWrite;
  
  ByteArrayInputStream     mBytesRead;
  DataInputStream          mDataRead;

  //---------------------------------------------------------------------------
  /**
   * Default constructor
   */

  SqlBytesMessage() {
  }

  //-------------------------------------
  /**
   * Read a boolean from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public boolean readBoolean()
  throws JMSException
  {
    // Every read goes through prepareForRead() first. It rejects a body still in write mode and
    // builds the input stream on first use.
    prepareForRead();

    try {
      return mDataRead.readBoolean();
    } catch (EOFException exc) {
      // EOFException is a subclass of IOException, so it has to be caught first to surface as
      // MessageEOFException rather than a plain JMSException.
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    } 
  } // readBoolean()
  
  //-------------------------------------
  /**
   * Read a byte from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public byte readByte()
  throws JMSException
  {
    prepareForRead();

    try {
      return mDataRead.readByte();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readByte()
  
  //-------------------------------------
  /**
   * Read an unsigned byte from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public int readUnsignedByte()
  throws JMSException
  {
    prepareForRead();

    try {
      // Returns 0..255 in an int: a stored byte 0xFF reads as 255 here but as -1 from readByte().
      return mDataRead.readUnsignedByte();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readUnsignedByte()
  
  //-------------------------------------
  /**
   * Read a short from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public short readShort()
  throws JMSException
  {
    prepareForRead();

    try {
      return mDataRead.readShort();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readShort()
  
  //-------------------------------------
  /**
   * Read an unsigned short from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public int readUnsignedShort()
  throws JMSException
  {
    prepareForRead();

    try {
      // Returns 0..65535 from two big-endian bytes: 0xFF 0xFF reads as 65535 here but as -1 from
      // readShort().
      return mDataRead.readUnsignedShort();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readUnsignedShort()
  
  //-------------------------------------
  /**
   * Read an char from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public char readChar()
  throws JMSException
  {
    prepareForRead();

    try {
      return mDataRead.readChar();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }    
  } // readChar()
  
  //-------------------------------------
  /**
   * Read an int from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public int readInt()
  throws JMSException
  {
    prepareForRead();

    try {
      return mDataRead.readInt();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readInt()
  
  //-------------------------------------
  /**
   * Read an long from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public long readLong()
  throws JMSException
  {
    prepareForRead();

    try {
      return mDataRead.readLong();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readLong()
  
  //-------------------------------------
  /**
   * Read an float from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public float readFloat()
  throws JMSException
  {
    prepareForRead();

    try {
      return mDataRead.readFloat();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readFloat()
  
  
  //-------------------------------------
  /**
   * Read an double from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public double readDouble()
  throws JMSException
  {
    prepareForRead();

    try {
      return mDataRead.readDouble();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readDouble()
  
  //-------------------------------------
  /**
   * Read an UTF-formatted String from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public String readUTF()
  throws JMSException
  {
    prepareForRead();

    try {
      // Expects a two-byte length prefix followed by modified UTF-8, as written by writeUTF().
      // Malformed data raises UTFDataFormatException, which is reported as a plain JMSException.
      return mDataRead.readUTF();
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readUTF()
  
  //-------------------------------------
  /**
   * Read a byte array from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public int readBytes(byte[] pValue)
  throws JMSException
  {
    prepareForRead();

    try {
      // At end of body this returns -1 rather than throwing, and returns 0 for a zero-length
      // array. initialize() relies on the -1 to stop copying.
      return mDataRead.read(pValue);
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readBytes()
  
  //-------------------------------------
  /**
   * Read an byte array from the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   * @exception MessageNotReadableException when message in write-only mode
   * @exception MessageEOFException  when end of message stream is reached
   * 
   ***/

  public int readBytes(byte[] pValue, int pLength)
  throws JMSException
  {
    prepareForRead();

    try {
      // pLength must not exceed pValue.length, or the stream throws IndexOutOfBoundsException,
      // which is not converted to a JMSException.
      return mDataRead.read(pValue, 0, pLength);
    } catch (EOFException exc) {
      throw new MessageEOFException(exc.toString());
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // readBytes()
  
  //-------------------------------------
  /**
   * Write a boolean to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeBoolean(boolean pValue)
  throws JMSException
  {
    prepareForWrite();

    try {
      // Stored as a single byte, 1 for true and 0 for false.
      mDataWrite.writeBoolean(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // writeBoolean()
  
  //-------------------------------------
  /**
   * Write a byte to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeByte(byte pValue)
  throws JMSException
  {
    prepareForWrite();

    try {
      mDataWrite.writeByte(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } //writeByte()
  
  //-------------------------------------
  /**
   * Write a short to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeShort(short pValue)
  throws JMSException
  {
    prepareForWrite();

    try {
      mDataWrite.writeShort(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // writeShort()
  
  //-------------------------------------
  /**
   * Write a char to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeChar(char pValue)
  throws JMSException
  {
    prepareForWrite();

    try {
      // Stored as two big-endian bytes, the same layout readChar() expects.
      mDataWrite.writeChar(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // writeChar()
  
  //-------------------------------------
  /**
   * Write an int to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeInt(int pValue)
  throws JMSException
  {
    prepareForWrite();

    try {
      // DataOutputStream writes big-endian, so writeInt(1) adds the bytes 00 00 00 01.
      mDataWrite.writeInt(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // writeInt()
  
  //-------------------------------------
  /**
   * Write a long to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeLong(long pValue)
  throws JMSException
  {
    prepareForWrite();

    try {
      mDataWrite.writeLong(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // writeLong()
  
  //-------------------------------------
  /**
   * Write a float to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeFloat(float pValue)
  throws JMSException
  {
    prepareForWrite();

    try {
      // Stores the four bytes of the float's IEEE bit pattern, so NaN and signed zero survive the
      // round trip.
      mDataWrite.writeFloat(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // writeFloat()

  //-------------------------------------
  /**
   * Write a double to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeDouble(double pValue)
  throws JMSException
  {
    prepareForWrite();

    try {
      mDataWrite.writeDouble(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // writeDouble()

  //-------------------------------------
  /**
   * Write a UTF-formatted String to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeUTF(String pValue)
  throws JMSException
  {
    prepareForWrite();

    try {
      // Encoded strings longer than 65535 bytes raise UTFDataFormatException, which is reported
      // here as a JMSException.
      mDataWrite.writeUTF(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // writeUTF()
  
  //-------------------------------------
  /**
   * Write a byte array to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeBytes(byte[] pValue)
  throws JMSException
  {
    prepareForWrite();

    try {
      // Raw bytes with no length prefix, so the reader must know how many bytes to ask for.
      mDataWrite.write(pValue);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // writeBytes()
  
  //-------------------------------------
  /**
   * Write a portion of a byte array to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeBytes(byte[] pValue, int pOffset, int pLength)
  throws JMSException
  {
    prepareForWrite();

    try {
      mDataWrite.write(pValue, pOffset, pLength);
    } catch (IOException exc) {
      throw new JMSException(exc.toString());
    }
  } // writeBytes()
  
  //-------------------------------------
  /**
   * Write an object to the BytesMessage stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error or 
   *   illegal null value
   * @exception MessageFormatException when object is of an unsupported type
   * @exception MessageNotWriteableException when message in read-only mode
   * 
   ***/

  public void writeObject(Object pValue)
  throws JMSException
  {
    // Checked before the type dispatch, so a read-only body is rejected even when the value's type
    // is unsupported.
    prepareForWrite();

    // No type tag is written, only the primitive encoding, so the reader must call the matching
    // read methods in the same order.
    if (pValue instanceof Boolean) {
      writeBoolean(((Boolean)pValue).booleanValue());
    } else if (pValue instanceof Byte) {
      writeByte(((Byte)pValue).byteValue());
    } else if (pValue instanceof Short) {
      writeShort(((Short)pValue).shortValue());
    } else if (pValue instanceof Character) {
      writeChar(((Character)pValue).charValue());
    } else if (pValue instanceof Integer) {
      writeInt(((Integer)pValue).intValue());
    } else if (pValue instanceof Long) {
      writeLong(((Long)pValue).longValue());
    } else if (pValue instanceof Float) {
      writeFloat(((Float)pValue).floatValue());
    } else if (pValue instanceof Double) {
      writeDouble(((Double)pValue).doubleValue());
    } else if (pValue instanceof String) {
      writeUTF((String)pValue);
    } else if (pValue instanceof byte[]) {
      writeBytes((byte[])pValue);
    } else {
      // null and every type not listed above, including arrays other than byte[], end up here.
      String msg = ResourceConstants.INVALID_DATATYPE;
      Object[] msgArgs = {(pValue == null) ? "null" : pValue.getClass().getName() };
      msg = ResourceConstants.fillInArgs(msg, msgArgs);
      throw new MessageFormatException(msg);
    } 
  } // writeObject()
  
  //-------------------------------------
  /**
   * Put stream-based message body into read-mode and reset the read
   * pointer to the beginning of the stream.
   * 
   *
   * @exception JMSException if JMS fails to due internal error 
   * 
   ***/

  public void reset()
  throws JMSException
  {
    if (mBytesRead == null) {
      // On the first reset after writing, the written bytes are copied into the read stream. If
      // nothing was written, the body is empty and the first read hits end of stream.
      byte[] b = 
        (mBytesWrite == null) ?
          new byte[0] :
          mBytesWrite.toByteArray();
      
      mBytesRead = new ByteArrayInputStream(b);
      mDataRead = new DataInputStream(mBytesRead);
    } else {
      // Rewinds to the stream's mark, which is offset 0 unless mark() has been called on it.
      mBytesRead.reset();
      mDataRead = new DataInputStream(mBytesRead);
    }

    // The body now lives only in the read stream. clearBody() is what supplies a fresh writer.
    mBytesWrite = null;
    mDataWrite = null;
    
    // prepareForRead() checks this flag before allowing any read.
    mBodyReadOnly = true;
  } // reset()

  //-------------------------------------
  /**
   * Clear the contents of the message body, putting the stream
   * back to empty, write-enabled state.
   *
   * @exception JMSException on internal JMS error
   * 
   ***/

  public void clearBody()
  throws JMSException
  {
    super.clearBody();
    // A fresh empty writer is created right away, and the read pair is dropped so the old content
    // can no longer be read.
    mBytesWrite = new ByteArrayOutputStream();
    mDataWrite = new DataOutputStream(mBytesWrite);

    mBytesRead = null;
    mDataRead = null;
  } // clearBody()

  //-------------------------------------
  /**
   * Initialize the bytes message from an existing bytes message
   */

  void initialize(Message pMessage)
  throws JMSException
  {
    // If the source message is null, then just return
    if (pMessage == null) {
      // A null source leaves this message unchanged.
      return;
    }

    // Make sure message being used to initialize is of the correct type
    if (!(pMessage instanceof BytesMessage)) {
      // Only BytesMessage sources can be copied, because the body is read through readBytes().
      String msg = ResourceConstants.INVALID_BYTES_MSG_INIT_CLASS;
      Object[] msgArgs = {pMessage.getClass().getName()};
      msg = ResourceConstants.fillInArgs(msg, msgArgs);
      throw new JMSException(msg);
    }

    BytesMessage m = (BytesMessage)pMessage;
    // Puts the source into read mode at offset 0. This moves the source's own read position.
    m.reset();

    super.initialize(m);

    // The body is copied in 1024-byte chunks. For a 2500-byte body the reads return 1024, 1024 and
    // 452, then -1 ends the loop.
    byte[] bytes = new byte[1024];
    int numread = 0;

    try {
      while((numread = m.readBytes(bytes)) >= 0) {
        writeBytes(bytes, 0, numread);
      }
    } catch (MessageEOFException exc) {
      // Ignore
    }
  } // initialize(Message)

  //-------------------------------------
  /**
   * Make sure the body is in read mode and set up the input streams
   * from the written bytes if needed.
   *
   ****/
	
  void prepareForRead()
  throws JMSException
  {
    // Reads are refused until mBodyReadOnly is true, as reset() sets it.
    if (mBodyReadOnly != true) {
      String msg = ResourceConstants.READ_BEFORE_RESET;
      throw new MessageNotReadableException(msg);
    }
	  
    // Builds the read stream lazily from whatever was written. With no writer, this is an empty
    // body.
    if (mBytesRead == null) {
      byte[] b = 
        (mBytesWrite == null) ?
          new byte[0] :
          mBytesWrite.toByteArray();
      
      mBytesRead = new ByteArrayInputStream(b);
      mDataRead = new DataInputStream(mBytesRead);
    }
  } // prepareForRead()
  
  //-------------------------------------

  void prepareForWrite()
  throws JMSException
  {
    checkBodyReadOnly();
      
    // The first write after setDBBody() or reset() starts an empty writer and discards the read
    // stream, so writing replaces the loaded body rather than appending to it.
    if (mBytesWrite == null) {
      mBytesWrite = new ByteArrayOutputStream();
      mDataWrite = new DataOutputStream(mBytesWrite);
      mBytesRead = null;
      mDataRead = null;
    }
  } // prepareForWrite()
  
  //---------------------------------------------------------------------------
  /**
   * Set the body from a byte array
   *
   * @param pDBBody body
   * @see #getDBBody()
   *
   ***/

  void setDBBody(byte[] pDBBody) {
    super.setDBBody(pDBBody);
    
    // A null body from the database is treated as an empty body.
    pDBBody = (pDBBody == null) ? new byte[0] : pDBBody;
    mBytesRead = new ByteArrayInputStream(pDBBody);
    mDataRead = new DataInputStream(mBytesRead);

    // The loaded bytes are now the body. The writer is dropped so later writes start over in
    // prepareForWrite().
    mBytesWrite = null;
    mDataWrite = null;
  } // setDBBody()

  //-------------------------------------
  /**
   * Get the body as a byte array
   *
   * @see #setDBBody(byte[])
   *
   ****/
	
  byte[] getDBBody() {
    // Built from the writer only when mDBBody is still null, then cached. Later calls return the
    // cached array. With neither a body nor a writer, this returns null.
    if ((mDBBody == null) && (mBytesWrite != null)) { 
      mDBBody = mBytesWrite.toByteArray();
    }

    return mDBBody;
  } // getDBBody()


  //-------------------------------------
  /**
   * Get the number of bytes contained in the body of the message.
   * 
   *
   * @exception JMSException if JMS fails to due internal error
   *
   ***/

  public long getBodyLength()
  throws JMSException
  {
    // Like the read methods, this requires the body to be in read mode.
    prepareForRead();

    ByteArrayInputStream message = this.mBytesRead;
    int remaining = message.available();
    message.reset();
    long length = message.available();
    message.skip(length - remaining);
    return length;
  }
} // class SqlBytesMessage
