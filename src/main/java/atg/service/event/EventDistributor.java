package atg.service.event;

import atg.core.util.ResourceUtils;
import atg.core.util.UnsynchronizedHashtable;
import atg.naming.NameContext;
import atg.nucleus.GenericContext;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.LogListener;
import atg.service.dynamo.LangLicense;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 *
 * The EventDistributor provides the framework for communicating
 * events between objects.  Components can register handlers for their
 * events with the EventDistributor, and they will be called upon to
 * handle the event by having their <code>sendEvent</code> method invoked.
 * <p/>
 * <p>
 * We refer to a place in the component hierarchy that either generates
 * or expects to receive events as a <i>channel</i>.  Each channel
 * has a unique name and may support multiple <i>handlers</i>.
 * A channel broadcasts event objects to all handlers registered to it
 * and to the handlers of its super-channels.
 *
 * 
 * @property EventCount
**/


public class EventDistributor extends GenericService implements EventListener {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/EventDistributor.java#2 $$Change: 651448 $";

  // the name of the message resource
  static final String MY_RESOURCE_NAME = "atg.service.event.EventResources";
  /**
   * One bundle shared by all distributors; resolved once at class load with the licensed default
   * locale.
   */
  static ResourceBundle sResources = ResourceBundle.getBundle
    (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());

  /***
   * This maps the channels to their topics. Note that registration is done
   * by channel. The topics encapsulate both the listeners (handlers) and the
   * the list of subtopics. An event sent to a channel is distributed to all
   * handlers of the topic specified by the channel and of the topics of all
   * its super-channels. The table stores objects by the
   * channel name, not the EventChannel instance.  
  ***/
  Dictionary mChannelsToTopics = new UnsynchronizedHashtable(89);
      
  // A cache of channelName to EventChannel object mappings.
  // this is a static object shared by all instances of the class
  static Dictionary sChannelObjects = new UnsynchronizedHashtable(89);

//-------------------------------------

  long mEventCount = 0;

  //----------------------------------------
  // property DefaultChannels

  String mDefaultChannels[];

  /**
   * The DefaultChannels property allows a component to implicitly
   * define and create channels within the hierarchy even if those
   * channels have no registered handlers. The main example of this
   * might be the <i>Null Object</i> pattern in which the regular
   * client should provide an event, but at the end of the path a
   * filter is put in place that simply throws it away. This
   * effectively "stubs" out the channel.
   *
   * @beaninfo default: none.
  **/
  public void setDefaultChannels(String[] pValue) {
    mDefaultChannels = pValue;
  }

  public String[] getDefaultChannels() {
    return mDefaultChannels;
  }

  //----------------------------------------
  // property: EventCount (read-only)

  /**
   * Returns the total number of events received.
  **/
  public long getEventCount() {
    // Counts every sendEvent call, including events that reached no handler.
    return mEventCount;
  }

  /**
   * Looks up and returns a EventChannel object that represents the
   * string channel name. This method should always be used to create
   * these channels in order to minimize the number of channels thta
   * required space. This method also prevents expensive parsing
   * operations on channel names from occurring multiple times.
   * Generally, channel names are parsed only once.
   *
   * @param pChannelString a string representing the channel
   * @see atg.service.event.EventChannel#qualifyChannelString
   * @return EventChannel the canonical object representing the channel name
   */
  public static synchronized EventChannel getEventChannelObject(String pChannelString) {
    // Keyed by the exact string given, not its canonical form, so "a" and "/a/" get separate
    // entries holding equal channels. The table is static and shared by every distributor.
    EventChannel channelObj = (EventChannel)sChannelObjects.get(pChannelString);

    // push the channel object into the hashtable
    if (channelObj == null) {
      channelObj = new EventChannel(pChannelString);
      // Entries are never removed one by one; only clearEventChannelCache drops them.
      sChannelObjects.put(pChannelString, channelObj);
    }

    return channelObj;
  }

  /**
   * clears the event channel cache and creates a new one.
   * This can be usefull if channels have been idle for a
   * long time or when a large number of channels are added and
   * not cleared when removed.
   *
   */

