package atg.adapter.html;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.core.util.TwoDigitYearException;
import atg.nucleus.BeanConfigurator;
import atg.nucleus.PropertyValueParseException;
import atg.nucleus.PropertyValueParser;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.logging.WarningLogEvent;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.service.dynamo.LangLicense;
import atg.servlet.pagecompile.PageEncodingTyper;
import atg.sgmlparser.Attributes;
import atg.sgmlparser.ParseError;
import atg.sgmlparser.SGMLTagsParser;
import atg.sgmlparser.SGMLTagsProcessor;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An instance of this class reads and/or outputs an HTML file to or from
 * a repository item.
 *
 * <p>The properties of this class and their default values are:
 *
 * <ul>
 *   <li>	name
 * 		This is set to the nucleus instance name by default.
 *   <li>	encodingTyper
 * 		An HTML file may be able to handle more than one character
 * 		encoding type.  For example, UTF-8 can encompass all other
 * 		Unicode character types.  If this type of semantic is needed
 * 		on an HTML page then this property should be used to specify
 * 		the files encoding type.  If this value is null (default) then
 * 		it will be ignored and the default ISO-8859-1 encoding will
 * 		be used.  Only ISO-8859-1 and ASCII HTML files should be read/
 * 		written. (see {@link atg.servlet.pagecompile.PageEncodingTyper})
 *   <li>	arrayTokens
 * 		When reading an array property from an HTML meta tag, you
 * 		often need to define what token will be used as a separator.
 * 		On reads, the meta tags property value is split at the first
 * 		of the tokens in this array found in the value, which is
 * 		used as the delimitor.
 *
 * 		On outputs the <b>first</b> value in the array is used as
 * 		the delimitor for array properties.  So if you set this to
 * 		an array of ";" and "," only the former ";" will be output
 * 		between array elements.  However, if the useOriginalDelimitor
 * 		property is set to true then the original token for the
 * 		specific array property element will be used on output.
 *	<li>	useOriginalDelimitor
 *		When enabled this remembers what token was used during a read
 *		and then this token is used on the output of an array.
 *
 *		Consider the array property values "[one;two;three]"
 *		(thats semi-colon) and "[one,two,three]" (thats comma).
 *		With this feature enabled the former array will be output
 *		using semi-colons and the latter using commas.
 *	<li>	aSCIIOptimization
 *		When this is set to true (default) then files with the
 *		ASCII or ISO-8859-1 encoding will be read using a more
 *		optimized FastHTMLMetaTagFilter instance.
 *      </ul>
 *
 * <P>This class can handle the property value types that the Beans
 * property specification does.
 * This parser attempts to update an item's property:
 *
 * <ol>
 *   <li>	By using a PropertyEditor obtained from the PropertyEditorManager
 * 		if it is available.
 *   <li>	By using a PropertyValueParser obtained from a BeanConfigurator
 *   </ol>
 *
 * This class supports array property values
 * with the following limitations:
 *
 * <ul>
 * 	<li>	Multidimensional arrays are not supported.
 * 	<li>	Each element in the array will be parsed and set using
 * 		the the above rules for parsing a single value
 * 		(i.e. using a PropertyEditor or value parser).
 *   </ul>
 *
 */

