package atg.service.preview;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.vfs.repository.RepositoryVirtualFile;

import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

/**
 * This class handles parsing the PreviewURL bean into a string URL that 
 * references the repository item that content users have selected. 
 * Note that the methods in this class use the same text strings as those in 
 * the PreviewURL bean to do text replacement, ie: $id, $itemType, 
 * $componentPath, $projectId.
 *  
 *
 */
public class PreviewUtils {
    // class version
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/preview/PreviewUtils.java#2 $$Change: 651448 $";
    
    

    // resource bundle
    static final String RESOURCE_BUNDLE = "atg.service.preview.PreviewResources";
    // resource bundle
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
    
    /**
     * The component resolved at this path must implement AutoLoginParamGenerator, or the cast in
     * parseURL throws.
     */
    public static String AUTO_LOGIN_PARAM_GENERATOR_SERVICE = "/atg/userprofiling/PreviewProfileRequestProcessor";
    /**
     * Used only as the logger for unresolved asset properties.
     */
    public static String PREVIEW_MANAGER_PATH = "/atg/dynamo/service/preview/PreviewManager";

    /** 
     * <pre>
     * parses the url string and returns the string used to preview the asset. 
     *
     * This method does a literal string replace on the following:
     * $id -  replaced by the specified repositoryItem's id
     * $itemType - replaced by the specified repositoryItem's item type name
     * $componentPath - replaced by the specificed repositoryItem's repository's 
     *   nucleus path.
     * $[asset.propertyName] - replaced by the specified repositoryItem's property
     *   value
     * $projectId - replaced with the current project id.
     * </pre>
     *
     * @param pPreviewURL
     * @param pAsset
     * @param pProjectId
     * @return String 
     */
    public static String parseURL(String pPreviewURL, Object pAsset, 
                                  String pProjectId) throws RepositoryException{
        // check incoming args
        if(StringUtils.isBlank(pPreviewURL)){
            // Null or blank templates are rejected before any substitution.
            throw new IllegalArgumentException(ResourceUtils.getMsgResource(
                "previewURLCannotBeNull", RESOURCE_BUNDLE, sResourceBundle));
        }
        
        // make a copy of the preview URL so I know original.
        // we're only going to replace values from this copy. the rest of the pPreviewURL
        // data will be directly appended.
        String replacedPreviewURL = new String(pPreviewURL);
        
        // fill it in...
        StringBuffer buf = new StringBuffer();
        
        boolean urlHasProjectId = false;
        // Tested on the template as given, so "$projectId" text arriving through a substituted
        // value does not count.
        if(pPreviewURL.indexOf("$projectId") != -1){
            urlHasProjectId = true;
        }
        // for now, do one replace for the asset. the repositoryItem.getItemDescriptor()
        // is really expensive
        if(pAsset instanceof RepositoryVirtualFile){
            RepositoryVirtualFile file = (RepositoryVirtualFile) pAsset;
            // For files, "$id" becomes the file's absolute path, not a repository id.
            String id = file.getAbsolutePath();
            
            String itemType = file.getRepositoryItem().getItemDescriptor().getItemDescriptorName();
            
            // do fast replaces here
            replacedPreviewURL = StringUtils.replace(replacedPreviewURL, "$id", id);
            replacedPreviewURL = StringUtils.replace(replacedPreviewURL, "$itemType", itemType);
            // With a blank project id, "$projectId" stays literal and no project parameter is
            // added later.
            if(urlHasProjectId && !StringUtils.isBlank(pProjectId)){
                replacedPreviewURL = StringUtils.replace(replacedPreviewURL, "$projectId", pProjectId);
            }
            
            // append result to buffer
            buf.append(replacedPreviewURL);
            
            // if we have an $[ value remained (property values are not replaced for files)
            // don't return anything and log an error message.
            if(replacedPreviewURL.indexOf ("$[") != -1){
                    
                // Files get no property substitution, so any "$[" makes the result null. Only the
                // first one is named in the log.
                int sindex = replacedPreviewURL.indexOf ("$[");
                int eindex = replacedPreviewURL.indexOf (']', sindex);
                // Without a closing ']', the property name in the message is empty.
                String propString = (eindex==-1)?"":
                    replacedPreviewURL.substring (sindex+2,eindex);

                // With no global Nucleus, or no logging component at the path, the error is not
                // logged but null is still returned.
                if(Nucleus.getGlobalNucleus()!=null)
                {
                    Object nukeObj=Nucleus.getGlobalNucleus().resolveName(PREVIEW_MANAGER_PATH);
                    if(nukeObj!=null && nukeObj instanceof ApplicationLogging)
                    { 
                        ApplicationLogging logger=(ApplicationLogging)nukeObj;
                        logger.logError(ResourceUtils.getMsgResource(
                                            "previewUtilsNullAssetPropertyValue", 
                                            RESOURCE_BUNDLE, sResourceBundle,
                                            new String [] 
                                                       {
                                                         propString,
                                                         pPreviewURL,
                                                       }));
                    } /* if we got a logger */
                    
                }

                return null;
            }
        } /* if repositoryVirtualFile */
        else if(pAsset instanceof RepositoryItem){
            // do repository item work here:
            RepositoryItem item = (RepositoryItem) pAsset;
            String id = item.getRepositoryId();
            String itemType = item.getItemDescriptor().getItemDescriptorName();
            // The repository must be a GenericService, or this cast throws ClassCastException.
            String componentPath = ((GenericService) item.getRepository()).getAbsoluteName();
            // do fast replaces here
            replacedPreviewURL = StringUtils.replace(replacedPreviewURL, "$id", id);
            replacedPreviewURL = StringUtils.replace(replacedPreviewURL, "$itemType", itemType);
            replacedPreviewURL = StringUtils.replace(replacedPreviewURL, "$componentPath", componentPath);
            if(urlHasProjectId && !StringUtils.isBlank(pProjectId)){
                replacedPreviewURL = StringUtils.replace(replacedPreviewURL, "$projectId", pProjectId);
            }
            
            // if there are more $[.] replacements, do them here....            
            String[] assetStrings = StringUtils.splitStringAtString(replacedPreviewURL, "$[");
            for(int i =0; assetStrings!=null && i<assetStrings.length; i++){
                // split on the first "]" found
                // e.g. "blogItem.parentItem.foo]/dsdfsdf". If there's a ']', then we have a [prop] value to replace
                if(assetStrings[i].indexOf("]")>=0){

                  // Example: the segment "parent.name]/x" yields the property chain "parent.name"
                  // and the trailing text "/x".
                  String[] assetProps = StringUtils.splitStringAtCharacter(assetStrings[i] ,']');
    
                  // sub-split on the "."
                  String propString = assetProps[0];
                  String[] subProps = StringUtils.splitStringAtCharacter(propString ,'.');
                  // need to first get parent value, then the rest...
                  RepositoryItem subItem = item;
                  Object subValue = null;
                  // Each name is read from subItem. A value that is not an item leaves subItem
                  // unchanged, so the next name is read from the same item.
                  for(int j = 0; subProps!=null && j<subProps.length; j++){

                      try{
                        // get item
                          subValue = subItem.getPropertyValue(subProps[j]);
                        // A null at any step ends the walk, and the whole URL becomes null.
                        if(subValue == null)
                        {
                          /* cannot process*/
                          break;
                        }
                        // if item, set as next assumed parent
                        if(subValue instanceof RepositoryItem){
                          subItem = (RepositoryItem) subValue;
                        }
                      }catch(Exception e){
                          // if exception is raised, then it wasn't found, so 
                          // don't continue
                          subValue = null;
                          // Any exception during lookup is treated as a missing property.
                          break;
                      }

                  } // end for j
  
                  // The final value is appended through toString, followed by the text after ']'.
                  if(subValue!=null){
                      buf.append(subValue.toString());
                      buf.append(assetStrings[i].substring(assetStrings[i].indexOf(']') + 1));
                  }else{
                      // this means we reached the end of the hunt but found null,
                      // so end this nastiness and log an error message.
                          if(Nucleus.getGlobalNucleus()!=null)
                          {
                              Object nukeObj=Nucleus.getGlobalNucleus().resolveName(PREVIEW_MANAGER_PATH);
                              if(nukeObj!=null && nukeObj instanceof ApplicationLogging)
                              { 
                                  ApplicationLogging logger=(ApplicationLogging)nukeObj;
                                  logger.logError(ResourceUtils.getMsgResource(
                                                      "previewUtilsNullAssetPropertyValue", 
                                                      RESOURCE_BUNDLE, sResourceBundle,
                                                      new String [] 
                                                                 {
                                                                    propString,
                                                                    pPreviewURL,
                                                                 }));
                              } /* if we got a logger */
                              
                          }
                        return null;
                  } // end else
                }else{
                    // Segments without ']' are copied verbatim.
                    buf.append(assetStrings[i]);
                }
                
            } // end for
        } else {
            // Other assets, including null, get only the "$projectId" substitution. "$id",
            // "$itemType" and "$[...]" stay literal.
            if(urlHasProjectId && !StringUtils.isBlank(pProjectId)){
                replacedPreviewURL = StringUtils.replace(replacedPreviewURL, "$projectId", pProjectId);
            }
            buf.append(replacedPreviewURL);
        }
        
        // Append the project id as a parameter if the URL doesn't carry it
        String thePreviewURL = buf.toString ();
        // Examples with project "p1": "/a" becomes "/a?project=p1", and "/a?x=1" becomes
        // "/a?x=1&project=p1".
        if (!urlHasProjectId && !StringUtils.isBlank(pProjectId)) 
        {
          if (thePreviewURL.indexOf('?') == -1)
            buf.append("?");
          else
            buf.append("&");

          buf.append("project")
                 .append("=").append(pProjectId);
          thePreviewURL = buf.toString ();
        }
        
        // Append the auto-login parameter if a generator is available
        DynamoHttpServletRequest currentRequest = ServletUtil.getCurrentRequest();
        if(currentRequest != null)
        {
          // The component at this path is cast to AutoLoginParamGenerator and throws
          // ClassCastException if it is anything else.
          AutoLoginParamGenerator autoLoginGen = (AutoLoginParamGenerator) currentRequest.resolveName(AUTO_LOGIN_PARAM_GENERATOR_SERVICE);
          if(autoLoginGen != null)
          {
            String autoLoginParamName = autoLoginGen.generateAutoLoginParamName();
            String autoLoginParamValue = autoLoginGen.generateAutoLoginParamValue();
            // The pair is appended only when both name and value are non-empty. Otherwise the URL
            // is unchanged.
            if(!StringUtils.isEmpty(autoLoginParamName) && !StringUtils.isEmpty(autoLoginParamValue))
            {
              if (thePreviewURL.indexOf('?') == -1)
                buf.append("?");
              else
                buf.append("&");
              
              buf.append(autoLoginParamName).append("=").append(autoLoginParamValue);
            }
            // Keeps thePreviewURL equal to the buffer, which the session step below relies on.
            thePreviewURL = buf.toString();
          }
        }
        
        // insert the session id before any query string
        DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
        if(req != null)
        {
            // getSession() creates a session when none exists, so calling this during a request
            // may start one.
            HttpSession session = req.getSession();
            if(session != null){
                String sessionId = session.getId();
                if(!StringUtils.isBlank(sessionId)){
                    // The path parameter must precede the query. Example: "/a?project=p1" with
                    // session "S" becomes "/a;jsessionid=S?project=p1".
                    int index = thePreviewURL.indexOf('?');
                    if(index == -1){
                        // Appending to buf is valid only because buf and thePreviewURL hold the
                        // same text here.
                        buf.append(";jsessionid=" + sessionId);
                        thePreviewURL = buf.toString();
                    }else{
                        StringBuffer newBuf = new StringBuffer();
                        newBuf.append(thePreviewURL.substring(0, index));
                        newBuf.append(";jsessionid=");
                        newBuf.append(sessionId);
                        newBuf.append(thePreviewURL.substring(index));
                        thePreviewURL = newBuf.toString();
                    }
                }
            }
        }
        return thePreviewURL;
        
    } // end method parseURL()

    
} // end class PreviewUtils
