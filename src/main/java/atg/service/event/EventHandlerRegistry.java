package atg.service.event;

import atg.core.util.ResourceUtils;
import atg.nucleus.Configuration;
import atg.nucleus.ConfigurationEvent;
import atg.nucleus.ConfigurationListener;
import atg.nucleus.GenericContext;
import atg.nucleus.PropertyConfiguration;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 *  Manages the registration of <code>EventHandler</code> objects.
 *
 *  @beaninfo
 *        description: Manages the registration of event handlers.
 *
 *  @version $Id: //product/DAS/version/10.0.3/Java/atg/service/event/EventHandlerRegistry.java#2 $$Change: 651448 $
 */
public class EventHandlerRegistry extends GenericContext 
  implements EventListener, ConfigurationListener {               // start of EventHandlerRegistry

  //-------------------------------------
  // member variables
  //-------------------------------------
              
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/EventHandlerRegistry.java#2 $$Change: 651448 $";
  
  /**
   * Configurations whose service class is neither GenericHandler nor a subclass of it are skipped
   * in refresh(). A configuration that declares no class still passes that check.
   */
  protected static final Class mBaseHandlerClass = (new GenericHandler()).getClass();

  /**
   *  holds all the handlers
   */
  Hashtable mHandlerHash = new Hashtable(89);

  /**
   *  holds the channels the handlers are subscribed to
   */
  Hashtable mHandlersToChannels = new Hashtable(89);

  /**
   *  A handle to the event distributor
   */
  protected EventDistributor mDistributor;

  /**
   *  The Nucleus configuration path of the handlers directory
   */
  protected String mHandlerPath;

  /**
   *  The name of the resource bundle used to get localized string values.
   */
   static final String MY_RESOURCE_NAME = "atg.service.event.EventResources";

  /**
   *  Resource bundle for localized messages.
   */
  static ResourceBundle sResources = ResourceBundle.getBundle
    (MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   *  These are just names of our registered handlers.
   */
  String[] mHandlerNames;

  /**
   *  This is a cache of our channel listeners made during getActiveHandlers()
   */
  EventChannelListener[] mHandlerList;

  //-------------------------------------
  /**
   *  setDistributor
   */
  public void setDistributor (EventDistributor pValue) {
    mDistributor = pValue;
  }

  /**
   *  getDistributor
   */
  public EventDistributor getDistributor () {
    return mDistributor;
  }

  //-------------------------------------
  /**
   * Set the path in the Nucleus hierarchy where we expect to get our handlers.
   * If no path is set one will be created using our absolute name (ie your
   * event handler must be in the same directory as your EventHandlerRegistry)
   * and a 'handlers' path element.
   */
  public void setHandlerPath(String pValue) {
    mHandlerPath = pValue;
  }

  /**
   * returns the path in the Nucleus hierarchy where we expect to get our
   * handlers.
   */
  public String getHandlerPath() {
    // Defaults lazily to the absolute name plus "/handlers/", e.g. "/atg/Reg" becomes
    // "/atg/Reg/handlers/". The trailing slash matters because callers append the handler name
    // directly and test configuration paths against this prefix.
    if (mHandlerPath == null)
      mHandlerPath = getAbsoluteName() + "/handlers/";

    return mHandlerPath;
  }

  /**
   *  returns the number of registered handlers
   */
   public int getHandlerCount () {
    return mHandlerHash.size ();
  }

  //-------------------------------------
  /**
   *  getActiveHandlers returns the registered handlers
   *
   *  @return the registered handlers
   */

  public synchronized EventChannelListener[] getActiveHandlers() {

    // Null means rebuild. The array is built once after each refresh(), in hashtable enumeration
    // order, not registration order. An empty registry gives a zero-length array.
    if (mHandlerList == null) {
      int      index = 0;
      EventChannelListener[] active = new EventChannelListener[mHandlerHash.size()];

      for (Enumeration e = mHandlerHash.elements(); e.hasMoreElements();)
         active[index++] = (EventChannelListener)e.nextElement();

      mHandlerList = active;
    }

    return mHandlerList;
  }

  //-------------------------------------
  /**
   *  We set up our hashtables
   *
   *  @exception ServiceException if an error occurs
   */
  @Override
  public void doStartService () throws ServiceException {

    // registerHandler calls the distributor directly, so the service refuses to start without one.
    if (mDistributor == null) {
      String msg = ResourceUtils.getMsgResource("distributorPropertyNull",  MY_RESOURCE_NAME, sResources);
      throw new ServiceException(msg);
    }

    // The listener is added before the first refresh() so configuration changes under the handler
    // path trigger a rebuild.
    getNucleus().addConfigurationListener(this);

    refresh();
  }

  //-------------------------------------
  /**
   *  Stops listening for configuration changes; doStartService adds the
   *  listener again on restart.
   *
   *  @exception ServiceException if an error occurs
   */
  @Override
  public void doStopService () throws ServiceException {
    getNucleus().removeConfigurationListener(this);
    super.doStopService();
  }

  //-------------------------------------
  /**
   * Rebuilts our registry using the contents of the handler path.
   */
  public synchronized void refresh() {
    String   value;
    boolean  addToRegistry;

    if (isLoggingDebug())
      logDebug("refreshing registered event handlers");

    // Clearing both caches makes getActiveHandlers() and the names reflect only the tables built
    // below.
    mHandlerNames = null;
    mHandlerList = null;

    //  Darn -- we need to reconstruct these here so that the set of listeners
    //  that the listener sets will be new, too.
    mHandlerHash        = new Hashtable(89);
    mHandlersToChannels = new Hashtable(89);

    // lookup the properties for each event handler
    Dictionary configs = getNucleus().getConfigurations(getHandlerPath());

    Vector v = new Vector();

    // Each key is a configuration name relative to the handler path.
    for (Enumeration e = configs.keys(); e.hasMoreElements();) {
      String          name = (String) e.nextElement();
      Configuration   config = (Configuration) configs.get(name);

      if (isLoggingDebug())
       logDebug("Examining configuration for " + name);

      // Only load event handlers if they are registered in this class
      if (config.getServiceClass() != null && !mBaseHandlerClass.isAssignableFrom(config.getServiceClass()))
        continue;

      // Only property-file configurations carry the registerAtStartup entry read below; any other
      // kind is skipped.
      if (!(config instanceof PropertyConfiguration))
        continue;

      PropertyConfiguration propertyConfig = (PropertyConfiguration)config;
      Properties            properties = propertyConfig.getProperties();

      if (properties != null) {
        addToRegistry = true;
        value = properties.getProperty("registerAtStartup");

        // The flag is read from the raw properties, before the component is resolved. A missing
        // entry means register. Any value other than exactly "true", such as "TRUE" or "yes",
        // means skip.
        if (value != null)
          addToRegistry = value.equals("true");

        if (addToRegistry) {
          String nucleusPath = getHandlerPath() + name;
          // Passing true lets Nucleus create the component if it is not already running.
          Object obj = getNucleus().resolveName(nucleusPath, true);

          // A null or non-GenericHandler result is logged and skipped, so it never reaches the
          // tables.
          if (!(obj instanceof GenericHandler)) {
            if (isLoggingError()) {
              Object[] args = new Object[2];
              args[0] = nucleusPath;
              if (obj == null) {
                args[1] = "null";
              } else {
                args[1] = obj.getClass();
              }
              String msg = ResourceUtils.getMsgResource("resolveHandlerFailed", MY_RESOURCE_NAME, sResources, args);
              logError(msg);
            }
            continue;
          }

          GenericHandler handler = (GenericHandler)obj;
          String[]       channels = handler.getChannels();

          // A handler with null or empty channels is not recorded in the names. A failure on one
          // channel is logged and the remaining channels are still tried. The name is recorded
          // even if every channel failed.
          if (channels != null && channels.length > 0) {
            for (int i = 0; i < channels.length; i++) {
              try {
                registerHandler(channels[i], handler);
              } catch (EventException ee) {
                if (isLoggingError())
                  logError(ee);
              }
            }

            v.addElement(name);
          }
        }
      }
    }

    // update our handler names
    String[] handlerNames = new String[v.size()];
    v.copyInto(handlerNames);
    // Holds only handlers that listed at least one channel.
    mHandlerNames = handlerNames;
  }

  //-------------------------------------
  /**
   *  This method registers a handler for the short or qualified event type
   *  name.
   *
   *  @param pChannel The channel name to register this handler for.
   *  @param pHandler the handler to register
   *  @exception EventException if the handler can not be registered with the distributor.
   */
  public synchronized void registerHandler (String pChannel, EventChannelListener pHandler)
  throws EventException
  {
    if (isLoggingDebug())
      logDebug ("registering handler " + pHandler.getHandlerName() + " on " + pChannel);

    // Short and qualified names map to one key after qualifying. A null result is logged at info
    // level and the call does nothing.
    pChannel = EventChannel.qualifyChannelString(pChannel);

    if (pChannel == null) {
      if (isLoggingInfo()) {
        String[] args = {pHandler.getHandlerName()};
        
        String msg = ResourceUtils.getMsgResource("noChannelsInHandler", MY_RESOURCE_NAME, sResources, args);
        logInfo (msg);
      }
      return;
    }

    // Both tables are keyed by handler name, so two handlers sharing a name share one channel set.
    // mHandlerHash keeps the first one put under that name.
    Hashtable channels = (Hashtable) mHandlersToChannels.get(pHandler.getHandlerName());

    if (channels == null) {
      // The distributor is called before any bookkeeping. If it throws EventException, the tables
      // stay unchanged and the exception reaches the caller.
      mDistributor.registerHandler(pChannel, pHandler);

      if (mHandlerHash.get(pHandler.getHandlerName()) == null)
        mHandlerHash.put(pHandler.getHandlerName(), pHandler);

      channels = new Hashtable(11);
      channels.put(pChannel, pChannel);
      mHandlersToChannels.put(pHandler.getHandlerName(), channels);
    }
    else {
      // A repeat registration of the same channel is a no-op, and the distributor is not called
      // twice.
      if (channels.get(pChannel) != null)
        return;  // Already registered!

      mDistributor.registerHandler(pChannel, pHandler);

      if (mHandlerHash.get(pHandler.getHandlerName()) == null)
        mHandlerHash.put(pHandler.getHandlerName(), pHandler);

      channels.put(pChannel, pChannel);
    }
  }

  //-------------------------------------
  /**
   *  Removes the handler for the short or qualified event type name
   *  passed.
   */
  public synchronized void unregisterHandler (String pChannel, EventChannelListener pHandler) {
    if (isLoggingDebug())
      logDebug ("unregistering handler " + pHandler.getHandlerName() + " from " + pChannel);

    pChannel = EventChannel.qualifyChannelString(pChannel);

    Hashtable   channels;

    channels = (Hashtable) mHandlersToChannels.get(pHandler.getHandlerName());

    // When a handler's last channel goes, it is dropped from both tables. The distributor is told
    // in every case, even if the registry had no record.
    if (channels != null) {
      channels.remove(pChannel);

      if (channels.size() <= 0) {
        mHandlersToChannels.remove(pHandler.getHandlerName());

        if (mHandlerHash.get(pHandler.getHandlerName()) != null)
          mHandlerHash.remove(pHandler.getHandlerName());
      }
    }

    mDistributor.unregisterHandler(pChannel, pHandler);
  }

  //-------------------------------------
  /**
   *  Returns the channels the passed handler is currently subscribed to.
   */
  public synchronized String[] getChannelsForHandler (EventChannelListener pHandler) {
    return getChannelsForHandler(pHandler.getHandlerName());
  }

  //-------------------------------------
  /**
   *  Returns the channels the passed handler name is currently subscribed to.
   */
  public synchronized String[] getChannelsForHandler (String pHandlerName) {
    // Returns null, not an empty array, for an unknown name. Order follows hashtable enumeration.
    Hashtable channels = (Hashtable) mHandlersToChannels.get(pHandlerName);

    if (channels != null) {
      int index = 0;
      String[] events = new String[channels.size()];

      for (Enumeration e = channels.elements (); e.hasMoreElements(); )
        events[index++] = (String)e.nextElement();

      return events;
    }

    return null;
  }

  //-------------------------------------
  /**
   *  info about a channel string
   */
  public String[] getChannelSubTopics (String pChannelString) {
    return mDistributor.getChannelSubTopics(pChannelString);
  }

  //-------------------------------------
  /**
   *  returns channel listeners on (and subscribed to subtopics of) a channelString
   */
  public EventChannelListener[] getChannelListeners(String pChannelString) {
    return mDistributor.getChannelListeners(pChannelString);
  }

  //-------------------------------------
  /**
   *  removes a handler
   */
  public void configurationDeleted(ConfigurationEvent e) {
    String path = e.getPath();

    // The handler name is the last path segment, e.g. ".../handlers/Foo" gives "Foo".
    if (path.startsWith(getHandlerPath())) {
      EventChannelListener handler;
      String[]             channels;
      int                  i;
      int                  nameDelimiter = path.lastIndexOf('/');
      String               name = path.substring(nameDelimiter + 1, path.length());

      handler = (EventChannelListener)mHandlerHash.get(name);

      // A name in mHandlerHash always has a channel table, since registerHandler and
      // unregisterHandler add and remove both together, so channels is non-null here.
      if (handler != null) {
        channels = getChannelsForHandler(name);
        for (i = 0; i < channels.length; i++)
          mDistributor.unregisterHandler(channels[i], handler);
      }

      // refresh() never calls the distributor's unregister, which is why the subscriptions were
      // removed above first.
      refresh();
    }
  }

  //-------------------------------------
  /**
   *  refreshes after a config changes
   */
  public void configurationUpdated(ConfigurationEvent e) {
    String path = e.getPath();

    if (path.startsWith(getHandlerPath())) {
      EventChannelListener handler;
      String[]             channels;
      int                  i;
      int                  nameDelimiter = path.lastIndexOf('/');
      String               name = path.substring (nameDelimiter + 1, path.length());

      handler = (EventChannelListener)mHandlerHash.get(name);

      // Old subscriptions are removed before refresh() registers the handler again under its new
      // configuration.
      if (handler != null) {
        channels = getChannelsForHandler(name);
        for (i = 0; i < channels.length; i++)
          mDistributor.unregisterHandler(channels[i], handler);

        // Drop the live component so refresh() resolves it again with the
        // updated configuration.
        String nucleusPath  = getHandlerPath() + name;
        // Passing false only looks up a live component without creating one, so nothing is removed
        // if it is not running.
        Object handlerToRead = getNucleus().resolveName(nucleusPath, false);

        if (handlerToRead != null)
          getNucleus().removeLiveComponent(handlerToRead);
      }

      refresh();
    }
  }

}   // end of class
