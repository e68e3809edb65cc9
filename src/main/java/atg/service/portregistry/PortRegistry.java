package atg.service.portregistry;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a Nucleus service used for keeping track which ports
 * are already in use and which services registered them.
 * The registered ports are listed in the admin servlet.
 */

public class PortRegistry extends GenericService 
{
  //-------------------------------------
  // Class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/portregistry/PortRegistry.java#2 $$Change: 651448 $";
  //-------------------------------------
  //-------------------------------------
  // Entries
  //-------------------------------------
  class Entry
  {
    //-------------------------------------
    // Port number            
    int mPort;     
    //-------------------------------------
    // Service name path
    String mServicePathName;  
    //-------------------------------------
    /** 
     * Create new entry.
     * @param pPort Port number.        
     * @param pServicePathName Service registering for this port.
     **/
    public Entry (int pPort, String pServicePathName)
    {
      mPort=pPort;
      mServicePathName=pServicePathName;
    }
    
    //-------------------------------------
    public int hashCode ()
    {
      // Combines port and path so that equal entries hash alike, as Hashtable needs. A null
      // service path throws NullPointerException here and in equals.
      return mPort+mServicePathName.hashCode();
    }
    
    public boolean equals (Object pObj)
    {
      // Two entries are equal only when both the port and the service path match. This lets a
      // lookup object built from the same pair find a stored entry.
      if (pObj instanceof Entry)
      {
        Entry e=(Entry)pObj;
        return 
         (mPort==e.mPort) 
          &&
         (mServicePathName.equals(e.mServicePathName))
        ;
      }
      else return false;
    }
    
  } /* Entry */
  
  /**
   * Master table of all entries.
   * A reverse lookup hashtable, where the key and value 
   * are the same object: us (the entry)
   */
  Dictionary mEntries;
  
  
  //-------------------------------------
  /**
   * Called by other services to register a port.
   * @param pPort ATG Server port number. 
   * @param pServicePathName Service name which requests new port.
   **/
  public synchronized void addEntry (int pPort, String pServicePathName)
  {
    Entry e=new Entry(pPort,pServicePathName);
    // Each entry is both key and value. Registering the same port and path twice keeps one entry.
    // The same port under another path is stored as a second entry without any conflict check.
    mEntries.put(e,e);
  }

  //-------------------------------------
  /**
   * Called by other services to remove an entry, as
   * long as the service path and port combination still matches
   * the one in place.
   * @param pPort ATG Server port number. 
   * @param pServicePathName Service name.<BR>
   **/
  public synchronized void removeEntry (int pPort, String pServicePathName)
  {
    Entry e=new Entry(pPort,pServicePathName);
    // Removes nothing unless both port and path match a stored entry. A caller cannot drop a port
    // that another service registered.
    mEntries.remove(e);
  }
  
  //-------------------------------------
  /**
   * Service starts; create all internal structures.
   **/
  public synchronized void doStartService() throws ServiceException
  {
    // The table exists only after start, so addEntry or removeEntry before then fails on null. A
    // restart discards every registration.
    mEntries=new Hashtable();
    
  }
  
  //--------------------------------
  /**
   * Admin for this service.
   */
  protected Servlet createAdminServlet()
  {
    class AdminServlet extends ServiceAdminServlet
    {
      public AdminServlet (Object pService)
      {
        super (pService, getNucleus());
      }

      protected void printAdmin (HttpServletRequest pRequest, 
                                 HttpServletResponse pResponse,
                                 ServletOutputStream pOut)
        throws ServletException, IOException
      {
        
        pOut.println ("<h2>Ports in use by services</h2>");
        pOut.println ("<table border>");
        pOut.println ("<tr><th>Port number</th><th>Service name</th></tr>");
        // Hashtable enumeration order is unspecified, so rows are not sorted by port.
        for (Enumeration e=mEntries.keys(); e.hasMoreElements();)
        {
          Entry entry=(Entry)e.nextElement();
          pOut.print ("<tr><td>");
          pOut.print (entry.mPort);
          pOut.print ("</td><td>");
          // The service name printed next is the link text, and the row ends with "</a>" to close
          // it.
          pOut.print (formatServiceLink(entry.mServicePathName, pRequest));
          pOut.print (entry.mServicePathName);
          pOut.println ("</a></td></tr>");
        }
        pOut.println ("</table>");
      }
    } /* AdminServlet */
    
    return (new AdminServlet(this));
  }
  
}
