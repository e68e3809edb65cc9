package atg.eai.framework;

import java.io.IOException;
import java.io.InputStream;

/**
 * The incoming side of a channel: a stream to read one message from, and
 * the release of whatever the stream holds once it has been read.
 */
public interface InputStub {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/InputStub.java#1 $";

  public InputStream getInputStream() throws IOException;

  public void releaseInputStream() throws IOException;
}
