package atg.eai.framework.toolkit;

import atg.eai.framework.EAISendStreamChannel;
import atg.eai.framework.OutputStub;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.nucleus.GenericService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

  /**
  * ByteArrayOutputChannel
  *
  * ByteArrayOutputChannel is an output channel which provides
  * a convenience mechanism for channels which process a byte stream
  * as a unit.  
  * 
  */
  
  public abstract class ByteArrayOutputChannel extends GenericService implements EAISendStreamChannel {
    
  public static String CLASS_VERSION =   
  "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/ByteArrayOutputChannel.java#2 $$Change: 651448 $";

    /**
     * Null until the routing manager calls register.
     */
    String mRouteName;
    
    /**
     * Register is called by the routing manager to provide
     * channel instances with the name of the route which refers
     * to the channel.  This name may be used for message logging
     * or generating log entries.
     */
    public void register(String routeName) {
      mRouteName = routeName;
    }

    /**
     * This method returns an OutputStub for use by the client to
     * create a byte stream.  This 'stream' handler object does the
     * necessary grunt work of packaging up the data into a block of
     * bytes and sending that to the process method for the channel.
     */
    public OutputStub send(EAIRoutingContext routingContext) {
      // A new stub per send gives each message its own buffer and parameter map.
      return new ByteArrayOutputStub(this, routingContext.getProcessParameters());
    }

    /**
     * The process method is called with the output byte stream it is
     * generated.  Subclasses must implement the process method to process
     * the byte stream in the desired fashion.
     */
    public abstract void process(byte[] buffer, Map parameters) throws IOException;

    /** 
     * This stub is used for output only channels which is internally 
     * creates the ByteArrayOutputStream and sends the data to the process
     * method on release.
     */
    class ByteArrayOutputStub implements OutputStub {
      /**
       * All written bytes stay in memory until release. Message size is bounded by the heap.
       */
      ByteArrayOutputStream  mBuffer = new ByteArrayOutputStream();
      ByteArrayOutputChannel mParent;
      Map mParams;
      ByteArrayOutputStub(ByteArrayOutputChannel parent, Map params) {
        mParent = parent;
        mParams = params;
      }
      public OutputStream getOutputStream() {
        return mBuffer;
      }
      public void releaseOutputStream() throws IOException {
        try {
          // Flushing a ByteArrayOutputStream has no effect, so the buffer is already complete
          // here.
          mBuffer.flush();
          // Each release passes the whole buffer to process again. Calling it twice processes the
          // same bytes twice. An IOException is logged on the channel and rethrown.
          mParent.process(mBuffer.toByteArray(), mParams);
        }
        catch (IOException ioe) { logError(ioe); throw ioe; }  
      }
    }
  }   // end class
