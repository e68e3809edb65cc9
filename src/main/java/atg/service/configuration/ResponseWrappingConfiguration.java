package atg.service.configuration;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Holds a priority-ordered chain of output wrappers and hands out a response wrapper that applies
 * the chain lazily to its writer or stream.
 */
public class ResponseWrappingConfiguration extends GenericService {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/ResponseWrappingConfiguration.java#2 $$Change: 651448 $";

  /**
   * Request attribute that marks output as wrapped. Only its presence is tested, not its value.
   */
  public static final String ATTR_WRAPPING_DONE = "atg.service.configuration.WrappingDone";

  public interface ResponseOutputWrapper {
    /**
     * Return priority of this wrapper. Lower number will place wrapper early in the wrapping chain
     * @return value that determieswrapping priority of this wrapper
     */
    int getPriority();

    /**
     * Determine if request should invoke wrapping of the output stream and/or print writer using current wrapper
     * 
     * @param pRequest
     *          original request so the wrapper can use some attributes or parameters to make the decision
     * @return true if output wrapping should be applied, false otherwise
     */
    boolean shouldWrap(DynamoHttpServletRequest pRequest);

    /**
     * Wrap original output stream returning wrapped output stream that will be used to output data
     * 
     * @param pRequest
     *          original request
     * @param pOutputStream
     *          original stream
     * @return wrapped output stream that should be used for output. Can be null if no wrapping should be done
     * @throws IOException
     */
    ServletOutputStream wrapOutputStream(final DynamoHttpServletRequest pRequest,
                                         final ServletOutputStream pOutputStream)
      throws IOException;

    /**
     * Wrap original print writer returning wrapped print writer that will be used to output data
     * 
     * @param pRequest
     *          original request
     * @param pPrintWriter
     *          original print writer
     * @return wrapped print writer that should be used for output. Can be null if no wrapping should be done
     * @throws IOException
     */
    PrintWriter wrapPrintWriter(final DynamoHttpServletRequest pRequest,
                                final PrintWriter pPrintWriter)
      throws IOException;
  }

  /**
   * Volatile because setResponseOutputWrappers and addResponseOutputWrapper swap in a new list.
   * The copy-on-write list lets requests iterate the chain while it changes, each iteration seeing
   * a snapshot.
   */
  volatile List<ResponseOutputWrapper> mWrappers = new CopyOnWriteArrayList<ResponseOutputWrapper>();

  public synchronized void setResponseOutputWrappers(ResponseOutputWrapper[] pResponseOutputWrappers) {
    List<ResponseOutputWrapper> listCopy = new ArrayList<ResponseOutputWrapper>();
    // A null array leaves the chain empty.
    if (pResponseOutputWrappers != null) {
      listCopy.addAll(Arrays.asList(pResponseOutputWrappers));
    }

    swapInSorted(listCopy);
  }

  public ResponseOutputWrapper[] getResponseOutputWrappers() {
    // Returns a copy, so changing the array does not alter the chain.
    return mWrappers.toArray(new ResponseOutputWrapper[0]);
  }

  public synchronized void addResponseOutputWrapper(ResponseOutputWrapper pWrapper) {
    // Duplicates, by equals, are ignored. A sorted copy is built and then swapped in, so iterating
    // readers never see an unsorted chain.
    if (!mWrappers.contains(pWrapper)) {
      List<ResponseOutputWrapper> listCopy = new ArrayList<ResponseOutputWrapper>(mWrappers);
      listCopy.add(pWrapper);
      swapInSorted(listCopy);
    }
  }

  /**
   * Sorts the given list by priority and swaps it in as the chain.
   */
  private void swapInSorted(List<ResponseOutputWrapper> pWrappers) {
    Comparator<ResponseOutputWrapper> comparator = new ResponseOutputWrapperByPriorityComparator();
    Collections.sort(pWrappers, comparator);
    mWrappers = new CopyOnWriteArrayList<ResponseOutputWrapper>(pWrappers);
  }

  public synchronized void removeResponseOutputWrapper(ResponseOutputWrapper pWrapper) {
    mWrappers.remove(pWrapper);
  }

  /**
   * Sort the ResponseOutputWrappers based on their priority
   */
  protected synchronized void sortWrappers() {
    if (mWrappers != null) {
      // Collections.sort is stable, so wrappers with equal priority keep their insertion order.
      swapInSorted(new ArrayList<ResponseOutputWrapper>(mWrappers));
    }
  }

  /**
   * Basic comparator used to sort ResponseOutputWrappers by their Priority
   */
  static class ResponseOutputWrapperByPriorityComparator implements Comparator<ResponseOutputWrapper> {
    public int compare(ResponseOutputWrapper pOne, ResponseOutputWrapper pTwo) {
      // A negative result puts pOne first. For example, priorities 10 and 20 give -10, so 10 runs
      // first.
      return pOne.getPriority() - pTwo.getPriority();
    }
  }

  /**
   * Checks is the request should have output wrapped - at least one wrapper should request wrapping chain
   * 
   * @param pRequest
   *          original request
   * @return true is wrapping should be done, false otherwise
   * @throws IllegalStateException
   * @throws IOException
   */
  public boolean shouldWrap(DynamoHttpServletRequest pRequest)
    throws IllegalStateException,
           IOException
  {
    // Null entries are skipped, and the loop stops at the first wrapper that asks to wrap.
    if (mWrappers.isEmpty()) {
      return false;
    }

    boolean bShouldWrap = false;
    for (ResponseOutputWrapper wrapper : mWrappers) {
      if (wrapper != null) {
        if (wrapper.shouldWrap(pRequest)) {
          bShouldWrap = true;
          break;
        }
      }
    }
    return bShouldWrap;
  }