  public static void clearEventChannelCache() {
    // Replaces the table instead of emptying it; channel objects already held by topics remain in
    // use.
    sChannelObjects = new UnsynchronizedHashtable(89);
  }

  /**
   * returns the current size of the channel cache
   */

  public static int getEventChannelCacheSize() {
    return sChannelObjects.size();
  }

  //----------------------------------------
  /**
   * Builds the initial ChannelRoot and the default channels
   */
  @Override
  public void doStartService() throws ServiceException {
    // An existing root in the name context is reused, e.g. when the service is started again.
    EventTopic parentTopic = (EventTopic) resolveName("ChannelRoot");

    // The root topic is registered under "/", the first entry of every channel list.
    if (parentTopic == null)
      createTopic(getNameContext(), "ChannelRoot", 
                  getEventChannelObject(EventChannel.CHANNEL_DELIMITER_STRING));

    // Default channels are built eagerly, so they exist even before any handler registers on them.
    if (mDefaultChannels != null) 
      for (int i = 0; i < mDefaultChannels.length; i++)
        buildChannel(mDefaultChannels[i]);
  }

  /** Checks if the channel given has anyone registered to hear any
   *   events on it. An event sent on the channel will be sent to the
   *   listeners associated with the channel and all of its super-channels,
   *   so this checks each of those channels in the table. If any one of
   *   those is in the table and has any listeners associated with it,
   *   it returns true. Otherwise, it returns false.
   *
   * @param pChannel the channel the caller wants to know if there are any listeners
   * on
   * @return true if an event sent on the channel will reach at least one handler
   */

  public boolean areListenersPresent(String pChannel) {
    // Registry keys are canonical channel strings, so a non-canonical name misses here and is
    // parsed in the else branch instead.
    EventTopic topic = (EventTopic)mChannelsToTopics.get(pChannel);
    
    if (topic != null) {
      // The list covers the root and every super-channel, so a handler on "/" makes this true for
      // any channel.
      String[] channels = topic.getChannel().getChannelList();

      // check all targeted channels
      for (int i = 0; i  < channels.length; i++) {
        EventTopic subtopic = (EventTopic)mChannelsToTopics.get(channels[i]);

        // look for registered handlers
        if (subtopic != null && subtopic.getHandlerCount() > 0) {
          return true;
        }
      } // iterate over channel list
    } else {
      // check to make sure we've got a good handle on the channel string
      EventChannel channel = getEventChannelObject(pChannel);
      String[] channels = channel.getChannelList();

      // check all targeted channels
      for (int i = 0; i  < channels.length; i++) {
        EventTopic subtopic = (EventTopic)mChannelsToTopics.get(channels[i]);

        // look for registered handlers
        if (subtopic != null && subtopic.getHandlerCount() > 0) 
          return true;
      }
    }

    return false;

  }

  //----------------------------------------

  /**
   * Sends the given event to all of the EventListeners that the
   * transmitter has pre-registered on the specified channel.
   *
   * @param pEvent the object that represents the event
   * @param pChannel the string channel name to send the object to
  **/
  public void sendEvent(Object pEvent, String pChannel) {
    
    if (isLoggingDebug ()) {
      if (pEvent instanceof GenericEvent)
        logDebug("received event " + pEvent.getClass().getName() + "; time=" +
                 ((GenericEvent)pEvent).getTimeAsDate() + " for distribution on "
                 + pChannel);
      else
        logDebug("received event " + pEvent.getClass().getName() + 
                 " for distribution on " + pChannel);
    }

    // Counted before lookup, so events that reach no handler are counted too.
    mEventCount++;

    // get the channel which corresponds to the channel name
    EventTopic topic = (EventTopic)mChannelsToTopics.get(pChannel);
    
    if (topic != null) {
      // Delivery runs from the root to the most specific channel, in channel-list order.
      String[] channels = topic.getChannel().getChannelList();

      // check all targeted channels
      for (int i = 0; i  < channels.length; i++) {
        EventTopic subtopic = (EventTopic)mChannelsToTopics.get(channels[i]);

        // request them to transmit the event
        if (subtopic != null)
          subtopic.sendEvent(pEvent);
      }
    } else {

      // check to make sure we've got a good handle on the channel string
      EventChannel channel = getEventChannelObject(pChannel);
      // Channels with no topic in the registry are skipped; an unknown channel still reaches
      // handlers on its registered super-channels.
      String[] channels = channel.getChannelList();

      // check all targeted channels
      for (int i = 0; i  < channels.length; i++) {
        EventTopic subtopic = (EventTopic)mChannelsToTopics.get(channels[i]);

        // request them to transmit the event
        if (subtopic != null)
          subtopic.sendEvent(pEvent);
      }
    }
  }


