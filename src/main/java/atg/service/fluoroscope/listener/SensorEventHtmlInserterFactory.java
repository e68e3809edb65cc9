package atg.service.fluoroscope.listener;

import atg.service.fluoroscope.SensorEvent;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.pagefilter.ParsedAttribute;
import atg.servlet.pagefilter.ParsedTag;

import java.io.IOException;

/**
 * A factory interface used to retrieve a <code>SensorEventHtmlInserter</code>
 * that will receive sensor events and construct additional HTML content and add
 * it to the HTML generated for the page that will be served to the end user.<p>
 *
 * @AUDoNotTranslate
 */
public interface SensorEventHtmlInserterFactory {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/SensorEventHtmlInserterFactory.java#2 $$Change: 651448 $";

  /**
   * @return the name of the factory, most notably for use in fluoroscope reporting
   */
  String getFactoryName();

  /**
   * Returns the <code>SensorEventHtmlInserter</code> for a request.<p>
   *
   * @param pRequest the request to create the html inserter for
   * @return the html inserter specific for this request
   */
  SensorEventHtmlInserter getSensorHtmlInserterForRequest (DynamoHttpServletRequest pRequest);


  /**
   * An extension of <code>SensorEventHtmlInserter</code>, from which an implementation
   * can add markup to existing tags in response to sensor events.<p>
   *
   * {@link #updateForEvent(SensorEvent)} lets the implementation note that an event occurred;
   * {@link #getAdditionalContentForTag(ParsedTag)} and
   * {@link #getAdditionalContentForAttribute(ParsedTag, ParsedAttribute)} return the
   * additional markup to add to a tag, or to one of its attributes.
   */
  public interface AttributeAddingSensorEventHtmlInserter extends SensorEventHtmlInserter {
    /**
     * Allows the <code>SensorEventHtmlInserter</code> to remark on the
     * event, and decide if it should add additional content with future calls
     * to this handler's methods.
     * @param pEvent the sensor event that occurred.
     */
    void updateForEvent (SensorEvent pEvent);

    /**
     * @param pTag the tag who is about to have the given attribute parsed and put in the output stream
     * @param pAttr the attribute that is about to be processed
     * @return the additional content to be added to the attribute
     */
    String getAdditionalContentForAttribute (ParsedTag pTag, ParsedAttribute pAttr);

    /**
     * @param pTag the tag who is just about to be put on the output stream
     * @return the additional content to be added to the tag
     */
    String getAdditionalContentForTag (ParsedTag pTag);
  }

  /**
   * A factory for <code>AttributeAddingSensorEventHtmlInserter</code>s.<p>
   */
  public static interface AttributeAddingSensorEventHtmlInserterFactory extends SensorEventHtmlInserterFactory
  {

  }

  /**
   * An interface from which an implementation
   * can add content to the outgoing HTML in response to sensor events,
   * and provide additional header and footer content.
   */
  public static interface SensorEventHtmlInserter
  {
    /**
     * Allows the <code>SensorEventHtmlInserter</code> to add content
     * in response to an event.
     * @param pEvent the sensor event that occurred
     *
     * @return generated HTML content, or null to put
     * nothing additional onto the output stream
     */
    String getHtmlForSensorEvent (SensorEvent pEvent) throws IOException;

    /**
     * Provides additional boilerplate as required for use by the service.
     *
     * @return a self-contained additional header content, to place just before
     * <code>&lt;/head&gt;</code>
     */
    String getHtmlBeforeEndHead() throws IOException;

    /**
     * Provides additional boilerplate as required for use by the service.
     *
     * @return a self-contained additional content, to place just after
     * the opening body tag
     */
    String getHtmlAfterBeginBody() throws IOException;

    /**
     * Provides additional boilerplate as required for use by the service.
     *
     * @return a self-contained additional content, to place at or near
     * <code>&lt;/body&gt;</code>
     */
    String getHtmlBeforeEndBody() throws IOException;
  }

}
