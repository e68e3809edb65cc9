package atg.core.io;

import java.io.IOException;
import java.io.Writer;

/**
 * A Writer that discards everything written to it.
 */

public class NullWriter extends Writer {
  //-------------------------------------
  /** Generated field(s) ID **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/NullWriter.java#2 $$Change: 651448 $";
  //-------------------------------------
  public NullWriter() {
    super() ;
  }
  /**
   * Every write is discarded. flush and close do nothing, so the writer stays usable after close.
   */
  public void	write(char[] cbuf, int off, int len) throws IOException { }
  public void	flush() { }
  public void	close() { }
}
