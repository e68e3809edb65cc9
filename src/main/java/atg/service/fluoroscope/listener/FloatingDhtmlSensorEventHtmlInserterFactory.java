/*
 * Supplies the "Dynamic HTML" inserter factory. Its inserters behave like the DHTML inserters they
 * extend, except that their end-of-body HTML is preceded by a script calling
 * atgs.setMarkerElementName("span"). Each inserter also records the offset of the last event it
 * rendered.
 */
package atg.service.fluoroscope.listener;

import atg.service.fluoroscope.SensorEvent;
import atg.servlet.DynamoHttpServletRequest;

import java.io.IOException;

/**
 *  A dynamic HTML inserter factory whose inserters use span elements as sensor event markers.
 */
public class 
FloatingDhtmlSensorEventHtmlInserterFactory
  extends DhtmlSensorEventHtmlInserterFactory
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/FloatingDhtmlSensorEventHtmlInserterFactory.java#2 $$Change: 651448 $";

  @Override
  public String
  getFactoryName()
  {
    return "Dynamic HTML";
  }

  @Override
  protected SensorEventHtmlInserter
  createSensorHtmlInserter( DynamoHttpServletRequest pRequest )
  {
    // Each call builds a new inserter, so mLastOffset is not shared between inserters.
    return new FloatingDhtmlSensorEventHtmlInserter( pRequest );
  }

  public class
  FloatingDhtmlSensorEventHtmlInserter
    extends DhtmlSensorEventHtmlInserter
  {
    /**
     * Offset of the most recently rendered event, and -1 before any event has been rendered.
     */
    long mLastOffset = -1;

    public
    FloatingDhtmlSensorEventHtmlInserter(DynamoHttpServletRequest pRequest)
    {
      super(pRequest);
    }

    @Override
    public String getHtmlForSensorEvent( SensorEvent pEvent )
                                             throws IOException
    {
      mLastOffset = pEvent.getOffset();

      return super.getHtmlForSensorEvent(pEvent);
    }

    @Override
    public String getHtmlBeforeEndHead()
                           throws IOException
    {
      return super.getHtmlBeforeEndHead();
    }

    @Override
    public String getHtmlAfterBeginBody()
                           throws IOException
    {
      return super.getHtmlAfterBeginBody();
    }

    @Override
    public String getHtmlBeforeEndBody()
                           throws IOException
    {
      // The script comes ahead of the superclass's end-of-body HTML in the page.
      String strResult = "<script type=\"text/javascript\">atgs.setMarkerElementName(\"span\");</script>\n";
      return strResult + super.getHtmlBeforeEndBody();
    }
  }
}
