package atg.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

import javax.servlet.ServletOutputStream;

//-------------------------------------
/**
 * <p>This class wrappers a print writer and exposes a servlet 
 * output stream.
 *
 */
public class PrintWriterServletOutputStream extends ServletOutputStream implements
  WriteDisallowable
{
  //-------------------------------------
  /**
   * Class version string.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/PrintWriterServletOutputStream.java#2 $$Change: 651448 $";

  /**
   * Size of the scratch char buffer that is reused for short writes.
   */
  int LEN_CHAR_BUFF = 512;

  //-------------------------------------
  // member variables
  //-------------------------------------
  
  PrintWriter mPrintWriter;
  /**
   * Null when the stream was built without a charset or with an ISO-8859-1 name; then every byte
   * is copied straight to the char of the same value, 0 to 255.
   */
  Charset mCharset;
  /**
   * Created lazily on the first byte with the high bit set and never cleared, so every later byte
   * write goes through the decoder.
   */
  CharsetDecoder mCharsetDecoder;
  /**
   * Shared 512-char scratch buffer, created on first use by getCharBuffer.
   */
  CharBuffer mCharBuffer;
  boolean mDisallowingWrites;
  /**
   * Trailing bytes of a character that was split across byte writes; decoded with the next write.
   */
  byte[] mPendingBytes;

  //-------------------------------------
  // public gettors and settors
  //-------------------------------------

  //-------------------------------------
  /** 
   * setDisallowingWrites method call
   * 
   * <p>
   *  This method sets disallowing writes.  The purpose of this method
   *  is to allow other components of the system to indicate that
   *  this writer is supposed to be closed.  This is soft closing;
   *  the underlying writer stays open.
   * <p>
   * 
   * @param pDisallowingWrites boolean
   */
  public void setDisallowingWrites( boolean pDisallowingWrites )
  {
    // Soft close only: the wrapped writer stays open, and write(int), print and println throw
    // until this is cleared again.
    mDisallowingWrites = pDisallowingWrites;
  }
  
  //-------------------------------------
  /** 
   * isDisallowingWrites method call
   * 
   * @return true when disallowing writes.
   */
  public boolean isDisallowingWrites()
  {
    return mDisallowingWrites;
  }
  
  //-------------------------------------
  /**
   * constructor - takes a writer which is wrapped.
   */
  public PrintWriterServletOutputStream( PrintWriter pPrintWriter )
  {
    mPrintWriter = pPrintWriter;
  }

  //-------------------------------------
  /**
   * constructor - takes a writer and an encoding which is wrapped.  The 
   * encoding is applied to the print writer with non-ascii characters.
   */
  public PrintWriterServletOutputStream( PrintWriter pPrintWriter, String pCharset )
  {
    mPrintWriter = pPrintWriter;
    // Latin-1 byte values equal their char values, so these names leave mCharset null and take the
    // direct byte-to-char copy.
    if( pCharset != null &&
        ! pCharset.equals( "ISO-8859-1" ) &&
        ! pCharset.equalsIgnoreCase( "iso8859_1" ) )
      mCharset = Charset.forName( pCharset );
  }
  
  // -----------------------------------------------------------------------------------
  /**
   * Writes a serveral bytes to the print writer
   * @param pBuf - array of characters to write.
   */

  @Override
  public void write (byte [ ] pBuf) throws IOException
  {
    write (pBuf, 0, pBuf.length);
  }

  //-------------------------------------
  /**
   * Writes a single byte to the print writer.  
   * @param pVal is an integer to write.
   * @exception IOException for any errors.
   */
  
  @Override
  public void write( int pVal ) throws IOException
  {
    if( mDisallowingWrites )
      throw new IOException( "treating stream as closed" );
    if( mCharset == null )
      mPrintWriter.write( pVal );
    else
      write( new byte[] { (byte) pVal }, 0, 1 );
  }
  
  // -----------------------------------------------------------------
  /**
   *  Get a character array of a given length.
   *  @param pLength - length to put in array.
   *  @return either the character array of the char buf or a new character array.
   */
  
  private char [] getCharArrayForLength(int pLength)
  {
    // Short writes reuse the shared scratch array, so its contents hold only until the next write;
    // longer writes get a fresh array.
    if (pLength <= LEN_CHAR_BUFF)
      return getCharBuffer ().array ();
    else
    {
      return new char[pLength];
    }
  }

  // -----------------------------------------------------------------
  /**
   *  Get the character buffer used as a scratch pad.
   *  @return Character buffer used as a scratch pad to decode bytes to chars.
   */
  
  private CharBuffer getCharBuffer ()
  {
    if (mCharBuffer == null)
      mCharBuffer = CharBuffer.wrap (new char[LEN_CHAR_BUFF]);

    return mCharBuffer;
  }

  //-------------------------------------
  
  /**
   * Writes bytes to the print writer.  
   * @param pBuf - byte array to write.
   * @exception IOException for any errors.
   */
  
  @Override
  public void write( byte[] pBuf, int pOffset, int pLength ) throws IOException
  {
    if( mDisallowingWrites )
      throw new IOException( "treating stream as closed" );
    if (mCharset == null)
    {
      char cbuf[] = getCharArrayForLength (pLength);
      
      for( int i=0; i<pLength; i++ )
        cbuf[i] = (char)( pBuf[i + pOffset] & 0xff );
      mPrintWriter.write( cbuf, 0, pLength );
    } else
    {
      if (mCharsetDecoder == null)
      {
        // need to check for non-ascii characters because if we see one,
        // then we must switch into a converter mode..
        
        char cbuf[] = getCharArrayForLength (pLength);

        for( int i=0; i<pLength; i++ )
        {
          byte bCur = pBuf[i + pOffset];
          // A negative byte has the high bit set (0x80 to 0xFF), so it is not ASCII and from here
          // on bytes must be decoded with the charset.
          if( bCur < 0 )
          {
            // Emit the ASCII prefix already copied. With length 10 and the first non-ASCII byte at
            // i = 3, this writes 3 chars and then recurses with offset + 3 and length 7, which
            // takes the decoder branch.
            if( i>0 )
              mPrintWriter.write( cbuf, 0, i );
            mCharsetDecoder = mCharset.newDecoder();

            write( pBuf, i+pOffset, pLength - i  );
            return;
          }
          cbuf[i] = (char)( bCur & 0xff );
        }
        
        mPrintWriter.write( cbuf, 0, pLength );
        return;
      } else
      {
        CoderResult cr;
        CharBuffer charBuffer = getCharBuffer ();
        charBuffer.clear();
        char cbuff[] = charBuffer.array ();
        
        ByteBuffer byteBuff = ByteBuffer.wrap( pBuf, pOffset, pLength );
        if( mPendingBytes != null )
        {
          byteBuff = ByteBuffer.allocate( mPendingBytes.length + pLength );
          byteBuff.put( mPendingBytes ).put( pBuf, pOffset, pLength );
          byteBuff.flip();
          mPendingBytes = null;
        }

        // An overflow means the 512-char buffer filled; it is drained to the writer and decoding
        // resumes where it stopped.
        do
        {
          // mCharBuffer is the same object as charBuffer, set by getCharBuffer above.
          cr = mCharsetDecoder.decode(byteBuff, mCharBuffer, false );
          // arrayOffset is 0 for a wrapped array, so this is the number of chars decoded in this
          // pass.
          int iRemain = charBuffer.position() - charBuffer.arrayOffset();
          if( iRemain > 0 )
          {
            mPrintWriter.write( cbuff, charBuffer.arrayOffset(), iRemain );
            charBuffer.clear();
          }
        } while( cr.isOverflow() );

        if( cr.isUnderflow() && byteBuff.remaining() > 0 )
        {
          mPendingBytes = new byte[byteBuff.remaining()];
          byteBuff.get( mPendingBytes );
        }
          
        // If there was an error, and it wasn't an underflow..
        if( cr.isError() && ! cr.isUnderflow() )
          throw new IOException( "Encountered decoding error: " + cr );
      }
    }
  }

  //-------------------------------------
  /**
   * Flushes the print writer.
   * @exception IOException for any errors.
   */
  
  @Override
  public void flush() throws IOException
  {
    // Only a decoder that has been created can hold pending output; drain it before flushing the
    // writer.
    if (mCharsetDecoder != null &&
        mCharBuffer != null)
    {
      mCharBuffer.clear ();
      mCharsetDecoder.decode (ByteBuffer.allocate (0), mCharBuffer, true);
      mCharsetDecoder.flush (mCharBuffer);
      mCharsetDecoder.reset ();

      int iRemain = mCharBuffer.position() - mCharBuffer.arrayOffset();
      
      if (iRemain > 0)
        mPrintWriter.write(mCharBuffer.array(), mCharBuffer.arrayOffset(), iRemain);
    }
    
    mPrintWriter.flush();
  }


  //-------------------------------------
  /**
   * Closes the print writer.
   * @exception IOException for any errors.
   */

  @Override
  public void close() throws IOException
  {
    // Closes the wrapped writer even while writes are disallowed.
    mPrintWriter.close();
  }
  
  /**
   * Print a string to the print writer.
   */
  @Override
  public void print( String pVal ) throws IOException
  {
    if( mDisallowingWrites )
      throw new IOException( "treating stream as closed" );
    mPrintWriter.print( pVal );
  }
  
  /**
   * Print a string to the print writer and add a \n.
   */
  @Override
  public void println( String pVal ) throws IOException
  {
    if( mDisallowingWrites )
      throw new IOException( "treating stream as closed" );
    mPrintWriter.println( pVal );
  }
  
  /**
   * Add a \n to the print writer.
   */
  @Override
  public void println() throws IOException
  {
    if( mDisallowingWrites )
      throw new IOException( "treating stream as closed" );
    mPrintWriter.println();
  }
}

// ===================================
// end PrintWriterServletOutputStream.java
// ===================================