  /**
   * Check if output is aleady marked as wrapped for this request.
   * 
   * @param pRequest
   *          original request
   * @return true if the request carries the wrapping done attribute, false otherwise
   */
  public boolean isOutputWrapped(DynamoHttpServletRequest pRequest) {
    return null != pRequest.getAttribute(ATTR_WRAPPING_DONE);
  }

  /**
   * Mark output of this request as already wrapped.
   * 
   * @param pRequest
   *          original request that is done with it's output
   */
  public void markOutputWrapped(DynamoHttpServletRequest pRequest) {
    pRequest.setAttribute(ATTR_WRAPPING_DONE, Boolean.TRUE);
  }

  /**
   * Request wrapping output stream using wrapper chain held by this configuration
   * 
   * @param pRequest
   *          original request
   * @param pOutputStream
   *          original output stream
   * @return wrapped stream or null if no wrapping should be done
   * @throws IllegalStateException
   * @throws IOException
   */
  public ServletOutputStream wrapOutputStream(DynamoHttpServletRequest pRequest,
                                              ServletOutputStream pOutputStream)
    throws IllegalStateException,
           IOException
  {
    if (mWrappers.isEmpty()) {
      return null;
    }

    boolean bWrapped = false;
    // Each applying wrapper wraps the previous result. With priorities 1 and 5, wrapper 5 wraps
    // wrapper 1's stream, so written data passes through 5, then 1, then the original.
    ServletOutputStream streamCur = pOutputStream;
    for (ResponseOutputWrapper wrapper : mWrappers) {
      if (wrapper != null) {
        if (wrapper.shouldWrap(pRequest)) {
          // The underlying stream is fetched only when some wrapper applies and the caller passed
          // null.
          if (streamCur == null) {
            streamCur = pRequest.getResponse().getResponse().getOutputStream();
          }

          ServletOutputStream streamResult = wrapper.wrapOutputStream(pRequest, streamCur);
          // A wrapper returning null is skipped, and the chain continues from the previous stream.
          if (streamResult != null) {
            bWrapped = true;
            streamCur = streamResult;
          }
        }
      }
    }
    // Null tells the caller that no wrapper applied and the original should be used.
    if (bWrapped) {
      return streamCur;
    } else {
      return null;
    }
  }

  /**
   * Request wrapping print writer using wrapper chain held by this configuration
   * 
   * @param pRequest
   *          original request
   * @param pPrintWriter
   *          original writer
   * @return wrapped writer or null if no wrapping should be done
   * @throws IllegalStateException
   * @throws IOException
   */
  public PrintWriter wrapPrintWriter(DynamoHttpServletRequest pRequest,
                                     PrintWriter pPrintWriter)
    throws IllegalStateException,
           IOException
  {
    if (mWrappers.isEmpty()) {
      return null;
    }

    boolean bWrapped = false;
    PrintWriter writerCur = pPrintWriter;
    for (ResponseOutputWrapper wrapper : mWrappers) {
      if (wrapper != null) {
        if (wrapper.shouldWrap(pRequest)) {
          if (writerCur == null) {
            writerCur = pRequest.getResponse().getResponse().getWriter();
          }

          PrintWriter writerResult = wrapper.wrapPrintWriter(pRequest, writerCur);
          if (writerResult != null) {
            bWrapped = true;
            writerCur = writerResult;
          }
        }
      }
    }
    if (bWrapped) {
      return writerCur;
    } else {
      return null;
    }
  }

  public HttpServletResponseWrapper getWrappedHttpServletResponse(DynamoHttpServletRequest pRequest,
                                                                  DynamoHttpServletResponse pResponse)
  {
    HttpServletResponseWrapper result = new WrappingHttpServletResponseWrapper(pRequest, pResponse.getResponse());
    // The request is marked as soon as the wrapper exists, before any writer or stream is
    // obtained.
    markOutputWrapped(pRequest);
    return result;
  }

  protected class WrappingHttpServletResponseWrapper extends HttpServletResponseWrapper {
    private HttpServletResponse mResponse;
    private ServletOutputStream mStream;
    private PrintWriter mWriter;
    private DynamoHttpServletRequest mRequest;

    public WrappingHttpServletResponseWrapper(DynamoHttpServletRequest pRequest,
                                              HttpServletResponse pResponse)
    {
      super(pResponse);
      mRequest = pRequest;
      mResponse = pResponse;
    }

    @Override
    public PrintWriter getWriter()
      throws IOException
    {
      // Wrapped once and cached, so every later call returns the same writer. If no wrapper
      // applies, the plain response writer is used.
      if (mWriter == null) {
        PrintWriter writer = ResponseWrappingConfiguration.this.wrapPrintWriter(mRequest, mResponse.getWriter());
        if (writer != null) {
          mWriter = writer;
        } else {
          mWriter = mResponse.getWriter();
        }
      }
      return mWriter;
    }

    @Override
    public ServletOutputStream getOutputStream()
      throws IOException
    {
      if (mStream == null) {
        ServletOutputStream stream =
          ResponseWrappingConfiguration.this.wrapOutputStream(mRequest, mResponse.getOutputStream());
        if (stream != null) {
          mStream = stream;
        } else {
          mStream = mResponse.getOutputStream();
        }
      }
      return mStream;
    }

    @Override
    public void flushBuffer()
      throws IOException
    {
      // Flushes the wrapper layers first so their buffered output reaches the response before
      // super.flushBuffer commits it.
      if (mWriter != null) {
        mWriter.flush();
      }
      if (mStream != null) {
        mStream.flush();
      }

      super.flushBuffer();
    }

  }
}
