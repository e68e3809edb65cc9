package atg.service.fluoroscope;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.versionmanager.WorkingContext;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
  class SensorEvent : Abstract class for events sent by a Sensor.
*/


public abstract class SensorEvent
  extends EventObject
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/SensorEvent.java#2 $$Change: 651448 $";

  /**
   * getEditableObjectPropertyNames returns this array itself, so every event shares it and callers
   * must not write into it.
   */
  static final String[] EDITABLE_PROPERTY_NAMES = { "managerComponent" };

  // Member variables:
  //-------------------------------------

  /**
   * The time that the event was created.
   */
  long mTime = System.currentTimeMillis();

  /**
   * Context Id to group together events that happen in the same context, such as during the same
   * page request.
   *
   * @see #calculateContextId()
   */
  String mContextId = calculateContextId();

  /**
   * Current offset in an alert sequence.
   */
  long mOffset = -1;

  /**
   * If this event is an end event, the begin event that
   * it corresponds to, otherwise null.
   */
  SensorEvent mBeginEvent;

  /**
   * Indicates URI to view details of the caching listener associated with the event.
   */
  String mCachingListenerDetailsUri;

  /**
   * Development line id, or null, used to partition events by development line.
   */
  String mDevelopmentLineId = (WorkingContext.getCurrentDevelopmentLine() == null
                               ? null
                               : WorkingContext.getCurrentDevelopmentLine().getID());

  /**
   * Editing urls keyed by "urlNamePrefix:propertyName". Synchronized map.
   */
  Map<String, SensorEvent.EditingUrl> mNameToEditorUrl = Collections.synchronizedMap(new HashMap<String, SensorEvent.EditingUrl>());

  //-------------------------------------
  // constructors.

  /**
   * Construct the event.
   */
  public SensorEvent (final Sensor pSource)
  { super ( pSource );
  }

  /**
   * Convenience method to get the Sensor object that sent
   * this event.
   */
  public Sensor getSensor ()
  {
    // The only constructor takes a Sensor as the source, so this cast cannot fail.
    return (Sensor) getSource ();
  }

  /**
   * Get the unique identifier for this context.
   *
   * @see #calculateContextId()
   */
  public String getContextId ()
  {
    // Computed once, from a field initializer. An override of calculateContextId runs before
    // subclass fields are initialized.
    return mContextId;
  }

  /**
   * Get the id of this event.
   *
   * @return Identifier.
   */
  public String getId ()
  {
    // Identity hash codes can repeat, so two events may share an id and therefore the same HTML
    // id.
    return Integer.toString (System.identityHashCode (this));
  }

  /**
   * Find unique context id for this event.<br>
   * Primarily, uses the current request URI (which identifies a page that was requested).<br>
   * If there is no currently available request, uses the thread name (which at least groups all events occurring on a thread).<br>
   *
   * @see #getContextId()
   */
  protected String calculateContextId ()
  {
    String strContextId = null;

    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest ();
    if (request != null)
    {
      // getRequestURI() excludes the query string, so requests to one page with different
      // parameters share a context.
      return request.getRequestURI ();
    }

    // Pooled threads keep their names, so unrelated work on one thread shares this context.
    return Thread.currentThread ().getName ();
  }

  //-------------------------------------
  /**
    Method getShortDescription :

    Get a short description of this event.

    @return String short description.
  */
  public abstract String getShortDescription
      ()
      ;

  /**
   * Get a longer description of this event.  The difference between
   * getShortDescription and getLongDescription is "as short as you can get
   * away with" rather than "as much information about this event as you can
   * fit into one string."
   */
  public abstract String getLongDescription
      ();

  /**
    * Get the manager component for this event, or null
    * if there isn't any.
    */
  public abstract Object getManagerComponent
        ();

  /**
   * Get the file this event refers to, or null.
   */
  public abstract File getFileReference
        ();

  /**
   * Get the ConfigurationPath to the last component that emitted
   * this SensorEvent.
   */
  public abstract String getConfigurationPath
      ();

  /**
    Method getSymbol :

    The text symbol used to display this event.

    @return String symbol for this.
  */
  public abstract String getSymbol
        ()
        ;

  /**
    Method getCssColor :
    @return String color.
  */
  public abstract String getCssColor
        ()
        ;

  /**
    Method getEventTypeTitle :
    @return String event type title.
  */
  public abstract String getEventTypeTitle
        ()
        ;

  /**
   * @return Return the Class of SensorEvents that end sequences that
   * start in this class, or null if this event doesn't begin events.
   */
  public Class getEndEventClass ()
  { return null;
  }

  /**
   * @return Return true if this event ends a sequence of events, false
   * otherwise.
   */
  public boolean isEndEvent ()
  {
    // Subclasses that end sequences override this. setBeginEvent accepts a begin event only when
    // it returns true.
    return false;
  }

  /**
   * @return Return the begin event that this
   * event ends, or null if none was set.
   */
  public SensorEvent getBeginEvent ()
  { return mBeginEvent;
  }

  /**
   * Set the begin event this event
   * ends to pBeginEvent. Throws a RuntimeException
   * if isEndEvent returns false.
   */
  public void setBeginEvent (SensorEvent pBeginEvent)
  {
    // Checked through the overridable isEndEvent, so on the base class this always throws.
    if (!isEndEvent ())
    {
      throw new RuntimeException ("Can't set a begin event on a non-end event.");
    }
    mBeginEvent = pBeginEvent;
  }

  /**
   * Get the ID of this event's begin event.
   *
   * @return Id or null if there is no begin event.
   */
  public String getBeginEventId ()
  {
    if (mBeginEvent == null)
    { return null;
    }
    return mBeginEvent.getId ();
  }

  /** Get the time that this event occured. */
  public long getTime ()
  { return mTime;
  }

  /** @return Return the current position in an event sequence. */
  public long getOffset ()
  {
    return mOffset;
  }

  /**
   * Set the offset of this event in its sequence.
   */
  public void setOffset (long pOffset)
  {
    mOffset = pOffset;
  }

  //-------------------------------------
  /**
    Method toString :

    @return String .
  */
  public String toString
        ()
        {
          // Calls the abstract getShortDescription, so the result depends on subclass state.
          return "SensorEvent(" + getId() + ", " + getShortDescription() + ")";
        }


  /**
   * @return Returns a CSS style that can be applied to an &lt;a&gt; tag around the event symbol.
   */
  public String getCssSymbolStyle()
  { return "background: " + getCssColor () + "; color: black; font-family: helvetica, arial; text-decoration: none; border: 1px solid black; font-weight: normal; font-style: normal;";
  }

  /**
    Method getSymbolHtml :

    @return String .
  */
  public String getSymbolHtml()
  { return getSymbolHtml(null, null);
  }

  public String getSymbolHtml(String pPrefix, String pSuffix)
  { return getSymbolHtml(pPrefix, null, pSuffix);
  }

  public void setCachingListenerDetailsUri (String pCachingListenerDetailsUri)
  {
    mCachingListenerDetailsUri = pCachingListenerDetailsUri;
  }

  public String getCachingListenerDetailsUri ()
  {
    return mCachingListenerDetailsUri;
  }

  public String getDevelopmentLineId ()
  {
    return mDevelopmentLineId;
  }

  /**
   * @return Return HTML identifier string (prefixed with letters so we can use this as an HTML identifier).
   */
  public String getHtmlSensorId ()
  {
    // The letter prefix makes the id start with a letter, whereas getId() is digits only.
    return "sensorEvent" + getId ();
  }

  public String getSymbolHtml(String pPrefix, String pLinkTarget, String pSuffix)
  {
    return getSymbolHtml(pPrefix, pLinkTarget, pSuffix, null, false);
  }

  public String getSymbolHtml (String pPrefix, String pLinkTarget, String pSuffix, String pAdditionalTitleText, boolean pAsSpan)
  {
    StringBuilder strbuf = new StringBuilder();

    // A null link target becomes "#".
    String strLinkTarget = (pLinkTarget == null ? "#" : pLinkTarget);

    // The span form has no href or title, so pLinkTarget and pAdditionalTitleText are not used.
    if (pAsSpan)
    {
      strbuf.append ("<span");
    } else {
      // Only the title passes through escapeHtmlString. The link target, prefix, suffix and symbol
      // are written as given, so callers supply them as HTML.
      strbuf.append ("<a href='" + strLinkTarget + "' title='");

      String strTitle = this.getLongDescription ();
      if (pAdditionalTitleText != null)
      {
        // The extra text goes on a new line of the tooltip.
        strTitle = strTitle + " \n" + pAdditionalTitleText;
      }

      strbuf.append (ServletUtil.escapeHtmlString (strTitle));
      strbuf.append ("'");
    }


    strbuf.append(" style='" + getCssSymbolStyle());
    strbuf.append ("' id='").append(getHtmlSensorId());
    strbuf.append ("'>");


    strbuf.append ("&nbsp;");

      if ( pPrefix != null )
    { strbuf.append(pPrefix);
    }

    strbuf.append(getSymbol());

    if ( pSuffix != null )
    { strbuf.append(pSuffix);
    }

    strbuf.append ("&nbsp;");

    if (pAsSpan)
    {
      strbuf.append ("</span>");
    } else {
      strbuf.append ("</a>");
    }

    return strbuf.toString();
  }

  /**
   * @return the editor URL for this event, or null.  By default, returns null.
   */
  public String getEditorUrl()
  { return null;
  }

  /**
   * Get the names of additional interesting properties of this
   * SensorEvent.
   * By default, returns null.
   *
   * @return an array of property names for properties related to the event to display.
   */
  public String[] getAdditionalDisplayPropertyNames()
  {
    return null;
  }

  /**
   * Add an editing URL suitable for displaying for this SensorEvent.
   * It is stored under the name "urlNamePrefix:propertyName".
   *
   * @param pUrl  new url
   */
  public void addEditingUrl ( EditingUrl pUrl )
  {
    // Example: prefix "repo" with property "name" gives key "repo:name". With no creator the
    // prefix is null and the key starts with "null:". A URL with the same key replaces the earlier
    // one.
    mNameToEditorUrl.put(pUrl.getUrlNamePrefix () + ":" + pUrl.getPropertyName(), pUrl);
  }

  /**
   * @return the EditingUrl stored under the given name, or null.
   */
  public EditingUrl getEditingUrlByName ( String pName )
  {
    return mNameToEditorUrl.get(pName);
  }

  /**
   * @return the collection of the names of all EditingUrl objects associated with this
   * SensorEvent.
   */
  public Collection<String> getEditingUrlNames ()
  {
    // A live view backed by the map: later additions appear in it, and removing a name removes its
    // URL. Iterating it needs a lock on the map.
    return mNameToEditorUrl.keySet();
  }


  /**
   * @return all EditingUrl objects associated with this
   * SensorEvent.
   */
  public EditingUrl[] getEditingUrls ()
  {
    // values().toArray() of a synchronized map runs under the map's lock, so the array is a
    // consistent snapshot.
    return mNameToEditorUrl.values().toArray(new EditingUrl[0]);
  }

  /**
   * Instead of displaying all properties of the manager component, limit to those
   * names that are relevant to modification.
   *
   * @return an array of property names that are to be editable.  By default,
   * "managerComponent".
   */
  public String[] getEditableObjectPropertyNames()
  { return EDITABLE_PROPERTY_NAMES;
  }

  /** Append string array pTwo to the end of string array pOne and return the result. */
  protected String[] appendStringArrays(String pOne[], String pTwo[])
  {
    // The null and empty cases return an argument itself rather than a copy. An empty pOne with a
    // non-empty pTwo still goes through the copy.
    if ( pOne == null && pTwo == null )
    { return null;
    }
    else if ( pOne == null )
    { return pTwo;
    }
    else if ( pTwo == null || pTwo.length == 0 )
    { return pOne;
    } else {
      // Example: {"a"} and {"b","c"} give {"a","b","c"}.
      String[] result = new String[pOne.length + pTwo.length];
      System.arraycopy ( pOne, 0, result, 0, pOne.length);
      System.arraycopy ( pTwo, 0, result, pOne.length, pTwo.length);
      return result;
    }
  }


  /**
   * An editing URL for a property, together with the EditingUrlCreator that made it.
   */
  static public class EditingUrl
  {
    private String mUrl;

    private String mDisplayName;

    private String mPropertyName;

    private EditingUrlCreator mEditingUrlCreator;

    private boolean mEdit;
    private String  mSurroundingDivName;

    /**
     * Construct the url.
     *
     * @param pCreator the creator of this url.
     * @param pUrl the editing url.
     * @param pPropertyName the name of the property this url edits.
     * @param pDisplayName the name displayed for this url.
     *
     */
    public EditingUrl( EditingUrlCreator pCreator, String pUrl, String pPropertyName, String pDisplayName )
    { mEditingUrlCreator = pCreator;
      // None of the arguments are checked for null.
      mUrl               = pUrl;
      mPropertyName      = pPropertyName;
      mDisplayName       = pDisplayName;
    }

    /** @return the url needed by an editor */
    public String getUrl()
    { return mUrl;
    }

    /** @return the creator passed to the constructor */
    public EditingUrlCreator getEditingUrlCreator()
    { return mEditingUrlCreator;
    }

    /** @return the return value of {@link EditingUrlCreator#getUrlNamePrefix()}, or null
     *          if there is no creator.
     */
    public String getUrlNamePrefix()
    {
      // With no creator, addEditingUrl stores this URL under a key starting with "null:".
      if ( getEditingUrlCreator() == null )
      { return null;
      } else
      { return getEditingUrlCreator().getUrlNamePrefix();
      }
    }

    /**
     * Set the bit indicating if this URL should be auto-loaded in the editor
     */
    public void setEdit( boolean pEdit )
    { mEdit=pEdit;
    }

    /** @return true if this URL should be auto-loaded in the editor */
    public boolean isEdit()
    { return mEdit;
    }

    /** @return the name displayed for this url */
    public String getDisplayName()
    { return mDisplayName;
    }

    /** @return the name of the property this url edits */
    public String getPropertyName()
    { return mPropertyName;
    }

    public void setSurroundingDivName ( String pDivName )
    { mSurroundingDivName = pDivName;
    }

    public String getSurroundingDivName ()
    { return mSurroundingDivName;
    }
  }

}
