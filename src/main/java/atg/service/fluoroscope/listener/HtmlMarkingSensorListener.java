package atg.service.fluoroscope.listener;

import atg.service.fluoroscope.SensorEvent;
import atg.servlet.DynamoHttpServletRequest;

/**
 * Decides which responses get sensor markers (pages whose names end with
 * one of handledFileExtensions, and directory requests) and holds the
 * HTML inserter factories the sessions can choose by name.
 */
public class HtmlMarkingSensorListener extends SensorListenerImpl {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/HtmlMarkingSensorListener.java#2 $$Change: 651448 $";

  String[] mHandledFileExtensions = { "jsp", "jhtml", "html", "htm" };
  public void setHandledFileExtensions(String[] pExtensions) { mHandledFileExtensions = pExtensions; }
  public String[] getHandledFileExtensions() { return mHandledFileExtensions; }

  SensorEventHtmlInserterFactory[] mHtmlInserterFactories;
  public void setHtmlInserterFactories(SensorEventHtmlInserterFactory[] pFactories) { mHtmlInserterFactories = pFactories; }
  public SensorEventHtmlInserterFactory[] getHtmlInserterFactories() { return mHtmlInserterFactories; }

  /** The factory whose getFactoryName is the name, or null */
  public SensorEventHtmlInserterFactory getHtmlInserterFactoryForName(String pName) {
    for (int i = 0; mHtmlInserterFactories != null && i < mHtmlInserterFactories.length; i++)
      if (mHtmlInserterFactories[i].getFactoryName().equals(pName))
        return mHtmlInserterFactories[i];
    return null;
  }

  /** True if the response to the request gets sensor markers */
  public boolean shouldHandle(DynamoHttpServletRequest pRequest) {
    if (!isCurrentlyEnabled(pRequest))
      return false;
    String uri = pRequest.getRequestURI();
    if (uri == null)
      return false;
    if (uri.endsWith("/"))
      return true;
    int dot = uri.lastIndexOf('.');
    if (dot < 0 || dot < uri.lastIndexOf('/'))
      return false;
    String ext = uri.substring(dot + 1);
    for (int i = 0; mHandledFileExtensions != null && i < mHandledFileExtensions.length; i++)
      if (mHandledFileExtensions[i].equalsIgnoreCase(ext))
        return true;
    return false;
  }

  /** The markers are written by the position marking listener */
  public void sensed(SensorEvent pEvent) {
  }
}
