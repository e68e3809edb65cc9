package atg.servlet.pipeline;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

//-----------------------------------------
/**
 *  This servlet records URLs and post parameter keys/values as
 *  they are sent through it.
 *  <P>This servlet is designed to be inserted into the pipeline
 * right after a session is established.
 */
public class RecordingServlet extends InsertableServletImpl {
  
  public static String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/RecordingServlet.java#2 $" + "$Change: 651448 $";

  //---------------------------------------------
  /**
   *  Recorded events should be written to this file.
   **/
 
  File mRecordFile = null;
 
  //-----------------------------------
  /**
   *  Returns the value of the RecordFile property
   *
   **/
  public synchronized File getRecordFile() { return mRecordFile; }

  //-----------------------------------
  /**
   *  Sets the value of the RecordFile property
   *
   **/

  public synchronized void setRecordFile(File pFile) {
    // Closing the writer makes the next recorded request reopen at the new file. The reopen
    // truncates that file, because FileOutputStream is opened without append.
    mRecordFile = pFile;
    if (mOutputWriter != null) {
      mOutputWriter.close();
      mOutputWriter = null;
    }
  }

  //---------------------------------------------
  /**
   *  Recorded responses should be written to this directory.
   **/

  File mTestFilesDirectory = null;

  //-----------------------------------
  /**
   *  Returns the value of the TestFilesDirectory property
   *
   **/

  public synchronized File getTestFilesDirectory() { return mTestFilesDirectory; }

  //-----------------------------------
  /**
   *  Sets the value of the TestFilesDirectory property
   *
   **/

  public synchronized void setTestFilesDirectory(File pDir) {
    mTestFilesDirectory = pDir;
  }
  //---------------------------------------------
  /**
   *  We open mRecordFile for writing in here.
   **/

   PrintWriter mOutputWriter = null;

  //---------------------------------------------
  
  long mLastTime;
  
  //---------------------------------------------
  /**
   *  we don't record unless recording is true.
   **/
  
  boolean mRecording = false;
  
  //-----------------------------------
  /**
   * @beaninfo description: This servlet only records URLs with the recording property is set true
   **/

  public synchronized boolean getRecording() { return mRecording; }

  //-----------------------------------
  /**
   * @beaninfo description: Set this flag to start recording events
   **/

  public synchronized void setRecording(boolean pRecording) { 
    // Turning recording off closes the file. Turning it back on reopens and truncates it on the
    // next request, so earlier recordings are lost unless the file is moved first.
    mRecording = pRecording; 
    if ((! mRecording) && (mOutputWriter != null)) {
      mOutputWriter.close();
      mOutputWriter = null;
    }
  }

  //---------------------------------------------
  /**
   *  We save the responses in testFilesDirectory if this flag is true.
   **/
  
   boolean mSavingResponses = false;

  //-----------------------------------
  /**
   * @beaninfo description: Set this flag if saving reponses for test purposes
   **/

  public synchronized boolean getSavingResponses() {return mSavingResponses; }
  //-----------------------------------
  /**
   * @beaninfo description: Set this flag if saving reponses for test purposes
   **/

  public synchronized void setSavingResponses(boolean pSavingResponses) {
    mSavingResponses = pSavingResponses;
 }


  //---------------------------------------------
  /**
   *  We keep statistics for each URL in here if this flag is true
   **/
  
   boolean mKeepingStatistics = false;
  
  //-----------------------------------
  /**
   * @beaninfo description: Set this flag if statistics are to be kept for each URL in the website
   **/

  public synchronized boolean getKeepingStatistics() {return mKeepingStatistics; };
  
  //-----------------------------------
  /**
   * @beaninfo description: Set this flag if statistics are to be kept for each URL in the website
   **/

