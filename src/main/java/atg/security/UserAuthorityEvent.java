package atg.security;

/**
 *  A authority event is the root class for authority events. It consists of all 
 *  of the methods that are common to all events supported by an authority. 
 *  When adding a new authority event create a derivative of this class 
 *  and add useful methods and then publish the data to DataListeners.
 */
public class UserAuthorityEvent
{
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/UserAuthorityEvent.java#2 $$Change: 651448 $";


    private long mTimestamp;
	private UserAuthority mAuthority;

    /**
     * Create an Authority Event
     */

    public UserAuthorityEvent(UserAuthority pAuthority)
    {
		// Taken when the event is constructed, not when it is published; subclasses get it through
		// this constructor.
		mTimestamp = System.currentTimeMillis();
		// Stored as given, not reduced to a base authority. Neither field changes after
		// construction.
		mAuthority = pAuthority;
    }

    /**
     * Return the time stamp in milliseconds. This returns the value
	 * that System.currentTimeMillis() would have had at the time this 
	 * event was created
     */
    public long getTimestamp() { return mTimestamp; }

    /**
     * Return the Authority that generated this event.
     */
    public UserAuthority getUserAuthority() { return mAuthority; }

}
