package atg.service.fluoroscope.listener;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;
import atg.service.fluoroscope.SensorEvent;
import atg.servlet.DynamoHttpServletRequest;

import java.util.Map;

/**
 * Factory component named "Basic" that hands each request its own inserter, bound to that request
 * so that admin links use its server name and port.
 */
public class SensorEventHtmlInserterFactoryImpl 
  extends atg.nucleus.GenericService 
  implements SensorEventHtmlInserterFactory
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/SensorEventHtmlInserterFactoryImpl.java#2 $$Change: 651448 $";

  static final String[] EMPTY_STRING_ARRAY = new String[] {};

  // ---------------------------------------
  // Properties
  // ---------------------------------------

  //-------------------------------------
  // property: emitSymbolAsSpan
  boolean mEmitSymbolAsSpan;

  /** Set whether to emit symbols as a &lt;span&gt;. */
  public void setEmitSymbolAsSpan (boolean pEmitSymbolAsSpan) { mEmitSymbolAsSpan = pEmitSymbolAsSpan; }

  /** Determine whether to emit symbols as a &lt;span&gt;. */
  public boolean isEmitSymbolAsSpan () { return mEmitSymbolAsSpan; }

  //-------------------------------------
  // property: factoryName

  public String getFactoryName () { return "Basic"; }

  //-------------------------------------
  // property: htmlAdminPath
  String mHtmlAdminPath = "/dyn/admin";

  /** Set the pathname of the HTML admin page. */
  public void setHtmlAdminPath (String pHtmlAdminPath) 
  { mHtmlAdminPath = pHtmlAdminPath; }

  /** The pathname of the HTML admin page. */
  public String getHtmlAdminPath () { return mHtmlAdminPath; }

  //-------------------------------------
  // property: includeAdditionalPropertiesInTitleText
  boolean mIncludeAdditionalPropertiesInTitleText = true;

  /** Specifies whether to incorporate additional properties from the
   * SensorEvent into the title text. */
  public void setIncludeAdditionalPropertiesInTitleText (boolean pIncludeAdditionalPropertiesInTitleText) 
  { mIncludeAdditionalPropertiesInTitleText = pIncludeAdditionalPropertiesInTitleText; }

  /** Returns whether to incorporate additional properties from the
   * SensorEvent into the title text. */
  public boolean isIncludeAdditionalPropertiesInTitleText () { return mIncludeAdditionalPropertiesInTitleText; }


  //-------------------------------------
  // property: additionalDisplayPropertyNamesToTitle
  Map<String, String> mAdditionalDisplayPropertyNamesToTitle = null;

  /** Use this to map additional display property names to another
   * name for tooltip. */
  public void setAdditionalDisplayPropertyNamesToTitle(Map<String, String> pAdditionalDisplayPropertyNamesToTitle)
  { mAdditionalDisplayPropertyNamesToTitle = pAdditionalDisplayPropertyNamesToTitle; }

  /** Use this to map additional display property names to another
   * name for tooltip. */
  public Map<String, String> getAdditionalDisplayPropertyNamesToTitle()
  { return mAdditionalDisplayPropertyNamesToTitle; }


  //-------------------------------------
  // property: nucleusHtmlAdminSubPath
  String mNucleusHtmlAdminSubPath = "/nucleus";

  /** Set the root directory component of the URI path used to browse
   * the Nucleus using the Admin UI.  This path is appended to the
   * server name + ":" + port to provide the complete URI. */
  public void setNucleusHtmlAdminSubPath (String pNucleusHtmlAdminSubPath) 
  { mNucleusHtmlAdminSubPath = pNucleusHtmlAdminSubPath; }

  /** Get the root directory component of the URI path used to browse
   * the Nucleus using the Admin UI.  This path is appended to the
   * server name + ":" + port to provide the complete URI. */
  public String getNucleusHtmlAdminSubPath () { return mNucleusHtmlAdminSubPath; }

  // ---------------------------------------
  // Methods
  // ---------------------------------------

  public SensorEventHtmlInserter getSensorHtmlInserterForRequest 
    (atg.servlet.DynamoHttpServletRequest pRequest) 
  { return createSensorHtmlInserter (pRequest); }

  /**
   * A new inserter is built on every call and holds the request it was given, so an instance must
   * not be reused for another request.
   */
  protected SensorEventHtmlInserter createSensorHtmlInserter 
    (atg.servlet.DynamoHttpServletRequest pRequest)
  { return new SensorEventHtmlInserterImpl (pRequest); }


  /**
   * Nucleus path of a component used in admin links. A GenericService reports its own absolute
   * name; any other object is looked up through the Nucleus name unresolver.
   */
  protected String getNucleusPath (Object pObject)
  {
    if (pObject instanceof GenericService)
      return ((GenericService)pObject).getAbsoluteName ();
    return getNucleus ().getNameUnresolver ().unresolveName (pObject);
  }

  // ---------------------------------------
  /**
     SensorEventHtmlInserter instance. <p>
  */
  public class SensorEventHtmlInserterImpl
    implements SensorEventHtmlInserter
  {
    DynamoHttpServletRequest mRequest;

    public SensorEventHtmlInserterImpl (DynamoHttpServletRequest pRequest)
    {
      mRequest = pRequest;
    }

    public DynamoHttpServletRequest getRequest () { return mRequest; }

    /**
     * Builds tooltip text from the event's additional display properties, or null when the feature
     * is switched off, the event names no properties, or none of them has a non-null value.
     */
    public String getAdditionalTitleText (SensorEvent pEvent)
    {
      if (!isIncludeAdditionalPropertiesInTitleText ()) 
	return null;
      String[] strAdditionalProperties = pEvent.getAdditionalDisplayPropertyNames ();
      if (strAdditionalProperties == null)
	return null;
      StringBuilder strbuf = new StringBuilder ();
      for (String strPropName : strAdditionalProperties) {
	try {
	  // A property that can't be found or throws NullPointerException is skipped, and the
	  // remaining properties are still shown. Only the NullPointerException is logged, and only
	  // with debug logging on.
	  Object objValue = DynamicBeans.getSubPropertyValue (pEvent, strPropName);
	  if (objValue != null) {
	    // optionally translate values to a different name
	    String strDisplayName = strPropName;
	    Map<String, String> propToTitle = getAdditionalDisplayPropertyNamesToTitle();
	    // With no map, or no non-null entry for this name, the raw property name is shown.
	    if (null != propToTitle &&
		null != propToTitle.get(strPropName)) {
	      strDisplayName = propToTitle.get(strPropName);
	    }
	    // Every entry, the first included, starts with " \n". Example: name "x" with value 3 gives
	    // " \nx: \n3".
	    strbuf.append (" \n").append (strDisplayName).append (": \n");
	    String strObjValue;
	    // String arrays are joined with " \n-- \n" between elements. For example {"a","b"} gives
	    // "a \n-- \nb". Any other value uses its toString().
	    if (EMPTY_STRING_ARRAY.getClass ().isAssignableFrom (objValue.getClass ())) {
	      String[] strings = (String[]) objValue;
	      StringBuilder strbufObj = new StringBuilder ();
	      for (int i = 0; i < strings.length; i++) {
		if (i != 0)
		  strbufObj.append (" \n-- \n");
		strbufObj.append (strings [i]);
	      } // end for
	      strObjValue = strbufObj.toString ();
	    } else {
	      strObjValue = objValue.toString ();
	    } // end if
	    strbuf.append (strObjValue);	    
	  } // end if
	} catch (PropertyNotFoundException e) {
	  // don't worry about it
	} catch (NullPointerException e) {
	  // don't worry about it, but log in debug
	  if (isLoggingDebug ())
	    logDebug (strPropName, e);
	} // end try-catch
      } // end for
      // Returns null rather than an empty string, so callers can't tell "nothing to show" from
      // "feature off".
      if (strbuf.length () == 0)
	return null;
      return strbuf.toString ();
    } // end getAdditionalTitleText

    protected String getAdminEditorLinkTarget (SensorEvent pEvent, DynamoHttpServletRequest pRequest)
    {
      // Link source in order of preference: the event's caching listener details URI, then its
      // configuration path, then the Nucleus path of its manager component. Example: configuration
      // path "/atg/Foo" with the default sub path gives "/nucleus/atg/Foo".
      String strUri = pEvent.getCachingListenerDetailsUri ();
      if (strUri == null && pEvent.getConfigurationPath () != null) {
	strUri = getNucleusHtmlAdminSubPath () + pEvent.getConfigurationPath ();
      } // end if
      if (strUri == null && pEvent.getManagerComponent () != null) {
	// construct URI for link to HTML admin using Nucleus path
	Object objComponent = pEvent.getManagerComponent ();
	strUri = getNucleusHtmlAdminSubPath () + getNucleusPath (objComponent);
      } // end if
      String strLink = null;
      if (strUri != null)
	strLink = "http://" + getRequest().getServerName() + ":" + getRequest().getServerPort() + strUri;
      return strLink;
    } // end getAdminEditorLinkTarget

    /**
     * Provides the HTML text that belongs in the given event's position.
     * The HTML may represent an open bracket, close bracket, or the symbol.
     * Brackets are handled by looking for <code>getEndEventClass()</code> being 
     * non-null (for the open bracket) or if the event is actually an instance of 
     * the end event (<code>isEndEvent()</code> returns <code>true</code>).  All 
     * other events are returned as their symbol.<p>
     *
     * The symbol is linked to the admin editor for the event, if one can be found. <p>
     *
     * @param pEvent the sensor event to return an HTML string for
     **/
    public String getHtmlForSensorEvent (SensorEvent pEvent)
      throws java.io.IOException
    { 
      StringBuilder strbuf = new StringBuilder ();
      String strLink = getAdminEditorLinkTarget (pEvent, getRequest ());
      // An event with an end event class gets the "[" open bracket and wins over isEndEvent(). End
      // events get "]" and all others get the bare symbol.
      if (pEvent.getEndEventClass () != null)
	strbuf.append (pEvent.getSymbolHtml (null, 
					     strLink,
					     "[",
					     getAdditionalTitleText(pEvent),
					     isEmitSymbolAsSpan ()));
      else if (pEvent.isEndEvent ())
	strbuf.append (pEvent.getSymbolHtml ("]",
					     strLink,
					     null, 
					     getAdditionalTitleText(pEvent),
					     isEmitSymbolAsSpan ()));
      else
	strbuf.append (pEvent.getSymbolHtml (null, strLink, null, getAdditionalTitleText(pEvent), isEmitSymbolAsSpan ()));
      
      return strbuf.toString ();
    } // end getHtmlForSensorEvent


    /** Returns any HTML text that should be emitted before the closing
     * &lt;HEAD&gt; tag.  No default implementation is provided. */
    public String getHtmlBeforeEndHead () throws java.io.IOException 
    { 
      return null; 
    } // end getHtmlBeforeEndHead


    /** Returns any HTML text that should be emitted after the opening
     * &lt;BODY&gt; tag.  No default implementation is provided. */
    public String getHtmlAfterBeginBody () throws java.io.IOException 
    { 
      return null; 
    } // end getHtmlAfterBeginBody


    /** Returns any HTML text that should be emitted before the closing
     * &lt;BODY&gt; tag.  No default implementation is provided. */
    public String getHtmlBeforeEndBody () throws java.io.IOException 
    { 
      return null; 
    } // end getHtmlBeforeEndBody


  } // end class SensorEventHtmlInserterImpl

} // end class SensorEventHtmlInserterFactoryImpl
