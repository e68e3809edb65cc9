package atg.service.fluoroscope.listener;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A fixed-size circular buffer of characters. When the buffer fills up, it flushes out up to a given number of characters at a time so that it can
 * keep going.<p>
 */
public abstract class CircularCharBuffer
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/CircularCharBuffer.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final boolean DEBUG = false;

  //-------------------------------------
  /** Max size of the buffer and the number of characters flushed at a time. */
  protected int mMaxSize;
  protected int mFlushSize;
  /**
   * The characters from mReadPosition up to mWritePosition, wrapping past the array end, are the
   * ones not yet flushed.
   */
  protected char[] mArray;
  protected int mReadPosition;
  protected int mWritePosition;

  //-------------------------------------
  /** Create a buffer of the given size which flushes at most pFlushSize characters at a time. */
  public CircularCharBuffer(int pMaxSize,
                            int pFlushSize)
  {
    mMaxSize = pMaxSize;
    mFlushSize = pFlushSize;

    // The fields are set before these checks. mMaxSize must be positive and mFlushSize must lie in
    // 1..mMaxSize.
    if (pMaxSize <= 0)
    {
      throw new IllegalArgumentException("pMaxSize <= 0");
    }

    if (mFlushSize > mMaxSize)
    {
      throw new IllegalArgumentException("pFlushSize > pMaxSize");
    }

    if (mFlushSize < 1)
    {
      throw new IllegalArgumentException("pFlushSize < 1");
    }

    mArray = new char[mMaxSize];
  }

  /**
   * Stuff a character in the location for writing, wrap around and assure that we are writing in the right place.
   * 
   * @param pChar
   *          to write in
   */
  public void put(char pChar)
    throws IOException
  {
    // The write index wraps to 0 once it reaches the end. If the reader is still at 0, a flush
    // runs first so the wrapped write does not land on unread characters.
    if (mWritePosition == mMaxSize)
    {
      if (mReadPosition == 0)
      {
        doFlush();
      }

      mWritePosition = 0;
    }

    // Writer has caught up with the reader; make room first.
    if (mReadPosition == (mWritePosition + 1))
    {
      doFlush();
    }

    mArray[mWritePosition++] = pChar;
  }

  //-------------------------------------
  /** Get the size of the buffer. */
  public int size()
  {
    if (mReadPosition <= mWritePosition) // Easy, right in order numerically
    {
      return mWritePosition - mReadPosition;
    }
    else
    // Someone has wrapped around.
    {
      // well then the size is *almost* everything, less the difference of how far they are 'beyond'
      return mMaxSize - (mReadPosition - mWritePosition);
    }
  }

  /** Get what's known to be available right now. */
  public int available()
  {
    return mMaxSize - size();
  }

  //-------------------------------------
  /** Flush everything in the buffer out. */
  public void flushAll()
    throws IOException
  {
    while (size() > 0)
    {
      doFlush();
    }
  }

  /** Flush out up to the flush size of characters from the read position. */
  public void doFlush()
    throws IOException
  {
    // At most mFlushSize characters leave per call. An empty buffer returns here without calling
    // flush.
    int sizeFlush = Math.min(size(), mFlushSize);

    if (sizeFlush == 0)
    {
      return;
    }

    // If the flushed span would run past the array end, it goes out in two pieces: the tail up to
    // mMaxSize, then the rest from index 0. With mMaxSize 10, mReadPosition 8 and sizeFlush 3,
    // indexes 8 and 9 are written, then index 0, leaving mReadPosition at 1.
    int idxTarget = mReadPosition + sizeFlush;

    if (idxTarget > mMaxSize) // Wrap around at end
    {
      final int size = mMaxSize - mReadPosition;

      if (size > 0)
      {
        flush(mArray,
              mReadPosition,
              size);
      }

      mReadPosition = 0;
      sizeFlush -= size;
      idxTarget = mReadPosition + sizeFlush;
    }

    if (sizeFlush > 0)
    {
      flush(mArray,
            mReadPosition,
            sizeFlush);
      mReadPosition += sizeFlush;
    }
  }

  protected abstract void flush(char[] pChars,
                                int pOffset,
                                int pLength)
    throws IOException;

  public static class StreamWritingCircularCharBuffer
    extends CircularCharBuffer
  {
    Writer mWriter;

    /**
     * Create implementation that writes back to a writer, presumably a real writer.
     * 
     * @param pOut
     *          to stuff output into
     * @param pSize
     * @param pFlushSize
     */
    StreamWritingCircularCharBuffer(Writer pOut,
                                    int pSize,
                                    int pFlushSize)
    {
      super(pSize,
            pFlushSize);
      mWriter = pOut;
    }

    /** Get the writer behind this thing. */
    public Writer getWriter()
    {
      return mWriter;
    }

    /**
     * Flush a buffer of chars out to the writer.
     * 
     * @param pChars
     *          to read out of
     * @param pOffset
     *          to write from
     * @param pLength
     *          to write
     */
    @Override
    protected void flush(final char[] pChars,
                         int pOffset,
                         int pLength)
      throws IOException
    {
      // A single character goes through write(int); longer runs use the range write.
      if (pLength == 1)
      {
        mWriter.write(pChars[pOffset]);
      }
      else
      {
        mWriter.write(pChars,
                      pOffset,
                      pLength);
      }
    }
  }

  //-------------------------------------
  /** Class that pushes data into a circular buffer, pausing to flush out as necessary. */
  public static class CircularBufferingWriter
    extends Writer
  {
    StreamWritingCircularCharBuffer mBuffer;

    /** Create the simple writer as a 'front end' to another writer, possibly another circular writer. */
    CircularBufferingWriter(Writer pOut,
                            int pMaxBuffer,
                            int pFlushSize)
    {
      mBuffer = new StreamWritingCircularCharBuffer(pOut,
                                                    pMaxBuffer,
                                                    pFlushSize);
    }

    public void write(char pChar)
      throws IOException
    {
      mBuffer.put(pChar);
    }

    @Override
    public void write(char[] pChars,
                      int pOffset,
                      int pLen)
      throws IOException
    {
      // Characters go in one at a time, so put can flush whenever the buffer fills.
      for (int i = pOffset, idxMax = pOffset + pLen; i < idxMax; ++i)
      {
        mBuffer.put(pChars[i]);
      }
    }

    @Override
    public void flush()
      throws IOException
    {
      // The buffer is drained before the target writer is flushed, so buffered characters reach it
      // first.
      mBuffer.flushAll();
      mBuffer.getWriter().flush();
    }

    @Override
    public void close()
      throws IOException
    {
      // Flushing before closing keeps characters still in the buffer from being lost.
      flush();
      mBuffer.getWriter().close();
    }
  }

  //-------------------------------------  
  public static final void main(final String[] pArgs)
    throws IOException
  {
    // A 10-character buffer flushing 3 at a time forces many wraps and flushes for this test line.
    final Writer writer = new CircularBufferingWriter(new OutputStreamWriter(System.out),
                                                      10,
                                                      3);

    writer.write("This is a test, this is only a test of the emergency test system.\n".toCharArray());
    writer.close();
  }
}
