package atg.nucleus;

/**
 * This is thrown if a deadlock is about to occur, and this thread
 * is selected to be prevented from getting into the deadlock.
 *
 */

public class ComponentDeadlockException extends RuntimeException
{
     public static String CLASS_VERSION =
     "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentDeadlockException.java#2 $$Change: 651448 $";


    /**
     * It is unchecked, so lock methods can throw it without declaring it. It ends this thread's
     * wait to keep it out of the deadlock.
     */
    public ComponentDeadlockException() {
	super();
    }

    public ComponentDeadlockException(String pStr) {
        super(pStr);
    }

    public ComponentDeadlockException(String pStr, Throwable pRootCause) {
        super(pStr, pRootCause);
    }

    public ComponentDeadlockException(Throwable pRootCause) {
        super(pRootCause);
    }
}
