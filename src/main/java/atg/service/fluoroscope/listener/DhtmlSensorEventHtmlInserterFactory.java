package atg.service.fluoroscope.listener;

import atg.service.fluoroscope.SensorEvent;
import atg.servlet.DynamoHttpServletRequest;

import java.io.IOException;

/**
 * An inserter factory whose inserters mark sensor events with elements a
 * script of the page (atgs) shows and hides.
 */
public class DhtmlSensorEventHtmlInserterFactory
  extends SensorEventHtmlInserterFactoryImpl
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/DhtmlSensorEventHtmlInserterFactory.java#2 $$Change: 651448 $";

  String mScriptUri = "/dyn/admin/atg/dynamo/admin/fluoroscope/atgs.js";
  /** The URI of the marker script */
  public void setScriptUri(String pScriptUri) { mScriptUri = pScriptUri; }
  public String getScriptUri() { return mScriptUri; }

  @Override
  public String getFactoryName() {
    return "Dynamic HTML (block)";
  }

  @Override
  protected SensorEventHtmlInserter createSensorHtmlInserter(DynamoHttpServletRequest pRequest) {
    return new DhtmlSensorEventHtmlInserter(pRequest);
  }

  public class DhtmlSensorEventHtmlInserter
    extends SensorEventHtmlInserterImpl
  {
    public DhtmlSensorEventHtmlInserter(DynamoHttpServletRequest pRequest) {
      super(pRequest);
    }

    /** The event's symbol inside a marker element the script finds by class */
    @Override
    public String getHtmlForSensorEvent(SensorEvent pEvent) throws IOException {
      return "<span class=\"atgsMarker\" id=\"atgs" + System.identityHashCode(pEvent) + "\">" +
        super.getHtmlForSensorEvent(pEvent) + "</span>";
    }

    @Override
    public String getHtmlBeforeEndHead() throws IOException {
      return "<script type=\"text/javascript\" src=\"" + getScriptUri() + "\"></script>\n";
    }

    /** Script statements that start the markers */
    @Override
    public String getHtmlBeforeEndBody() throws IOException {
      return "<script type=\"text/javascript\">atgs.showMarkers();</script>\n";
    }
  }
}