  @Override
  public synchronized void setKeepingStatistics(boolean pKeepingStatistics) {
    // Statistics and memory tracing are switched together here. A later setTracingMemory call can
    // still change tracing on its own.
    mKeepingStatistics = pKeepingStatistics; 
    mTracingMemory = pKeepingStatistics;
  }

  //---------------------------------------------
  /**
   *  The collection of statistics is held in here.
   *  Hashtable of URL -> StatInfo
   **/

  Dictionary mStatistics = new Hashtable();
  
  //-----------------------------------
  /**
   * @beaninfo description: This returns statistics as a Hashtable
   *            relating url -> StatInfo
   **/

  public synchronized Dictionary getStatistics() { return mStatistics; };

  
  //---------------------------------------------
  /**
   *  If true, the first request that comes through after
   *  all others are finished gets a record of the
   *  amount of memory used during it's execution.
   **/

  boolean mTracingMemory = false;

  //-----------------------------------
  /**
   * @beaninfo description: Set to true to enable memory usage statistics in the
   *            StatInfo.  Setting the keepingStatistics property
   *            also sets this property to the same value.
   **/

  public void setTracingMemory(boolean pTracingMemory) {
    mTracingMemory = pTracingMemory;
  }

  //-----------------------------------
  /**
   * @beaninfo description: see tracingMemory property documentation
   **/

  public boolean getTracingMemory() {
    return mTracingMemory;
  }

  //----------------------------------
  /**
   *  Holds the time and memory statistics for one URL.
   **/

  class StatInfo {
    /**
     * The minimums start at 100000000 so the first sample always replaces them. The maximums start
     * at 0 for the same reason.
     */
    long minTime = 100000000, maxTime=0;
    int numRequests = 0;
    long totalTime = 0;
    int exceptions = 0;
    String maxQueryString=null;
    int minMemoryUsed=100000000;
    int maxMemoryUsed=0;
    int totalMemoryUsed=0;
    // number of requests whose memory use was traced
    int numMemoryRequestsTraced=0;
    
    public String toString() {
      // The average is truncated to whole milliseconds before it is converted. For example, 2501
      // ms over 2 requests gives 1250, shown as 1.25. Instances in the statistics map always have
      // numRequests of at least 1, because creation and the first increment happen under the same
      // lock.
      long avgTimeMillis = totalTime/numRequests;
      double avgTimeSecs = ((double)avgTimeMillis)/1000.0;
      return "min=" + minTime + " max=" + maxTime + " avg=" + avgTimeSecs +
        " num="+numRequests+" exceptions=" + exceptions;
    }
  }
  
  //-----------------------------------
  /**
   *  Returns the number of active requests in the servlet
   **/
  
  int mNumActiveRequests = 0;
  public int getNumActiveRequests() { return mNumActiveRequests; }
  
  // when this is true, don't change it's value
  // except when mNumActiveRequests changes value.
  boolean mTracingNow = false;

  public boolean getTracingNow() { return mTracingNow; }

  //----------------------------------
  /**
   *  Counter used to name the files that saved responses are written to.
   **/
  
  int mResponseNum = 0;
  
