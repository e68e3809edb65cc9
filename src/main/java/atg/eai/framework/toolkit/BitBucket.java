package atg.eai.framework.toolkit;

import atg.eai.framework.EAISendObjectChannel;
import atg.eai.framework.routing.EAIRoutingContext;

import java.util.Map;

  /**
   * Discards both streamed bytes and sent objects. Nothing is logged or forwarded.
   */
  public class BitBucket extends ByteArrayOutputChannel implements EAISendObjectChannel {
    
  public static String CLASS_VERSION =   
  "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/BitBucket.java#2 $$Change: 651448 $";
    /** 
     * Look, mom, no hands.  Do nothing with the data sent to this channel.
     */
    public void process (byte[] buffer, Map parameters)  {
    }
    public void send(Object object, EAIRoutingContext ctx) {
    }
  }
