package atg.dms.patchbay.redelivery;

import java.text.MessageFormat;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;
import javax.jms.StreamMessage;

/**
 * Implements the JMS Stream message type.
 */
public
class RedeliveryStreamMessage
  extends RedeliveryMessage
  implements StreamMessage
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/RedeliveryStreamMessage.java#2 $$Change: 651448 $";

  /**
   * Stores the values written to this message, in order
   */
  Vector mStream;

  /**
   * Index of the next value to read.
   */
  int    mReadPos;

  /**
   * Offset of the next byte to read within a partly read byte array.
   */
  int    mBytesReadPos;
  
  //---------------------------------------------------------------------------
  /*
   * Copies the headers, properties and stream values of pMessage.
   */
  public void initialize( StreamMessage pMessage )
    throws JMSException
  {
    // Headers and properties are copied first. Stream values are then copied until the source
    // signals the end.
    super.initialize( pMessage );
    
    try
    {
      // Only MessageEOFException ends this loop; any other exception propagates.
      while( true )
      {
        Object val = pMessage.readObject();
    
        // writeObject rejects types outside its list, including null, so a null is stored directly.
        // Both require this body to be writable.
        if( val == null )
          writeNext( val );
        else
          writeObject( val );
      }
    
    } 
    catch( MessageEOFException exc )
    {
      // end of the source stream reached
    }
  }

  //---------------------------------------------------------------------------
  /*
   * Rewinds the stream before making the message read-only.
   */
  public void prepareForDelivery()
    throws JMSException
  {
    // reset must come first. It rewinds the read position to 0 so delivery starts reading at the
    // first value.
    reset();
    
    super.prepareForDelivery();
  }           
  
  //--------------------------------------------------------------------------
  void
  checkForRead()
    throws JMSException
  {
    // Reading is allowed only after reset or prepareForDelivery has made the body read-only. A
    // message still being built is write-only.
    if( !getBodyReadOnly() )
    {
      throw new MessageNotReadableException( 
          MessageFormat.format(Constants.STREAM_MESSAGE_WRITE_ONLY,  new Object[] {}) );
    }
  }

  //--------------------------------------------------------------------------
  void
  checkForWrite()
    throws JMSException
  {
    if( getBodyReadOnly() )
    {
      throw new MessageNotWriteableException( 
        MessageFormat.format(Constants.STREAM_MESSAGE_READ_ONLY,  new Object[] {}) );
    }

    // The vector is created on the first write, and again after clearBody sets it to null.
    if( mStream == null )
    {
      mStream = new Vector();
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Read next value from mStream
   */
  synchronized Object
  readNext()
    throws JMSException
  {
    checkForRead();

    // A null vector, meaning nothing was written, is treated as an empty stream and gives
    // end-of-stream.
    if(( mStream != null ) &&
       ( mReadPos < mStream.size() ))
    {
      Object ret = mStream.elementAt( mReadPos );
      
      // The position advances before the caller converts the value. A typed read that then throws
      // MessageFormatException steps the position back so the value can be read again.
      mReadPos++;

      return ret;
    }

    throw new MessageEOFException( 
        MessageFormat.format(Constants.STREAM_EOF,  new Object[] {}) );
  }

  //---------------------------------------------------------------------------
  synchronized void
  writeNext( Object pValue )
    throws JMSException 
  {
    checkForWrite();
    
    // checkForWrite has already made sure mStream exists.
    mStream.addElement( pValue );
  }
  
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

  //-------------------------------------
  // StreamMessage methods
  //-------------------------------------

  public boolean
  readBoolean() 
    throws JMSException 
  {
    Object val = readNext();
    
    // A missing value is not possible here; end-of-stream has already thrown in readNext.
    if( val instanceof Boolean )
    {
      return ((Boolean) val).booleanValue();
    }

    if( val instanceof String )
    {
      return Boolean.valueOf((String) val).booleanValue();
    }

    mReadPos--;
    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE_CONVERSION,  "" + val.getClass(), "boolean") );
  }

  //---------------------------------------------------------------------------
  /**
   * Reads a byte value from the message stream 
   */
  public byte
  readByte() 
    throws JMSException 
  {
    Object val = readNext();
    
    if( val instanceof Byte )
    {
      return ((Number) val).byteValue();
    }

    if( val instanceof String )
    {
      return Byte.valueOf((String) val).byteValue();
    }

    mReadPos--;
    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE_CONVERSION,  "" + val.getClass(), "byte") );
  }

  //---------------------------------------------------------------------------
  /**
   * Reads a short from the message stream 
   */
  public short
  readShort() 
    throws JMSException 
  {
    Object val = readNext();
    
    // Stream reads need the exact stored type. A stored Byte is rejected here, unlike
    // getShortProperty, which widens it.
    if( val instanceof Short )
    {
      return ((Number) val).shortValue();
    }

    if( val instanceof String )
    {
      return Short.valueOf((String) val).shortValue();
    }

    mReadPos--;
    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE_CONVERSION,  "" + val.getClass(), "short") );
  }

  //---------------------------------------------------------------------------
  /**
   * Reads a Unicode character value from the message stream 
   */
  public char
  readChar() 
    throws JMSException 
  { 
    Object val = readNext();
    
    if( val instanceof Character )
    {
      return ((Character) val).charValue();
    }

    // A non-empty string yields its first character; for example, "xyz" gives 'x'. An empty string
    // is rejected.
    if(( val instanceof String ) && 
       (((String) val).length() >= 1 ))
    {
      return ((String) val).charAt( 0 );
    }

    mReadPos--;
    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE_CONVERSION,  "" + val.getClass(), "char") );
  }

  //---------------------------------------------------------------------------
  /**
   * Reads an int from the message stream 
   */
  public int
  readInt() 
    throws JMSException 
  {
    Object val = readNext();
    
    // Only a stored Integer or text converts; Byte and Short are rejected.
    if( val instanceof Integer )
    {
      return ((Integer) val).intValue();
    }

    if( val instanceof String )
    {
      return Integer.valueOf((String) val).intValue();
    }

    mReadPos--;
    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE_CONVERSION,  "" + val.getClass(), "int") );
  }

  //---------------------------------------------------------------------------
  /**
   * Reads an long from the message stream 
   */
  public long
  readLong() 
    throws JMSException 
  {
    Object val = readNext();
    
    if( val instanceof Long )
    {
      return ((Long) val).longValue();
    }

    if( val instanceof String )
    {
      return Long.valueOf((String) val).longValue();
    }

    mReadPos--;
    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE_CONVERSION,  "" + val.getClass(), "long") );
  }

  //---------------------------------------------------------------------------
  /**
   * Reads a float from the message stream 
   */
  public float
  readFloat() 
    throws JMSException 
  {
    Object val = readNext();
    
    if( val instanceof Float )
    {
      return ((Float) val).floatValue();
    }

    if( val instanceof String )
    {
      return Float.valueOf((String) val).floatValue();
    }

    mReadPos--;
    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE_CONVERSION,  "" + val.getClass(), "float") );
  }

  //---------------------------------------------------------------------------
  /**
   * Reads a double from the message stream 
   */
  public double
  readDouble() 
    throws JMSException 
  {
    Object val = readNext();
    
    if( val instanceof Double )
    {
      return ((Double) val).doubleValue();
    }

    if( val instanceof String )
    {
      return Double.valueOf((String) val).doubleValue();
    }

    mReadPos--;
    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE_CONVERSION,  "" + val.getClass(), "double") );
  }

  //---------------------------------------------------------------------------
  /**
   * Reads a string from the message stream 
   */
  public String
  readString() 
    throws JMSException 
  {
    Object val = readNext();
    
    // Any non-null value converts through toString. Only a stored null is rejected.
    if( val != null )
    {
      return val.toString();
    }

    mReadPos--;
    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE_CONVERSION,  "null", "string") );
  }

  //---------------------------------------------------------------------------
  /**
   * Reads a byte array from the message stream 
   */
  public int
  readBytes( byte[] pValue )
    throws JMSException
  {
    Object val = readNext();

    // If pValue is shorter than the stored array, the rest is returned by later calls.
    // For example, 10 stored bytes read into a 4-byte buffer return 4, 4 and then 2, and the
    // read after that moves on to the next value.
    if( val instanceof byte[] )
    {
      byte[] bval = (byte[]) val;

      int start = mBytesReadPos;
      int count = bval.length - start;

      if( count > pValue.length )
      {
        count = pValue.length;
        // stay on this array so the next call continues after these bytes
        mReadPos--;
        mBytesReadPos += count;
      }
      else
      {
        mBytesReadPos = 0;
      }

      System.arraycopy( bval, start, pValue, 0, count );
      
      return count;
    }

    mReadPos--;
    throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE_CONVERSION,  "" + val.getClass(), "byte []") );
  }

  //---------------------------------------------------------------------------
  /**
   * Reads a Java object from the message stream
   */
  public Object
  readObject()
    throws JMSException
  {
    // Returns the stored instance itself, including byte arrays, which are shared with this
    // message.
    return readNext();
  }

  //---------------------------------------------------------------------------
  public void
  writeBoolean( boolean pValue )
    throws JMSException
  {
    writeNext( new Boolean( pValue ));
  }

  //---------------------------------------------------------------------------
  public void
  writeByte( byte pValue)
    throws JMSException
  {
    writeNext( new Byte( pValue ));
  }

  //---------------------------------------------------------------------------
  public void
  writeShort( short pValue )
    throws JMSException
  {
    writeNext( new Short( pValue ));
  }

  //---------------------------------------------------------------------------
  public void
  writeChar( char pValue )
    throws JMSException
  {
    writeNext( new Character( pValue ));
  }

  //---------------------------------------------------------------------------
  public void
  writeInt( int pValue )
    throws JMSException
  {
    writeNext( new Integer( pValue ));
  }

  //---------------------------------------------------------------------------
  public void
  writeLong( long pValue )
    throws JMSException
  {
    writeNext( new Long( pValue ));
  }

  //---------------------------------------------------------------------------
  public void
  writeFloat( float pValue )
    throws JMSException
  {
    writeNext( new Float( pValue ));
  }

  //---------------------------------------------------------------------------
  public void
  writeDouble( double pValue )
    throws JMSException
  {
    writeNext( new Double( pValue ));
  }

  //---------------------------------------------------------------------------
  public void
  writeString( String pValue )
    throws JMSException
  {
    writeNext( pValue );
  }

  //---------------------------------------------------------------------------
  public void
  writeBytes( byte[] pValue )
    throws JMSException
  {
    // The array is stored by reference, so later changes by the caller show up in the message.
    writeNext( pValue );
  }


  //---------------------------------------------------------------------------
  /**
   * Writes a copy of the given portion of pValue.
   */
  public void
  writeBytes( byte[] pValue, int pOffset, int pLength )
    throws JMSException
  {
    // Stores a copy of the given region. For example, offset 2 and length 3 copy pValue[2],
    // pValue[3] and pValue[4]. Bad bounds make arraycopy throw IndexOutOfBoundsException.
    byte[] val = new byte[ pLength ];
    
    System.arraycopy( pValue, pOffset, val, 0, pLength );

    writeNext( val );
  }

  //---------------------------------------------------------------------------
  /**
   * Valid arguments to write are boxed Java primitives, Strings and byte arrays
   */
  public void
  writeObject( Object pValue )
    throws JMSException
  {
    // Character and byte[] are accepted here but not by setObjectProperty. A null value is
    // rejected.
    if( !( pValue instanceof Boolean ) &&
        !( pValue instanceof Byte ) &&
        !( pValue instanceof Character ) &&
        !( pValue instanceof Short ) &&
        !( pValue instanceof Integer ) &&
        !( pValue instanceof Long ) &&
        !( pValue instanceof Float ) &&
        !( pValue instanceof Double ) &&
        !( pValue instanceof String ) &&
        !( pValue instanceof byte[] ))
    {
            String objectType = (pValue ==  null) ?  "null" : pValue.getClass().getName();
            
            throw new MessageFormatException( MessageFormat.format(Constants.INVALID_STREAM_TYPE,  objectType) );         
    }
    
    writeNext( pValue );
  }

  //---------------------------------------------------------------------------
  /**
   * Rewinds the stream and makes the body read-only.
   */
  public void
  reset()
    throws JMSException
  {
    // The current mode is not checked, so calling this while reading rewinds to the first value.
    // The properties flag is left unchanged.
    mReadPos = 0;
    mBytesReadPos = 0;
    
    setBodyReadOnly( true );
  }

  //---------------------------------------------------------------------------
  public void
  clearBody()
    throws JMSException
  {
    // All values are discarded. mReadPos is not changed here; the next reset sets it back to 0.
    mStream = null;
    
    setBodyReadOnly( false );
  }
}
