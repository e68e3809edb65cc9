package atg.droplet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 *
 * This interface defines the properties and behaviors necessary for the
 * droplet architecture's version of the business logic in the form
 * handler design pattern
 *
 */

public interface DropletFormHandler {

    /**
     * The method comments give one form tag's order as beforeGet once, then the beforeSet calls,
     * then afterGet once. A true result from beforeSet or afterSet ends the script only on a
     * forward to the success or error output parameters or on an unexpected exception. Neither
     * exception handler declares a throws clause. handleUncheckedFormException can therefore
     * rethrow its Throwable only after casting it to RuntimeException or Error. Rethrowing stops
     * page production, and returning lets the page continue.
     */
    public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/DropletFormHandler.java#2 $$Change: 651448 $";

    /**
      * This method performs the necessary business logic to create the
      * appropriate events.
      *
      * @param pRequest the request, which you may want to examine
      * @param pResponse the response
      *
      * @return true - the script will stop processing after this tag
      *                if there is a forward to the success or error output parameters
      *                or if there is an unExpectedException.
      *         false - the script will process any text or tags following the handler tag.
      *
      * @exception DropletFormException - If there's a problem handling the form
      */

    public boolean beforeSet (DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
        throws DropletFormException;

    /**
      * This method performs the necessary business logic to create the
      * appropriate events.
      *
      * @param pRequest the request, which you may want to examine
      * @param pResponse the response
      *
      * @return true - the script will stop processing after this tag
      *                if there is a forward to the success or error output parameters
      *                or if there is an unExpectedException.
      *         false - the script will process any text or tags following the handler tag.
      *
      * @exception DropletFormException - if there's a problem handling the form
      */

    public boolean afterSet (DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse)
        throws DropletFormException;

    /**
      * This method is called one time before the beforeSet. (But after the
      * values on the form have been set on the form handler)
      * This allows the form handler to know that a new form tag is beginning.
      *
      * @param pRequest the request, which you may want to examine
      * @param pResponse the response
      */

    public void beforeGet (DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse);

    /**
      * This method is called one time after all the beforeSet(s) are complete
      * This allows the form handler to know that a new form tag has been rendered
      * to the page
      *
      * @param pRequest the request, which you may want to examine
      * @param pResponse the response
      */

    public void afterGet (DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse);

    /**
      * This method is called to let the form handler handle a form exception.
      * If the exception is rethrown, page production and the request stop;
      * if it is not rethrown, page processing will continue normally.
      *
      * @param pException the DropletFormException being delivered to the form handler
      * @param pRequest the request
      * @param pResponse the response
      */

    public void handleFormException (DropletFormException pException,
                                     DynamoHttpServletRequest pRequest,
                                     DynamoHttpServletResponse pResponse);

    /**
      * This method is called when a droplet form tag throws an unchecked
      * exception.
      * If the exception is rethrown, page production and the request stop;
      * if it is not rethrown, page processing will continue normally.
      *
      * @param pException the Throwable that is being delivered to the form handler
      * @param pRequest the request
      * @param pResponse the response
      */

    public void handleUncheckedFormException (Throwable pException,
                                              DynamoHttpServletRequest pRequest,
                                              DynamoHttpServletResponse pResponse);

} // DropletFormHandler
