/*
 * Serves as the base for sensors whose events describe the request being served. When a
 * RequestSensorEvent is built, it copies the context path, path info, request URI, translated
 * path, query string and servlet path from ServletUtil's current-request accessors. The event text
 * therefore stays fixed after the request moves on. The base event gives default begin and end
 * page descriptions chosen by isEndEvent. The sensor also offers a helper that names a servlet by
 * its Nucleus path, falling back to its class name.
 */
package atg.service.fluoroscope.sensor;

import atg.service.fluoroscope.SensorEvent;
import atg.service.fluoroscope.SensorImpl;
import atg.servlet.ServletUtil;

import java.io.File;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;

/***
 * Base class for sensors whose events describe the current request.
 ****/
public abstract class RequestSensor extends SensorImpl
{
  /**
   *  class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/sensor/RequestSensor.java#2 $$Change: 651448 $";

  // -----------------------------------------------------------------------------------------------
  // subclasses
  // -----------------------------------------------------------------------------------------------
  public abstract class RequestSensorEvent extends SensorEvent
  {
    String mContextPath;
    String mPathInfo;
    String mRequestURI;
    String mPathTranslated;
    String mQueryString;
    String mServletPath;

    protected
    RequestSensorEvent (HttpServletRequest pRequest)
    {
      super (RequestSensor.this);
      // All six values are captured here, once, so later changes to the request do not affect what
      // the event reports.
      mContextPath = ServletUtil.getCurrentContextPath (pRequest);
      mPathInfo = ServletUtil.getCurrentPathInfo (pRequest);
      mRequestURI = ServletUtil.getCurrentRequestURI (pRequest);
      mPathTranslated = ServletUtil.getCurrentPathTranslated (pRequest);
      mQueryString = ServletUtil.getCurrentQueryString (pRequest);
      mServletPath = ServletUtil.getCurrentServletPath (pRequest);
    }
    public String getShortDescription ()
    {
      // A begin event for request URI /index.jsp gives beginPage(/index.jsp); droplet events
      // override this text.
      return (isEndEvent() ? "endPage(" :  "beginPage(")  + mRequestURI + ")";
    }
    public String getLongDescription ()
    {
      return (isEndEvent() ? "End" : "Begin") + " page context " + mContextPath
             + ", servletPath of " + mServletPath+ " pathInfo of " + mPathInfo
             + ", with real path of " + mPathTranslated
             + " and request URI of " + mRequestURI;
    }
    /**
     * By default there is no configuration path or manager component; subclasses override these
     * when they have one.
     */
    public String getConfigurationPath ()
    {
      return null;
    }
    public Object getManagerComponent ()
    {
      return null;
    }

    // Return the translated (real) path of the request as a file, if there is one
    public File getFileReference ()
    {
      // A file is returned only when a translated path was captured at construction.
      if (mPathTranslated != null)
        return new File (mPathTranslated);
      else
        return null;
    }
    
    public String getContextPath ()
    {
      return mContextPath;
    }
    public String getRequestURI ()
    {
      return mRequestURI;
    }
    public String getPathTranslated ()
    {
      return mPathTranslated;
    }
    public String getQueryString ()
    {
      return mQueryString;
    }
    public String getServletPath ()
    {
      return mServletPath;
    }
  }

  // -----------------------------------------------------------------------------------------------  
  protected String getServletNucleusPath (Servlet pServlet)
  {
    // getNameForServlet treats a null result here as meaning that no Nucleus name was found.
    return getNucleus ().getAbsoluteNameOf (pServlet);
  }

  // -----------------------------------------------------------------------------------------------  
  protected String getNameForServlet (Servlet pServlet)
  {
    if (pServlet == null)
      return null;

    String strResult = getServletNucleusPath (pServlet);
    // With no Nucleus name, the fully qualified class name of the servlet is used, so a name is
    // returned for any non-null servlet.
    if (strResult == null)
      strResult = pServlet.getClass().getName();

    return strResult;
  }
  
}
