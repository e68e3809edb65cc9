package atg.service.event;

import java.sql.Timestamp;
import java.util.Date;
import java.util.EventObject;

/**
 *
 * extend this class if you like.  Certainly not necessary to use this class for event support, its just a convenience.
 *
 *   @version $Id: //product/DAS/version/10.0.3/Java/atg/service/event/GenericEvent.java#2 $$Change: 651448 $
 */
public class GenericEvent extends EventObject {

  //-------------------------------------
  // member variables
  //-------------------------------------
  static final long serialVersionUID = -1954235688796736522L;
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/GenericEvent.java#2 $$Change: 651448 $";

  /**
   * Vanilla events don't have any attached type.
   */
  public static final int TYPE_VANILLA = -1;

  /**
   * define the vanilla "any type"
   */
  public static int[] ALL_TYPES = { TYPE_VANILLA };

  /**
   * our time stamp (using currentTimeMillis)
   */
  protected long mTime;

  /**
   *  Our event type
   */
  protected int mType = TYPE_VANILLA;

  /**
   * Our Date timestamp, the constructor will not proactively create one,
   * one for performance.
   *
   * @see #getTimeAsDate
   */
  protected Date mDate = null;

  /**
   * Our SQL Timestamp timestamp, the constructor will not proactively create
   * one, one for performance.
   *
   * @see #getTimeAsTimestamp
   */
  protected Timestamp mTimestamp = null;

  //-------------------------------------
  // constructors
  //-------------------------------------
  public GenericEvent (Object pSource) {
    super( pSource );
    // The time is taken at construction, not at delivery.
    mTime = System.currentTimeMillis();
  }

  //-------------------------------------
  public GenericEvent (Object pSource, int pEventType) {
    super( pSource );
    mTime = System.currentTimeMillis();
    // Without this argument the type stays TYPE_VANILLA (-1).
    mType = pEventType;
  }

  //-------------------------------------
  // accessor methods
  //-------------------------------------

  /**
   *  Returns the time the event was created (using currentTimeMillis()).
   */
  public long getTime() {
    return mTime;
  }

  //-------------------------------------
  /**
   *  Returns the time the event was created (creating it if we have
   *  to).
   */
  public Date getTimeAsDate() {
    // Created on first call and cached, so every call returns the same Date instance. Date and
    // Timestamp both derive from the same mTime.
    if( mDate == null )
      mDate = new Date( mTime );

    return mDate;
  }

  //-------------------------------------
  /**
   *  Returns the time the event was created (creating it if we have
   *  to).
   */
  public Timestamp getTimeAsTimestamp() {
    // Created on first call and cached, so every call returns the same Timestamp instance.
    if( mTimestamp == null )
      mTimestamp = new Timestamp( mTime );

    return mTimestamp;
  }

  //-------------------------------------
  /**
   *  Returns the event type
   */
  public int getType() {
    return mType;
  }

  //-------------------------------------
  /**
   *  getAllType returns an array of all the event types for this event
   */
  public int[] getAllTypes () {
    // Returns the shared static array, not one built from this event's type. Subclasses with their
    // own types override this method.
    return ALL_TYPES;
  }

  //-------------------------------------
  /**
   *  Overriding EventObject, just for documentation
   */
  @Override
  public Object getSource() {
    return super.getSource();
  }

} // end of class