  //----------------------------------
  /**
   *  This servise method gets the statistics, records the inputs, and calls through to the next
   *  servlet in the pipeline.
   **/
  public void service (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
                throws IOException, ServletException {

    // initialize profiling information, if required.
    long startTime = 0;
    boolean keepingStats = false;
    boolean noException = false;
    boolean tracingThisRequest = false;
    // The flag is read once so the increment here and the decrement in the finally block always
    // pair up. This holds even if the property changes while the request runs.
    boolean tracingMemory = mTracingMemory;  // we don't want this to change within
    // a single request

    String url = pRequest.getRequestURI();


    if (mKeepingStatistics||tracingMemory) {
      startTime = System.currentTimeMillis();
      keepingStats = true;
    }

    // check memory left, if enabled.
    long beginMemory=0;
    long endMemory=0;
    if (tracingMemory) {
      synchronized(this) {
        // A request is traced only if it starts when no other request is active. Any request that
        // arrives while one is being traced clears mTracingNow, so the traced request is discarded
        // when it ends. Only requests that ran alone are measured.
        if ((! mTracingNow) && (mNumActiveRequests == 0)) {
          // start tracing now and for the whole request.
          mTracingNow = true;
          tracingThisRequest = true;
        }
        else {
          mTracingNow = false;
        }
        // This counts only requests that saw tracing enabled. It is not a total of all requests in
        // the servlet.
        mNumActiveRequests++;
      } // synchronized

      if (tracingThisRequest) {
        // record our memory usage...
        beginMemory = Runtime.getRuntime().freeMemory();
      }
    }

    // if we're saving responses create a caching servoletstream and a lazycachingprintwriter

    CachingServletOutputStream stream = null;
    LazyCachingPrintWriter writer = null;

    // The response output is wrapped so it can be copied to a test file after the rest of the
    // pipeline has written it.
    if (mSavingResponses) {
      stream = new CachingServletOutputStream(pResponse.getOutputStream(), true);
      writer = new LazyCachingPrintWriter(pResponse.getResponse());
      pResponse.setOutputStream(stream);
      pResponse.setWriter(writer);
    }

    try {
      // The statistics and recording below run in finally, so requests that throw are still timed
      // and recorded. noException stays false for them, and they are counted as exceptions.
      super.service(pRequest, pResponse);
      noException = true;
    }
    finally {
      // end the profiling...
      if (tracingMemory) {
        synchronized(this) {
          mNumActiveRequests--;
          // The sample is kept only if this request started the trace and no other request
          // overlapped it.
          if (tracingThisRequest && mTracingNow && mNumActiveRequests == 0) {
            // all done!
            endMemory = Runtime.getRuntime().freeMemory();
            // If free memory grew, a collection probably ran during the request, and the
            // difference would not reflect this request alone.
            if (endMemory > beginMemory) {
              // someone else freed up some memory, so there might be things mixed up together.
              // So, back off.
              tracingThisRequest = false;
            }
          }
          else {
            tracingThisRequest = false;
          }
          // The trace ends with this request either way, so the next request that arrives alone
          // can start a new one.
          mTracingNow = false;
        }
      } // tracing memory.

      if (keepingStats) {
        long endTime = System.currentTimeMillis();
        long time = endTime-startTime;
        if (url != null) {
          synchronized (this) {

            // Entries are keyed by request URI without the query string. All query variants of a
            // URL share one StatInfo. Only the query string of the slowest request is kept.
            StatInfo info = (StatInfo) mStatistics.get(url);
            if (info== null) {
              info = new StatInfo();
              mStatistics.put(url, info);
            }
            // prepare info for update, then add it.
            synchronized (info) {
              info.numRequests++;
              info.totalTime += time;
              if (time < info.minTime)
                info.minTime = time;
              if (time > info.maxTime) {
                info.maxTime = time;
                info.maxQueryString = pRequest.getQueryString();
              }
              if (!noException)
                info.exceptions++;
              if (tracingThisRequest) {
                // Used memory is the drop in free memory. For example, 5,000,000 bytes free before
                // and 4,200,000 after gives 800,000.
                int memoryUsed = (int)(beginMemory-endMemory);
                info.numMemoryRequestsTraced++;
                info.totalMemoryUsed +=memoryUsed;
                if (memoryUsed < info.minMemoryUsed)
                  info.minMemoryUsed = memoryUsed;
                if (memoryUsed > info.maxMemoryUsed)
                  info.maxMemoryUsed = memoryUsed;
              } //if tracing this one
            } // sync info
          } // sync this
        } //if url
      }

      if (mRecording) {
        // This check is repeated under the lock so concurrent first requests open the file only
        // once. mLastTime is reset so the first recorded delay is measured from the moment the
        // file was opened.
        if (mOutputWriter == null) {
          // try to open the file...
          synchronized(this) {
            if (mOutputWriter == null) {
              try {
                // If opening fails, the writer stays null and the next recorded request tries
                // again.
                mOutputWriter = new PrintWriter(new FileOutputStream(mRecordFile));
                mLastTime = System.currentTimeMillis();
              } catch (java.io.IOException e) {
                if (isLoggingError())
                  logError("Unable to open recording file: " + mRecordFile);
              }
            }
          }
        }
        if (mOutputWriter != null) {
          // somebody else might muck around, so we need to synchronize
          // so we don't get mixed up in other archives
          HttpSession session = pRequest.getSession(true);
          String sessionId;
          if (session != null)
            sessionId = session.getId();
          else
            sessionId = "missingSession";
          synchronized(this) {
            if (mOutputWriter != null) {
            // Each request becomes a header line: url[;urlparams][?query] delayMillis count
            // sessionId. Example for a GET: "/home.jsp?x=1 350 -1 abc". The lock keeps lines from
            // concurrent requests from interleaving.
            mOutputWriter.print(url);

            String urlargs = pRequest.getURLParameterString();
            if (urlargs != null && urlargs.length() > 0) {
              mOutputWriter.print(';');
              mOutputWriter.print(urlargs);
            } // if have query words.

            String query = pRequest.getQueryString();
            // If the Dynamo request has no query string, the wrapped container request is checked
            // for one.
            if (query == null && pRequest.getRequest() != null)
              query = pRequest.getRequest().getQueryString();
            if (query != null && query.length() > 0) {
              mOutputWriter.print('?');
              mOutputWriter.print(query);
            } // if have query words.
            
            // write out the timestamp
            mOutputWriter.print(' ');
            long newTime = System.currentTimeMillis();
            // The number written is the delay since the previous recorded request, not an absolute
            // time.
            mOutputWriter.print(newTime-mLastTime);
            mLastTime = newTime;
            
            // Let's also write out the post parameters.
            // Handle it just like the query string, but don't print anything if
            // the method isn't POST.
            if (pRequest.getMethod().equalsIgnoreCase("POST")) {
              // The count must equal the number of key=value lines that follow. A key with no
              // values still writes one "key=" line, so it counts as one.
              int ct = 0;
              for (Enumeration e = pRequest.getPostParameterNames(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                String [] vals = pRequest.getPostParameterValues(key);
                if (vals == null)
                  ct ++;
                else
                  ct += vals.length;
              }
              mOutputWriter.print(' ');
              mOutputWriter.print(ct);
              mOutputWriter.print(' ');
              mOutputWriter.println(sessionId); // matches print that wrote print ct ...

              for (Enumeration e = pRequest.getPostParameterNames(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                String [] vals = pRequest.getPostParameterValues(key);
                if (vals == null)
                  mOutputWriter.println(key + "=");
                else
                  for (int i = 0; i < vals.length; i++) {
                    mOutputWriter.print(key);
                    mOutputWriter.print('=');
                    mOutputWriter.println(vals[ i]);
                  }
              }
            }
            else {
              // start with ct of -1.
              mOutputWriter.print(" -1 ");
              mOutputWriter.println(sessionId);
            }
            
            // Flushing after each request lets the file be read while recording is still on.
            mOutputWriter.flush(); // close will already be called when the recorder is turned off.
            }
          } //synchronized (this)
        }
        
        if (mSavingResponses && stream != null){
          synchronized (this) {
          String fileName = null;
          try {
            File outFile = null;
            // Saved responses are numbered 0.out, 1.out and so on. The counter advances only after
            // a successful write.
            fileName = Integer.toString(mResponseNum) + ".out";
            // By default the test files go into a directory named testFiles beside the record
            // file. For example, /rec/requests.txt gives /rec/testFiles. The first loop skips
            // trailing separators and the second walks back to the previous separator. The derived
            // directory is stored and reused afterwards.
            if (mTestFilesDirectory == null) {
              int k ;
              String path = new String(mRecordFile.getAbsolutePath());
              for (k = path.length()-1;
                   path.charAt(k) == '/' || path.charAt(k) == File.separatorChar;
                   k--)
                ; // eat slashes
              for(;
                  path.charAt(k) != '/' && path.charAt(k) != File.separatorChar;
                  k--)
                ; // eat non-slashes
              path = path.substring(0,k+1).concat("testFiles");
              mTestFilesDirectory = new File(path);
            } //if to create testFilesDirectory

            if (mTestFilesDirectory != null) {
              // mkdir creates only the last directory level, so the parent must already exist.
              if (!mTestFilesDirectory.exists()) 
                mTestFilesDirectory.mkdir();
            } // making testFilesDirectory
            
            outFile = new File(mTestFilesDirectory, fileName);
            OutputStream outStream = new FileOutputStream(outFile);
            OutputStreamWriter out;
            try {

            // Character output from the writer takes priority. The raw bytes from the stream are
            // used only if nothing was written through the writer.
            if (writer.getContainedArrayWriter() != null
                && writer.getContainedArrayWriter().size() > 0) {

              // The characters are encoded with the response's own character encoding, so the file
              // holds the same bytes the client received.
              out = new OutputStreamWriter(outStream, pResponse.getCharacterEncoding());
              char respn[] = writer.getContainedArrayWriter().toCharArray();
              out.write(respn);
              out.flush();
              out.close();
              
            } // if chars to be written out 
            else {
              if (stream.toByteArray() != null
                  && stream.toByteArray().length > 0) {
                byte content[] = stream.toByteArray();
                outStream.write(content);
              } else {
                logError("Unable to write the Response to File since either no ouput was generated or the Writer has Changed... ");
              }
            } // if bytes to be written out
            } finally {
              outStream.close();
            }
            mResponseNum++;
          }

          catch (IOException e) {
            if (isLoggingError())
              logError("Unable to open out file... " + mTestFilesDirectory +
                       File.separatorChar + fileName);
          }
          } // synchronized (this)
        } // if to save response recording
      }// if record
    } // run the response
  }


  //-----------------------------------
  /**
   *  Creates the administration component
   **/
  protected Servlet createAdminServlet() {
    return new RecordingServletAdminServlet(this, getNucleus());
  }

  
  //-----------------------------------
  /**
   *  Admin component of recording servlet.
   **/
  class RecordingServletAdminServlet extends PipelineableServletAdminServlet {

    private static final long serialVersionUID = 1L;

    public RecordingServletAdminServlet(PipelineableServlet pService, Nucleus pNucleus) {
      super(pService, pNucleus);
    }

    protected void printAdmin(HttpServletRequest pRequest,
                              HttpServletResponse pResponse,
                              ServletOutputStream pOut) throws ServletException, IOException {

      if (mService instanceof RecordingServlet) {
        boolean first = true;
        boolean hasMemoryTraces = false;
        Dictionary statistics = ((RecordingServlet)mService).getStatistics();
        pOut.println("<h2>Time for each URL (in seconds)</h2>");

        for (Enumeration e=statistics.keys(); e.hasMoreElements() ; ) {
          if (first) {
            first = false;
            pOut.println("<table border><tr><td>URL</td><td># requests</td><td>avg</td><td>min</td><td>max</td><td># excepts.</td><td>query String of max request</td></tr>");
          }
          String key = (String)e.nextElement();
          StatInfo info = (StatInfo) statistics.get(key);

          // This uses the same whole-millisecond truncation as StatInfo.toString. The minimum and
          // maximum are divided by 1000.0, so they keep their fractions.
          long avgTimeMillis = info.totalTime/info.numRequests;
          double avgTimeSecs = ((double)avgTimeMillis)/1000.0;

          pOut.print("<tr><td>");
          pOut.print(escapeHtml(key));
          pOut.print("</td><td>");
          pOut.print(info.numRequests);
          pOut.print("</td><td>");
          pOut.print(avgTimeSecs);
          pOut.print("</td><td>");
          pOut.print(info.minTime/1000.0);
          pOut.print("</td><td>");
          pOut.print(info.maxTime/1000.0);
          pOut.print("</td><td>");
          pOut.print(info.exceptions);
          pOut.print("</td><td>");
          pOut.print((info.maxQueryString != null? escapeHtml(info.maxQueryString) : ""));
          pOut.println("</td></tr>");
          
          if (info.numMemoryRequestsTraced > 0)
            hasMemoryTraces = true;
        } // for each url

        // first is still true only when the statistics map had no entries.
        if (! first) // if we printed out at least 1 row...
          pOut.println("</table>");
        else 
          if (! RecordingServlet.this.mKeepingStatistics)
            pOut.println("No statistics available - select the keepingStatistics property below and change its value to true to record information about each URL");
          else
            pOut.println("No URLs requested yet");
        
        // The memory table is printed only if at least one URL has a traced request, which avoids
        // dividing by a zero count.
        if (hasMemoryTraces) {
          pOut.println("<h2>Memory for each URL (in bytes)</h2>");
          pOut.println("<table border><tr><td>URL</td><td># requests</td><td>avg</td><td>min</td><td>max</td></tr>");

          for (Enumeration e=statistics.keys(); e.hasMoreElements() ; ) {
          
            String key = (String)e.nextElement();
            StatInfo info = (StatInfo) statistics.get(key);

            if (info.numMemoryRequestsTraced != 0) {
              // Integer division, so the average bytes are rounded toward zero.
              long avgBytes = info.totalMemoryUsed/info.numMemoryRequestsTraced;
            
              pOut.print("<tr><td>");
              pOut.print(escapeHtml(key));
              pOut.print("</td><td>");
              pOut.print(info.numMemoryRequestsTraced);
              pOut.print("</td><td>");
              pOut.print(avgBytes);
              pOut.print("</td><td>");
              pOut.print(info.minMemoryUsed);
              pOut.print("</td><td>");
              pOut.print(info.maxMemoryUsed);
              pOut.println("</td></tr>");
            }

          } // for each request that was traced.

          pOut.println("</table>");
          pOut.println("<p>Note: these numbers do not account for memory used by non request " +
                       "related activity in your VM such as scheduled operations.");

        } // if at least one memory trace...
        else {
          if (! RecordingServlet.this.mTracingMemory) {
            pOut.println("<p>Memory usage tracing disabled.  Set the tracingMemory property to true to trace memory for each request.  ");
            pOut.println("This option only records requests that run through the server one at a time.");
          }
        }

        if (! RecordingServlet.this.mRecording)
          pOut.println("<p>Set the recording property to true to record requests for playback with atg.core.net.URLHammer");

      } //if mService is a recording servlet
      // The standard pipeline admin output follows the recording statistics.
      super.printAdmin(pRequest,pResponse, pOut);
    } // printAdmin

  }

  //------------------------------------------
  /**
   *  provides a way to clear the statistics recorded for all urls.
   **/
   public synchronized void clearStatistics() {
     // The map is replaced rather than cleared. A Dictionary returned earlier by getStatistics
     // keeps its old entries.
     mStatistics = new Hashtable();
   }

  //------------------------------------------
  /**
   *  Encodes text for display inside HTML.
   **/
  private static String escapeHtml(String pText) {
    // Escapes the five HTML-special characters. For example, a<b&"c" becomes
    // a&lt;b&amp;&quot;c&quot;. pText must not be null, and the callers pass only URL keys and
    // non-null query strings.
    StringBuilder sb = new StringBuilder(pText.length());
    for (int i = 0; i < pText.length(); i++) {
      char c = pText.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
