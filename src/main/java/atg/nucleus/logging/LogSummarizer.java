package atg.nucleus.logging;

import atg.service.scheduler.Schedulable;

/**
 * This interface should be implemented by listeners that summarize log events.
 */

public interface LogSummarizer extends LogListener, Schedulable {
    /** Class version string. */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/LogSummarizer.java#2 $$Change: 651448 $";
}
