package atg.eai.framework.toolkit;

import java.io.IOException;
import java.util.Map;

/**
 * ConsoleOutputChannel -- a simple output channel (a subclass of
 * ByteArrayOutputChannel) which simply dumps the bytes to
 * the console.
 */

public class ConsoleOutputChannel
       extends ByteArrayOutputChannel
{
  public static String CLASS_VERSION =   
  "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/ConsoleOutputChannel.java#2 $$Change: 651448 $";
  
  public void process(byte[] buffer, Map parameters)
    throws IOException
  {
    // new String(buffer) decodes with the platform default charset. Non-text payloads print as
    // garbage.
    System.out.println("CONSOLE OUTPUT CHANNEL BUFFER: "+new String(buffer));
  }
}
