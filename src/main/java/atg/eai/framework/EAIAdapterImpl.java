package atg.eai.framework;

import atg.eai.framework.routing.EAIIncomingRoute;
import atg.eai.framework.routing.EAIOutgoingRoute;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.eai.framework.routing.EAIRoutingManager;
import atg.nucleus.GenericService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Nucleus service that converts messages along named routes. Outgoing routes map, filter and
 * render; incoming routes parse and map. It keeps read and write timing counters.
 */
public class EAIAdapterImpl extends GenericService 
					 implements EAILocalServices {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIAdapterImpl.java#2 $$Change: 651448 $";
  //-----------------------------------------
  // ROUTING MANAGER PROPERTY: routingManager
  //-----------------------------------------
  EAIRoutingManager mRoutingManager;
  /**
   * Sets the routingManager property.
   * @beaninfo
   *  description: The component responsible for Message Routing
   */ 
  public void setRoutingManager(EAIRoutingManager mgr) {
    mRoutingManager = mgr;
  } 
  
  /**
   * Gets the routingManager property. 
   */ 
  public EAIRoutingManager getRoutingManager() {
    return mRoutingManager;
  } 
  
  //----------------------------
  // PROPERTY: CountReads
  //----------------------------
  int mReadCount = 0;
  /**
   * Read counters are updated together under this object's lock by both incoming convert methods.
   * The average is integer division in milliseconds: 3 reads totalling 10 ms give 3.
   */
  long mTotalReadTime = 0L;
  long mAverageReadTime = 0L;

  public int  getCountReads() {
    return mReadCount;
  }
  //----------------------------
  // PROPERTY: AverageReadTime
  //----------------------------
  public long  getAverageReadTime() {
    return mAverageReadTime;
  }
  //----------------------------
  // PROPERTY: CountWrites
  //----------------------------
  int mWriteCount = 0;
  /**
   * Write counters are updated under this object's lock by both outgoing convert methods.
   * sendReceive and sendMessage are counted through those calls.
   */
  long mTotalWriteTime = 0L;
  long mAverageWriteTime = 0L;
  public int  getCountWrites() {
    return mWriteCount;
  }
  //----------------------------
  // PROPERTY: AverageWriteTime
  //----------------------------
  public long  getAverageWriteTime() {
    return mAverageWriteTime;
  }


  /**
   * Converts a local representation of a message (a beans, DOM, etc) into a 
   * remote representation
   */
  public Object convert(EAIEnvelope envelope)  
  throws IOException, EAIException {
    Object message = envelope.getBody();
    String routeName = envelope.getRoute();

    // A null body returns null without consulting the routing manager or counting a write.
    if (message == null) {
      if (isLoggingError()) 
        logError("Trying to convert null message");

      return null;
    }
    
    // Get the route:  
    EAIOutgoingRoute route =
      mRoutingManager.getOutgoingRoute(routeName);
       
    // An unknown route also returns null rather than throwing, so a caller cannot tell it apart
    // from a null body.
    if (route == null) {
      if (isLoggingError()) {
        logError("Unrecognised Route " + routeName);
      }
      return null;
    }

    // Construct a routing context, and pass along any process parameters
    EAIRoutingContext context = new EAIRoutingContext();
    context.setRoute(route);
    context.setProcessParameters(envelope.getProcessParameters());    
    
    //---------------------------------------
    // Map: convert from one Object to another
    //---------------------------------------
    long start = System.currentTimeMillis();
    // Maps run in array order, and each one receives the previous map's output. With no maps, the
    // body is returned unchanged.
    if (route.hasMaps()) {
      EAIMap[] maps = route.getMaps();
      if (maps != null) {
        for (int i = 0; i < maps.length; i++) {
          message = maps[i].map(message, context);             
        }
      }
    }
    // Only mapping time is measured here. The write is counted even when the context recorded
    // errors.
    long duration = System.currentTimeMillis() - start;
    synchronized(this) {
      mWriteCount++;
      mTotalWriteTime += duration;
      mAverageWriteTime = mTotalWriteTime/mWriteCount;
    }

    // Errors gathered in the context are logged, not thrown, and the mapped message is still
    // returned.
    if (context.hasErrors()) 
      logError("Route " + route.getName() + " executed with errors: " +
      context.getErrors());

    //-----------
    // Return Object: the converted Object can be passed to any caller
    //-----------------------------------

    return message;
  }


  /**
   * Converts a local representation of a message (a beans, DOM, etc) into a 
   * remote representation written to the given stub
   */
  public void convert(EAIEnvelope envelope, OutputStub stub)
    throws IOException, EAIException {
    
    Object message = envelope.getBody();
    String routeName = envelope.getRoute();


    // A null body or an unknown route returns without writing to the stub or counting a write.
    if (message == null) {
      if (isLoggingError()) 
        logError("Null message");

      return ;
    }
    
    //--------------------------------------
    // Get information about outgoing route:
    //--------------------------------------
    EAIOutgoingRoute route =
      mRoutingManager.getOutgoingRoute(routeName);

    if (route == null) {
      if (isLoggingError())
        logError("Unrecognised Route " + routeName);

      return ;
    }

    // Construct a routing context, and pass along any process parameters
    EAIRoutingContext context = new EAIRoutingContext();
    context.setRoute(route);
    context.setProcessParameters(envelope.getProcessParameters());

    // Timing runs from before mapping to after the stream is released, so it covers mapping,
    // filtering, rendering and release.
    long start = System.currentTimeMillis();
    //---------------------------------------
    // Map: convert from one Object to another
    //---------------------------------------
    if (route.hasMaps()) {
      EAIMap[] maps = route.getMaps();
      if (maps != null) {
        for (int i = 0; i < maps.length; i++) {
          message = maps[i].map(message, context);
        }
      }
    }

    EAIRenderer renderer = 	  
      route.getRenderer();

    // A route without a renderer returns after its maps have already run. Nothing is written to
    // the stub and no write is counted.
    if (renderer == null) {
      if (isLoggingError())
        logError("Null renderer");
      return ;
    }
    OutputStub destinationStub = stub;

    //--------
    // Route through filters, last filter first
    //--------
    if (route.hasFilters()) {
      EAIFilter[] filters = route.getFilters();
      if (filters != null) {
        // Filters are applied from last to first. With filters A and B, B wraps the caller's stub
        // and A wraps B's result, so the renderer writes to A's stub and the caller's stub is
        // innermost.
        for (int i = filters.length; i > 0; --i) {
          destinationStub = filters[i-1].filter(destinationStub, context);
        }
      }
    }

    // The stream comes from the outermost stub, which is the one returned by the first filter, or
    // the caller's stub when there are no filters.
    OutputStream stream = destinationStub.getOutputStream(); 

    try {
      // Render (to the stream):
      renderer.render(message, stream, context);
    } catch (Exception e) {
      // A failed render closes the stream unreleased, as releasing sends what was written so far
      stream.close();
      throw e;
    }

    // Release the (possibly filtered) output stream
    destinationStub.releaseOutputStream();

    long duration = System.currentTimeMillis() - start;
    synchronized(this) {
      mWriteCount++;
      mTotalWriteTime += duration;
      mAverageWriteTime = mTotalWriteTime/mWriteCount;
    }

    if (context.hasErrors()) 
      logError("Route " + route.getName() + " executed with errors: " +
      context.getErrors());
  }

  /**
   * Parses a message and turns it into a local message: a beans, DOM, etc 
   */

  public EAIEnvelope convert(InputStub stub, String routeName)
    throws IOException, EAIException {

    if (isLoggingInfo()) 
      logInfo("Reading input stream...");
      
    if (stub == null) {
      if (isLoggingError())
        logError("Null InputStub");
      return null;
    }
    //---------------------------------------
    // Get information about incoming route:
    //---------------------------------------
    EAIIncomingRoute route =
      mRoutingManager.getIncomingRoute(routeName);

    if (route == null) {
      if (isLoggingError()) {
        logError("Unrecognised Route " + routeName);
      }
      stub.releaseInputStream();
      return null;
    }

    // Construct a routing context
    EAIRoutingContext context = new EAIRoutingContext();
    context.setRoute(route);

    //---------------------
    // Parse
    //---------------------
    long start = System.currentTimeMillis();

    if (route.hasFilters()) {
	  
    }

    EAIParser parser = 	  
      route.getParser();

    if (parser == null) {
      if (isLoggingError())
        logError("Null parser");
      stub.releaseInputStream();
      return null;
    }

    // The stub is released right after parsing, before the maps run. Timing here covers both the
    // parse and the maps.
    InputStream inStream = stub.getInputStream();
    Object message;
    try {
      message = parser.parse(inStream, context);
    } finally {
      stub.releaseInputStream();
    }

    //---------------------------------------
    // Map: convert from one Object to another
    //---------------------------------------
    if (route.hasMaps()) {
      EAIMap[] maps = route.getMaps();
      if (maps != null) {
        for (int i = 0; i < maps.length; i++) {
          message = maps[i].map(message, context);
        }
      }
    }

    long duration = System.currentTimeMillis() - start;
    synchronized(this) {
      mReadCount++;
      mTotalReadTime += duration;
      mAverageReadTime = mTotalReadTime/mReadCount;
    }

    if (context.hasErrors()) 
      logError("Route " + route.getName() + " executed with errors: " +
      context.getErrors());
    
    //-----------
    // Return Object: the Object can be passed to any caller
    //-----------------------------------

    EAIEnvelope envelope = new EAIEnvelope(); 
    // The reply route stays unset and no process parameters are carried over. The envelope never
    // asks for a reply.
    envelope.setRoute(routeName);
    envelope.setBody(message);
    envelope.setNeedsReply(false);
    return envelope;
  }

  /**
   * Converts a received object into a local message, applying the
   * maps of the incoming route if that route exists
   */

  public EAIEnvelope convert(Object object, String routeName)
    throws IOException, EAIException {

    if (isLoggingInfo()) 
      logInfo("Reading object message...");
      
    if (object == null) {
      if (isLoggingError())
        logError("Cannot convert null Object");
      return null;
    }

    //-----------------------------------------------------
    // Get information about incoming route, this is used
    // to decide whether maps have been
    // configured for this route. 
    //-----------------------------------------------------
    EAIIncomingRoute route =
      mRoutingManager.getIncomingRoute(routeName);
    Object message = object;
    // An unknown route is not an error here. The object is wrapped unchanged, no read is counted
    // and nothing is logged.
    if (route != null) {

      // Construct a routing context
      EAIRoutingContext context = new EAIRoutingContext();
      context.setRoute(route);


      long start = System.currentTimeMillis();
      //---------------------------------------
      // Map: convert from one Object to another
      //---------------------------------------
      if (route.hasMaps()) {
        EAIMap[] maps = route.getMaps();
        if (maps != null) {
          for (int i = 0; i < maps.length; i++) {
            message = maps[i].map(message, context);
          }
        }
      }
      long duration = System.currentTimeMillis() - start;
      synchronized (this) {
        mReadCount++;
        mTotalReadTime += duration;
        mAverageReadTime = mTotalReadTime/mReadCount;
      }
      
      if (context.hasErrors())
        logError("Route " + route.getName() + " executed with errors: " +
                 context.getErrors());
    }     
    EAIEnvelope envelope = new EAIEnvelope();
    envelope.setRoute(routeName);
    envelope.setBody(message);
    envelope.setNeedsReply(false);
    return envelope;
  }


  /**
   * Converts a message into a remote representation 
   * (a stream or an object, depending on the channel) and waits for 
   * a reply which will be represented locally (DOM, etc)
   */

  public EAIEnvelope sendReceive(EAIEnvelope envelope)  
  throws IOException, EAIException {

    EAIEnvelope reply = null;
    String routeName = envelope.getRoute();
    String replyRouteName = envelope.getReplyRoute();

    
    EAIOutgoingRoute route =
      mRoutingManager.getOutgoingRoute(routeName);

    // Construct a routing context, and pass along any process parameters
    EAIRoutingContext context = new EAIRoutingContext();
    context.setRoute(route);
    context.setProcessParameters(envelope.getProcessParameters());
     

    // Unlike the convert methods, an unknown route throws here instead of returning null.
    if (route == null) {
      throw new EAIException("Unrecognised route: " + routeName);
    }

    // Only the two send-receive channel kinds are handled. Any other channel throws.
    EAIChannel channel = route.getChannel();
    
    //----------------------------------------------
    // SendReceiveStream
    //   The WA message is sent out a channel that can receive
    //   a stream for input. Parse the input stream,
    //   and create a WA message.
    //----------------------------------
    if (channel instanceof EAISendReceiveStreamChannel) {
      // The same stub carries both directions. The request is written through it first, then the
      // reply is parsed over replyRouteName. If that route is unknown, the reply is null.
      EAISendReceiveStreamChannel ch = 
        (EAISendReceiveStreamChannel) channel;
      // Get a Stub for 2-way discussions. 
      SendReceiveStub stub = ch.send(context);
      // Write the outgoing message to the stub
      convert(envelope, stub);
      
      // Convert the response into a WA message:
      reply = convert(stub, replyRouteName);

      // Release the input stream that has been read:
      stub.releaseInputStream();

      
    }
    //-----------------------
    // SendReceiveObject
    //    An object is sent out a channel, and the 
    //    channel returns the reply object. 
    //-----------------------------------
    else if (channel instanceof EAISendReceiveObjectChannel) {
      EAISendReceiveObjectChannel ch =
        (EAISendReceiveObjectChannel) channel;
      Object obj = convert(envelope);
      Object replyObj = ch.sendReceive(obj, context);
      //--------------------------------------------
      // Without a reply route the reply object is
      // wrapped as it is; otherwise it is converted
      // over the reply route.
      //-----------------------------------------------
      if (replyRouteName == null) {
        // Without a reply route, the reply envelope has no route and wraps the channel's object as
        // it is.
        reply = new EAIEnvelope(replyObj, null);
      }
      else {
        reply = convert(replyObj, replyRouteName);
      }
    }
    else {
      throw new EAIException("Unrecognised Output Channel" +
                             channel.toString());
    }
    return reply;
  }

  
  /**
   * Sends a message. Only makes sense for outgoing (Consumer) Routes
   */
  
  public void sendMessage(EAIEnvelope envelope)    
    
  throws IOException, EAIException {
    String routeName = envelope.getRoute();

    if (isLoggingInfo()) 
      logInfo("Handling outgoing message over route " + routeName);

    EAIOutgoingRoute route =
      mRoutingManager.getOutgoingRoute(routeName);

    // Construct a routing context, and pass along any process parameters
    EAIRoutingContext context = new EAIRoutingContext();
    context.setRoute(route);
    context.setProcessParameters(envelope.getProcessParameters());
    
    
    if (route == null) {
      throw new EAIException("Unrecognised route: " + routeName);
    }

    // The first matching instanceof branch wins. A channel implementing several of these
    // interfaces is handled by the earliest one listed.
    EAIChannel channel = route.getChannel();
    if (isLoggingDebug()) {
      logDebug("Message body: " + envelope.getBody());
    }
    //----------------------------------------------
    // Stream: like 'back office'
    //     The WA message is sent out a channel that can
    //     receive a stream. Convert the WA message,
    //     and send it to a stream (like the file system,
    //     or HTTP).
    //----------------------------------

    if (channel instanceof EAISendStreamChannel) {

      //----------------------
      // Get a Stub for outgoing message:
      //---------------------------------
      OutputStub stub = ((EAISendStreamChannel)
			 channel).send(context);
      // Delegate writing to _real_ convert:
      convert(envelope, stub);
    }
    else if (channel instanceof EAISendReceiveStreamChannel) {
      // Get a Stub for outgoing message:
      OutputStub stub = ((EAISendReceiveStreamChannel) 
        channel).send(context);
      // Delegate writing to _real_ convert:
      convert(envelope, stub);
    }
    //------------------------------------------------------
    // Convert the WA message into an object, and send it
    //----------------------------------
    else if (channel instanceof EAISendObjectChannel) {

      Object obj = convert(envelope);
      EAISendObjectChannel ch = (EAISendObjectChannel)
        channel;
      ch.send(obj, context);
    }
    else if (channel instanceof EAISendReceiveObjectChannel) {
      Object obj = convert(envelope);
      EAISendReceiveObjectChannel ch = 
        (EAISendReceiveObjectChannel) channel;      
      // The reply from a send-receive object channel is discarded here. Use sendReceive to obtain
      // it.
      ch.sendReceive(obj, context);
    }
    else {
      // An unrecognised channel is only logged here, whereas sendReceive throws.
      logError("Unrecognised output channel: " + 
               channel.toString());
    }

  }
}
