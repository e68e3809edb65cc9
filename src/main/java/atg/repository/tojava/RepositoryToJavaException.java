/*
 * Signals a failure while turning repository definitions into Java beans, carrying an optional
 * message and an optional root cause. The root cause lives in its own field rather than in the
 * standard cause, and toString appends it to the usual text. Overloads taking one to seven extra
 * objects build the message with MessageFormat before delegating to the plain message or
 * message-and-cause constructor.
 */
package atg.repository.tojava;

import java.text.MessageFormat;

//----------------------------------------------------------------------

/**
 * This is an exception thrown by the repository to java beans
 * tojava.
 */
public class RepositoryToJavaException
    extends Exception 
{

    //====================================================================
    // static variables
    //====================================================================

    //----------------------
    // class version string
    //----------------------

    public static String
	CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/RepositoryToJavaException.java#2 $$Change: 651448 $";

    //====================================================================
    // members
    //====================================================================

    //-------------------------------------
    // property: RootCause
    //-------------------------------------
    Throwable mRootCause;
    /**
     * Returns the cause from the constructors; getCause() is not set by them, since no cause is
     * passed to super, so it stays null unless initCause is called.
     */
    public Throwable
	getRootCause ()
    {
	return mRootCause;
    }

    //====================================================================
    // methods
    //====================================================================

    //-------------------------------------
    // constructors
    //-------------------------------------

    /**
     * Construct a RepositoryToJavaException.
     */
    public
    RepositoryToJavaException ()
    {
	super ();
    }

    /**
     * Construct a RepositoryToJavaException with a message.
     */
    public
    RepositoryToJavaException (String pMessage)
    {
	super (pMessage);
    }

    /**
     * Construct a RepositoryToJavaException with a root cause. 
     */
    public
    RepositoryToJavaException (Throwable pRootCause)
    {
	// The no-message form: toString then gives just the class name followed by the root cause.
	super ();
	mRootCause = pRootCause;
    }

    /**
     * Construct a RepositoryToJavaException with a message with a root cause. 
     */
    public
    RepositoryToJavaException (String pMessage, Throwable pRootCause)
    {
	super (pMessage);
	mRootCause = pRootCause;
    }

    public RepositoryToJavaException (String pMessage, Object pArg0)
    {
        // Each argument is turned into a String first, so {0} gets plain text: 1234 becomes
        // "1234", not a locale-grouped "1,234", and null becomes "null". A single quote in
        // pMessage starts quoted text in MessageFormat, so a literal apostrophe needs two quotes.
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0 }));
    }

    public RepositoryToJavaException (String pMessage, Throwable pThrowable, Object pArg0)
    {
        // Formats first, then goes through the message-and-cause constructor, so pThrowable lands
        // in mRootCause.
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, }), pThrowable);
    }

    public RepositoryToJavaException (String pMessage, Object pArg0, Object pArg1)
    {
        // MessageFormat leaves a placeholder with no matching argument as written, so "{2}" with
        // two arguments stays "{2}" in the message.
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, }));
    }

    public RepositoryToJavaException (String pMessage, Throwable pThrowable, Object pArg0, Object pArg1)
    {
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, }), pThrowable);
    }

    public RepositoryToJavaException (String pMessage, Object pArg0, Object pArg1, Object pArg2)
    {
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, "" + pArg2, }));
    }

    public RepositoryToJavaException (String pMessage, Throwable pThrowable, Object pArg0, Object pArg1, Object pArg2)
    {
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, "" + pArg2, }), pThrowable);
    }

    public RepositoryToJavaException (String pMessage, Object pArg0, Object pArg1, Object pArg2, Object pArg3)
    {
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, "" + pArg2, "" + pArg3, }));
    }

    public RepositoryToJavaException (String pMessage, Throwable pThrowable, Object pArg0, Object pArg1, Object pArg2, Object pArg3)
    {
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, "" + pArg2, "" + pArg3, }), pThrowable);
    }

    public RepositoryToJavaException (String pMessage, Object pArg0, Object pArg1, Object pArg2, Object pArg3, Object pArg4)
    {
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, "" + pArg2, "" + pArg3, "" + pArg4, }));
    }

    public RepositoryToJavaException (String pMessage, Throwable pThrowable, Object pArg0, Object pArg1, Object pArg2, Object pArg3, Object pArg4)
    {
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, "" + pArg2, "" + pArg3, "" + pArg4, }), pThrowable);
    }

    public RepositoryToJavaException (String pMessage, Object pArg0, Object pArg1, Object pArg2, Object pArg3, Object pArg4, Object pArg5)
    {
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, "" + pArg2, "" + pArg3, "" + pArg4, "" + pArg5, }));
    }

    public RepositoryToJavaException (String pMessage, Throwable pThrowable, Object pArg0, Object pArg1, Object pArg2, Object pArg3, Object pArg4, Object pArg5)
    {
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, "" + pArg2, "" + pArg3, "" + pArg4, "" + pArg5, }), pThrowable);
    }

    public RepositoryToJavaException (String pMessage, Object pArg0, Object pArg1, Object pArg2, Object pArg3, Object pArg4, Object pArg5, Object pArg6)
    {
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, "" + pArg2, "" + pArg3, "" + pArg4, "" + pArg5, "" + pArg6, }));
    }

    public RepositoryToJavaException (String pMessage, Throwable pThrowable, Object pArg0, Object pArg1, Object pArg2, Object pArg3, Object pArg4, Object pArg5, Object pArg6)
    {
        // Seven arguments, {0} to {6}, is the largest overload; more need preformatting by the
        // caller.
        this (MessageFormat.format (pMessage, new Object [] { "" + pArg0, "" + pArg1, "" + pArg2, "" + pArg3, "" + pArg4, "" + pArg5, "" + pArg6, }), pThrowable);
    }

    //-------------------------------------
    // method: toString
    //-------------------------------------
    /**
     * Returns a string representation of the object.
     */
    @Override
    public String
        toString()
    {
        // With message "bad" and an IOException "x" as root cause this yields
        // "atg.repository.tojava.RepositoryToJavaException: bad: java.io.IOException: x"; without
        // a root cause only the first part is returned.
        if (mRootCause == null)
            return super.toString ();
	return super.toString () + ": " + mRootCause.toString ();
    }

} // end of class