public class HTMLMetaTagParser
  implements ApplicationLogging, SGMLTagsProcessor
{
  //---------------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/html/HTMLMetaTagParser.java#2 $$Change: 651448 $";

  //---------------------------------------
  /**
   * String resource name.
   */
  static final String MY_RESOURCE_NAME = 
    "atg.adapter.html.MessageResources";

  //---------------------------------------
  /**
   * String resource
   */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle( MY_RESOURCE_NAME, LangLicense.getLicensedDefault() );

  //-------------------------------------
  // member variables
  //-------------------------------------
  
  /**
   * when true, the parser is parsing in order to read
   * the data from the file and put it into an item
   */
  boolean mParseForRead = true;

  /**
   * set to true when we have encountered a <title> tag
   * and need to record the next content which will be the
   * title text.
   */
  boolean mInTitleTag = false;
  
  /**
   * What we are going to build
   */
  RepositoryItemDescriptor mItemDescriptor = null;
  
  /**
   * The current item
   */
  MutableRepositoryItem mCurrentItem = null;

  /**
   * Fast Parser
   */
  FastHTMLMetaTagFilter mMetaTagFilter = new FastHTMLMetaTagFilter();
  
  /**
   * when parsing the file for output, this is the current index
   * into the text segments and meta tag property name arrays
   */
  int mMetaTagIndex;
  
  /**
   * when parsing the file for output, this records a property
   * name in the order of meta tag occurence (null means none)
   */
  Vector mMetaTagPropertyNames;
  
  /**
   * when parsing the file for write, this records the array
   * token that was used for an array property (we may reuse this)   
   */
  @SuppressWarnings("unchecked")
  Dictionary mPropertyNamesToArrayTokens;
  
  /**
   * when parsing the file for output, this is how we remember
   * the text between each meta tag element
   */
  @SuppressWarnings("unchecked")
  Vector mTextSegments;
  /**
   * Log listeners.
   */
  Vector mLogListeners = null;

  /**
   * Bean configurator
   */
  BeanConfigurator mBeanConfigurator = new BeanConfigurator ();
 
  /**
   * Encoding Typer
   */
  PageEncodingTyper mEncodingTyper;
  
  /**
   * Setter
   * @beaninfo
   *      description: Bean that gets encoding data
   */
  public void setEncodingTyper (PageEncodingTyper pValue) {
    mEncodingTyper = pValue;
  }
  
  /**
   * Getter
   */
  public PageEncodingTyper getEncodingTyper () {
    return mEncodingTyper;
  }
  
  /**
   * Instance name
   */
  String mName = "HTMLMetaTagParser";

  /** 
   * Setter for the instance name
   **/
  public void setName( String pName )
  {
    mName = pName;
  }

  /** 
   * Getter for the instance name
   *
   * @return the instance name
   **/
  public String getName()
  {
    return mName;
  }

  //-------------------------------------
  /**
   * The ErrorMessage parameter stores the error message , which is generated while
   * handling an error
   */

  String mErrorMessage;

  //-------------------------------------
  /**
   * Setter for the ErrorMessage property <br> The ErrorMessage parameter is used internally ,
   * and should not be used externally <br> This parameter stores the error message , which is
   * generated while handling an error
   */

  void setErrorMessage( String pErrorMessage )
  {
    mErrorMessage = pErrorMessage;
  } // end of setErrorMessage ()

  //-------------------------------------
  /**
   * Getter for the error message , that can be generated within the SGMLTags Parser <br> The
   * ErrorMessage parameter is used internally , and should not be directly accessed
   * externally<br> This parameter stores the error message, which is generated while handling
   * an error <br>
   *
   * @return A string , storing the error message
   */

  String getErrorMessage()
  {
    return mErrorMessage;
  } // end of getErrorMessage ()
  
  /**
   * The expected tokens separating array elements.
   */
  String [] mArrayTokens = { ";", "," };
  /**
   * Setter
   */
  public void setArrayTokens( String [] pArrayTokens )
    { mArrayTokens = pArrayTokens; }
  /**
   * Getter
   */
  public String [] getArrayTokens()
    { return mArrayTokens; }
  
  /**
   * On an array, set this property if you don't know
   * what delimiter was defined or don't care.  When enabled
   * the tokens from the original file are remembered per
   * property name and then interjected in their respective
   * places upon the write (save) of the meta data information.
   * Default is false, meaning that the first delimiter
   * declared in the arrayTokens property will be used.
   */
  boolean mUseOriginalDelimitor = false;

  /**
   * Setter
   */
  public void setUseOriginalDelimitor( boolean pUseOriginalDelimitor )
    { mUseOriginalDelimitor = pUseOriginalDelimitor; }
  /**
   * Getter
   */
  public boolean isUseOriginalDelimitor()
    { return mUseOriginalDelimitor; }
  
  /**
   * Use FastHTMLMetaTagFilter for most files in a faster
   * way.
   *
   */
  boolean mASCIIOptimization = true;

  /**
   * Setter
   */
  public void setASCIIOptimization( boolean pASCIIOptimization )
    { mASCIIOptimization = pASCIIOptimization; }
  /**
   * Getter
   */
  public boolean isASCIIOptimization()
    { return mASCIIOptimization; }

  /**
   * Normally, we use the PropertyEditorManager.findEditor( Class c ),
   * to get a property editor to use.  But in the event that we want
   * a different (special type) editor for Dates, we will use this
   * instead.
   */
  Class mDatePropertyEditorClass;

  /**
   * Return the Date property editor class (or null if the default
   * editor is being used)
   */
  public Class getDatePropertyEditorClass()
  {
    return mDatePropertyEditorClass;
  }

  /**
   * Use a specific property editor class to handle Date data
   * fields.
   * @param pDatePropertyEditorClass the Class instance to use for all
   * Date data typed properties.  Null means reset to default.
   */
  public void setDatePropertyEditorClass( Class pDatePropertyEditorClass )
  {
    // The fast filter parses values on its own, so this setting is passed on to it for reads to
    // match the SGML path.
    mDatePropertyEditorClass = pDatePropertyEditorClass; 
    if( mMetaTagFilter != null )
      mMetaTagFilter.setDatePropertyEditorClass( pDatePropertyEditorClass );
  }

  /**
   * You can optionally allow null property values
   *
   */
  boolean mNullProperties = false;

  /**
   * Setter
   */
  public void setNullPropertiesEnabled( boolean pNullProperties )
  {
    mNullProperties = pNullProperties; 
    // This is passed on to the fast filter as well, so both read paths treat null values the same
    // way.
    if( mMetaTagFilter != null )
      mMetaTagFilter.setNullPropertiesEnabled( pNullProperties );
  }

  /**
   * Getter
   */
  public boolean isNullPropertiesEnabled()
  {
    return mNullProperties;
  }

  //-------------------------------------
  /**
   * Class constructor for sub-classes
   */
  public HTMLMetaTagParser()
  {
    super();
  } // end of HTMLMetaTagParser()

  /**
   * Constructor that names the instance
   *
   * @param pName the name of the configured HTMLMetaTagParser
   */
  public HTMLMetaTagParser( String pName )
  {
    this();
    setName( pName );
  }

  
  //-------------------------------------
  /**
   * This method  will  read in an HTML file to fill in an
   * item's properties from the file's metatag information.
   * At most, all that can be read into the item
   * at once is one meta tag instance per property.
   *
   * @param pHTMLFile the file to have its meta tags read into
   * corresponding to the item's attribute values.
   * @param pItem the item to fill in with meta tag info.
   * @param pItemDescriptor the item descriptor for the item
   * defining.
   */

  public synchronized void readMetaData
    ( File pHTMLFile, 
      MutableRepositoryItem pItem, 
      RepositoryItemDescriptor pItemDescriptor )
      throws RepositoryException 
  {
    
    if(pHTMLFile == null)
    throw new RepositoryException(ResourceUtils.getMsgResource("builderNoFile", MY_RESOURCE_NAME, sResourceBundle));

    if( mMetaTagFilter != null )
    {
      // The listeners and array tokens are copied to the fast filter on each read, so changes made
      // since the last read take effect there too.
      mMetaTagFilter.setLogListeners( getLogListeners() );
      mMetaTagFilter.setArrayTokens( getArrayTokens() );
    }
    
    Reader fr = null;
    FileInputStream fis = null;

    try {
    
      // Parse state lives in fields that the SGMLTagsProcessor callbacks read. This is why
      // readMetaData, writeMetaData and outputHTMLFile are synchronized: two parses at once would
      // mix each other's item and segments.
      mParseForRead = true;
      mItemDescriptor = pItemDescriptor;
      mCurrentItem = pItem;
      if(getEncodingTyper() != null) {
        String encoding = getEncodingTyper().getEncodingType(pItem.getRepositoryId());
        // With an encoding typer set, SGMLTagsParser decodes with the typed encoding only in two
        // cases. One is when the typed encoding is set and is not ASCII, US-ASCII or ISO-8859-1,
        // whatever the ASCII optimization setting. The other is when there is no fast filter. Every other
        // case goes to the fast filter, even with optimization off.
        if ((encoding != null && !encoding.equals("ASCII") && !encoding.equals("US-ASCII") && !encoding.equals("ISO-8859-1") ) || mMetaTagFilter == null) {
          fis = new FileInputStream(pHTMLFile);
          if(encoding == null) {
            fr = new InputStreamReader(fis,"ISO-8859-1");
          } else { 
            fr = new InputStreamReader(fis,encoding);
          } // end of else
  
          SGMLTagsParser.parse (fr, this);
        } else {
          fis = new FileInputStream(pHTMLFile);
          // The fast filter reads raw bytes and fills the item itself, so no Reader is made. fis
          // is therefore closed on its own in the finally block.
          mMetaTagFilter.parse( new BufferedInputStream(fis), pItem, pItemDescriptor );
        } 
      } else  if (isASCIIOptimization() && mMetaTagFilter != null) {
        fis = new FileInputStream(pHTMLFile);
        mMetaTagFilter.parse( new BufferedInputStream(fis), pItem, pItemDescriptor );
      } else {
        // Here the reader owns the stream and fis stays null, so closing fr also closes the file.
        fr = new InputStreamReader(new FileInputStream(pHTMLFile),"ISO-8859-1");
        SGMLTagsParser.parse (fr, this);
      } // end of else
    }
    catch (ParseError err) {
      // The message is whatever handleError last recorded, and it may be null if no error was
      // reported.
      throw new RepositoryException(getErrorMessage( ), err);
    } catch (FileNotFoundException exc) {
      throw new RepositoryException(exc.toString( ), exc);
    } catch (IOException exc) {
      throw new RepositoryException(getErrorMessage( ), exc);
    } finally { 
      // Close filehandle
      try {
        if( fr != null )
          fr.close( );
      } catch (IOException exc)
        { if( isLoggingError( ) ) logError( exc ); }
      // Close loading stream
      try {
        // This close is needed for the fast filter paths, which have no reader. On the SGML paths
        // with a typer, fis has already been closed through fr, and closing a FileInputStream a
        // second time has no further effect.
        if (fis!=null)
          fis.close();
      } catch (IOException exc)
      { if( isLoggingError( ) ) logError( exc ); }
    }
  } // end of readMetaData()

  //-------------------------------------
  /**
   * This method  will  write out meta tag information
   * corresponding to the item's attribute values to
   * the specified HTML file.
   *
   * The file is rewritten, repeated writes rewrite
   * the file each time, it's not appended to.
   *
   * @param pHTMLFile the file to have its meta tags updated from
   * the item's attribute values.
   * @param pItem the item to read meta tag info from to fill in
   * the file.
   * @param pItemDescriptor the item descriptor for the item
   * defining.
   * @param pPropertyDescriptorArray The property descriptors on this item
   */

  public synchronized void writeMetaData 
    ( File pHTMLFile, 
      MutableRepositoryItem pItem, 
      RepositoryItemDescriptor pItemDescriptor, 
      DynamicPropertyDescriptor[] pPropertyDescriptorArray )
      throws RepositoryException
  {
    
    if(pHTMLFile == null) {
      throw new RepositoryException(ResourceUtils.getMsgResource("builderNoFile", MY_RESOURCE_NAME, sResourceBundle));
    }

    Reader fr = null;
    
    try
    {
      // In write mode the callbacks collect text and tag names instead of setting item properties.
      // The vectors are replaced on every write, so nothing carries over from an earlier file.
      mParseForRead = false;
      mItemDescriptor = pItemDescriptor;
      
      // initialize
      mMetaTagIndex = 0;
      mMetaTagPropertyNames = new Vector();
      mPropertyNamesToArrayTokens = new Hashtable();
      mTextSegments = new Vector(); 

      // The whole file is parsed into memory here, and the reader is closed in the finally block,
      // before outputHTMLFile reopens the same file with a FileOutputStream. Opening that stream
      // truncates the file, so the template text must already be held in mTextSegments by then.
      if(getEncodingTyper() != null) {
	String encoding = getEncodingTyper().getEncodingType(pItem.getRepositoryId());
        FileInputStream fis = new FileInputStream(pHTMLFile);
        if(encoding == null) {
          fr = new InputStreamReader(fis,"ISO-8859-1");
        } else { 
          fr = new InputStreamReader(fis,encoding);
        } // end of else

	SGMLTagsParser.parse (fr, this);
      } else {
	fr = new InputStreamReader(new FileInputStream(pHTMLFile),"ISO-8859-1");
	SGMLTagsParser.parse (fr, this);
      } // end of else

    }
    catch (ParseError err) {
      throw new RepositoryException(getErrorMessage( ), err);
    } catch (FileNotFoundException exc) {
      throw new RepositoryException(exc.toString( ), exc);
    } catch (IOException exc) {
      throw new RepositoryException(getErrorMessage( ), exc);
    } finally {
      // Close filehandle
      try {
        if( fr != null )
          fr.close( );
      } catch (IOException exc)
        { if( isLoggingError( ) ) logError( exc ); }
    }

    //
    // Now output to file
    //
    outputHTMLFile (pHTMLFile, pItem, pPropertyDescriptorArray);

  } // end of writeMetaData()
  
  //-------------------------------------
  /**
   * This method  will  write out the complied HTML
   * file with meta tag information corresponding to
   * the item's attribute values.
   *
   * The file is rewritten, repeated writes
   * rewrite the file each time, it's not appended
   * to.
   *
   * @param pHTMLFile the file to have its meta tags updated from
   * the item's attribute values.
   * @param pItem the item to read meta tag info from to fill in
   * the file.
   * @param pPropertyDescriptorArray The property descriptors on this item
   */

  public synchronized void outputHTMLFile
    ( File pHTMLFile, 
      MutableRepositoryItem pItem,
      DynamicPropertyDescriptor[] pPropertyDescriptorArray )
      throws RepositoryException 
  {
    if ( isLoggingDebug( ) )
      logDebug( pItem + ": writing data to file " + pHTMLFile.getAbsolutePath() );

    // make sure the file is OK for writing
    for( int i = 0; i < pPropertyDescriptorArray.length; i++ )
    {
      // ignore non writable properties
      if( pPropertyDescriptorArray[i].isWritable() == false )
        continue;
      
      // ignore properties without a type
      Class expectedPropertyValueClass = pPropertyDescriptorArray[i].getPropertyType();
      if( expectedPropertyValueClass == null )
        continue;
      
      // get the property name
      String propertyName = pPropertyDescriptorArray[i].getName( );
      
      // get the property value, if null, skip it
      Object propertyValue = pItem.getPropertyValue( propertyName );
      if( propertyValue == null )
        continue;
      
      // make sure that the value's class matches the property's class
      Class propertyValueClass = propertyValue.getClass();
      // The match must be on the exact class, so a subclass value is rejected, such as a
      // java.sql.Timestamp in a Date property. One mismatch aborts the whole write with a
      // RepositoryException.
      if( ! propertyValueClass.equals( expectedPropertyValueClass ) )
      {
        Object [] args = new Object[] { propertyName, 
                                        pItem.getRepositoryId(), 
                                        expectedPropertyValueClass, 
                                        propertyValueClass };
        String msg = ResourceUtils.
          getMsgResource("cannotUpdatePropertyWrongPropertyType", MY_RESOURCE_NAME, 
                         sResourceBundle, args );
        throw new RepositoryException(msg);
      }
    }
    
    // Every type check in the loop above runs before this stream is opened, because opening it
    // truncates the file. A mismatch found there throws and leaves the original file as it was.
    FileOutputStream fout = null;

    try {

      PrintWriter pout = null;
      if(getEncodingTyper() != null) {
        String encoding = getEncodingTyper().getEncodingType(pItem.getRepositoryId());
        fout = new FileOutputStream(pHTMLFile);
        BufferedOutputStream bos = new BufferedOutputStream(fout);
        if(encoding == null) {
          OutputStreamWriter osw = new OutputStreamWriter(bos,"ISO-8859-1");
          pout = new PrintWriter(osw);
        } else { // end of if ()
          OutputStreamWriter osw = new OutputStreamWriter(bos,encoding);
          pout = new PrintWriter(osw);
        } // end of else
      } else {
        fout = new FileOutputStream(pHTMLFile);
        pout = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(fout),"ISO-8859-1"));
      } // end of else

      // write out all values of the item that are not in the template
      for (int i = 0; i < pPropertyDescriptorArray.length; i++)
      {
        String propertyName = pPropertyDescriptorArray[i].getName();
        // Properties with no meta tag in the template are printed first, ahead of segment 0, so
        // they land at the very start of the file. A property is written only once: either here or
        // in place of its template tag. Properties that are not writable (such as group
        // membership) are skipped, as in the check above.
        if( propertyName != null && pPropertyDescriptorArray[i].isWritable()
            && mMetaTagPropertyNames.contains(propertyName) == false )
        {
          Object propertyValue = pItem.getPropertyValue(propertyName);
          if( propertyValue != null )
          {
            // make sure that the value's class matches the property's class
            Class expectedPropertyValueClass = pPropertyDescriptorArray[i].getPropertyType();
            if( expectedPropertyValueClass != null )
            {
              Class propertyValueClass = propertyValue.getClass();
              if( ! propertyValueClass.equals( expectedPropertyValueClass ) )
              {
                Object [] args = new Object[] { propertyName, 
                                                pItem.getRepositoryId(), 
                                                expectedPropertyValueClass, 
                                                propertyValueClass };
                String msg = ResourceUtils.
                  getMsgResource("cannotUpdatePropertyWrongPropertyType", MY_RESOURCE_NAME, 
                                 sResourceBundle, args );
                throw new RepositoryException(msg);
              }
            }
            String content = propertyValueToString(propertyValue,propertyName,pItem);
            // the parser takes a value as written up to its closing quote
            char quote = content == null || content.indexOf('"') < 0 ? '"' : '\'';
            String metaTag = "<meta name=\"" + propertyName + "\" content=" + quote 
              + content + quote + ">";
            pout.println(metaTag);
            if ( isLoggingDebug( ) )
              logDebug( pItem + ": wrote new meta tag " + metaTag );
          }
        }
      }

      // output by combining the text segments and meta tags data
      for( int i=0; i < mMetaTagIndex; i++ )
      {
        // Output interleaves the two vectors. Segment i is printed, then meta tag i is rebuilt
        // from the item's current value. The text vector may be shorter when no text followed the
        // last meta tags.
        String text = i < mTextSegments.size() ? (String) mTextSegments.elementAt(i) : null;
        if( text != null )
        {
          pout.print(text);
          if ( isLoggingDebug( ) )
            logDebug( pItem + ": wrote text '" + text + "'" );
        }

        String propertyName = (String) mMetaTagPropertyNames.elementAt(i);
        if( propertyName != null )
        {
          Object propertyValue = pItem.getPropertyValue(propertyName);
          // When the item's value is null, the template's meta tag is dropped from the output
          // instead of being written with empty content.
          if( propertyValue != null )
          {
            String content = propertyValueToString(propertyValue,propertyName,pItem);
            char quote = content == null || content.indexOf('"') < 0 ? '"' : '\'';
            String metaTag = "<meta name=\"" + propertyName + "\" content=" + quote 
            + content + quote + ">";
            pout.print(metaTag);
            if ( isLoggingDebug( ) )
              logDebug( pItem + ": wrote meta tag " + metaTag );
          }          
        }
      }

      // output the last segment
      if( mTextSegments.size() > mMetaTagIndex )
      {
        // A trailing segment exists only when text followed the last meta tag. Its index equals
        // mMetaTagIndex.
        String text = (String) mTextSegments.elementAt(mMetaTagIndex);
          if( text != null )
          {
            pout.print(text);
            if ( isLoggingDebug( ) )
              logDebug( pItem + ": wrote text '" + text + "'" );
          }
      }
          
      // This flush is required. The finally block closes only fout, which does not push out what
      // the PrintWriter, OutputStreamWriter and BufferedOutputStream still hold, and that text
      // would be lost.
      pout.flush();

    } catch (IOException e) {
      throw new RepositoryException(e.toString( ), e);
    } finally {
      // Close save stream
      try {
        if (fout!=null)
          fout.close();
      } catch (IOException e)
      {
        if( isLoggingError( ) )
          logError( e );
      }
    }
  } // end of outputHTMLFile()
  
  
  //-------------------------------------
  /**
   * Return a String representation of the property value
   *
   * @param pPropertyValue value object to convert to a String
   * representation (this came off the item).
   * @param pPropertyName name of the property that is defined
   * on the item descriptor, repository item, and PropertyTemplate.
   * @param pItem the item the property value came from.
   */
  String propertyValueToString( Object pPropertyValue,
                                String pPropertyName,
                                MutableRepositoryItem pItem )
  {
    if( pPropertyValue == null )
    {
      return null;
    }
    
    // To try to catch when a property's type has an editor,
    // which might have uses beyond the case when the property
    // is an array.
    try
    {
      // An editor for the value's own class is tried first, even for arrays. Any failure falls
      // through to the array join or to toString.
      PropertyEditor editor = getPropertyEditor(pPropertyValue.getClass());
      if( editor != null )
      {
        editor.setValue( pPropertyValue );
        return editor.getAsText( );
      }
    }
    catch( NoClassDefFoundError err )
    {
      if ( isLoggingDebug( ) )
        logDebug( err + "; propertyName=" + pPropertyName
                  + "; item=" + pItem );
    }
    catch( Throwable err )
    {
      // if there is a problem writing use the default tostring method.
      if ( isLoggingWarning( ) )
        logWarning( err + "; propertyName=" + pPropertyName
                    + "; item=" + pItem );
    }
    
    if( pPropertyValue.getClass().isArray() )
    {
      int len;
      if( (len=Array.getLength( pPropertyValue) ) > 0 )
      {
        String token = null;
        if( isUseOriginalDelimitor() )
        {
          // see if we remembered anything with the exact case
          // of the property name.  that is the best we can do
          token = (String) mPropertyNamesToArrayTokens.get(pPropertyName);
        }
        
        if( token == null )
        {
          // otherwise, we get the first token we knew about
          // and use it (hopefully the file read in was homogenous)
          token = getArrayTokens()[0];
        }
        StringBuffer sb = new StringBuffer();
        // A single element is written with the token after it, e.g. ["a"] with ";" gives "a;". On
        // the next write the token is then present in the content, so addToMetaTags can remember
        // it when useOriginalDelimitor is on.
        if ( len == 1 ) {
          sb.append( Array.get(pPropertyValue,0) );
          sb.append( token );
        } else {
          // Every element but the last is followed by the token and a space. For example
          // {"a","b","c"} with ";" gives "a; b; c", and with a remembered "" token it gives "a b
          // c". Reading it back trims each piece, so the added spaces do not change the values.
          for( int i = 0; i < len-1; i++ )
            sb.append( Array.get(pPropertyValue,i) ).append( token ).append(" ");
          sb.append( Array.get(pPropertyValue,len-1) );
        }
        return sb.toString();
      }
      else
      {
        // An empty array is written as empty content. Reading it back yields null, so the item
        // keeps its previous value.
        return "";
      }
    }
    else
    {
      // if all else fails just use the toString() method.
      return pPropertyValue.toString();
    }

  } // end of propertyValueToString()
  
  
  ///////////////////////////////////////////////////////
  // SGMLTagsProcessor methods for read and write
  ///////////////////////////////////////////////////////

  public boolean handleStartTag( String pTagName,
                                 int pStartOffset,
                                 int pEndOffset,
                                 int pStartLine,
                                 int pEndLine,
                                 Attributes pAttributes )
  {
    if( pTagName != null && pTagName.equalsIgnoreCase("meta") && pAttributes != null )
    {
      // extract the meta tag's name and content values
      String possiblePropertyName = pAttributes.getAttributeStringValue( "name" );
      // The descriptor's own spelling is returned, so later lookups and the rewritten tag use the
      // canonical name whatever case the file used.
      String propertyName = getPropertyName( possiblePropertyName );
      if( propertyName == null )
      {
        if( ! mParseForRead )
        {
          // the name is not a property known to the template
          // but it should be output unchanged as text
          addToText( "<" + pTagName + pAttributes.toString() + ">" );
        }
        return false;
      }
      
      String content = pAttributes.getAttributeStringValue( "content" );
      Class propertyType = getPropertyType( propertyName );

      if( mParseForRead )
      {
        // for reads use the content value to get a property value
        // using the property type
        Object propertyValue = null;
        
        if (propertyType != null && propertyType.isArray())
        {
          propertyValue = 
            parseArrayPropertyValue(content,propertyType,propertyName,mCurrentItem);
        }
        else
        {
          propertyValue = 
            parsePropertyValue(content,propertyType,propertyName,mCurrentItem);
        }
        
        if ( isLoggingDebug() ) logDebug( "set " + mCurrentItem + ": " + propertyName + "=" + propertyValue );
        
        // A value that could not be parsed leaves the item's existing value in place instead of
        // clearing it.
        if( propertyValue != null )
          mCurrentItem.setPropertyValue(propertyName,propertyValue);
      }
      
      else
      {
        // for writes the original content of the input HTML file
        // is not needed, and the instances previous property value is used instead
        addToMetaTags( propertyName, content, propertyType );
      }

    }
    else if( mParseForRead && pTagName!=null && pTagName.equalsIgnoreCase("title") )
    {
      // The flag is set only when reading. When writing, the title tag is kept as ordinary text by
      // the branch below.
      mInTitleTag = true;
    }
    else if( ! mParseForRead ) 
    {
      String attributes = "";
      if ( pAttributes != null )
        attributes = pAttributes.toString();
      addToText( "<" + pTagName + attributes + ">" );
    }
    return false;
  } // end of handleStartTag()
  
  /**
   * Determine the name of an attribute as it has been exported.
   *
   * @param pPossibleName A possible source name that should be
   * exported in an attribute property.  We try a set of
   * possibilities to determine if any of the possibilities
   * are a property.
   */
  String getPropertyName( String pPossibleName )
  {
    // Only three spellings are tried: as given, all lower case and all upper case. For example,
    // "TITLE" finds a property named "title", but "Title" does not find a property named "tItle".
    if( pPossibleName != null && mItemDescriptor != null ) {
      DynamicPropertyDescriptor rpd = null;
  
      
      rpd = mItemDescriptor.
        getPropertyDescriptor(pPossibleName);
      if (rpd != null) {
        return rpd.getName();
      }
  
      rpd = mItemDescriptor.
        getPropertyDescriptor(StringUtils.
                              toLowerCase( pPossibleName));
      if (rpd != null) {
        return rpd.getName();
      }
  
      rpd = mItemDescriptor.
        getPropertyDescriptor(StringUtils.
                              toUpperCase( pPossibleName));
      if (rpd != null) {
        return rpd.getName();
      }      
    }
  
    return null;
  } // end of getPropertyName()

  
  /**
   * Gets the property type given a property name
   *
   * @return The type of the property as documented by
   * the property descriptor. null means either the property name
   * could not be found or that the type was missing in the
   * template.  Value body will be returned as a string in the latter case.
   */
  Class getPropertyType( String pPropertyName )
  {
    if( pPropertyName != null && mItemDescriptor != null ) {
      DynamicPropertyDescriptor rpd = null;
      rpd = mItemDescriptor.getPropertyDescriptor(pPropertyName);
      if (rpd != null) {
        return rpd.getPropertyType();
      }
    }
  
    return null;
  } // end of getPropertyType()

  
  /**
   * Determines whether the item descriptor has the named property
   *
   * @return true if supported, otherwise false
   */
  boolean supportsPropertyValue( String pPropertyName )
  {
    if( pPropertyName != null && mItemDescriptor != null ) {
      return mItemDescriptor.hasProperty(pPropertyName);
    }
  
    return false;
  } // end of supportsPropertyValue()
  
  
  /**
   * Parse the property value, if it is an array
   *
   * @param pPropertyValue The value of the property as a string.
   * @param pArrayType The property's array type.
   * @param pPropertyName Optionally set the property name for error messages.
   * @param pItem The item being updated.
   *
   * @return Null if unsupported, otherwise a value parsed from
   * the string to the property's type.
   */
  Object parseArrayPropertyValue( String pPropertyValue,
                                  Class pArrayType,
                                  String pPropertyName,
                                  MutableRepositoryItem pItem )
  {
    Class componentType = pArrayType.getComponentType();
    
    // Multidimensional arrays yield null, and the callers only set non-null values, so the
    // property keeps its previous value.
    if( componentType.isArray() )
    {
      // we wont allow multi-dimensional arrays
      return null;
    }
    
    if( pPropertyValue == null ) return null;
    
    // get the pieces
    Vector values = null;
    if( getArrayTokens()!=null ) {
      int len = getArrayTokens().length;
      // The first token in arrayTokens order that occurs anywhere in the value decides the split,
      // even if another token occurs earlier. For example, "a,b;c" with {";", ","} splits on ";"
      // into "a,b" and "c".
      for( int c=0; c<len; c++ )
        if( pPropertyValue.indexOf( getArrayTokens()[c] ) >= 0 )
        {
          String [] pieces =
            pPropertyValue.trim().split( java.util.regex.Pattern.quote( getArrayTokens()[c] ) );
          values = new Vector();
          // Empty pieces are skipped, so "a;;b" yields two elements, not three. Each piece is
          // then trimmed.
          for( int p=0; p<pieces.length; p++ )
            if( pieces[p].length() > 0 )
              values.addElement( pieces[p].trim( ) );
          break;
        }
    }
    
    
    // When no configured token occurs, or arrayTokens is null, the value is split on whitespace,
    // so "a b c" gives three elements. A value without whitespace gives a one-element array.
    if( values == null ) {
      values = new Vector();
      StringTokenizer stk = 
        new StringTokenizer( pPropertyValue.trim() );
      while( stk.hasMoreElements() )
        values.addElement( stk.nextElement() );
    }
    
    if( values == null )
      return pPropertyValue;
    
    // write over the old values with new values parsed (if they exist)
    Object newArray;
    int len = values.size();
    
    newArray = Array.newInstance(componentType, len);
    for ( int c=0; c<len; c++) {
      String propertyValue = (String) values.elementAt ( c );
      // Each element is parsed like a single value of the component type. An element that fails to
      // parse gives null in that slot.
      Object arrayValue = parsePropertyValue(propertyValue,componentType,pPropertyName,pItem);
      Array.set(newArray, c, arrayValue );
    } // end of for ()
    
    // return the node value that can succesfully update the property descriptor value
    return newArray;
  } // end of parseArrayPropertyValue()
  
  
  /**
   * This method will resolve the property value, <code>pPropertyValue</code>,
   * into an object that can be used to update an item whose property class
   * type is <code>pPropertyType</code>.
   *
   * @param pPropertyValue The value of the property as a string.
   * @param pPropertyType The type of the property.
   *
   * @return Null if unsupported, otherwise a value parsed from
   * the string to the property's type.
   */
  @SuppressWarnings("unchecked")
  Object parsePropertyValue( String pPropertyValue,
                             Class pPropertyType,
                             String pPropertyName,
                             MutableRepositoryItem pItem
    )
  {
    //
    // No property type? - assume it is a string
    //
    if (pPropertyType == null) {
      return pPropertyValue;
    }
    // The type check comes first, so an untyped property keeps "" as its value. A typed property
    // with empty content yields null, and the caller then leaves the property unchanged.
    if( pPropertyValue!=null && pPropertyValue.equals("") )
      return null;

    try
    {
      //
      // Try getting the valid property editor
      //
      PropertyEditor editor = getPropertyEditor( pPropertyType );
      if ( editor != null )
      {
        try
        {
          editor.setAsText (pPropertyValue);
          return editor.getValue ();
        }
        catch (TwoDigitYearException exc)
        {
          Date calculatedDate = exc.getCalculatedDate ();
          if ( isLoggingWarning() )
          {
            Object [] args = new Object [] { pItem.getRepositoryId (), pPropertyValue,
              calculatedDate.toString() };
            String msg = ResourceUtils.getMsgResource ("twoDigitDate", MY_RESOURCE_NAME, sResourceBundle, args);
            logWarning (msg);
          }
          // The editor could not be sure of the century, but it reported the date it calculated.
          // That date is used instead of falling back to the value parser, with a warning naming
          // the item and raw text.
          return calculatedDate;
        }
        catch (IllegalArgumentException exc) {
          // A value the editor rejects is not fatal. Execution falls through to the
          // BeanConfigurator value parser below.
          if ( isLoggingWarning( ) ) {
            logWarning( exc + "; propertyName=" + pPropertyName
                        + "; item=" + pItem );
          }
        }
      }
    }
    catch( NoClassDefFoundError err )
    {
      // A missing class behind an editor is expected on some setups, so it is logged only at debug
      // level. Other failures are logged as warnings, and both fall through to the value parser.
      if ( isLoggingDebug( ) )
        logDebug( err + "; propertyName=" + pPropertyName
                  + "; item=" + pItem );
    }
    catch( Throwable err )
    {
      if ( isLoggingWarning( ) )
        logWarning( err + "; propertyName=" + pPropertyName
                    + "; item=" + pItem );
    }

    // Can't parse it with the editor - try using the projects value parser
    if ( isLoggingDebug() )
      logDebug( "could not use a PropertyEditor for value=" + pPropertyValue + "; type=" + pPropertyType );

    // This is the second strategy, used when there is no editor or the editor failed. If this also
    // fails, null is returned and the item's property is not changed.
    PropertyValueParser pvp = mBeanConfigurator.getPropertyValueParser (pPropertyType);
    if (pvp != null)
    {
      try {
        return pvp.parsePropertyValue( pPropertyValue, pPropertyType );
      } catch (NumberFormatException exc) {
        if ( isLoggingWarning( ) )
          logWarning( exc + "; propertyName=" + pPropertyName
                      + "; item=" + pItem );
      } catch (PropertyValueParseException exc) {
        if ( isLoggingWarning( ) )
          logWarning( exc + "; propertyName=" + pPropertyName
                      + "; item=" + pItem );
      }
    }
    
    if ( isLoggingDebug() )
      logDebug( "could not use a BeanConfigurator for value=" + pPropertyValue + "; type=" + pPropertyType );
      
    //
    // Can't parse it...
    //
    return null;

  } // end of parsePropertyValue()

  /**
    * Get the property editor. If the Date property editor class is set
    * and the passed class is "java.util.Date", a new instance of that
    * editor class is used; otherwise the PropertyEditorManager is asked.
    * This way, user can configure the PropertyEditor.
    *
    * @param pClass Class The particular class type
    */
  PropertyEditor getPropertyEditor( Class pClass )
  {
    if( getDatePropertyEditorClass() == null )
    {
      // findEditor may return null. Callers treat that the same as a failed editor.
      return PropertyEditorManager.findEditor( pClass );
    }
    else
    {
      if(pClass.equals( Date.class ))
      {
        try
        {
          // A new editor is made on every call, so state that setValue or setAsText leave on one
          // editor never carries over to another property.
          Object o = getDatePropertyEditorClass().newInstance();
          return (PropertyEditor)o;
        }
        catch( Exception ex )
        {
          if ( isLoggingWarning() )
            logWarning( "Couldn't instantiate type editor \"" +
                        getDatePropertyEditorClass().getName() + "\" : " + ex);
          // If the configured class cannot be made into an editor, null is returned. The caller
          // then falls back to the value parser when reading, or to toString and array joining
          // when writing. PropertyEditorManager is not consulted for Date in this case.
          return null;
        }
      }
      return PropertyEditorManager.findEditor( pClass );
    }
  } // end of getPropertyEditor()
  
  
  @SuppressWarnings("unchecked")
  void addToText( String pText )
  {
    String text;
    // Text segment i holds all text seen since meta tag i-1. When two meta tags are adjacent,
    // nothing is added for the gap. setSize then pads the skipped slots with null, and the output
    // loop skips those slots.
    if( mMetaTagIndex >= mTextSegments.size() )
    {
      mTextSegments.setSize(mMetaTagIndex+1);
      text = pText;
    }
    else
    {
      String current = (String) mTextSegments.elementAt( mMetaTagIndex );
      text = (current == null?pText:(current+pText));
    }
    mTextSegments.setElementAt(text,mMetaTagIndex);
  } // end of addToText()
  
  
  @SuppressWarnings("unchecked")
  void addToMetaTags( String pPropertyName, 
                      String pPropertyStringValue,
                      Class pPropertyType )
  {
    // add the property name or null (if unsupported type)
    mMetaTagPropertyNames.addElement( pPropertyName );
    // After this increment, further text goes into the next segment. For example, "<head>" + meta
    // title + "</head>" gives segments {"<head>", "</head>"} and names {"title"}. The name added
    // here is never null, because handleStartTag returns earlier for unknown names.
    mMetaTagIndex++;
    
    if( isUseOriginalDelimitor() )
    {
      // The delimiter is taken from the template's raw content. It is needed only for array-typed
      // properties, so other types record nothing.
      pPropertyName = pPropertyName.trim( );
      if( pPropertyType != null && pPropertyType.isArray() && pPropertyStringValue != null )
      {
        // if it could be an array, we must determine the token
        // it is most likely.  thus, we just want to know the first
        // one we see and then map it to the property name
        // and use if during output whenever we need it
        int len = getArrayTokens().length;
        // The first configured token found in the content is remembered for this property. For
        // example, content "x, y" with {";", ","} stores ",".
        for( int i=0; i<len; i++ )
          if( pPropertyStringValue.indexOf( getArrayTokens()[i] ) >= 0 )
          {
            mPropertyNamesToArrayTokens.put(pPropertyName,getArrayTokens()[i]);
            return;
          }
        
        // if we made it here, we are going to guess the array token
        // as either a space or the first token in the array
        if( pPropertyStringValue.indexOf(' ') >= 0 ||
            pPropertyStringValue.indexOf('\t') >= 0 ||
            pPropertyStringValue.indexOf('\r') >= 0 ||
            pPropertyStringValue.indexOf('\n') >= 0 )
          mPropertyNamesToArrayTokens.put(pPropertyName,"");
        else
          mPropertyNamesToArrayTokens.put(pPropertyName,getArrayTokens()[0]);
      }
    } // end of parse for write
  } // end of addToMetaTags()

  
  public void handleEndTag( String pTagName,
                            int pStartOffset,
                            int pEndOffset,
                            int pStartLine,
                            int pEndLine )
  {
    if( mParseForRead )
    {
      // Clearing the flag stops later body text from being taken as the title.
      if( pTagName!=null && pTagName.equalsIgnoreCase("title") )
        mInTitleTag = false;
    }
    else
    {
      // End tags are rebuilt from the tag name alone and appended to the current text segment.
      addToText( "</" + pTagName + ">" );
    }
  }
  
  
  public void handleSSI( String pSSIName,
                         int pStartOffset,
                         int pEndOffset,
                         int pStartLine,
                         int pEndLine,
                         Attributes pAttributes )
  {
    if( ! mParseForRead )
    {
      String attributes = "";
      if ( pAttributes != null )
        attributes = pAttributes.toString();
      addToText( "<!--#" + pSSIName + attributes + "-->" );
    }
  }  
  
  
  public void handleComment( String pText,
                             int pStartOffset,
                             int pEndOffset,
                             int pStartLine,
                             int pEndLine )
  {
    if( ! mParseForRead )
      addToText( "<!--" + pText + "-->" );
  }

  
  public void handleMarkup( String pText,
                            int pStartOffset,
                            int pEndOffset,
                            int pStartLine,
                            int pEndLine )
  {
    if( ! mParseForRead )
      addToText( "<!" + pText + ">" );
  }
  
  
  public void handleContent( String pContent,
                             int pStartOffset,
                             int pEndOffset,
                             int pStartLine,
                             int pEndLine )
  {
    if( mParseForRead )
    {
      // if we encounter content inside a <title>
      // then make it the value of the title attribute
      // of this parser.  note: no title property is required
      // by this parser but we handle if it is said the matching
      // property name "title" is looked for (case insensitive)
      // and when found the value set is the content between
      // the title tag
      if( mInTitleTag && pContent != null )
      {
        // The title text goes to a property named "title" in any of the three casings
        // getPropertyName tries. Each content event inside the title sets the property again, so
        // the last one wins.
        String propertyName = getPropertyName("title");
        if( propertyName == null )
          return;
        
        // else get the property type
        Object propertyValue = null;
        Class propertyType = getPropertyType( propertyName );
        
        if (propertyType != null && propertyType.isArray())
        {
          propertyValue = 
            parseArrayPropertyValue(pContent,propertyType,propertyName,mCurrentItem);
        }
        else
        {
          propertyValue = 
            parsePropertyValue(pContent,propertyType,propertyName,mCurrentItem);
        }
        
        if ( isLoggingDebug() ) logDebug( "set " + mCurrentItem + ": " + propertyName + "=" + propertyValue );
        
        if( propertyValue != null )
          mCurrentItem.setPropertyValue(propertyName,propertyValue);
        
      }
    }
    else
      addToText( pContent );
  }
  
  
  public void handleEOF( int pOffset, int pEndLine )
  {
    // not used
  }  
  
  public void handleStartJSP( String pJSPName,
                              int pStartOffset,
                              int pEndOffset,
                              int pStartLine,
                              int pEndLine,
                              Attributes pAtts )
  {
    if (!mParseForRead) {
      addToText("<" + pJSPName);
      if (pAtts != null) {
        addToText(pAtts.toString());
      } // end of if ()
    } // end of if ()
  }
  
  public void handleEndJSP( String pImage,
                            int pStartOffset,
                            int pEndOffset,
                            int pStartLine,
                            int pEndLine )
  {
    if (!mParseForRead) {
      addToText("%>");
    } // end of if ()
  }

  
  public boolean shouldEndForeignContent( String pEndTagName )
  {
    return false;
  }
  
  
  public void handleJSPComment( String pImage,
                                int pStartOffset,
                                int pEndOffset,
                                int pStartLine,
                                int pEndLine )
  {
    // just add it back in
    if ( ! mParseForRead )
      addToText( pImage );
  }
  
  /**
    * Returns true, indicating that the <code>handleError()</code>
    * method should be called when an error occurs during parsing.  By
    * handling errors (particularly scanning errors), parsing may be
    * continued after errors occur.
    */

  public boolean handleErrors( ) {
    // Returning true lets the parse continue after an error. handleError only records a message,
    // and that message is used if the parse still ends with an exception.
    return true;
  } // end of handleErrors()

  /**
    * Handles an error.
    *
    * @param pStartLine The line number in the HTML source where the error begins.
    * This may be -1 if the line number of the beginning of the error is not known
    * (even the start line of the token that caused the error parsing).
    * @param pEndLine The line number in the HTML source where the error ends.
    * @param pString The token that caused the error.
    * @param pExpected An array of strings representing the set of expected tokens
    * or <CODE>null</CODE> if a scanning error, rather than a parsing error, occured.
    */

  public void handleError( int pStartLine, int pEndLine, String pString, String[] pExpected ) {
    // A null pExpected means a scanning error. A start line of -1 means the start is unknown, so a
    // message without a start line is chosen. Only the last message is kept.
    if ( pExpected == null ) {
      if ( pStartLine == -1 ) {
        Object [] args = new Object [] { new Integer(pEndLine), pString };
        setErrorMessage (ResourceUtils.getMsgResource("builderScanningErrorNoStart", MY_RESOURCE_NAME, sResourceBundle, args));
      } else {
        Object [] args = new Object [] { new Integer(pStartLine), new Integer(pEndLine), pString };
        setErrorMessage (ResourceUtils.getMsgResource("builderScanningError", MY_RESOURCE_NAME, sResourceBundle, args));
      } // end of else
    } else {
      Object [] args = new Object [] { new Integer(pEndLine), pString };
      setErrorMessage (ResourceUtils.getMsgResource("builderParsingError", MY_RESOURCE_NAME, sResourceBundle, args));
    }
  } // end of handleError()
  
  /**
    * Just returns <code>null</code>.
    */

  public Object getContext( ) {
    return null;
  }

  /** Adds a log listener to this instance.
   *    * @beaninfo
   *       expert: true
   *          hidden: true
   *             description: add a log event listener
   *               */
  @SuppressWarnings("unchecked")
  public synchronized void addLogListener( LogListener pListener ) {
    if( mLogListeners == null )
      mLogListeners = new Vector();
    mLogListeners.addElement( pListener );
  }

  /** Removes a log listener from this instance
   *    */
  public synchronized void removeLogListener( LogListener pListener ) {
    if( mLogListeners != null )
      mLogListeners.removeElement( pListener );
  }

  /** Returns the number of log listeners registered with this instance */
  public int getLogListenerCount() { return mLogListeners == null ? 0 : mLogListeners.size(); }

  /** Returns all of the log listeners registered with this instance
   *    @beaninfo
   *       description: The event listeners for this component
   *         attribute: visualUpdate true
   *         hidden: true
   *         @NumberOfListeners
   *             */
  public synchronized LogListener[] getLogListeners() {
    if( mLogListeners == null )
      return new LogListener[0];
    // A copy is returned, so callers cannot change the registered listeners through it.
    LogListener[] ret = new LogListener[ mLogListeners.size() ];
    mLogListeners.copyInto( ret );
    return ret;
  }

  /** Sets all of the log listeners registered with this instance
   *    @beaninfo
   *       description: The event listeners for this component
   *         attribute: visualUpdate true
   *         hidden: true
   *             */
  @SuppressWarnings("unchecked")
  public synchronized void setLogListeners( LogListener[] pListeners ) {
    // A null or empty array clears the listeners. Otherwise the array is copied, so later changes
    // to the caller's array have no effect here.
    if( pListeners != null && pListeners.length > 0 ) {
      int num = pListeners.length;
      Vector v = new Vector( num );
      for( int c=0; c < num; c++ )
        v.addElement( pListeners[ c ] );
      mLogListeners = v;
    } else mLogListeners = null;
  }

  /**
   * Send the given LogEvent to all of our LogListeners.
   */
  public synchronized void sendLogEvent( LogEvent pLogEvent ) {
    // This method is synchronized on the same lock as readMetaData and writeMetaData. Logging from
    // inside a parse re-enters the lock on the same thread, which Java allows.
    if( mLogListeners != null ) {
      int len = mLogListeners.size();
      for( int i=0; i<len; i++)
        ((LogListener) mLogListeners.elementAt( i ) ).logEvent( pLogEvent );
    }
  }

  boolean mLoggingInfo = true;
  boolean mLoggingWarning = true;
  boolean mLoggingError = true;
  boolean mLoggingDebug = false;


  /**
   * Returns <code>true</code> if messages with severity
   * <code>LogEvent.INFO</code> should be logged
   */

  public boolean isLoggingInfo(){
    return mLoggingInfo;
  }

  /**
   * Sets whether messages with severity <code>LogEvent.INFO</code>
   * should be logged.  This property does not affect which
   * <code>LogEvent</code>s are sent to registered listeners.
   */

  public void setLoggingInfo( boolean pLogging ){
    mLoggingInfo = pLogging;
    // Each logging flag is mirrored to the fast filter, so its messages follow the same switches
    // as this parser.
    if( mMetaTagFilter != null )
      mMetaTagFilter.setLoggingInfo( pLogging );
  }

  /**
   * Returns <code>true</code> if messages with severity
   * <code>LogEvent.WARNING</code> should be logged
   */

  public boolean isLoggingWarning( ){
    return mLoggingWarning;
  }

  /**
   * Sets whether messages with severity <code>LogEvent.WARNING</code>
   * should be logged.  This property does not affect which
   * <code>LogEvent</code>s are sent to registered listeners.
   */

  public void setLoggingWarning( boolean pLogging ){
    mLoggingWarning = pLogging;
    if( mMetaTagFilter != null )
      mMetaTagFilter.setLoggingWarning( pLogging );
  }

  /**
   * Returns <code>true</code> if messages with severity
   * <code>LogEvent.ERROR</code> should be logged
   */

  public boolean isLoggingError( ){
    return mLoggingError;
  }

  /**
   * Sets whether messages with severity <code>LogEvent.ERROR</code>
   * should be logged.  This property does not affect which
   * <code>LogEvent</code>s are sent to registered listeners.
   */

  public void setLoggingError( boolean pLogging ){
    mLoggingError = pLogging;
    if( mMetaTagFilter != null )
      mMetaTagFilter.setLoggingError( pLogging );
  }

  /**
   * Returns <code>true</code> if messages with severity
   * <code>LogEvent.DEBUG</code> should be logged
   */

  public boolean isLoggingDebug( ){
    return mLoggingDebug;
  }

  /**
   * Sets whether messages with severity <code>LogEvent.DEBUG</code>
   * should be logged.  This property does not affect which
   * <code>LogEvent</code>s are sent to registered listeners.
   */

  public void setLoggingDebug( boolean pLogging ){
    mLoggingDebug = pLogging;
    if( mMetaTagFilter != null )
      mMetaTagFilter.setLoggingDebug( pLogging );
  }

  /**
   * Send an info log event.
   */
  public void logInfo( String pMessage ){
    logInfo( pMessage, null );
  }

  /**
   * Send an info log event.
   */
  public void logInfo( Throwable pThrowable ){
    logInfo( null, pThrowable );
  }

  /**
   * Send an info log event.
   */
  public void logInfo( String pMessage, Throwable pThrowable ){
    sendLogEvent(new InfoLogEvent( pMessage, this.getName(), pThrowable ));
  }

  /**
   * Send a warning log event.
   */
  public void logWarning( String pMessage ){
    logWarning( pMessage, null );
  }

  /**
   * Send a warning log event.
   */
  public void logWarning( Throwable pThrowable ){
    logWarning( null, pThrowable );
  }

  /**
   * Send a warning log event.
   */
  public void logWarning( String pMessage, Throwable pThrowable ){
    sendLogEvent(new WarningLogEvent( pMessage, this.getName(), pThrowable ));
  }

  /**
   * Send an error log event.
   */
  public void logError( String pMessage ){
    logError( pMessage, null );
  }

  /**
   * Send an error log event.
   */
  public void logError( Throwable pThrowable ){
    logError( null, pThrowable );
  }

  /**
   * Send an error log event.
   */
  public void logError( String pMessage, Throwable pThrowable ){
    sendLogEvent(new ErrorLogEvent( pMessage, this.getName(), pThrowable ));
  }

  /**
   * Send a debug log event.
   */
  public void logDebug( String pMessage ){
    logDebug( pMessage, null );
  }

  /**
   * Send a debug log event.
   */
  public void logDebug( Throwable pThrowable ){
    logDebug( null, pThrowable );
  }

  /**
   * Send a debug log event.
   */
  public void logDebug( String pMessage, Throwable pThrowable ){
    sendLogEvent(new DebugLogEvent( pMessage, this.getName(), pThrowable ));
  }
}
