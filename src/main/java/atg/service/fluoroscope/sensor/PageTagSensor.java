/*
 * Reports JSP page tag activity as sensor events. While enabled, the sensor is registered as a
 * page tag listener on the configured DspTagLibConfiguration. Each beginPageTag or endPageTag call
 * fires a begin or end page event if the sensor is currently enabled. Each event takes its request
 * data from the PageContext's request, and the begin event names the end event class that closes
 * it.
 */
package atg.service.fluoroscope.sensor;

import atg.service.configuration.DspTagLibConfiguration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class PageTagSensor extends RequestSensor implements DspTagLibConfiguration.PageTagListener
{
  /**
   *  class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/sensor/PageTagSensor.java#2 $$Change: 651448 $";

  /**
   * enable and disable dereference this configuration, so it must be set before either runs.
   */
  DspTagLibConfiguration mDspTagLibConfiguration;
  public void setDspTagLibConfiguration (DspTagLibConfiguration pDspTagLibConfiguration)
  {
    mDspTagLibConfiguration = pDspTagLibConfiguration;
  }
  public DspTagLibConfiguration getDspTagLibConfiguration ()
  {
    return mDspTagLibConfiguration;
  }


  //-----------------------------------------------------------------------------------------------
  @Override
  protected void enable ()
  {
    // Register to listen to the tag library events...
    getDspTagLibConfiguration().addPageTagListener (this);
  }
  @Override
  protected void disable ()
  {
    getDspTagLibConfiguration().removePageTagListener (this);
  }

  //-----------------------------------------------------------------------------------------------
  public void beginPageTag (PageContext pContext)
  {
    // The enabled state is checked on each callback, so no event is built while the sensor is off.
    if (isCurrentlyEnabled())
      fireSensorEvent (new PageBeginSensorEvent (pContext));
  }
  public void endPageTag (PageContext pContext)
  {
    if (isCurrentlyEnabled())
      fireSensorEvent (new PageEndSensorEvent (pContext));
  }

  //-----------------------------------------------------------------------------------------------
  public abstract class PageSensorEvent extends RequestSensor.RequestSensorEvent
  {
    protected PageSensorEvent (PageContext pPageContext)
    {
      // The page's request is cast to HttpServletRequest; a request of another type throws
      // ClassCastException here.
      super ((HttpServletRequest)pPageContext.getRequest());
    }
    public String getSymbol ()
    {
      return "i";
    }
    public String getCssColor ()
    {
      return "Beige";
    }
  }

  public class PageBeginSensorEvent extends PageSensorEvent
  {
    protected
    PageBeginSensorEvent (PageContext pPageContext)
    {
      super (pPageContext);
    }
    public String getEventTypeTitle ()
    {
      return "Begin Page";
    }
    /**
     * Names the class of the event that endPageTag fires to close this one.
     */
    public Class getEndEventClass ()
    {
      return PageEndSensorEvent.class;
    }
  }

  public class PageEndSensorEvent extends PageSensorEvent
  {
    protected
    PageEndSensorEvent (PageContext pPageContext)
    {
      super (pPageContext);
    }
    public String getEventTypeTitle ()
    {
      return "End Page";
    }
    public String getSymbol ()
    {
      return "i";
    }
    public String getCssColor ()
    {
      return "Beige";
    }
    public boolean isEndEvent ()
    {
      return true;
    }
  }
}
