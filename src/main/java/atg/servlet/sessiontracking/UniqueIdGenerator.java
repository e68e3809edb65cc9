package atg.servlet.sessiontracking;

/**
 *
 * This interface is used for classes implementing strategies for generating
 * unique Ids.
 */
public interface UniqueIdGenerator {

    /** Class version string */
    static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/UniqueIdGenerator.java#2 $$Change: 651448 $";

    /**
     * Generate and return a unique id.
     * @return a byte array which represents a unique id
     */
    public byte[] generateId();
}
