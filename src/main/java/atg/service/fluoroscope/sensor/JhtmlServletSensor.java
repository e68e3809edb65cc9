/*
 * Reports JHTML page and droplet activity as sensor events. While enabled, the sensor is
 * registered as a listener on the configured PageCompileServlet, and each servletBegin or
 * servletEnd callback fires one event if the sensor is currently enabled. A PageCompileServlet
 * produces a page event and any other servlet produces a droplet event, and each begin event names
 * the end event class that servletEnd fires for the same kind of servlet. Droplet begin events
 * keep a copy of the request's current frame map and get extra display property names from the
 * droplet tag sensor.
 */
package atg.service.fluoroscope.sensor;

import atg.nucleus.GenericService;
import atg.service.fluoroscope.SensorManagerService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.pagecompile.PageCompileServlet;
import atg.servlet.pagecompile.ServletListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;

public class JhtmlServletSensor extends RequestSensor implements ServletListener
{
  /**
   *  class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/sensor/JhtmlServletSensor.java#2 $$Change: 651448 $";

  /**
   * Property names that come first in every droplet begin event's additional display properties;
   * they follow bean naming for getStackFrameString and getStackFrame below.
   */
  static final String [] BASE_ADDITIONAL_PROPERTIES = new String []
    {
      "stackFrameString",
      "stackFrame"
    };

  /**
   * Gives the extra display property names for each droplet type; it must be set before a droplet
   * begin event is asked for its additional properties, because that call dereferences it.
   */
  private DropletTagSensor mDropletTagSensor;
  public void setDropletTagSensor (DropletTagSensor pDropletTagSensor)
  {
    mDropletTagSensor = pDropletTagSensor;
  }
  public DropletTagSensor getDropletTagSensor ()
  {
    return mDropletTagSensor;
  }


  /**
   * enable and disable both dereference this servlet, so it must be configured before either runs.
   */
  PageCompileServlet mPageCompileServlet;
  public void setPageCompileServlet (PageCompileServlet pPageCompileServlet)
  {
    mPageCompileServlet = pPageCompileServlet;
  }
  /***
   * Get our PageCompileServlet.
   ***/
  public PageCompileServlet getPageCompileServlet ()
  {
    return mPageCompileServlet;
  }


