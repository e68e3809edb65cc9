package atg.service.configurationreporter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;

/**
 *  * @beaninfo
 *  *        description: An extension of ServletOutputStream for Admin 
 *  *        stuff that needs to filter through the print writer on the way.
 *  */


 // -------------------------------------
 // This is a wrapper class for the OutputStream interface.
 // -------------------------------------
public class AdministrationOutputStream extends ServletOutputStream {
         /**
          * This stream keeps state between calls: a link split across println calls is held in
          * mLinkString until its closing ">" arrives. One instance should therefore carry one
          * page's output, in order.
          */
         public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/AdministrationOutputStream.java#2 $$Change: 651448 $";


	 //linking stuff for HTML anchors for servlet path invoking.
	 public static final String HREF_TAG = "<a href=";
	 public static final String HREF_END_TAG = ">";
	 
	 public static final String PROPERTYNAME_TAG = "propertyName=";	
	 public static final String QUOTE_TAG = "\"";	
	 public static final String HTML_LOCAL_LINK = "#";	
	 public static final String DYNAMO_ADMIN_ROOT = "/";
	 public static final String DYNAMO_ADMIN_DIRECTORY_SEPARATOR = "/";
	 public static final char DYNAMO_ADMIN_DIRECTORY_SEPARATOR_CHAR = '/';
	 public static final char DYNAMO_COMPONENT_SEPARATOR_CHAR = '.';

	 public static final String HTML_EXTENSION = ".html";	
	 public static final String ROOT_HTML_PAGE = "index";
	 public static final String PRESENT_DIRECTORY = "./";

	 /**
	  * While true, mLinkString holds an "<a href=" fragment that has not yet received its ">".
	  */
	 boolean mLinkInProgress = false;
	 String mLinkString = "";
	 
 



	 public void setPrintWriter(PrintWriter pPrintWriter) {
	 	mPrintWriter = pPrintWriter;
	 }
	 public PrintWriter getPrintWriter() {
	 	return mPrintWriter;
	 }
	 public void setPropertyContainer(PropertyContainer pPropertyContainer) {
	 	mPropertyContainer = pPropertyContainer;
	 }
	 public PropertyContainer getPropertyContainer() {
	 	return mPropertyContainer;
	 }
	 public PrintWriter mPrintWriter;
	 public PropertyContainer mPropertyContainer;
	 

	 // Wraps the given writer; links are resolved relative to the given container.
	 public AdministrationOutputStream(PrintWriter pPrintWriter, PropertyContainer pPropertyContainer) {
	 	super();
		mPrintWriter = pPrintWriter;
		mPropertyContainer = pPropertyContainer;
	 }

	 /** Write a byte array.
	 * @param pBuf 
	 * @exception IOException this implementation never throws this instance, but it is include for compatibility.
	 */
	 public void write(byte pBuf[]) throws IOException  {
			flushWriter();
			// The bytes are decoded with the platform default charset.
			char[] chars = new String(pBuf).toCharArray();
			mPrintWriter.write(chars,0,chars.length);
	}

	 /** Write a single byte.
	 * @exception IOException this implementation never throws this instance, but it is include for compatibility.
	 */
	 public void write(int pVal) throws IOException  {
			flushWriter();
			mPrintWriter.write(pVal);
	 }
       
	 /** Write a subarray of bytes.
	     @param pBuf the data to be written
	     @param pOffset the start offset in the data
	     @param pLength the number of bytes that are written
	     @exception IOException this implementation never throws this instance, but it is included for compatibility.
	      */
	 public void write(byte pBuf[], int pOffset, int pLength) throws IOException {
			flushWriter();
			mPrintWriter.write(new String(pBuf,pOffset,pLength));
	 }

	 /**
	    Flushes the stream.
	    @exception IOException this implementation never throws this instance, but is include for compatibility.
	    */ 
	 public void flush() throws IOException  {
			mPrintWriter.flush();
	 }

	 /**
	    * Close the stream
	    * @exception IOException this implementation never throws this instance, but it is include for compatibility.
	    */
	 public void close() throws IOException  {
			mPrintWriter.close();
	 }

	 /**
	    * Print a String.
	    * @param pVal the String to print
	    * @exception IOException
	    */
	 public void print(String pVal) throws IOException {
	   		// Every print goes through the same link handling as println, so it also ends the
	   		// line.
	   		println(pVal);
	 }

