package atg.repository.loader;

import atg.core.io.FileUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XMLTransformer transforms content of a Reader by applying specified
 * set of XSL style sheets in specified order.
 *
 */
public class XMLTransformer
  extends GenericService
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/XMLTransformer.java#2 $$Change: 651448 $";

  File[] mStyleSheets;

   /**
    * Pre-compiled style sheets.  This is populated lazily
    * by getTemplates.
    */
   Templates[] mTemplates;
    
   /**
    * Set the list of style sheets that  to apply in this order
    *  to transform a Reader.
    */
   public synchronized void setStyleSheets(File[] pFiles) {
      // The compiled templates are discarded under the same lock as getTemplates, so no later
      // getTemplates call returns templates from an earlier set.
      mStyleSheets = pFiles;
      // throw away compiled templates; they are rebuilt on the next getTemplates call.
      mTemplates = null;
   }
   
   synchronized Templates[] getTemplates() 
      throws XMLTransformerException 
   {
      // Compiled once per set of sheets; the first transform after setStyleSheets pays the compile
      // cost.
      if (null == mTemplates) {
         mTemplates = createTemplatesFromFiles(mStyleSheets);
      }
      return mTemplates;
   }
   
   
   
   /**
    *  compile the given style sheets into templates, keeping their order
    */
   Templates[] createTemplatesFromFiles(File[] pStyleSheets) 
      throws XMLTransformerException
   {
      // LinkedHashSet keeps the templates in stylesheet order, which is the order transform
      // applies them.
      Set tempSet = new LinkedHashSet();

      if (isLoggingDebug()) {
         logDebug( "create templates from " + pStyleSheets.length 
                   + " stylesheets" );
      }
      TransformerFactory factory = TransformerFactory.newInstance();
      for (int i = 0; i < pStyleSheets.length; i++) {
         if (isLoggingDebug()) {
            logDebug( "creating template from "+pStyleSheets[i].getAbsolutePath());
         }

         try {
            tempSet.add(factory.newTemplates(new StreamSource( pStyleSheets[i] )));
         } catch (TransformerConfigurationException tcex) {
            if (isLoggingError()) {
               logError(tcex.toString());
            }
            // One unreadable or invalid sheet fails the whole set. mTemplates stays null, so the
            // next call retries the compile.
            throw new XMLTransformerException(tcex);
         }
      }

      return (Templates[]) tempSet.toArray(new Templates[0]);
   }
   
   public void doStartService()
      throws ServiceException 
   {
   }

   /**
    *  Write the data to a temporary file, for debugging purposes
    */
   public File createTempFile(String data, String suffix)
      throws IOException
   {
      // Nothing here deletes the file.
      File tempfile = File.createTempFile("XMLTransformOutput", suffix);
      FileWriter tempFileWriter = new FileWriter(tempfile);
      tempFileWriter.write(data);
      tempFileWriter.flush();
      tempFileWriter.close();
      return tempfile;
   }
    
   /**
    * transform the specified Reader by applying stylesheets
    *  in the order in which StyleSheets were set.
    */
   public StringReader transform( Reader pSource ) 
      throws XMLTransformerException
   {
      Templates[] t = getTemplates();
      if (isLoggingDebug()) {
         logDebug("transform using " + t.length +" templates");
      }
      Reader source = pSource;
      Writer result = new StringWriter();
      try {
         for (int i=0; i < t.length; i++) {
            t[i].newTransformer().transform(new StreamSource(source), new StreamResult(result) );
            // Each sheet's output becomes the next sheet's input. The result writer is replaced
            // below because a StringWriter only accumulates.
            source = new StringReader( result.toString() );
            if (isLoggingDebug()) {
               try {
                  // With debug logging on, every intermediate result goes to a temp file, and
                  // failing to write it aborts the transform.
                  File tf = createTempFile( result.toString(), ".xml");
                  logDebug("transform result written to file: "+tf.getAbsolutePath());
               }
               catch (IOException e){
               if (isLoggingError()) {
                  logError("Error during attempt to log the transform output to file "+e);
                  }
                  throw new XMLTransformerException( e );
               }
            }
            result = new StringWriter();
         }
      }
      catch (TransformerException tex) {
         if (isLoggingError()) {
            logError(tex.toString());
         }
         throw new XMLTransformerException("Unable to transform: " + tex.getLocationAsString(), tex);
      }
      // With no sheets the loop never runs and pSource itself is the result; a reader of any
      // other kind is copied into a StringReader first.
      if (!(source instanceof StringReader)) {
         try {
            StringWriter copy = new StringWriter();
            FileUtils.copyReaderToWriter(source, copy, false);
            source = new StringReader( copy.toString() );
         }
         catch (IOException e) {
            if (isLoggingError()) {
               logError("Error reading the untransformed source "+e);
            }
            throw new XMLTransformerException( e );
         }
      }
      return (StringReader) source;
   }
}