  /**
   * This overload allows developers to be clear that what
   * they're sending is in fact a channel descriptor and not just a channel
   * name.
   *
   * @param pEvent the object that represents the event
   * @param pChannel the channel descriptor of the channel to send the object to
  **/
  public void sendEvent(Object pEvent, EventChannel pChannel) {
    // The channel must be non-null; its canonical string matches the registry keys directly.
    sendEvent(pEvent, pChannel.getChannel());
  }

  /**
   * Looks up and returns a list of the channels that are registered
   * directly under the provided channel.
   *
   * @param pChannelString The topic coresponsing to the desired channel
   * @return the list of sub-channels currently registered
  **/
  String[] getChannelSubTopics(String pChannelString) {
    // Stays null, not an empty array, when the channel is unknown or has no sub-topics.
    String[] subtopics = null;
    EventTopic topic = (EventTopic)mChannelsToTopics.get(pChannelString);

    if (topic != null) {
      Vector tempTopics = new Vector();       
      Enumeration elements = topic.listElements();

      // push each elemnt in the Topic's list if they are themselves topics
      while (elements.hasMoreElements()) {
        Object obj = elements.nextElement();

        // Only topics are reported; any other element is logged as a warning and skipped.
        if (obj instanceof EventTopic) {
          tempTopics.addElement(((EventTopic)obj).getChannel().getChannel());
        } else {
          // something is wrong with the heirarchy
          if (isLoggingWarning ()) {              
            String[] args = {getAbsoluteName()};
            String msg =
            ResourceUtils.getMsgResource
                             ("nonTopicInHeirarchy", 
                              MY_RESOURCE_NAME, 
                              sResources, args);
	    logWarning (msg);
          }
        }               
      }
    
      // if we got some, convert the datatype
      if (tempTopics.size() > 0) {
        subtopics = new String[tempTopics.size()];
        tempTopics.copyInto(subtopics);
      }
    }

    return subtopics;
  }
    
  /***
   * This methods returns the objects that listen specifically on this
   * Topic. Therefore, an empty array result does not imply that this
   * Channel is useles for getting an event to a Handler, just that there
   * isn't one that listen specifically on this channel. 
  ***/
  EventChannelListener[] getChannelListeners(String pChannelString) {
    EventTopic topic = (EventTopic) mChannelsToTopics.get(pChannelString);

    // Null means the channel is not registered, as distinct from an empty handler array.
    if (topic != null)
      return topic.getHandlers();

    return null;
  }

  void registerHandler (String pChannel, 
                          EventChannelListener pHandler) throws EventException
  {
    // Registration is refused until the service is running.
    if (!isRunning()) {
      String[] args = {pHandler.getHandlerName()};
      String msg =
      ResourceUtils.getMsgResource
                             ("registerBeforeRunning", 
                              MY_RESOURCE_NAME, 
                              sResources, args);
      throw new EventException(msg);
    }
    
    register(pChannel, pHandler);
  }

  /***
   * Removes the handler from the topic of the channel, if that topic exists.
   */

  void unregisterHandler(String pChannel, EventChannelListener pHandler) {
    // An unknown channel is ignored; a topic left with no handlers remains in the registry.
    EventTopic topic = (EventTopic) mChannelsToTopics.get(pChannel);
    
    if (topic != null)
      topic.unregisterHandler(pHandler);
  }