  //-----------------------------------------------------------------------------------------------
  @Override
  protected void enable ()
  {
    // Registering here is what makes servletBegin and servletEnd receive callbacks; disable
    // removes the same listener.
    getPageCompileServlet ().addServletListener (this);
  }
  @Override
  protected void disable ()
  {
    getPageCompileServlet ().removeServletListener (this);
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  public void servletBegin (DynamoHttpServletRequest pRequest, Servlet pServlet)
  {
    // No point in continuing if we're disabled...
    if (!isCurrentlyEnabled()) return;

    // A PageCompileServlet is treated as the whole page and any other servlet as a droplet run
    // inside it; servletEnd applies the same test, so begin and end events come in matching kinds.
    if (pServlet instanceof PageCompileServlet)
      fireSensorEvent (new JhtmlPageBeginSensorEvent (pRequest));
    else
      fireSensorEvent (new JhtmlDropletBeginSensorEvent (pRequest, pServlet));
  }

  @Override
  public void servletEnd (DynamoHttpServletRequest pRequest, Servlet pServlet)
  {
    // No point in continuing if we're disabled...
    if (!isCurrentlyEnabled()) return;

    if (pServlet instanceof PageCompileServlet)
      fireSensorEvent (new JhtmlPageEndSensorEvent (pRequest));
    else
      fireSensorEvent (new JhtmlDropletEndSensorEvent (pRequest, pServlet));
  }

  //-----------------------------------------------------------------------------------------------
  public abstract class JhtmlPageSensorEvent extends RequestSensor.RequestSensorEvent
  {
    protected JhtmlPageSensorEvent (DynamoHttpServletRequest pRequest)
    {
      super (pRequest);
    }

    /**
     * Symbol and colour shared by page begin and page end events.
     */
    public String getSymbol ()
    {
      return "i";
    }

    public String getCssColor ()
    {
      return "white";
    }
  }

  public class JhtmlPageBeginSensorEvent extends JhtmlPageSensorEvent
  {
    protected
    JhtmlPageBeginSensorEvent (DynamoHttpServletRequest pRequest)
    {
      super (pRequest);
    }
    public String getEventTypeTitle ()
    {
      return "Begin Page";
    }
    /**
     * Names the class of the event that closes this one, which is what servletEnd fires for a
     * PageCompileServlet.
     */
    public Class getEndEventClass ()
    {
      return JhtmlPageEndSensorEvent.class;
    }
  }

  public class JhtmlPageEndSensorEvent extends JhtmlPageSensorEvent
  {
    protected
    JhtmlPageEndSensorEvent (DynamoHttpServletRequest pRequest)
    {
      super (pRequest);
    }
    public String getEventTypeTitle ()
    {
      return "End Page";
    }
    public String getSymbol ()
    {
      return "i";
    }
    public boolean isEndEvent ()
    {
      return true;
    }
  }

  //-----------------------------------------------------------------------------------------------
  public abstract class JhtmlDropletSensorEvent extends RequestSensor.RequestSensorEvent
  {
    /**
     * Kept so the descriptions and the configuration path can name the droplet.
     */
    Servlet mServlet;

    protected JhtmlDropletSensorEvent (DynamoHttpServletRequest pRequest, Servlet pServlet)
    {
      super (pRequest);
      mServlet = pServlet;
    }

    @Override
    public String getShortDescription ()
    {
      // The prefix depends on isEndEvent, which only the end subclass overrides to true; a begin
      // event for a servlet with no Nucleus path gives beginDroplet(<its class name>) through
      // getNameForServlet.
      return (isEndEvent() ? "endDroplet(" :  "beginDroplet(") 
             + getNameForServlet (mServlet) + ")";
    }
    @Override
    public String getLongDescription ()
    {
      return (isEndEvent() ? "End" : "Begin") + " droplet " + getNameForServlet (mServlet) 
             + " on page " + getRequestURI ();
    }
    
    public String getSymbol ()
    {
      return "d";
    }
    public String getCssColor ()
    {
      return "#FFF68F";
    }
    public String getConfigurationPath ()
    {
      // A GenericService reports its own absolute Nucleus name; any other servlet is looked up
      // through the Nucleus name unresolver.
      if (mServlet instanceof GenericService)
        return ((GenericService)mServlet).getAbsoluteName();
      else
        return JhtmlServletSensor.this.getNucleus().getNameUnresolver().unresolveName (mServlet);
    }

    
  }

  public class JhtmlDropletBeginSensorEvent extends JhtmlDropletSensorEvent
  {
    Map mStackFrame;

    protected JhtmlDropletBeginSensorEvent (DynamoHttpServletRequest pRequest, Servlet pServlet)
    {
      super (pRequest, pServlet);
      // Copies the current frame map into a new HashMap so that later changes to the frame do not
      // alter the event; a null request leaves mStackFrame null.
      if (pRequest != null)
        mStackFrame = new HashMap (pRequest.getMapForCurrentFrame());
    }
    public String getEventTypeTitle ()
    {
      return "Begin Droplet";
    }

    //-----------------------------------------------------------------------------------------------
    public Map getStackFrame ()
    {
      return mStackFrame;
    }
    public String getStackFrameString ()
    {
      // Change the static suspend state while building the string and restore it afterwards
      boolean bRestore = SensorManagerService.setSuspendSensorEventsStatic (true);
      
      try {
        if (mStackFrame == null)
          return null;

        // Sorting the keys gives a stable order: keys "b" and "a" produce "a: <value>\nb:
        // <value>\n".
        List <String> keyList = new ArrayList <String> (mStackFrame.keySet());
        Collections.sort (keyList);

        StringBuilder strbuf = new StringBuilder ();

        for (String strKey: keyList)
          strbuf.append (strKey).append (": ").append (mStackFrame.get (strKey)).append ("\n");

        return strbuf.toString();
      }
      finally {
        SensorManagerService.setSuspendSensorEventsStatic (bRestore);
      }
    }

    //-----------------------------------------------------------------------------------------------
    public Class getEndEventClass ()
    {
      return JhtmlDropletEndSensorEvent.class;
    }

    //-----------------------------------------------------------------------------------------------
    public String [] getAdditionalDisplayPropertyNames ()
    {
      // The base properties come first, followed by those the droplet sub type would like displayed...
      String [] propNames = JhtmlServletSensor.this.getDropletTagSensor().getDropletSubTypeAdditionalDisplayPropertyNames (mServlet);
      // Now merge the two of these...
      return appendStringArrays (BASE_ADDITIONAL_PROPERTIES, propNames);
    }
  }

  public class JhtmlDropletEndSensorEvent extends JhtmlDropletSensorEvent
  {
    protected JhtmlDropletEndSensorEvent (DynamoHttpServletRequest pRequest, Servlet pServlet)
    {
      super (pRequest, pServlet);
    }
    public String getEventTypeTitle ()
    {
      return "End Droplet";
    }
    public boolean isEndEvent ()
    {
      return true;
    }
  }
}
