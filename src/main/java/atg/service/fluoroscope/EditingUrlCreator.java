package atg.service.fluoroscope;

import atg.servlet.DynamoHttpServletRequest;

/**
 * This interface is intended to be implemented by objects that
 * can provide specialized editing urls for SensorEvent classes.
 *
 * A EditingUrlCreator is specified for an EditingUrl, and
 * it exercises control over the nature of the editing URL.
 */
public interface EditingUrlCreator {

    /**
     * Though declared without final, an interface field is implicitly final and cannot be
     * reassigned.
     */
    public static String CLASS_VERSION =
       "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/EditingUrlCreator.java#2 $$Change: 651448 $";

    /**
     * Prefix used to build the names under which a SensorEvent stores
     * the editing urls of this creator.
     */
    public String getUrlNamePrefix();

    /**
     * Add the editing urls for the given SensorEvent.
     */
    public void addEditingUrls(SensorEvent pEvent, DynamoHttpServletRequest pRequest);
}
