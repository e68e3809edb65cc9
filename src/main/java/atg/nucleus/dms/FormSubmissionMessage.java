package atg.nucleus.dms;

import atg.multisite.SiteContextManager;
import atg.multisite.annotation.SiteId;

/**
 *
 * Representation of form submission.
 *
 **/
public class FormSubmissionMessage extends DASMessage
{
    //-------------------------------------
    /**
     * SUID 
     */
    private static final long serialVersionUID = 6198235323198588955L;

    //-------------------------------------
    /**
     * A class version string.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/dms/FormSubmissionMessage.java#2 $$Change: 651448 $"; //$NON-NLS-1$

    protected String mFormName;
    protected String mSiteId;
 
    //-------------------------------------
    // Constructor
    //-------------------------------------
    /**
     * Default constructor.
     **/
    public FormSubmissionMessage ()  
    {
        super();
        // The site id is captured once, at construction, from the current site context; later
        // context changes do not affect this message.
        setSiteIdFromSiteContext();
    }

    //-------------------------------------
    /**
     * Constructor, initialize name.
     * @param pFormName The form name.
     **/
    public FormSubmissionMessage (String pFormName)  
    {
        super();
        mFormName = pFormName;
        setSiteIdFromSiteContext();
    }

    /*-------------------------------
    /**
     * Sets the name of form
     * @beaninfo 
     *   description: The name of the form
     * @param pFormName - form name
     */
    public void setFormName(String pFormName)
    {
	mFormName = pFormName;
    }

    /*-------------------------------
    /**
     * Gets the name of form
     * @return form name
     */
    public String getFormName()
    {
	return mFormName;
    }

    //-------------------------------------
    /**
     * Sets siteId.
     * @param pSiteId new Site Id 
     */
    public void setSiteId(String pSiteId)
    {
        // This replaces the value captured at construction.
        mSiteId = pSiteId;
    }

    //-------------------------------------
    /**
     * Gets siteId.
     * @return siteId
     */
    @SiteId
    public String getSiteId()
    {
        return mSiteId;
    }

    //-------------------------------------
    /**
     * Sets siteId form current Site Context
     */
    protected void setSiteIdFromSiteContext()
    {
        mSiteId = SiteContextManager.getCurrentSiteId();
    }
    
    
    @Override
    protected String toStringProperties ()
    {
    	// Example: a message with no form name prints "formName=null, siteId=..." because of
    	// string concatenation.
    	return "formName=" + getFormName () + ", siteId=" +getSiteId(); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
