package atg.eai.framework.toolkit;

import atg.eai.framework.EAISendReceiveStreamChannel;
import atg.eai.framework.SendReceiveStub;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.nucleus.GenericService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * ByteArraySendReceiveChannel
 *
 * ByteArraySendReceiveChannel is a Channel which provides
 * a convenience mechanism for channels which process and
 * reply with a byte array.
 * 
 */

public abstract class ByteArraySendReceiveChannel extends GenericService implements EAISendReceiveStreamChannel {
    
  public static String CLASS_VERSION =   
  "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/ByteArraySendReceiveChannel.java#2 $$Change: 651448 $";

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
     * This method returns a SendReceiveStub for use by the client to
     * create a byte stream.  This 'stream' handler object does the
     * necessary grunt work of packaging up the data into a block of
     * bytes, sending it to the sendReceive method, and packaging up
     * the response bytes into a new InputStream which will be returned
     * in response to the getInputStream method of the stub.
     */
    
    public SendReceiveStub send(EAIRoutingContext routingContext) {
      // A new stub per send keeps each request's bytes and reply separate.
      return new ByteArraySendReceiveStub(this, routingContext.getProcessParameters());
  }

    /** 
     * The sendReceive method is called with the output byte stream it is
     * generated.  Subclasses must implement the sendReceive method to process
     * the byte stream in the desired fashion.
     * @return the response bytes, or null if there is no response.
     */

    public abstract byte[] sendReceive(byte[] buffer, Map parameters) throws IOException;


    // implement as stub which will call the send/receive method and buffer the
    // result internally for retrieval.
  
    /**
     * This stub is used for bi-directional channels which is internally 
     * creates the ByteArrayOutputStream and receives the response bytes
     * from the send startup, producing the final output InputStream for
     * input.
     */
  
    class ByteArraySendReceiveStub implements SendReceiveStub {
      ByteArraySendReceiveChannel mParent;
      ByteArrayOutputStream mOutStream = new ByteArrayOutputStream();
      /**
       * Stays null until a non-null reply arrives on release.
       */
      ByteArrayInputStream mInStream = null;
      Map mParams;
      ByteArraySendReceiveStub(ByteArraySendReceiveChannel parent, Map params) {
        mParent = parent;
        mParams = params;
      }
      public OutputStream getOutputStream() {
        return mOutStream;
    }
      public void releaseOutputStream() {
        try {
          // The request goes out only when the output stream is released. Nothing is sent while
          // bytes are being written.
          byte[] reply = mParent.sendReceive(mOutStream.toByteArray(), mParams);
          // A null reply leaves no input stream. An IOException is logged and also leaves it null.
          if (reply != null) {
            mInStream = new ByteArrayInputStream(reply);
          }
      }
      catch (IOException ioe) { logError(ioe); }  
    }
      /**
       * Returns null if called before releaseOutputStream, when there was no reply, or when
       * sendReceive failed.
       */
      public InputStream getInputStream() {
        return mInStream;
    }
      /**
       * A ByteArrayInputStream holds no external resource, so there is nothing to release.
       */
      public void releaseInputStream() {
    }
  }
  
}  // end class
