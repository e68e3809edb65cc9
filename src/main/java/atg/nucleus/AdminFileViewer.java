/*
 * Exposes one file through an admin servlet. getAdminServlet builds, on its first call, an
 * AdminServlet subclass whose service method streams the file's bytes to the response. The content
 * type is picked from the file name's extension. The servlet is created lazily and cached under
 * the instance lock, so every caller gets the same instance. The file is reopened on each request,
 * so changes to it show up on the next request.
 */
package atg.nucleus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class can be used to serve the contents of a single file
 * through an admin servlet.
 */

public class
AdminFileViewer
implements AdminableService
  {
	public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/AdminFileViewer.java#2 $$Change: 651448 $";
    //-----------------------------------
    // members
    //-----------------------------------

    File mFile;
    Servlet mAdminServlet;

    //-----------------------------------
    // constructor
    //-----------------------------------

    public
    AdminFileViewer
      (final File pFile)
      {
      mFile = pFile;
      }

    //-----------------------------------
    // methods
    //-----------------------------------

    public synchronized Servlet
    getAdminServlet ()
      {
      // Creation happens under the method's lock, so concurrent first calls cannot build two
      // servlets.
      if (mAdminServlet == null)
        mAdminServlet = createAdminServlet ();
      return mAdminServlet;
      }

    protected Servlet
    createAdminServlet ()
      {
      class AdminServlet extends ServiceAdminServlet
        {
        public AdminServlet (Object pService)
          {
      	  super (pService, null);
          }
          
        public void
        service
          (HttpServletRequest pRequest,
          HttpServletResponse pResponse)
          throws ServletException, IOException
          {
          ServletOutputStream out = pResponse.getOutputStream ();
          // The content type is set before any bytes are written, because once output is committed
          // headers can no longer change.
          pResponse.setContentType (getMimetype (mFile.getName ()));
          byte[] buf = new byte[1024];
          FileInputStream fin = null;
          try
            {
            int numread;
            fin = new FileInputStream (mFile);
            // Copies the file in 1024-byte chunks until read returns -1.
            while ((numread = fin.read (buf)) >= 0)
              out.write (buf, 0, numread);
            }
          catch (IOException exc)
            {
            // Once part of the response has been sent, the status can no longer change, so the
            // error is rethrown. Before that point, a failure such as a missing file becomes a
            // 404.
            if (pResponse.isCommitted ())
              throw exc;
            pResponse.sendError (HttpServletResponse.SC_NOT_FOUND);
            }
          finally
            {
              // A failure while closing is ignored so it cannot mask the response already sent or
              // an exception from the copy.
              try
                {
                  if (fin != null)
                    fin.close ();
                }
              catch (IOException exc)
                {
                }
            }
          }
        }
      return (new AdminServlet(this));
      }

    String
    getMimetype
      (String pFileName)
      {
      // lastIndexOf takes the last dot, so "a.b.HTM" yields "HTM", matched without regard to case.
      // A name with no dot, a trailing dot or an unlisted extension is served as text/plain;
      // "photo.jpe" maps to image/jpeg.
      int ix = pFileName.lastIndexOf ('.');
      if (ix < 0)
        return "text/plain";
      String extension = pFileName.substring (ix + 1);
      if (extension.equalsIgnoreCase ("html") || 
          extension.equalsIgnoreCase ("htm"))
        return "text/html";
      else if (extension.equalsIgnoreCase ("gif"))
        return "image/gif";
      else if (extension.equalsIgnoreCase ("jpeg") || 
               extension.equalsIgnoreCase ("jpg") ||
               extension.equalsIgnoreCase ("jpe"))

        return "image/jpeg";
      else
        return "text/plain";
      }
      
//-----------------------------------
}
