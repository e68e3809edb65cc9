package atg.service.dynamo;

import atg.core.io.Tail;
import atg.nucleus.DynamoEnv;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This is a form handler for the page that lets you view the Dynamo logs.  The view is dependent
 * on the fileChar property.
 */
public class ShowDynamoLog extends GenericService
{

    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/ShowDynamoLog.java#2 $$Change: 651448 $";
    
    // -------------------------------------

    Tail mErrorLog;
    Tail mWarningLog;
    Tail mInfoLog;
    Tail mDebugLog;
    Tail mCurrentLog;

    /**
     * Opens one Tail per log file under the server home's logs directory and selects the error
     * log. On IOException only a warning is logged, and the object is still constructed.
     */
    public ShowDynamoLog() 
    {
	try
	{
	    String dynamoServerHome = 
		DynamoEnv.getProperty("atg.dynamo.server.home");
	    String filepath = dynamoServerHome + File.separator + "logs" + File.separator;
	    mErrorLog = new Tail (filepath.concat("error.log"));
	    mWarningLog = new Tail(filepath.concat("warning.log"));
	    mInfoLog = new Tail(filepath.concat("info.log"));
	    mDebugLog = new Tail(filepath.concat("debug.log"));

	    setFileChar('e');
	}
	catch ( java.io.IOException e)
	{
	    // This check governs the logWarning statement below it, despite the blank line.
	    if(Nucleus.getGlobalNucleus().isLoggingWarning())

	    Nucleus.getGlobalNucleus().logWarning
		(this.getClass().getName () + " reported " + e.getMessage());
	}

	
    }


    //-------------------------------------
    //
    // PROPERTY: Num - number of log lines to display
    //-------------------------------------

    private int mNum = 25;

    /**
     * The new count is pushed to the current log right away. The displayed records change only on
     * the next tail, prev or next.
     */
    public void setNum(int pNum) 
    {
	mNum = pNum;
	if (mCurrentLog != null)
	    mCurrentLog.setNumberOfLines(mNum);
    }

    public int getNum() 
    {
	return mNum;
    }

    /**
     * @param pFileChar - either 'w', 'e', 'i', 'd' for warning, error, info and debug logs
     * respectively
     */
    public void setFileChar(char pFileChar) throws java.io.IOException
    {
	// setCurrentLog either returns true or throws. An unknown character therefore throws
	// IllegalArgumentException before mFileChar, mCurrentLog or the records change.
	if (setCurrentLog(pFileChar))
	{
	    mFileChar = pFileChar;
	    // The line count must be set before tail() so the newly selected log shows mNum lines.
	    mCurrentLog.setNumberOfLines(mNum);
	    mCurrRecords = mCurrentLog.tail();
	}
	
    }

    public char getFileChar() 
    {
	return mFileChar;
    }

    private char mFileChar;

    //-------------------------------------
    //
    // PROPERTY: Records - the records to be shown in the page
    //-------------------------------------

    private String mCurrRecords = "";

    public String getCurrRecords() 
    {
	return mCurrRecords;
    }

    //-------------------------------------
    // Public Methods
    //-------------------------------------
    
    /**
     * Handle the View Last Records button.   Reads in the last set of records.
     */
    public boolean handleViewLastRecords
	(DynamoHttpServletRequest request, 
	 DynamoHttpServletResponse response)
        throws IOException, ServletException
    {
	if (isLoggingDebug())
	{
            logDebug("handleViewLastRecords");
	}

	// Returning true lets the request continue without a redirect. The same holds for the prev and
	// next handlers.
	if (mCurrentLog != null)
	    mCurrRecords = mCurrentLog.tail();

	return true;
    }


    /**
     * Handle the View Prev button.   Reads in the previous set of records.
     */
    public boolean handleViewPrev
	(DynamoHttpServletRequest request, 
	 DynamoHttpServletResponse response)
        throws IOException, ServletException
    {
	if (isLoggingDebug())
	{
            logDebug("handleViewPrev");
	}

	if (mCurrentLog != null)
	    mCurrRecords = mCurrentLog.prev();

	return true;
    }

    /**
     * Handle the View Next button.   Reads in the next set of records.
     */
    public boolean handleViewNext
	(DynamoHttpServletRequest request, 
	 DynamoHttpServletResponse response)
        throws IOException, ServletException
    {
	if (isLoggingDebug())
	{
            logDebug("handleViewNext");
	}

	if (mCurrentLog != null)
	    mCurrRecords = mCurrentLog.next();
	return true;
    }

    //-------------------------------------
    // Private Methods
    //-------------------------------------

    private boolean setCurrentLog(char pFileChar)
    {
	// Maps 'e', 'w', 'i' and 'd' to their Tail. Any other character is logged as an error and then
	// thrown.
	switch (pFileChar)
	{
	case 'e':
	    mCurrentLog = mErrorLog;
	    break;
	case 'w':
	    mCurrentLog = mWarningLog;
	    break;
	case 'i':
	    mCurrentLog = mInfoLog;
	    break;
	case 'd':
	    mCurrentLog = mDebugLog;
	    break;
	default:
	    if(isLoggingError())
		logError
		    ("Unknown log specified.  Expected either 'e', 'w', 'i', 'd'.  Instead got "
		     + pFileChar);
	    throw new IllegalArgumentException
		("Unknown log specified.  Expected either 'e', 'w', 'i', 'd'.  Instead got "
		     + pFileChar);
	}
	return true;
    }
    
}
