package atg.eai.framework.toolkit;

import atg.eai.framework.EAIFilter;
import atg.eai.framework.OutputStub;
import atg.eai.framework.routing.EAIRoutingContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
* ByteArrayFilter
*
* Filter implementation which provides
* a convenience mechanism for filters
* which manipulate the output of
* a dissimilar filter.
* 
*/

public abstract class ByteArrayFilter  implements EAIFilter {
    
  public static String CLASS_VERSION =   
  "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/ByteArrayFilter.java#2 $$Change: 651448 $";

    /**
     * The filter method interposes a stream which
     * buffers up all the data written to the output, then
     * calls the process method with the complete buffer.
     */
    public OutputStub filter(OutputStub stub, EAIRoutingContext context) {
      // Each call wraps the downstream stub in its own accumulator. Concurrent messages therefore
      // never share a buffer, and the process parameters are captured at this point.
      return new ByteArrayAccumulator(this, context.getProcessParameters(), stub);
  } 

    /**
     * You must override this method to process
     * the 'flattened' output from the filter chain.
     */
    public abstract void process(byte[] buffer, OutputStream output, Map parameters) throws IOException;


    /**
     * Nothing reaches the downstream stub until releaseOutputStream. The whole message is held in
     * memory first.
     */
    class ByteArrayAccumulator implements OutputStub {
      ByteArrayFilter mFilter;
      OutputStub mTarget;
      ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
      Map mParams;
      ByteArrayAccumulator(ByteArrayFilter filter, Map params, OutputStub stub) {
        mFilter = filter;
        mParams = params;
        mTarget = stub;
      }
      public OutputStream getOutputStream() {
        return mBuffer;
      }
      public void releaseOutputStream() throws IOException {
        mBuffer.flush();
        OutputStream os = mTarget.getOutputStream();
        // process gets the complete buffer and the downstream stream. The target is released
        // only after process returns. A failure closes the downstream stream unreleased, as
        // releasing sends what was written so far, and reaches the caller.
        try {
          mFilter.process(mBuffer.toByteArray(), os, mParams);
        }
        catch (Exception e) {
          os.close();
          throw e;
        }
        mTarget.releaseOutputStream();
      }
    }

}  // end class
