package atg.nucleus;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * A PropertyValueFormatter that creates a hyperlink for File objects.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/FilePropertyValueFormatter.java#2 $$Change: 651448 $
 */

public class FilePropertyValueFormatter implements PropertyValueFormatter {

    //------------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/FilePropertyValueFormatter.java#2 $$Change: 651448 $";

    //--------------------------------------------------------------------------
    // methods:

    /**
     * Formats the property value.
     * @param pValue an object to be formatted.
     * @param pRequest the servlet request.  Can be used for context sensitive
     *        URLs.
     * @param pFormatter the PropertyValueFormatter chain.  Don't use it for
     *        basic Java objects, that leads to an infinitely recursion.  It
     *        can be used for Java objects with recurse, though.
     * @return an HTML link to the file under the servlet's /files/root path
     */

    public String formatPropertyValue (Object pValue,
                                       HttpServletRequest pRequest,
                                       PropertyValueFormatter pFormatter) {
        // pValue must be a File; any other type fails here with a ClassCastException.
        File f = (File)pValue;
        String abspath = f.getAbsolutePath();
        // URL paths need '/', so native separators are converted first. For example,
        // "C:\dir\a.txt" becomes "C:/dir/a.txt".
        if (File.separatorChar != '/')
            abspath = abspath.replace(File.separatorChar,'/');
        // strip a drive prefix such as "C:" before the first '/'
        if (!abspath.startsWith("/")) {
            // Drops everything before the first '/'. Continuing the example, "C:/dir/a.txt"
            // becomes "/dir/a.txt". A path with no '/' is left unchanged.
            int ix = abspath.indexOf('/');
            if (ix >= 0)
                abspath = abspath.substring(ix);
        }
        StringBuilder buf = new StringBuilder();
        buf.append("File <a href=\"");
        String servletPath = pRequest.getServletPath();
        // With no servlet path, the link starts at "/files/root". Otherwise the example gives
        // "<servletPath>/files/root/dir/a.txt".
        if (servletPath != null)
            buf.append(servletPath);
        buf.append("/files/root");
        buf.append(abspath);
        buf.append("\">");
        // The link text is the File as given, not the absolute path, so a relative file shows its
        // relative name. pFormatter is not used.
        buf.append(f.toString());
        buf.append("</a>");
        return buf.toString();
    } // formatPropertyValue()

    /**
     * Formats the property value in a long format; same as the short format.
     * @param pValue an object to be formatted.
     * @param pRequest the servlet request.  Can be used for context sensitive
     *        URLs.
     * @param pFormatter the PropertyValueFormatter chain.  Don't use it for
     *        basic Java objects, that leads to an infinitely recursion.  It
     *        can be used for Java objects with recurse, though.
     * @return an HTML link to the file under the servlet's /files/root path
     */

    public String formatLongPropertyValue (Object pValue,
                                           HttpServletRequest pRequest,
                                           PropertyValueFormatter pFormatter) {
        return formatPropertyValue (pValue, pRequest, pFormatter);
    } // formatLongPropertyValue()

} // FilePropertyValueFormatter
