package atg.servlet.sessiontracking;

import atg.nucleus.Configuration;
import atg.nucleus.Nucleus;
import atg.nucleus.Service;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//--------------------------------------------------------------------------------
/**
 *
 * This class handles swapping sessions out to disk. When a session is swapped
 * out by the SessionManager, an entry in the mSessionSwapEntries hashtable is
 * added after being swapped out to disk. It contains the id of the session, 
 * the SwapFile it is in and a SwapEntry which contains more detailed information
 * about where the session is within the SwapFile.
 * <p>
 *
 **/
public class SwapManagerService
    extends SwapManager
    implements Service
{

    //-------------------------------------
    //
    // Constants
    //
    //-------------------------------------

    /** Class version string. */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SwapManagerService.java#2 $$Change: 651448 $";

    //-------------------------------------
    //
    // Members
    //
    //-------------------------------------

    /**
     * The nucleus which created the service.
     */
    Nucleus mNucleus;

    /**
     * The configuration of the service.
     */
    Configuration mConfiguration;

    /**
     * This is a var which indicates whether the service has been started.
     */
    boolean mRunning;

    //-------------------------------------
    //
    // Methods
    //
    //-------------------------------------

    //-------------------------------------
    // Service methods
    //-------------------------------------

    /**
     * This method starts the Service. Its configuration is already initialized
     * by the time doStartService is called. 
     * @param pEvent This is a ServiceEvent containing the Nucleus it is running on
     *  the serviceConfiguration and the service itself
     * @exception ServiceException If there is a problem starting this
     * service.
     * @see #stopService
     * @beaninfo description: Starts the service
     **/
    public synchronized void startService(ServiceEvent pEvent)
        throws ServiceException
    {
        // Ignores events meant for other services, and ignores a repeated start while running.
        if (pEvent.getService() == this && !mRunning) {
            mNucleus = pEvent.getNucleus();
            mConfiguration = pEvent.getServiceConfiguration();
            // Set before the hook runs. If doStartService throws, the service still counts as
            // running, so a later stopService still calls doStopService.
            mRunning = true;
            doStartService();
        }
    }

    //-------------------------------------
    /** 
     * This method stops the Service. The Service is required to be responsive
     * to a stop request because the Service may be deleted from the
     * configuration or the system may shutdown. 
     * @exception ServiceException If there is a problem stopping this
     * service.
     * @see #startService
     * @beaninfo description: Stops the service.
     **/
    public synchronized void stopService()
        throws ServiceException
    {
        if (mRunning) {
            // Cleared before the hook runs, so a second stopService call does nothing even if
            // doStopService throws.
            mRunning = false;
            doStopService();
        }
        
    }

    //-------------------------------------
    /**
     * This method returns the Nucleus which started the service. It is set
     * in startService().
     **/
    public Nucleus getNucleus()
    {
        return mNucleus;
    }

    //-------------------------------------
    /**
     * Returns the Service's Configuration. It is set in startService().
     **/
    public Configuration getServiceConfiguration()
    {
        return mConfiguration;
    }

    //-------------------------------------
    /**
     * Returns true if the Service is currently running.
     **/
    public boolean isRunning()
    {
        return mRunning;
    }
    
    //-------------------------------------
    /**
     * This method is called by startService() after the service has started to
     * allow subclasses to add to the startup process.
     **/
    public void doStartService()
        throws ServiceException
    {
    }

    //-------------------------------------
    /**
     * This method is called by stopService() to allow subclasses to add to the
     * stopping process.
     **/
    public void doStopService()
        throws ServiceException
    {
        // Files are closed before the references are dropped. Otherwise the clears below would
        // leave the open files unreachable. The swap files stay on disk, and readSwapFiles can
        // load them again.
        close();
        mSwapFiles.clear();
        mSessionSwapEntries.clear();
        // Cleared so the first swap-out after a restart creates a new file instead of writing
        // through closed handles.
        mCurrentSwapFile = null;
    }

    //-------------------------------------
    /**
     * Creates a ServiceAdminServlet which reports information about the swap files
     **/
    protected Servlet createAdminServlet()
    {
        //-------------------------------------
        class AdminServlet extends ServiceAdminServlet {
            
            public AdminServlet(Object pService)
            {
                // getNucleus() is only set by startService, so it is null if the servlet is
                // created before the service starts.
                super(pService, SwapManagerService.this.getNucleus());
            }
            
            protected void printAdmin(HttpServletRequest pRequest,
                                      HttpServletResponse pResponse,
                                      ServletOutputStream pOut)
                throws ServletException, IOException
            {
                pOut.println("<h2>Session Swap Files</h2>");
                pOut.println("<table border>");
                pOut.print("<tr>");
                pOut.print("<th>Name</th>");
                pOut.print("<th>EntryCount</th>");
                pOut.print("<th>ActiveEntryCount</th>");
                pOut.println("</tr>");

                // Lists every registered file, including retired ones that still hold active
                // entries.
                Enumeration e = mSwapFiles.elements();
                while (e.hasMoreElements()) {
                    SwapFile swapFile = (SwapFile)e.nextElement();
                    pOut.print("<tr>");
                    pOut.print("<td>" + swapFile.getBaseName() + "</td>");
                    // This count includes deactivated entries, so it is never lower than the
                    // active count beside it.
                    pOut.print("<td>" + swapFile.getEntryCount() + "</td>");
                    pOut.print("<td>" + swapFile.getActiveEntryCount() + "</td>");
                    pOut.println("</tr>");
                }

                pOut.println("</table>");
            }
        } // innerclass

        return new AdminServlet(this);
    }
}
