package atg.eai.framework;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The outgoing side of a channel: a stream to write one message to, and
 * the release that sends it on once it has been written.
 */
public interface OutputStub {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/OutputStub.java#1 $";

  public OutputStream getOutputStream() throws IOException;

  public void releaseOutputStream() throws IOException;
}
