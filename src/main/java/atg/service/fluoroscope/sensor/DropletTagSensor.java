package atg.service.fluoroscope.sensor;

import atg.core.util.StringUtils;
import atg.service.configuration.DspTagLibConfiguration;
import atg.service.fluoroscope.SensorManagerService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.jsp.PageContext;

//----------------------------------------------------------------------
/**
 * A listener that watches for the beginning and end of droplet tags.  
**/
@SuppressWarnings("unchecked")
public class DropletTagSensor
  extends PageTagSensor
  implements DspTagLibConfiguration.DropletTagListener
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/sensor/DropletTagSensor.java#2 $$Change: 651448 $";
  
  /**
   * Background color for droplet event symbols, shared by begin and end events.
   */
  public static final String DROPLET_TAG_COLOR = "#FFF68F";

  /**
   * Property names resolved by bean lookup: "stackFrameString" reads getStackFrameString() and
   * "stackFrame" reads getStackFrame(). These names must keep matching those getters.
   */
  static final String[] BASE_ADDITIONAL_PROPERTIES = 
    new String[] { "stackFrameString" };

  static final String[] ADDITIONAL_EDITABLE_PROPERTY_NAMES =
    new String[] { "stackFrame" };
  
  //----------------------------------------
  // PROPERTY: dropletClassNameToAdditionalDisplayProperties
  Map<Class, String[]> mDropletClassNameToAdditionalDisplayPropertiesMap;

  /** Sets the additional display properties per droplet class from a
   * list of entries of the form:
   *
   * <pre>
   * className=prop1,prop2,prop3
   * </pre>
   *
   * The key is loaded as a class with this component's class loader
   * and the value is split at commas.  An entry without "=" causes an
   * IllegalArgumentException; classes that can't be loaded are logged
   * as warnings and skipped.
   **/
  public void setDropletClassNameToAdditionalDisplayProperties (List<String> pDropletClassNameToAdditionalDisplayProperties)
  { 
    // Null clears the setting. Otherwise a new map replaces the old one, and it is installed
    // before parsing, so an entry without "=" throws with the earlier entries already in place.
    if (pDropletClassNameToAdditionalDisplayProperties == null) {
      mDropletClassNameToAdditionalDisplayPropertiesMap = null;
    } else {
      // Insertion order is kept because lookup returns the first matching class. List subclasses
      // before their superclasses.
      mDropletClassNameToAdditionalDisplayPropertiesMap = new LinkedHashMap<Class,String[]> ();
      for (String strCur : pDropletClassNameToAdditionalDisplayProperties) {
	int idxEquals = strCur.indexOf ("=");
	if (idxEquals == -1)
	  throw new IllegalArgumentException (strCur);
	// Example: "a.b.MyDroplet=foo,bar" gives key "a.b.MyDroplet" and value "foo,bar", which is
	// split at commas. Only the value is trimmed, so spaces around the key make the class load
	// fail.
	String strKey = strCur.substring (0, idxEquals);
	String strValue = strCur.substring (idxEquals + 1).trim ();
	try {
	  Class classFound = getClass ().getClassLoader ().loadClass (strKey);
	  mDropletClassNameToAdditionalDisplayPropertiesMap.put 
	    (classFound, 
	     StringUtils.splitStringAtCharacter (strValue, ','));
	} catch (ClassNotFoundException e) {
	  // log and skip this entry
	  vlogWarning ("Warning, failed to load class {0} based on {1}", strKey, strCur);
	} // end try-catch
      } // end for
    } // end if
  } // end setDropletClassNameToAdditionalDisplayProperties

  /** Returns the additional display properties per droplet class as a
   * list of key=prop1,prop2,... entries, or null if none are set.
   **/
  public List<String> getDropletClassNameToAdditionalDisplayProperties ()
  { 
    if (mDropletClassNameToAdditionalDisplayPropertiesMap == null)
      return null;
    ArrayList<String> listResult = new ArrayList<String> ();
    for (Map.Entry<Class, String[]> entryCur : mDropletClassNameToAdditionalDisplayPropertiesMap.entrySet ()) {
      listResult.add (entryCur.getKey ().getName () + "=" +
		      StringUtils.joinStringsWithQuoting (entryCur.getValue (), ',')); // see comments on setDropletClassNameToAdditionalDisplayProperties
    } // end for
    return listResult;
  } // end getDropletClassNameToAdditionalDisplayProperties

  //----------------------------------------
  // PROPERTY: dropletClassNameToAdditionalDisplayPropertiesMap
  /** provides an explictly-typed map of droplet classes to
   * additional properties to display in the event data.  Each map
   * entry's key is a droplet class, and the value is an array of
   * property names to display for droplets of that class.
   **/
  public void setDropletClassNameToAdditionalDisplayPropertiesMap (Map<Class, String[]> pDropletClassNameToAdditionalDisplayPropertiesMap)
  {
    mDropletClassNameToAdditionalDisplayPropertiesMap = pDropletClassNameToAdditionalDisplayPropertiesMap;
  } // end setDropletClassNameToAdditionalDisplayPropertiesMap

  /** provides an explictly-typed map of droplet classes to
   * additional properties to display in the event data.  Each map
   * entry's key is a droplet class, and the value is an array of
   * property names to display for droplets of that class.
   **/
  public Map<Class, String[]> getDropletClassNameToAdditionalDisplayPropertiesMap ()
  {
    return mDropletClassNameToAdditionalDisplayPropertiesMap;
  } // end getDropletClassNameToAdditionalDisplayPropertiesMap



  //----------------------------------------
  /**
   * Locates the map entry for additional display properties for the
   * specified droplet servlet type.
   **/
  protected String[] getDropletSubTypeAdditionalDisplayPropertyNames (Servlet pServlet)
  {
    if (mDropletClassNameToAdditionalDisplayPropertiesMap == null)
      return null;
    // The first key assignable from the servlet's class wins, following the map's iteration order.
    // A map passed to the Map setter keeps whatever ordering that map has. pServlet must be
    // non-null when a map is set.
    for (Class classCur : mDropletClassNameToAdditionalDisplayPropertiesMap.keySet ()) {
      if (classCur.isAssignableFrom (pServlet.getClass ()))
	// found the (first) entry where the key is assignable from the servlet's real class
	return mDropletClassNameToAdditionalDisplayPropertiesMap.get (classCur);
    } // end for
    // nothing found
    return null;
  } // end getDropletSubTypeAdditionalDisplayPropertyNames

  //----------------------------------------
  // hooks
  //----------------------------------------

  // ---------------------------------------
  protected void enable ()
  {
    // Registers with the tag library configuration. The base class calls this on start or when
    // enabled while running, and disable() mirrors it.
    getDspTagLibConfiguration ().addDropletTagListener (this);
  }

  // ---------------------------------------
  protected void disable ()
  {
    getDspTagLibConfiguration ().removeDropletTagListener (this);
  }

  //=========================================================
  // METHODS
  //=========================================================

  //----------------------------------------
  // beginPageTag

  /** this is not the method called for droplets; this throws
      UnsupportedOperationException */
  public void beginPageTag (PageContext pContext) 
  {
    // Droplets are reported through beginDropletTag and endDropletTag instead.
    throw new UnsupportedOperationException ();
  }

  //----------------------------------------
  // endPageTag

  /** this is not the method called for droplets; this throws
      UnsupportedOperationException */
  public void endPageTag (PageContext pContext)
  {
    throw new UnsupportedOperationException ();
  }

  //----------------------------------------
  // beginDropletTag
  
  public void beginDropletTag(PageContext pPageContext,
                              Servlet pServlet,
                              boolean pUsingBufferedBodyContent)
  {
    // Checked without a request, so an attached SensorManager is asked with a null request.
    if (! isCurrentlyEnabled ()) {
      return;
    } // end if
    
    // suspend sensor events while building the event, then restore it
    boolean bRestore = 
      SensorManagerService.setSuspendSensorEventsStatic (true);
    DropletBeginSensorEvent event;
    try {
      // The previous suspension state is restored in finally even if the constructor throws. The
      // event is fired only afterwards, under the caller's original state.
      event = new DropletBeginSensorEvent (pPageContext, pServlet, pUsingBufferedBodyContent);
    } finally {
      SensorManagerService.setSuspendSensorEventsStatic (bRestore);
    } // end try-finally

    fireSensorEvent (event);
  }

  //----------------------------------------
  // endDropletTag
  public void endDropletTag(PageContext pPageContext,
                            Servlet pServlet)
  {
    if (! isCurrentlyEnabled ()) 
      return;
    // End events are built and fired without changing event suspension.
    fireSensorEvent (new DropletEndSensorEvent (pPageContext, pServlet));
  }


  //=========================================================
  // EVENT CLASSES
  //=========================================================

  public abstract class DropletSensorEvent
    extends PageTagSensor.PageSensorEvent
  {

    Servlet mServlet;

    protected DropletSensorEvent (PageContext pPageContext,
				  Servlet pServlet)
    {
      super (pPageContext);
      mServlet = pServlet;
    }

    public Servlet getServlet () { return mServlet; }

    public String getSymbol ()
    {
      // Same symbol for begin and end events. Bracket placement comes from getEndEventClass() and
      // isEndEvent().
      return "d";
    }
    
    public String getCssColor ()
    {
      return DROPLET_TAG_COLOR;
    }

    public String getShortDescription ()
    {
      return (isEndEvent () ? 
	      "endDroplet(" : 
	      "beginDroplet(") + 
	      getNameForServlet (mServlet) + ")";
    }

    public String getLongDescription ()
    {
      return
	(isEndEvent () ? 
	 "End" : "Begin") + " droplet " +
	getNameForServlet (mServlet) +
	" on page " + getRequestURI ();
    }

    /**
     * Both the link target and the managed component come from the droplet servlet.
     */
    public String getConfigurationPath ()
    { return DropletTagSensor.this.getServletNucleusPath (mServlet); }

    public Object getManagerComponent ()
    { return mServlet; }
  } // end class DropletSensorEvent

  //----------------------------------------
  // DropletBeginSensorEvent
  
  public class DropletBeginSensorEvent
    extends DropletSensorEvent
  {

    boolean mUsingBufferedBodyContent;

    Map mStackFrame;

    protected DropletBeginSensorEvent (PageContext pPageContext,
                                       Servlet pServlet,
                                       boolean pUsingBufferedBodyContent)
    {
      super (pPageContext, pServlet);
      mUsingBufferedBodyContent = pUsingBufferedBodyContent;
      // get a copy of the stack frame, in case it gets changed by the Droplet's operation,
      // i.e. using <put> or the like
      DynamoHttpServletRequest request = 
        ServletUtil.getDynamoRequest (pPageContext.getRequest ());
      // If the request is not a Dynamo request, no frame is captured, and getStackFrameString()
      // returns null.
      if (request != null) {
        mStackFrame = new HashMap (request.getMapForCurrentFrame () );
      }
    }

    //-----------------------------------
    // OVERRIDES

    public String getEventTypeTitle ()
    {
      return "Begin Droplet";
    }

    /**
     * A non-null end event class makes the HTML inserter render this event as an open bracket.
     */
    public Class getEndEventClass ()
    {
      return DropletEndSensorEvent.class;
    }

    //-----------------------------------

    public Map getStackFrame () { return mStackFrame; }

    public String getStackFrameString ()
    {
      // Same pattern as in beginDropletTag: events are suspended while the values' toString()
      // runs and the state is restored in finally, including on early return.
      boolean bRestore = 
	SensorManagerService.setSuspendSensorEventsStatic (true);
      try {
	if (mStackFrame == null)
	  return null;
	// Keys are sorted so output is stable and must be Strings. Example: {b=2, a=1} gives "a: 1\nb:
	// 2\n".
	List<String> keyList = new ArrayList (mStackFrame.keySet ());
	Collections.sort (keyList);
	StringBuilder strbuf = new StringBuilder ();
	for (String strKey : keyList)
          strbuf.append (strKey).append (": ").append (mStackFrame.get (strKey)).append ("\n");
	return strbuf.toString ();
      } finally {
	SensorManagerService.setSuspendSensorEventsStatic (bRestore);
      } // end try-finally
    } // end getStackFrameString

    //-----------------------------------
    
    public String[] getAdditionalDisplayPropertyNames ()
    {
      String[] propNames = getDropletSubTypeAdditionalDisplayPropertyNames (mServlet);
      // "stackFrameString" always comes first, followed by any names configured for this droplet's
      // class.
      return appendStringArrays (BASE_ADDITIONAL_PROPERTIES, propNames);
    } // end getAdditionalDisplayPropertyNames

    //-----------------------------------
    
    public String[] getEditableObjectPropertyNames ()
    { 
      return appendStringArrays (super.getEditableObjectPropertyNames (),
				 ADDITIONAL_EDITABLE_PROPERTY_NAMES);
    } // end getEditableObjectPropertyNames

    //-----------------------------------
    
  } // end class DropletBeginSensorEvent

  //----------------------------------------
  // DropletEndSensorEvent

  public class DropletEndSensorEvent
    extends DropletSensorEvent
  {
    //-------------------------------------
    public String getEventTypeTitle () { return "End Droplet"; }

    //-------------------------------------
    protected DropletEndSensorEvent (PageContext pPageContext,
				     Servlet pServlet)
    {
      super (pPageContext, pServlet);
      mServlet = pServlet;
    }

    //-------------------------------------
    public boolean isEndEvent () { return true; }

  } // end class DropletEndSensorEvent

} // end class DropletTagSensor
