/*
 * Renders an admin page for a single session and lets an administrator expire it. setSessionData
 * attaches the session and fills slots 0 and 1 of a shared argument array with its id and
 * formatted creation time. printDirectory later fills slot 2 with the last-accessed time, and
 * every MessageFormat template here reads from that one array. printService looks for the
 * "op=expiresession" parameter: when it is present it invalidates the session and prints a
 * confirmation page, and otherwise rendering is left to the base class. Message text comes from a
 * resource bundle loaded in the constructor, and every request fails while that bundle is absent.
 */
package atg.servlet.sessiontracking;

import atg.core.util.DateDoodads;
import atg.naming.NameContext;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class SessionDataAdminServlet extends ServiceAdminServlet {
	private static final long serialVersionUID = -2104748355759595475L;
	static final String ID_MESSAGE_KEY = "ID_MESSAGE";
    static final String CREATION_TIME_MESSAGE_KEY =
    "CREATION_TIME_MESSAGE";
    static final String LAST_ACCESSED_TIME_MESSAGE_KEY =
    "LAST_ACCESSED_TIME_MESSAGE";
    static final String SESSION_LISTING_TITLE_KEY = "SESSION_LISTING_TITLE";
    static final String MORE_ITEMS_KEY = "MORE_ITEMS";
    static final String EXPIRE_KEY = "EXPIRE";
    static final String DIRECTIONS_KEY = "DIRECTIONS";
    static final String EXPIRED_MESSAGE_KEY = "EXPIRED_MESSAGE";

    static final String MY_RESOURCES = "atg.servlet.sessiontracking.SessionDataServiceResource";
    
    static final String MISSING_RESOURCE_ERROR = "Missing ResourceBundle: " + MY_RESOURCES;
    static final String EXPIRE_SESSION_OPERATION = "expiresession";
    
    ResourceBundle mResources;
    /**
     * Shared format arguments: index 0 is the session id, 1 the creation time and 2 the
     * last-accessed time; each template uses only the indexes it references, such as {0}.
     */
    Object[] mSessionMessageArguments = new Object[3];
    SessionData mSessionData;
    /**
     * Set the SessionData
     *
     **/
    public void setSessionData(SessionData pSessionData) {
        mSessionData = pSessionData;
        // These values are computed once here, so the expiry page can still format the id and
        // creation time after mSessionData has been cleared.
        mSessionMessageArguments[0] = mSessionData.getId();
        Date dateParam = new Date(mSessionData.getCreationTime());
        String stringDateParam = DateDoodads.dateTimeString(dateParam);
        mSessionMessageArguments[1] = stringDateParam;
    }

    /**
     * Get the SessionData
     *
     **/
    public SessionData getSessionData() {
        return mSessionData;
    }

    /**
     * Constructs a SessionDataAdminServlet.
     *
     **/
    public SessionDataAdminServlet (Object pService, Nucleus pNucleus) {
        super (pService, pNucleus);
        try {
            // A missing bundle is swallowed, so mResources stays null and printService throws a
            // ServletException on each request instead.
            mResources = ResourceBundle.getBundle ( MY_RESOURCES, LangLicense.getLicensedDefault() ); 
        } catch (MissingResourceException exc) { }
    }

    /**
     * Either queries or expires the session data
     *
     **/
    public void printService (HttpServletRequest pRequest,
                              HttpServletResponse pResponse)
        throws ServletException, IOException
    {
        if (mResources == null)
            throw new ServletException(MISSING_RESOURCE_ERROR);
        String action = pRequest.getParameter("op");
        // Any other op value, or none at all, falls through to the base class rendering.
        if (action != null && action.equals(EXPIRE_SESSION_OPERATION)) {
            mSessionData.invalidate();
            // After invalidation the session reference is dropped, and the message below relies
            // only on the cached arguments. Slot 2 still holds whatever printDirectory last
            // stored, or null if it never ran, and MessageFormat prints a null argument as "null".
            mSessionData = null;
            ServletOutputStream out = pResponse.getOutputStream();
            out.println ("<html><title>");
            printHeaderTitle (pRequest, pResponse, out);
            out.println ("</title>");
            printBodyTag (pRequest, pResponse, out);
            printTitle (pRequest, pResponse, out);
            printServiceInfo (pRequest, pResponse, out);
            String template = mResources.getString(EXPIRED_MESSAGE_KEY);
            String message = MessageFormat.format(template, mSessionMessageArguments);
            out.println (message);
            out.println ("</body></html>");
        }
        else super.printService (pRequest, pResponse);
    }

    /**
     * Prints a session page listing all of the attributes that this
     * session data has.
     *
     **/
    protected void printDirectory (HttpServletRequest pRequest,
                                   HttpServletResponse pResponse,
                                   ServletOutputStream pOut)
        throws ServletException, IOException
    {
        // Services that are not name contexts get no listing and no expire link.
        if (!(mService instanceof NameContext))
            return;

        Date dateParam = new Date(mSessionData.getLastAccessedTime());
        String stringDateParam = DateDoodads.dateTimeString(dateParam);
        // Slot 2 is refreshed on each render, so the last-accessed time is current while the id
        // and creation time keep the values set when the session was attached.
        mSessionMessageArguments[2] = stringDateParam;
        pOut.println ("<dl>");

        String template = mResources.getString(ID_MESSAGE_KEY);
        pOut.println ("<dt>" + MessageFormat.format(template, mSessionMessageArguments));

        template = mResources.getString(CREATION_TIME_MESSAGE_KEY);
        pOut.println ("<dt>" + MessageFormat.format(template, mSessionMessageArguments));

        template = mResources.getString(LAST_ACCESSED_TIME_MESSAGE_KEY);
        pOut.println ("<dt>" + MessageFormat.format(template, mSessionMessageArguments));

        pOut.println ("<dt>" + mResources.getString(SESSION_LISTING_TITLE_KEY));
        NameContext n = (NameContext)mService;
        Enumeration e = n.listElementNames();
        while (e.hasMoreElements()) {
            String name = (String)(e.nextElement());
            Object obj = n.getElement(name);
            boolean isNameContext = (obj instanceof NameContext);
            pOut.print ("<dd><a href=\"");
            pOut.print (name);
            // Child contexts get a trailing slash in both the href and the label, so relative
            // links resolve inside them.
            if (isNameContext)
                pOut.print ('/');
            pOut.print ("\">");
            pOut.print (name);
            if (isNameContext)
                pOut.print ('/');
            pOut.println ("</a>");
            if (isNameContext) {
                NameContext n2 = (NameContext)obj;
                pOut.println ("<ul>");
                Enumeration e2 = n2.listElementNames();
                int i = 0;
                // At most five children are listed per context. For example, with seven children
                // the loop prints five and stops with two still unread.
                while (e2.hasMoreElements() && i < 5) {
                    String name2 = (String)(e2.nextElement());
                    Object obj2 = n2.getElement(name2);
                    boolean isNameContext2 = (obj2 instanceof NameContext);
                    pOut.print ("<a href=\"");
                    pOut.print (name);
                    pOut.print ('/');
                    pOut.print (name2);
                    if (isNameContext2)
                        pOut.print ('/');
                    pOut.print ("\">");
                    pOut.print (name2);
                    if (isNameContext2)
                        pOut.print ('/');
                    pOut.println ("</a><br>");
                    i++;
                }
                // This is true only when the cap of five stopped the loop, so the "more items"
                // note appears just for contexts with more than five children.
                if (e2.hasMoreElements())
                    pOut.println (mResources.getString(MORE_ITEMS_KEY) + "<br>");
                pOut.println ("</ul>");
            }
        }

        pOut.print ("<P><dt>");
        // Immortal sessions get a notice in place of an expire link.
        if (mSessionData.isImmortal())
            pOut.print ("<i>session is immortal and cannot be expired</i>");
        else {
            pOut.print ("<a href=\"");
            // The link points back to this page's own path with op=expiresession, which
            // printService recognises on the next request.
            pOut.print (ServletUtil.escapeHtmlString(formatServiceName(pRequest.getPathInfo(), pRequest)));
            pOut.print ("?op=");
            pOut.print (EXPIRE_SESSION_OPERATION);
            pOut.print ("\">");
            pOut.print (mResources.getString(EXPIRE_KEY));
            pOut.println ("</a>");
        }
        pOut.println ("</dl>");
    }
}
