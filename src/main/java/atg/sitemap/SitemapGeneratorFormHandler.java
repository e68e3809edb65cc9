package atg.sitemap;

import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * <p>
 * This form handles sitemap generator and writer services.
 * 
 */
public class SitemapGeneratorFormHandler
  extends GenericFormHandler
{
  //-----------------------------------
  // Constants
  //-----------------------------------

  /** Class version */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/sitemap/SitemapGeneratorFormHandler.java#2 $$Change: 651448 $";

  /**
   * This message is shown when no generator service is configured, and no generation is attempted.
   */
  private static final String SITEMAP_CONFIG_ERROR =
    "Can't generate sitemaps. SitemapGeneratorService was not found. Please check your configuration.";
  private static final String WRITER_CONFIG_ERROR =
    "Can't write sitemaps. SitemapWriterService was not found. Please check your configuration.";

  //-----------------------------------
  // Properties
  //-----------------------------------

  private SitemapGeneratorService mSitemapGeneratorService;
  
  /**
   * Returns sitemap generator service.
   * @return sitemap generator service.
   */
  public SitemapGeneratorService getSitemapGeneratorService(){
    return mSitemapGeneratorService;
  }
  
  /**
   * Sets sitemap generator service.
   * @param pSitemapGeneratorService sitemap generator service.
   */
  public void setSitemapGeneratorService(SitemapGeneratorService pSitemapGeneratorService){
     mSitemapGeneratorService = pSitemapGeneratorService;
  }

  private SitemapWriterService mSitemapWriterService;
  
  /**
   * Returns sitemap writer service.
   * @return sitemap writer service.
   */
  public SitemapWriterService getSitemapWriterService(){
    return mSitemapWriterService;
  }
  
  /**
   * Sets sitemap writer service.
   * @param pSitemapWriterService sitemap writer service.
   */
  public void setSitemapWriterService(SitemapWriterService pSitemapWriterService){
     mSitemapWriterService = pSitemapWriterService;
  }
  
  private String mErrorMessage = null;

  /**
   * Sets the error message.
   * @param pErrorMessage error message.
   */
  public void setErrorMessage(String pErrorMessage) {
    mErrorMessage = pErrorMessage;
  }

  /**
   * Returns the error message
   * @return The error message
   */
  public String getErrorMessage() {
    return mErrorMessage;
  }

  /**
   * Generates sitemap and sitemap index files.
   * @param pRequest DynamoHttpServletRequest object.
   * @param pResponse DynamoHttpServletResponse object.
   * @return boolean Returns true to stay on the same page or false to go to success URL.
   * @throws ServletException if there is an error with servlet exception.
   * @throws IOException if there is an error.
   */
  public boolean handleStartSitemapGeneratorService(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
       throws ServletException, IOException
  {

    if (isLoggingDebug()) {
      logDebug("In SitemapGeneratorFormHandler.handleStartSitemapGeneratorService ");
    }
    // This check runs before any work. When it reports false, the handler returns true and nothing
    // is started.
    if (!checkFormRedirect(null, null, pRequest, pResponse)) {
      if (isLoggingDebug())
        logDebug("checkFormRedirect returned false.");
      return true;
    }
    
    SitemapGeneratorService sgs = getSitemapGeneratorService();
 
    if (sgs == null) {
      if (isLoggingDebug()) {
        logDebug(SITEMAP_CONFIG_ERROR);
      }
      // The message is kept on the handler for the page to show, and returning true stays on the
      // same page.
      setErrorMessage(SITEMAP_CONFIG_ERROR);
      return true;
    }

    if (sgs != null) {
      if (isLoggingDebug()) {
        logDebug("Start sitemap generator service");
      }
      // Generation runs to the end within this request, so the response waits for every generator
      // and for the index.
      sgs.generateSitemaps();
    } 
    // The outcome goes through the same redirect check as at the start.
    return checkFormRedirect(null, null, pRequest, pResponse);
  }
  
  /**
   * Writes sitemap and siteindex files to disk.
   * @param pRequest DynamoHttpServletRequest object.
   * @param pResponse DynamoHttpServletResponse object.
   * @return boolean Returns true to stay on the same page or false to go to success URL.
   * @throws ServletException if there is an error with servlet exception.
   * @throws IOException if there is an error.
   */
  public boolean handleStartSitemapWriterService(DynamoHttpServletRequest pRequest,DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    if (isLoggingDebug()) {
      logDebug("In SitemapGeneratorFormHandler.handleStartSitemapWriterService ");
    }
    if (!checkFormRedirect(null, null, pRequest, pResponse)) {
      if (isLoggingDebug())
        logDebug("checkFormRedirect returned false.");
      return true;
    }
    
    SitemapWriterService sws = getSitemapWriterService();
 
    // As with the generator service, a missing writer service only sets the error message.
    if (sws == null) {
      if (isLoggingDebug()) {
        logDebug(WRITER_CONFIG_ERROR);
      }
      setErrorMessage(WRITER_CONFIG_ERROR);
      return true;
    }

    if (sws != null) {
      
      if (isLoggingDebug()) {
        logDebug("Start sitemap writer service");
      }
      // Writing also runs to the end within this request.
      sws.writeSitemapFiles();
    } 
    return checkFormRedirect(null, null, pRequest, pResponse);
  }
}