	 /**
	    * Print a String plus line-terminator.
	    * @param pVal the String to print
	    * @exception IOException
	    */
	 public void println(String pVal) throws IOException {
		// Only the first link is handled in this call. The text after its ">" is passed back into
		// println, so later links on the same line are rewritten too.
		int beginIndex = pVal.indexOf(HREF_TAG);
		if(beginIndex!=-1) {

			//kick out up to the point of the beginIndex
			String beforeHref = pVal.substring(0,beginIndex);
			mPrintWriter.print(beforeHref);
			//get the indexof and examine the link if it is at the end of the page let it go - can link the nex page later.
			//break this href front len from the ">" and the end of the link
			int sameLineEndIndex = pVal.substring(beginIndex).indexOf(HREF_END_TAG);

			//if it ends this line then get it and call normalize.
			if(sameLineEndIndex==-1) { //set flag for link in progress - pick up the pieces

				mLinkInProgress = true;
				//chuck/store this  - the link into the StringBuffer and get the next pice. to see if that matches.
				mLinkString = pVal.substring(beginIndex);
				// Nothing is printed for the fragment yet, and this call emits no line terminator.
				return;
			}

			//We have an href > pair
			String theHref = pVal.substring(beginIndex, beginIndex+sameLineEndIndex+1);
			String afterHref = pVal.substring(beginIndex+sameLineEndIndex+1);
	
			//normalize 
			theHref = normalizeLink(theHref);
					
			//print out this new href
			mPrintWriter.println(theHref);

			//recurse on the afterHref string
			println(afterHref);
		
			return;
		}
		else 
		{
				
			if (mLinkInProgress) { //check this one to see where it lies.
				int endIndex = pVal.indexOf(HREF_END_TAG);
				if(endIndex==-1) { //no end marker - continue storing
					// Fragments are joined with no separator, so line breaks inside a split link
					// are dropped.
					mLinkString+=pVal;
					return;
				} else { //really, this is where we are out of the link area and might handle only +1 the position back onto the stream.
					
					//include the HREF_END_TAG in the substring
					mLinkString+=pVal.substring(0,endIndex+1); 
					
					String finishedHref = mLinkString;
					finishedHref = normalizeLink(finishedHref);
					mPrintWriter.println(finishedHref);
					mLinkInProgress = false;	//shut off the flag
					// A new link always assigns mLinkString before anything is appended to it, so
					// the null is never concatenated.
					mLinkString = null;	//set to null, garbage collection of the StringData.
					//pick up the last of the command/and recurse unless this is the end of the string
					if(endIndex+1 < pVal.length())
						println(pVal.substring(endIndex+1));
					
					return;
				}
			}  else { //do whatever it is you do.
				mPrintWriter.println(pVal);
			}
		}

	}
		
	/* Rewrites an admin link into a link to the generated HTML pages or to a local property anchor. */
	public String normalizeLink(String pLink) {

		//looking for the opening quote of the link

		int beginIndex = pLink.indexOf(QUOTE_TAG);
		
		

		//if there is no quote then this not a link properly formatted.
		if(beginIndex!=-1) {

			//check for embedded propertyName="string"
			String link = pLink;
			// A propertyName= anywhere in the tag selects an in-page anchor instead of a page
			// link.
			int propertyNameIndex = link.indexOf(PROPERTYNAME_TAG);
			if(propertyNameIndex==-1) {
	
				int endIndex = link.substring(beginIndex+1).indexOf(QUOTE_TAG);
				if(endIndex!=-1) {
					link = link.substring(beginIndex+1,beginIndex+1+endIndex);
					//get rid of first / if exists
					// index.html file is at root of virtual file system 
					if(link.compareTo(DYNAMO_ADMIN_ROOT)==0) {
						// The root link maps to "./index.html", the same file that
						// translateFromServiceNameToFileName produces for "/".
						return HREF_TAG+QUOTE_TAG+PRESENT_DIRECTORY+ROOT_HTML_PAGE+HTML_EXTENSION+QUOTE_TAG+HREF_END_TAG;
					}
					else if(link.startsWith(DYNAMO_ADMIN_ROOT)){
						link = link.substring(1);
					} else {
						//look to see if the current property component name is blank or not -getName().
						//if not, then prepend this to the address
						String presentLocation = mPropertyContainer.getName();
						if(presentLocation.startsWith(DYNAMO_ADMIN_ROOT) && presentLocation.compareTo(DYNAMO_ADMIN_ROOT)!=0) {
							 presentLocation = presentLocation.substring(1);
							 link = presentLocation+DYNAMO_ADMIN_DIRECTORY_SEPARATOR+link;
						}
					}
					
				}
	
	
				//get rid of last / if exists
				if(link.endsWith(DYNAMO_ADMIN_DIRECTORY_SEPARATOR)) {
					link = link.substring(0,link.length()-1);
				} 
	
				//replace all / with .'s
				link = link.replace(DYNAMO_ADMIN_DIRECTORY_SEPARATOR_CHAR, DYNAMO_COMPONENT_SEPARATOR_CHAR);
	
				//prepend ./ directory
				link = PRESENT_DIRECTORY + link;
	
                        	//append .html
	                        link += HTML_EXTENSION;
					
				link = HREF_TAG+QUOTE_TAG+link+QUOTE_TAG+HREF_END_TAG;
				return link;
			} 
			else { //this is a REF= propertyName... tag
				//allows for secondary HTML anchor link -within the doc - prepend this with # and get rid of the embedded
				//propertyName= tag.

				int endIndex = link.substring(propertyNameIndex).indexOf(QUOTE_TAG);
				if(endIndex!=-1) {
					// The value runs from after "propertyName=" to the next quote, e.g.
					// "/x?propertyName=foo" becomes "#foo". If no quote follows, the tag is
					// returned unchanged.
					link = link.substring(propertyNameIndex+PROPERTYNAME_TAG.length(),propertyNameIndex+endIndex);
					//prepend the #
					link = HTML_LOCAL_LINK+link;
					
					link = HREF_TAG+QUOTE_TAG+link+QUOTE_TAG+HREF_END_TAG;
					return link;
				}
			}
				
		}
		return pLink;  //unrecognized link is returned unchanged
 
	}


	

	/**
   	* Descendants can output a newline or line terminator to the stream.
     	*
     	* @exception IOException
     	*/
     	public void println() throws IOException   {
         	mPrintWriter.println();
     	}


	/**
	 * With no writer there is nothing to flush.
	 */
	void flushWriter() throws IOException  {
		if(mPrintWriter==null)
			return;
		try  {

			mPrintWriter.flush();
		}

		catch(Throwable th) {
	
			throw th;
		}
	}
	
}