  // Registers the handler on the channel, creating the channel and
  // any missing intermediate channels first if it does not exist yet
  void register(String pChannel, EventChannelListener pHandler) 
       throws EventException {
    try {
      // The lookup uses the string as given; if it misses, buildChannel parses it and reuses any
      // topics that already exist.
      EventTopic topic = (EventTopic) mChannelsToTopics.get(pChannel);
    
      // Check to see if channel exsists, screate it if it is not yet 
      // there
      if (topic == null)
        topic = buildChannel(pChannel);
      
      topic.registerHandler(pHandler);
    } catch (ServiceException se) {
       // The channel name goes into the message; the ServiceException is kept as the source
       // exception.
       String[] args = {pChannel};
       String msg =
       ResourceUtils.getMsgResource
                             ("buildChannelFailed", 
                              MY_RESOURCE_NAME, 
                              sResources, args);
       throw new EventException
           (msg, se);
    }
  }

  /***
   * This method is used to build a channels that do not already exist 
   * in the heirarchcy.  It will add the intermediates as well if they are
   * to be built.
   * @param pChannel The channel to create.
   * @return The Topic that corresponds to the channle or null
   ***/
  EventTopic buildChannel(String pChannel) throws ServiceException {
    EventChannel superChannel = getEventChannelObject(pChannel);
    EventTopic topic = null;
    EventTopic parentTopic = 
      (EventTopic) resolveName("ChannelRoot", false);
    
    // The root may not exist yet, so it is created here the same way as in doStartService.
    if (parentTopic == null) { 
      createTopic(getNameContext(),"ChannelRoot",
                  getEventChannelObject(EventChannel.CHANNEL_DELIMITER_STRING));
      parentTopic = (EventTopic) resolveName("ChannelRoot");
    }

    // create sub-channels if not present
    String[] channels = superChannel.getChannelList();

    // build the heirarchy, starting at one past the root
    for (int i = 1; i < channels.length; i++) {
      // Existing topics are reused, and each one becomes the parent of the next. For "/a/b/" with
      // "/a/" already present, only "b" is created, under it.
      topic = (EventTopic) mChannelsToTopics.get(channels[i]);
      if (topic == null) {
        EventChannel channel = getEventChannelObject(channels[i]);
        // The last topic is the component name, e.g. "b" for "/a/b/".
        String[] topicList = channel.getTopicList();

        // invoke the factory
        topic = createTopic(parentTopic, topicList[topicList.length - 1], 
                            channel);
      }

      parentTopic = topic;
    }
            
    // For the root channel alone the loop never runs, so null is returned.
    return topic;
  }

  /***
   * This method is used by the buildChannel method to add channels to the 
   * EventService's topology. It inserts the new <code>EventTopic</code>
   * into the given parent context, starts it and registers it under the
   * channel's name.
   * @param pParentContext The context the topic is placed in
   * @param pComponentName The name of the topic within the parent context
   * @param pChannel The channel of the topic
   ***/
     
  EventTopic createTopic(NameContext pParentContext, 
                           String pComponentName,
                           EventChannel pChannel)
    throws ServiceException 
  {

    // The parent context must be a GenericContext, since it is cast to one to reach the Nucleus.
    // Loggers are attached, then the topic is placed and started, and only then registered.
    EventTopic topic = new EventTopic();
    topic.setChannel(pChannel);
                    
    // pass on the current loggers
    LogListener[] listeners = getLogListeners();
    // Only the log listeners present now are copied; listeners added to the distributor later do
    // not reach this topic.
    for (int i = 0; i < listeners.length; i++)
      topic.addLogListener(listeners[i]);

    // put the topic in the heirarchy
    pParentContext.putElement(pComponentName, topic);
                    
    // start the service, otherwise it can't take events
    ServiceEvent ev = new ServiceEvent(this, topic, 
                                       ((GenericContext)pParentContext).getNucleus(),
                                       null);
    
    // The registry entry is added only after a successful start, so lookups find only started
    // topics.
    topic.startService(ev);               
    
    // push it in our registry
    mChannelsToTopics.put(pChannel.getChannel(), topic);
    
    return topic;
  }                

}
