/*
 * A LogEvent that marks itself as a warning: each of its four constructors passes the message, and
 * any originator or throwable, unchanged to the matching LogEvent constructor.
 */
package atg.nucleus.logging;

public class WarningLogEvent extends LogEvent {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/WarningLogEvent.java#2 $$Change: 651448 $";

    public WarningLogEvent(String pMessage) {
        super(pMessage);
    }

    public WarningLogEvent(String pMessage, String pOriginator) {
        super(pMessage, pOriginator);
    }

    public WarningLogEvent(String pMessage, Throwable pThrowable) {
        super(pMessage, pThrowable);
    }

    public WarningLogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
        super(pMessage, pOriginator, pThrowable);
    }

    @Override
    public String getIdentifier() {
        // Returns a shared constant rather than per-instance state, so every warning event reports
        // the same identifier.
        return WARNING_LOG_ID;
    }

    /** Log identifier that indicates a warning */
    static final String WARNING_LOG_ID = "**** Warning";

}
