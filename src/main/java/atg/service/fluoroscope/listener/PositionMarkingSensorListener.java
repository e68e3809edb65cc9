package atg.service.fluoroscope.listener;

import atg.droplet.Cache;
import atg.service.configuration.ResponseWrappingConfiguration;
import atg.service.fluoroscope.SensorEvent;
import atg.service.fluoroscope.SensorListener;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.PostRequestProcessor;
import atg.servlet.ServletUtil;
import atg.servlet.pagecompile.PageProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

/**
 * This class attempts to mark the outputed HTML page with the SensorEvents that
 * were generated during its processing. The end result of using this class is 
 * that each SensorEvent is annotated with an integer position within the output
 * of the current request.
 * <p>
 * Note that this does not guarentee that the SensorEvent's position is the correct
 * position in the document. It only documents the position of where the
 * SensorEvent occured in relation to the output written to the current response.
 * 
 * @see HtmlMarkingSensorListener
 * @see CachingListener
 * @see EventContext
 */
public class PositionMarkingSensorListener extends SensorListenerImpl 
  implements SensorListener {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/PositionMarkingSensorListener.java#2 $$Change: 651448 $";

  public static final String SENSOR_EVENT_PREFIX = "sensorEvent:";
  
  /**
   * Derived from the prefix so the two cannot disagree.
   */
  public static final int SENSOR_EVENT_PREFIX_LEN = SENSOR_EVENT_PREFIX.length();
  
  /** 
   * Request attribute used to store list of sensor events until the response
   * writer or output stream is created. Once that happens the value is removed
   * and all the sensor event ids are written to output.
   */
  public static final String ATTR_PRE_DOCUMENT_EVENTS = 
      "atg.service.fluoroscope.listener.PositionMarkingSensorListener.preDocumentEvents";

  /** 
   * Request attribute that indicates if the response writer or output stream
   * has been wrapped (filtered) for this request. If this attribute is not set
   * when sensor events are raised, the events are queued in the
   * ATTR_PRE_DOCUMENT_EVENTS list instead of being written out immediately.
   */
  public static final String ATTR_WRAPPED = 
      "atg.service.fluoroscope.listener.PositionMarkingSensorListener.wrapped";

  public static final String ATTR_SHOULD_WRAP = 
      "atg.service.fluoroscope.listener.PositionMarkingSensorListener.shouldWrap";
  
  /**
   * Request attribute holding a print writer used to save a copy of the output
   * written by the servlet, when isSaveUnparsedContent is true.
   */
  public static final String ATTR_INPUT_ECHOING_WRITER =
      "atg.service.fluoroscope.listener.PositionMarkingSensorListener.inputEchoingWriter";

  /** 
   * The filtering PrintWriter created for the current response
   */
  public static final String ATTR_WRITER = 
      "atg.service.fluoroscope.listener.PositionMarkingSensorListener.writerFilterParser";
  
  /**
   * The filtering ServletOutputStream created for the current response
   */
  public static final String ATTR_OSTRM =
    "atg.service.fluoroscope.listener.PositionMarkingSensorListener.ostrmFilterParser";
  
  /**
   * Shared by every parser this listener creates, across all requests.
   */
  Object mDirectoryScanLock = new Object();
  
  PositionMarkingResponseOutputWrapper mResponseOutputWrapper = 
    new PositionMarkingResponseOutputWrapper();
  
  ResponseWrappingConfiguration mResponseWrappingConfiguration;
  public void setResponseWrappingConfiguration(ResponseWrappingConfiguration pConfig) {
    mResponseWrappingConfiguration = pConfig;
  }
  public ResponseWrappingConfiguration getResponseWrappingConfiguration() {
    return mResponseWrappingConfiguration;
  }
  
  HtmlMarkingSensorListener mHtmlMarkingSensorListener;
  public void setHtmlMarkingSensorListener(HtmlMarkingSensorListener pVal) {
    mHtmlMarkingSensorListener = pVal;
  }
  public HtmlMarkingSensorListener getHtmlMarkingSensorListener() {
    return mHtmlMarkingSensorListener;
  }
  
  public PositionMarkingResponseOutputWrapper getResponseOutputWrapper() {
    return mResponseOutputWrapper;
  }
  
  CachingListener mCachingListener;
  public void setCachingListener(CachingListener pVal) {
    mCachingListener = pVal;
  }
  public CachingListener getCachingListener() {
    return mCachingListener;
  }
  
  boolean mRemoveMarkTags = true;
  public void setRemoveMarkTags(boolean pVal) {
    mRemoveMarkTags = pVal;
  }
  public boolean isRemoveMarkTags() {
    return mRemoveMarkTags;
  }
  
  
  @Override
  protected void enable() {
    // Registering the wrapper is what makes responses filtered at all. Without it every event
    // stays in the pre-document queue.
    getResponseWrappingConfiguration().addResponseOutputWrapper(mResponseOutputWrapper);
    if (getCachingDroplet() != null) {
      if (getCachingDroplet().getEnabled() && isLoggingWarning()) {
        logWarning("Disabling the caching droplet..");
      }
      // Turned off and flushed so page fragments are rendered each time instead of being replayed
      // from the cache.
      getCachingDroplet().setEnabled(false);
      getCachingDroplet().flushCache();
    }
  }
  
  @Override
  protected void disable() {
    // Only the wrapper is removed; the caching droplet stays disabled after this.
    getResponseWrappingConfiguration().removeResponseOutputWrapper(mResponseOutputWrapper);
  }
  
  @Override
  public void reconcile() {
    // sensed stores every event through the CachingListener's EventContext, so that listener is
    // switched on whenever this one is enabled.
    if (isEnabled() && !getCachingListener().isEnabled()) {
      getCachingListener().setEnabled(true);
    }
  }
  
  /**
   * Record the SensorEvent in the EventContext of the current request and
   * write out its mark tag, or queue it until the response output is wrapped.
   * 
   * @param pSensorEvent the event the occured during the processing of the current
   * request
   */
  public void sensed(SensorEvent pSensorEvent) {
    // Events are only recorded for a current request that has a response and that the
    // HtmlMarkingSensorListener handles.
    if(!isCurrentlyEnabled()) {
      return;
    }
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if(request == null) {
      vlogDebug("No current request, ignoring {0}", 
        pSensorEvent.getShortDescription());
      return;
    }
    if(request.getResponse() == null) {
      vlogDebug("No current response, ignoring {0}", pSensorEvent.getShortDescription());
      return;
    }
    else if(!getHtmlMarkingSensorListener().shouldHandle(request)) {
      vlogDebug("Not handling this request, ignoring {0}", pSensorEvent.getShortDescription());
      return;
    }
    else {
      /**
       * add the event in the EventContext for the current request and mark
       * its position in the textual part of the response using a MarkTag.
       */
      getCachingListener().getEventContextForRequest(pSensorEvent, request).
          addSensorEvent(pSensorEvent);
      // Presence of this attribute is the only test, so events are queued until a wrapper method
      // or shouldWrap has stored a value for this request. Queued events get their tags later from
      // outputQueuedSensorEvents, once a filtering output exists to record their positions.
      if(null == request.getAttribute(ATTR_WRAPPED)) {
        List<SensorEvent> listEvents = (List<SensorEvent>)
          request.getAttribute(ATTR_PRE_DOCUMENT_EVENTS);
        if(listEvents == null) {
          listEvents = new ArrayList<SensorEvent>();
          request.setAttribute(ATTR_PRE_DOCUMENT_EVENTS, listEvents);
        }
        listEvents.add(pSensorEvent);
        return;
      }
      else {
        vlogDebug("Found request, writing event {0}", pSensorEvent.getShortDescription());
        /**
         * The response output has already been filtered so write out the mark 
         * tag for this SensorEvent immediatly.
         */        
        outputSensorEventMarkerTag(request, pSensorEvent);
        
      }
    }
  }
  
  /**
   * Render the mark tag that identifies the SensorEvent on the output
   * @param pSensorEvent the SensorEvent to mark
   */
  protected String getMarkTagForSensorEvent(SensorEvent pSensorEvent) {
    StringBuffer strbuf = new StringBuffer();
    strbuf.append("<<<atg:");
    strbuf.append(SENSOR_EVENT_PREFIX);
    // The identity hash is the only id in the tag, and handleEndTag parses it back to find the
    // event in the EventContext. An event whose hash is 12345 renders as
    // "<<<atg:sensorEvent:12345:>>>".
    strbuf.append(System.identityHashCode(pSensorEvent));
    strbuf.append(":>>>");
    return strbuf.toString();
  }

  public class PositionMarkingResponseOutputWrapper implements
      ResponseWrappingConfiguration.ResponseOutputWrapper {
    
    public int getPriority() {
      return 75;
    }
    
    public ServletOutputStream wrapOutputStream(DynamoHttpServletRequest pRequest,
        ServletOutputStream pOutputStream) throws IOException {
      vlogDebug("Wrapping output stream.");
      // Set before the queued events are flushed, so any event sensed from here on is written
      // directly rather than queued.
      pRequest.setAttribute(ATTR_WRAPPED, Boolean.TRUE);
      PositionRememberingFilterParser outputWrapper = new
      PositionRememberingFilterParser(pOutputStream, pRequest);
      // With removeMarkTags false, the mark tags are left in the delivered output.
      if (!isRemoveMarkTags()) {
        outputWrapper.setEmittingTags(true);
      }
      ServletOutputStream ostrm = outputWrapper.getFilteringServletOutputStream();
      pRequest.setAttribute(ATTR_OSTRM, ostrm);
      
      // The queued tags must go through the filtering stream just created, not pOutputStream, or
      // the parser would never see them and no offsets would be set.
      outputQueuedSensorEvents(pRequest, ostrm, null);
      
      return ostrm;
    }
    
    public PrintWriter wrapPrintWriter(DynamoHttpServletRequest pRequest,
        PrintWriter pPrintWriter) throws IOException {
      vlogDebug("Wrapping print writer.");
      pRequest.setAttribute(ATTR_WRAPPED, Boolean.TRUE);
      PositionRememberingFilterParser outputWrapper = new 
      PositionRememberingFilterParser(pPrintWriter, pRequest);
      if (!isRemoveMarkTags()) {
        outputWrapper.setEmittingTags(true);
      }
      // Same sequence as wrapOutputStream, but for the writer path.
      PrintWriter pwriter = outputWrapper.getFilteringPrintWriter();      
      pRequest.setAttribute(ATTR_WRITER, pwriter);
      
      outputQueuedSensorEvents(pRequest, null, pwriter);
      
      return pwriter;
    }
    
    public boolean shouldWrap(DynamoHttpServletRequest pRequest) {
      
      if(!isCurrentlyEnabled(pRequest)) {
        if (!isEnabled()) {
          vlogDebug("Not enabled globally, so not wrapping");
        }
        else {
          vlogDebug("Not enabled for the current session, so not wrapping");
        }
        return false;
      }
      
      // The decision is cached per request, so shouldHandle is called at most once per request.
      // The wrap methods later overwrite it with TRUE.
      Boolean boolShouldWrap = (Boolean)pRequest.getAttribute(ATTR_WRAPPED);
      if(boolShouldWrap != null) {
        return boolShouldWrap;
      }
      boolean bShouldWrap = getHtmlMarkingSensorListener().
          shouldHandle(pRequest);
      vlogDebug("Should wrap: {0}", bShouldWrap);
      pRequest.setAttribute(ATTR_WRAPPED, bShouldWrap);
      return bShouldWrap;
    }

  }

  /**
   * If this property is set to true, a copy of the unparsed output is saved
   * to the unparsed content save directory.
   * @see #setUnparsedContentSaveDirectory(File) 
   */
  boolean mSaveUnparsedContent;
  public void setSaveUnparsedContent(boolean pVal) {
    mSaveUnparsedContent = pVal;
  }
  public boolean isSaveUnparsedContent() {
    return mSaveUnparsedContent;
  }

  /**
   * When isSaveUnparsedContent is true, the unparsed output is saved to this
   * directory on disk.
   */
  File mUnparsedContentSaveDirectory;
  public void setUnparsedContentSaveDirectory(File pVal) {
    mUnparsedContentSaveDirectory = pVal;
  }

  public File getUnparsedContentSaveDirectory() {
    return mUnparsedContentSaveDirectory;
  }
  
  class PositionRememberingFilterParser extends MarkTagFilterParser {
    
    public PositionRememberingFilterParser(OutputStream pOutput,
        DynamoHttpServletRequest pRequest) {
      super(pOutput, pRequest);
      configureParserToSaveUnparsedContent();
    }
    
    public PositionRememberingFilterParser(Writer pWriter,
        DynamoHttpServletRequest pRequest) {
      super(pWriter, pRequest);
      configureParserToSaveUnparsedContent();
    }
    
    /**
     * If isSaveUnparsedContent is true, a copy of the output written during this
     * request will be saved to a file in the unparsed content save directory.
     */
    public void configureParserToSaveUnparsedContent() {
      if(isSaveUnparsedContent()) {
        // Without a directory, saving is skipped with an error and the output is still filtered
        // normally.
        if(getUnparsedContentSaveDirectory() == null) {
          if(isLoggingError()) {
            logError("Cannot save unparsed content, unparsedContentSaveDirectory"
              + " is not set.");
          }
          return;
        }
        if(!getUnparsedContentSaveDirectory().exists()) {
          getUnparsedContentSaveDirectory().mkdir();
        }
        String strBaseFileName = PageProcessor.toJavaName(mRequest.
            getRequestURI());
        PrintWriter writer = (PrintWriter)mRequest.
            getAttribute(ATTR_INPUT_ECHOING_WRITER);
        if(writer == null) {
          int i = 2;
          String strCurBaseName = strBaseFileName;
          // One lock per listener makes the existence scan and the FileOutputStream creation a
          // single step. Without it, concurrent requests for the same URI could pick the same file
          // name.
          synchronized(mDirectoryScanLock) {
            // find the first file name that is not taken yet
            File fileOut;
            // Tries base.html, then base_2.html, base_3.html and so on, stopping at the first name
            // that does not exist. For example, if foo.html and foo_2.html exist, the output goes
            // to foo_3.html.
            for( ;
                (fileOut = new File(getUnparsedContentSaveDirectory(), 
                  strCurBaseName + ".html")).exists();
                strCurBaseName = strBaseFileName + "_" + i++) {
            }
            boolean bSetup = false;
            PrintWriter writerOut = null;
            try {
              writerOut = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
                  fileOut), "utf8"));
              setInputEchoingOutputWriter(writerOut);
              // The echoing file stays open for the whole request and is closed only by this
              // post-request processor. It is registered under this component's absolute name.
              ServletUtil.addPostRequestProcessor(mRequest, mRequest.getResponse(), new PostRequestProcessor() {
                
                public void afterRequest(DynamoHttpServletRequest pRequest,DynamoHttpServletResponse pResponse) throws ServletException, IOException {
                  if(getInputEchoingOutputWriter() != null) {
                    try {
                      getInputEchoingOutputWriter().close();
                    }
                    catch(IOException ex) {
                      if(isLoggingError()) {
                        logError(ex);
                      }
                    }
                  }
                }
              }, getAbsoluteName());
              mRequest.setAttribute(ATTR_INPUT_ECHOING_WRITER, writerOut);
              bSetup = true;
            }
            catch(IOException ex) {
              if(isLoggingError()) {
                logError(ex);
              }
            }
            catch(ServletException ex) {
              if(isLoggingError()) {
                logError(ex);
              }
            }
            finally {
              // If registration of the post-request processor failed, nothing else would close the
              // file, so it is closed here.
              if(!bSetup && writerOut != null) {
                writerOut.close();
              }
            }
          }
        }
        // reuse the echoing writer already stored on the request
        if(writer != null) {
          setInputEchoingOutputWriter(writer);
        }
      }
    }

    /**
     * Parse out the position of this tag in the HTML output, based only on
     * the MarkTag indexing. This position will still be valid as long as the
     * response text isn't modified by some other PositionMarkingSensorListener
     * or because some dsp:droplet or dsp:valueof substituted some content in
     * and around the mark tags. 
     */
    @Override
    protected void handleEndTag(MarkTag pTag) {
      super.handleEndTag(pTag);
      String strContent = pTag.getContent().trim();
      // Mark tags from other sources pass through this parser too. Only those starting with the
      // prefix carry an event id.
      if(!strContent.startsWith(SENSOR_EVENT_PREFIX)) {
        vlogWarning("Not a sensor tag: {0}", strContent);
        return;
      }
      // SENSOR_EVENT_PREFIX_LEN is 12, the length of "sensorEvent:", so only the text after the
      // prefix is parsed as the id.
      String strRest = strContent.substring(SENSOR_EVENT_PREFIX_LEN).trim();
      // The EventContext is found under this request attribute, not through the CachingListener.
      EventContext context = (EventContext)mRequest.
          getAttribute("atg.service.fluoroscope.listener.EventContext.attrSessionEventContext");
      if(context == null) {
        vlogWarning("Cannot find EventContext for current request, ignoring " +
            "position tag {0}", strContent);
        return;
      }
      int eventId = Integer.parseInt(strRest);
      SensorEvent event = context.getSensorEvent(eventId);
      if(event == null) {
        vlogWarning("Could not find sensor event {0} from tag {1}: {2}", 
          eventId, strContent, context.getIdentityHashToSensorEvent());
        return;
      }
      // The offset counts only the output text with the mark tags excluded, so it stays valid
      // whether or not tags are emitted.
      event.setOffset(pTag.getNoTagPos());
    }
    
  }
  
  Cache mCachingDroplet;
  public void setCachingDroplet(Cache pVal) {
    mCachingDroplet = pVal;
  }
  public Cache getCachingDroplet() {
    return mCachingDroplet;
  }

  protected void outputSensorEventMarkerTag(DynamoHttpServletRequest pRequest, 
      SensorEvent pSensorEvent) {
    try {
      String strTag = getMarkTagForSensorEvent(pSensorEvent);
      boolean bHandled = false;
      // A mismatch only logs a warning; the tag is still written to the current response.
      if(!ServletUtil.getCurrentRequestURI(pRequest).
      equals(pRequest.getAttribute("atg.taglib.dspjsp.PageTag.currentOutputForRequestUri"))) {
        /**
         * The current dsp:page context has not been updated for the current request URI.
         * It's possible that we may be trying to write the Mark tag out to the wrong
         * dsp:page or main servlet context output stream or writer.
         */
        if(isLoggingWarning()) {
          logWarning("The current request URI does not match the URI last updated for dsp:page ("+
          ServletUtil.getCurrentRequestURI(pRequest)+
          " != "+
          pRequest.getAttribute("atg.taglib.dspjsp.PageTag.currentOutputForRequestUri")+
          "). Will attempt to write to the requests current writer or output stream, but "+
          "this may break marker position parsing for "+pSensorEvent);
        }
      }
      
      boolean bWriterUsed = pRequest.getResponse().isWriterUsed();
      try {
        if(bWriterUsed) {
          pRequest.getResponse().getWriter().write(strTag);
        }
        else {
          pRequest.getResponse().getOutputStream().print(strTag);
        }
      }
      catch(IllegalStateException ex) {
        if(bWriterUsed) { 
          pRequest.getResponse().getOutputStream().print(strTag);
        }
        else {
          pRequest.getResponse().getWriter().write(strTag);
        }
      }
    }
    catch(IOException ex) {
      if(isLoggingError()) {
        logError(ex);
      }
    }       
  }
  
  
  /**
   * Once the request output has been filtered, output the ids of the sensor
   * events that occured before this point in the processing of the current request.
   * 
   * @param pRequest the current request
   * @param pStream the filtering output stream to write to when pWriter is null
   * @param pWriter the filtering writer to write to, or null to use pStream
   * @throws IOException if something goes wrong
   */
  protected void outputQueuedSensorEvents(DynamoHttpServletRequest pRequest,
      ServletOutputStream pStream, PrintWriter pWriter) throws IOException {
    List<SensorEvent> listEvents = (List<SensorEvent>)pRequest.
        getAttribute(ATTR_PRE_DOCUMENT_EVENTS);
    // Removed before writing, so a second wrap of the same request finds no list and cannot emit
    // the same tags twice. A null list (no early events) writes nothing.
    pRequest.removeAttribute(ATTR_PRE_DOCUMENT_EVENTS);
    if(listEvents != null) {
      for(SensorEvent eventCur : listEvents) {
        String strTag = getMarkTagForSensorEvent(eventCur);
        // The writer is used whenever it is given; pStream is only touched when pWriter is null.
        if(pWriter != null) {
          pWriter.write(strTag);
        }
        else {
          pStream.print(strTag);
        }
      }
    }
  }
  
}
