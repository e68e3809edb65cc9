package atg.servlet.file;

import atg.nucleus.Nucleus;
import atg.servlet.GenericServletService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet provides a generic and easy mechanism for serving a
 * file to the client. This servlet only serves files represented by instances of
 * <code>atg.servlet.file.FileGenerator</code>.
 *
 * <p>Subtypes of FileGenerator effectively represent units of work, where
 * the work unit is to provide the HTTP response based
 * on the request, for a specific type of content (document, image, etc).
 *
 * <p>To configure a FileDownloadServlet, the name of the Nucleus
 * component that should be used to perform the work must be specified
 * through the property
 * <code>fileGeneratorService</code>.
 *
 * <p>Setting the response header for filename:
 * Example:
 * "Content-Disposition: attachment; filename=theFileName.wmv"
 **/

public class FileDownloadServlet extends GenericServletService {
 
    /** Class version presented as a CVS version tag */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/file/FileDownloadServlet.java#2 $$Change: 651448 $";
    
    /** The constant FILENAME */
    public static final String FILENAME = "attachment; filename=";
    
    /** The constant CONTENT_DISPOSITION */
    public static final String CONTENT_DISPOSITION = "Content-Disposition";
    
    /**
     * This is a Nucleus component name, resolved on every request; null means nothing is served.
     */
    String mFileGeneratorService;
    
    /**
     * Retrieves the location of the FileGenerator used to
     * generate the content of the response for the request.
     *
     * @return the value of the property fileGeneratorService
     **/
    public String getFileGeneratorService () {
        return mFileGeneratorService;
    }
    
    //-------------------------------------
    /**
     * Sets the location of the FileGenerator used to
     * generate the content of the response for the request.
     *
     * @param pFileGeneratorService the value of the FileGeneratorService property
     **/
    public void setFileGeneratorService (String pFileGeneratorService) {
        mFileGeneratorService = pFileGeneratorService;
    }
    
    /**
     * This is used only when the generator's getContentType() returns null.
     */
    String mDefaultContentType = "application/x-download";
    
    /**
     * Retrieves the content type to assign to the response
     * if the FileGenerator does not return a value.
     *
     * @return the value of the defaultContentType property
     **/
    public String getDefaultContentType () {
        return mDefaultContentType;
    }
    
    //-------------------------------------
    /**
     * Sets the content type to assign to the response
     * if the FileGenerator does not return a value.
     *
     * @param pDefaultContentType the value of the defaultContentType property
     **/
    public void setDefaultContentType (String pDefaultContentType) {
        mDefaultContentType = pDefaultContentType;
    }
    
    //-------------------------------------
    /**
     * <p>
     * Handles an HTTP servlet request.
     *
     * @param pServletRequest the servlet's request
     * @param pServletResponse the servlet's response
     * @exception IOException error performing the request
     * @exception ServletException general error in Servlet.  This
     * is the superclass of UnavailableException, so it might be
     * a UnavailableException
     **/
    
    @Override
    public void handleService (ServletRequest pServletRequest,
        ServletResponse pServletResponse)
        throws IOException, ServletException {
        
        // A non-HTTP request or response is ignored, and nothing is written to the response.
        if (pServletRequest instanceof HttpServletRequest &&
            pServletResponse instanceof HttpServletResponse)
            handleService ((HttpServletRequest)pServletRequest,
            (HttpServletResponse)pServletResponse);
    }
    
    //-------------------------------------
    /**
     * Resolves the configured FileGenerator, sets the content type,
     * file name and other headers on the response, and lets the
     * generator write the file.
     * @param pHttpServletRequest the servlet's request
     * @param pHttpServletResponse the servlet's response
     * @exception IOException error performing the request
     * @exception ServletException general error in Servlet.  This
     * is the superclass of UnavailableException, so it might be
     * a UnavailableException
     **/
    
    void handleService (HttpServletRequest pHttpServletRequest,
        HttpServletResponse pHttpServletResponse)
        throws IOException, ServletException {
        
        // These values are read only for the debug log below.
        String contextPath = pHttpServletRequest.getContextPath();
        String servletPath = pHttpServletRequest.getServletPath();
        String pathInfo = pHttpServletRequest.getPathInfo();
        String requestURI = pHttpServletRequest.getRequestURI();
        String pathTranslated = pHttpServletRequest.getPathTranslated();
        
        if (isLoggingDebug()) {
            logDebug("contextPath: "+contextPath);
            logDebug("servletPath: "+servletPath);
            logDebug("pathInfo: "+pathInfo);
            logDebug("requestURI: "+requestURI);
            logDebug("pathTranslated: "+pathTranslated);
        }
        
        // If nothing is configured, the error is logged and the response is left empty.
        if (null==mFileGeneratorService) {
            if (isLoggingError())
                logError("A file generator service has not been configured for this servlet.");
            return;
        }
        // Get the service.
        FileGenerator fgen = (FileGenerator)Nucleus.getGlobalNucleus().
            resolveName(mFileGeneratorService);
        
        // A missing component gives null. A component that is not a FileGenerator fails earlier
        // with ClassCastException.
        if (null == fgen) {
            if (isLoggingError())
                logError("An error occurred while resolving the FileGeneratorService: "+
                    mFileGeneratorService);
            return;
        }
        
        // Set the content type.
        if (null == fgen.getContentType())
            pHttpServletResponse.setContentType (getDefaultContentType());
        else
            pHttpServletResponse.setContentType (fgen.getContentType());
        
        // Set the file name.
        if (null != fgen.getFileName())
            pHttpServletResponse.setHeader
                (CONTENT_DISPOSITION, FILENAME + fgen.getFileName());
        
        // Set the rest of the headers.
        if (null != fgen.getHeaders()) {
            // getHeaders() is called twice, so it must return the same map both times. setHeader
            // replaces earlier values, so map entries override the Content-Type and
            // Content-Disposition set above. A file name of "report.pdf" gives "attachment;
            // filename=report.pdf", written unquoted.
            Map<String, String> headers = fgen.getHeaders();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String headerKey   = entry.getKey();
                String headerValue = entry.getValue();
                // All headers are set before generateFile runs, because headers set after the body
                // commits the response have no effect.
                pHttpServletResponse.setHeader(headerKey, headerValue);
            }
        }
        
        // Generate the file.
        fgen.generateFile (pHttpServletRequest, pHttpServletResponse);
    }
}
