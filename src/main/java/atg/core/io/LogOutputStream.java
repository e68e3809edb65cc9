package atg.core.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * <P>This class takes an existing error log and turns it into an
 * outputstream.  This is useful for throwable classes, to send
 * stack traces into your error log.</P>
 */
class LogOutputStream
  extends ByteArrayOutputStream
{

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/Log.java#2 $$Change: 651448 $";

  private Log mLog;
  private String     mTag;

  /////////////////////////////////////////
  //  Constructors
  /////////////////////////////////////////

  LogOutputStream( Log iLog, String iTag )
  {
    mLog = iLog;
    mTag = iTag;
  }


  /////////////////////////////////////////
  // Print Stream Wrapper
  /////////////////////////////////////////

  public static PrintStream getPrintStream( Log iLog, String iTag )
  {
    // Autoflush is on, so every println flushes and turns the buffered text into one entry.
    return new PrintStream( new LogOutputStream( iLog, iTag ), true );
  }

  /**
   * This method is only called by the PrintStream when it flushes
   **/
  public void flush()
    throws IOException
  {
    String sOut = toString();
    // Reset before addEntry so the next write starts with an empty buffer.
    reset();
    // Strip off newline, if there is one
    if( ( sOut.length() > 0 ) &&
	( sOut.charAt( sOut.length() - 1 ) == '\n' ) )
      sOut = sOut.substring( 0, sOut.length() - 1 );
    // Only one trailing '\n' is removed; an empty flush still adds an entry with an empty message.
    mLog.addEntry( mTag, sOut );
  }



}
