package atg.nucleus;

import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A FileDirectoryNameContext is a name context that represents
 * a java.io.File which is a directory.  Bindings are found for
 * files and directories with names of files and directories.  For
 * files, an AdminFileViewer is used as a NameContextElement.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/FileDirectoryNameContext.java#2 $$Change: 651448 $
 */

public class FileDirectoryNameContext implements NameContext, AdminableService {
    //--------------------------------------------------------------------------
    // constants:

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/FileDirectoryNameContext.java#2 $$Change: 651448 $";

    //-------------------------------------
    // member variables:

    // the file directory we represent
    File mFile;

    // the NameContext we're bound into
    NameContext mNameContext;

    // the name we're bound as in the NameContext
    String mName;

    // our admin servlet, if any
    Servlet mAdminServlet;
    
    Nucleus mNucleus;

    //--------------------------------------------------------------------------
    // ctors:

    /**
     * Create a new directory name context wrapping the given File.
     * @param pFile a File, must be a directory.
     */

    public FileDirectoryNameContext (File pFile, Nucleus pNucleus ) {
        // The File is stored as given and is not checked to be a directory; the methods below call
        // list() and isDirectory() on it each time they run.
        mFile = pFile;
        mNucleus = pNucleus;
    } // FileDirectoryNameContext()

    //--------------------------------------------------------------------------
    // methods:

    //-------------------------------------
    /**
     * Finds the binding for the given name.
     *
     * @param pName a name to find a binding for
     * @return a FileDirectoryNameContext if the name is a directory,
     * otherwise an AdminFileViewer for the file.
     */

    public Object getElement (String pName) {
        // Any path component that is exactly ".." makes the name unbound, so lookups cannot climb
        // above this directory. A null name skips this check and goes straight to the File
        // constructor.
        if (pName != null && containsParentReference(pName))
            return null;
        File f = new File (mFile, pName);
        // The type is decided at lookup time. A name that does not exist on disk still gets an
        // AdminFileViewer rather than null.
        if (f.isDirectory())
            return new FileDirectoryNameContext (f, mNucleus );
        return new AdminFileViewer(f);
    } // getElement()

    /**
     * Returns true if any path component of the given name refers to
     * a parent directory.
     */
    private static boolean containsParentReference (String pName) {
        // Splits on both '/' and '\' so either separator style is checked. For example, "a/../b"
        // gives {"a","..","b"} and returns true, while "..a/b" passes because only an exact ".."
        // component counts.
        String [] parts = pName.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i]))
                return true;
        }
        return false;
    }

    //-------------------------------------
    /**
     * Binding elements is not supported; this call is ignored.
     *
     * @param pName the name to bind <code>pElement</code> to in this NameContext
     * @param pElement the NameContextElement to bind to <code>pName</code>
     */

    public void putElement (String pName, final Object pElement) {
    } // putElement()

    //-------------------------------------
    /**
     * Removing elements is not supported; this call is ignored.
     *
     * @param pName the name which should be removed
     */

    public void removeElement (String pName) {
    } // removeElement()

    //-------------------------------------
    /**
     * Checks if the given name is bound to an Object.

     * @param pName a name to look up
     * @return true if the given name is bound to an Object,
     * otherwise false
     */

    public boolean isElementBound (String pName) {
        // Since getElement returns null only for names with a ".." component, this is true for
        // every other name, whether or not such a file exists.
        return getElement (pName) != null;
    } // isElementBound()

    //-------------------------------------
    /**
     * Returns an Enumeration of all the names bound in NameContext
     *
     * @return an Enumeration of names bound in NameContext
     */

    public Enumeration listElementNames () {
        return new Enumeration () {
            // The directory is listed once, when the Enumeration is created, so later changes on
            // disk are not seen. list() returns null when mFile is not a readable directory, and
            // the enumeration is then simply empty.
            String [] names = mFile.list();
            int i = 0;
            public boolean hasMoreElements () {
                return names != null && i < names.length;
            }
            public Object nextElement () {
                // Keeps the Enumeration contract: once the names are used up, or there were none,
                // this throws instead of indexing past the array.
                if (! hasMoreElements())
                    throw new NoSuchElementException();
                return names[i++];
            }
        };
    } // listElementNames()

    //-------------------------------------
    /**
     * Returns an Enumeration of all the Objects bound in this NameContext
     *
     * @return an Enumeration of Objects bound in NameContext
     */

    public Enumeration listElements () {
        return new Enumeration () {
            Enumeration e = listElementNames();
            public boolean hasMoreElements () {
                return e.hasMoreElements();
            }
            public Object nextElement () {
                // Each element is built lazily from the name snapshot, so a file removed since
                // listing still yields an AdminFileViewer. Whether it is a directory is tested
                // now, not when it was listed.
                return getElement((String) e.nextElement());
            }
        };
    } // listElements()

    //-------------------------------------
    /**
     * Notifies this element that it has been bound into a nameContext
     * with the specified name.
     *
     * @param pEvent NameContextBindingEvent describing the new
     * binding.
     */

    public synchronized void nameContextElementBound (NameContextBindingEvent pEvent) {
        // Binding events for other elements are ignored, so only our own binding sets the name and
        // context.
        if( pEvent.getElement() == this ) {
            mNameContext = pEvent.getNameContext();
            mName = pEvent.getName();
        }
    } // nameContextElementBound()

    //-------------------------------------
    /**
     * Notifies this element that it has been unbound from a nameContext.
     *
     * @param pEvent a NameContextBindingEvent describing the
     * unbinding.
     */

    public synchronized void nameContextElementUnbound (NameContextBindingEvent pEvent) {
        if( pEvent.getElement() == this ) {
            mNameContext = null;
            mName = null;
        }
    } // nameContextElementUnbound()

    //-------------------------------------
    /**
     * Returns the nameContext we are bound into
     *
     * @return the NameContext
     */

    public NameContext getNameContext () {
        return mNameContext;
    } // getNameContext()

    //-------------------------------------
    /**
     * Returns the name we are bound as within the nameContext we are bound into
     *
     * @return a name
     */

    public String getName () {
        return mName;
    } // getName()

    /**
     * Returns the admin servlet for this directory, creating it on first use.
     * @return a Servlet
     */

    public synchronized Servlet getAdminServlet () {
        // Synchronized so concurrent callers share one servlet instance, which is created only on
        // the first call.
        if (mAdminServlet == null)
            mAdminServlet = createAdminServlet();
        return mAdminServlet;
    } // getAdminServlet()

    /**
     * Create an AdminServlet;  subclasses should override this method to
     * return their own AdminServlet subclass with some pretty HTML.
     */

    protected Servlet createAdminServlet () {
        // The Nucleus is copied to a final local so the local AdminServlet class can hand it to
        // its superclass constructor.
        final Nucleus n = mNucleus;
        class AdminServlet extends ServiceAdminServlet {
            public AdminServlet(Object pService) { super(pService, n); }
            public void service (HttpServletRequest pRequest,
                                 HttpServletResponse pResponse)
                throws ServletException, IOException {
                // The page is written in a fixed order: head title, body tag, page title, then the
                // directory listing, all straight to the response stream.
                ServletOutputStream out = pResponse.getOutputStream();
                out.println ("<html><title>");
                printHeaderTitle(pRequest, pResponse, out);
                out.println ("</title>");
                printBodyTag(pRequest, pResponse, out);
                printTitle(pRequest, pResponse, out);
                printDirectory(pRequest, pResponse, out);
                out.println ("</body></html>");
            } // service()
        } // AdminServlet

        return new AdminServlet (this);
    } // createAdminServlet()

} // FileDirectoryNameContext
