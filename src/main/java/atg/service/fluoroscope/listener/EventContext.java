/*
 * Collects SensorEvents for one context id, keyed by each event's identity hash, and pairs each
 * end event with the open begin event it closes. addSensorEvent stores the event, widens the first
 * and last time range, and keeps a stack of events that are still open. getSensorEvents and
 * getSensorEvent read the map back. getSensorEventForVeiwing records the last viewed event, so it
 * stays reachable even after a bounded map has evicted it.
 */
package atg.service.fluoroscope.listener;

import atg.core.util.ArrayStack;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.nucleus.logging.VariableArgumentApplicationLogging;
import atg.service.fluoroscope.SensorEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A single context in which regular log events are associated with a corresponding SensorEvent for detail
 * information, in the given order.   Can be used in a Session or   Global scope.
 */
public class 
EventContext
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/EventContext.java#2 $$Change: 651448 $";

  static final VariableArgumentApplicationLogging sLogger = (VariableArgumentApplicationLogging)
    ClassLoggingFactory.getFactory().getLoggerForClass(EventContext.class);

  // To share or persist in a global scoped component
  public static final String ATTR_GLOBAL_EVENT_CONTEXT = 
    "atg.service.fluoroscope.listener.EventContext.attrGlobalEventContext";
  
  // To share or persist in a session scoped component
  public static final String ATTR_SESSION_EVENT_CONTEXT = 
  "atg.service.fluoroscope.listener.EventContext.attrSessionEventContext";
  
  //------------------------------------------------------------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------------------------------------------------------------
  
  /** Creates a new instance of EventContext */
  public EventContext(String pContextId, int pMaxSize) 
  {
    mContextId = pContextId;
    
    // A positive pMaxSize gives a map that drops its oldest-inserted entry once it grows past that
    // size; zero or a negative size keeps every event.
    if( pMaxSize > 0 )
      mIdentityHashToSensorEvent = Collections.synchronizedMap( createBoundedIntToSensorEventMap( pMaxSize ));
    else
    mIdentityHashToSensorEvent = 
        Collections.synchronizedMap( new LinkedHashMap<Integer,SensorEvent>()
            { 
                // Lookups accept the key as an Integer or as a decimal string, so "12345" finds
                // the entry stored under 12345. A non-numeric string makes Integer.parseInt throw
                // NumberFormatException, and any other key type returns null.
                @Override
                public SensorEvent get(Object pKey)
                {
                  if( pKey instanceof Integer )
                    return super.get( (Integer) pKey);
                  if( pKey instanceof String )
                  {
                      int iValue = Integer.parseInt( (String) pKey );
                      return super.get( new Integer(iValue ) );
                  }

                  return null;
                }
            });
  }
  
  //------------------------------------------------------------------------------------------------------------------------------------
  // Methods
  //------------------------------------------------------------------------------------------------------------------------------------
  
  public long getFirstAddedEventTime() { return mFirstAddedEventTime; }
  public long getLastAddedEventTime() { return mLastAddedEventTime; }
  public String getContextId() { return mContextId; }
  /**
   * Swaps each '/' for '|', so a context id "a/b" becomes "a|b".
   */
  public String getNameForNameContext(){ return getContextId().replace('/', '|'); }

  public Map<Integer,SensorEvent> getIdentityHashToSensorEvent() { return mIdentityHashToSensorEvent; }

  public void
  addSensorEvent(SensorEvent pEvent)
  {
    if( pEvent == null ) return;
    
    // The key is the identity hash, so adding the same instance twice replaces its own entry,
    // while two distinct events that are equal get separate entries.
    mIdentityHashToSensorEvent.put( System.identityHashCode(pEvent), pEvent );
    
    // Zero marks a time as not yet set. Adding events with times 500, 300 and 800 leaves the first
    // time at 300 and the last at 800.
    if( mFirstAddedEventTime == 0 || mFirstAddedEventTime > pEvent.getTime() )
      mFirstAddedEventTime = pEvent.getTime();
    
    if( mLastAddedEventTime == 0 || mLastAddedEventTime < pEvent.getTime() )
      mLastAddedEventTime = pEvent.getTime();
    
    // An event that names an end event class opens a span and waits on the stack; an end event
    // closes the open event that accepts its class.
    if( pEvent.getEndEventClass() != null )
    {
      mContainingEvents.push( pEvent );
    }
    else if( pEvent.isEndEvent() )
    {
      SensorEvent parent = mContainingEvents.peek();
      // A null peek is taken as an empty stack, so this end event keeps no begin event.
      if( parent == null  )
      {
        sLogger.vlogWarning( "Could not find begin event for close event: {0}", pEvent.getShortDescription());
      }
      else
      {
        // Ideally we should have the pushed event equal the end of the same class.
        // However if we have events getting closed on a different thread or if we miss log statements in the parsing,
        // the potential imbalance can be caught here.
        if( !parent.getEndEventClass().isAssignableFrom( pEvent.getClass() ) )
        {
          // The top does not accept this end event, so the stack is searched for an open event
          // that does; if none does, the stack is left as it is and no begin event is set.
          for(SensorEvent parentCur : mContainingEvents )
          {
            if( parentCur.getEndEventClass().isAssignableFrom( pEvent.getClass() ) )
            {
              SensorEvent parentPopped;
              // Pops every event that sits above the match, warning for each, and the loop's last
              // pop removes the match itself.
              while( parentCur != ( parentPopped = mContainingEvents.pop() ) )
              {
                sLogger.vlogWarning( "Popping un-closed parent {0} for {1}", 
                  parentPopped.getShortDescription(), pEvent.getShortDescription());
              }
              
              pEvent.setBeginEvent( parentCur );
              break;
            }
          }
        }
        else
        {
          // The top opened this kind of event, so it becomes the begin event and is closed.
          pEvent.setBeginEvent( parent );
          mContainingEvents.pop();
        }
      }
    }
  }

      
  /** Returns the sensor events of this context, including the last viewed one, sorted by time */
  public SensorEvent[]
  getSensorEvents()
  {
    List<SensorEvent> listEvents;

    // Iterating a synchronized map's view needs the map's own lock, so the values are copied under
    // it and sorted outside it.
    synchronized( mIdentityHashToSensorEvent )
    {
      listEvents = new ArrayList<SensorEvent>( mIdentityHashToSensorEvent.values() );
    }

    SensorEvent eventViewed = mLastViewed;
    // The last viewed event may have been evicted from a bounded map, so it is added back for the
    // viewer, but not twice when it is still present.
    if( eventViewed != null && !listEvents.contains( eventViewed ) )
        listEvents.add( eventViewed );

    SensorEvent[] events = listEvents.toArray( new SensorEvent[listEvents.size()] );
    Arrays.sort( events, new SensorEventByTimeComparator() );
    return events;
  }

  /** Returns null if pId is null or no event is found */
  public SensorEvent
  getSensorEvent(Integer pId)
  {
    if( pId == null )
      return null;
    SensorEvent eventFound = mIdentityHashToSensorEvent.get(pId);
    
    if( eventFound == null && mLastViewed != null )
    {
      // The last viewed event may no longer be in the map, so match it by its identity hash.
      if( System.identityHashCode( mLastViewed ) ==  pId.intValue() )
      {
        eventFound = mLastViewed;
      }
    }

    return eventFound;
  }
      
  /**
   * Works like getSensorEvent, but a found event becomes the last viewed one, which keeps it
   * reachable and listed after eviction. A miss leaves the previous last viewed event in place.
   */
  public SensorEvent
  getSensorEventForVeiwing( Integer pId )
  {
    SensorEvent event = getSensorEvent( pId );
    if( event != null )
    {
      mLastViewed = event;
    }
    return event;
  }
  
  protected Map<Integer,SensorEvent>
  createBoundedIntToSensorEventMap( final int pMaxSize)
  {
    // Eviction follows insertion order (access order false), so reading an entry does not protect
    // it. With pMaxSize 3, adding a fourth event removes the first one added. The get override
    // matches the unbounded map's and takes Integer or numeric string keys.
    return Collections.synchronizedMap( new LinkedHashMap<Integer,SensorEvent>( pMaxSize, .75f, false )
          {
              @Override
              protected boolean  removeEldestEntry(Map.Entry<Integer,SensorEvent> eldest) {
                  return size() > pMaxSize;
              }
              
              @Override
              public SensorEvent get(Object pKey)
              {
                if( pKey instanceof Integer )
                  return super.get( (Integer) pKey);
                if( pKey instanceof String )
                {
                    int iValue = Integer.parseInt( (String) pKey );
                    return super.get( new Integer(iValue ) );
                }

                return null;
              }
          });
  }

  static public class SensorEventByTimeComparator
    implements Comparator<SensorEvent>
  { 
    /**
     * Orders events by ascending time, with nulls last. Equal times return 0, so Arrays.sort,
     * which is stable for objects, keeps their existing order. For times 200 and 150, the
     * difference is 50, which is positive and gives 1.
     */
    public int 
    compare(SensorEvent pEvent1, SensorEvent pEvent2) 
    {
    	if( pEvent1 == pEvent2) return 0;
    	if( pEvent1 == null ) return 1;
    	if( pEvent2 == null ) return -1;
    	
    	long lDiff = pEvent1.getTime() - pEvent2.getTime();
    	if( lDiff == 0 ) return 0;
    	if( lDiff > 0 ) return 1;
    	
    	return -1;
    }
  }
  
  //------------------------------------------------------------------------------------------------------------------------------------
  // Properties
  //------------------------------------------------------------------------------------------------------------------------------------
  
  ArrayStack<SensorEvent> mContainingEvents = new ArrayStack<SensorEvent>();

  /**
   * Earliest and latest event times seen by addSensorEvent, 0 until the first event arrives;
   * volatile so that readers on other threads see the latest write.
   */
  volatile 
  long mFirstAddedEventTime;
  volatile 
  long mLastAddedEventTime;
  
  String mContextId;
  /**
   * Events keyed by identity hash, wrapped by Collections.synchronizedMap; bounded only when the
   * constructor gets a positive size.
   */
  Map<Integer,SensorEvent> mIdentityHashToSensorEvent;

/**
 * Set only by getSensorEventForVeiwing when a lookup succeeds, and null until then.
 */
volatile
SensorEvent mLastViewed;

}
