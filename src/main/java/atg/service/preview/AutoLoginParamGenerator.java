package atg.service.preview;

/**
 * When specified as a resolvable by a preview URL service, a generator allows
 * specification of a URL parameter i.e. type=value that may be conditionally 
 * appended to the preview service URL.
 *
 * @see PreviewURL
 */
public interface AutoLoginParamGenerator {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/preview/AutoLoginParamGenerator.java#2 $$Change: 651448 $";

    /**
     * Method returning boolean flag indicating whether param need to be appended
     */
    public boolean isEnableAutoLogin();
    
    /**
     * Method that generates the URL parameter name.
     */
    public String generateAutoLoginParamName();

    /**
     * Method that generates the URL parameter value.
     */
    public String generateAutoLoginParamValue();
}
