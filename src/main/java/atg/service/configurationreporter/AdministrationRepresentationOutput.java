package atg.service.configurationreporter;

import atg.nucleus.logging.ApplicationLogging;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes each property container of a Representation to its own HTML file in the output directory.
 */
public class AdministrationRepresentationOutput {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/AdministrationRepresentationOutput.java#2 $$Change: 651448 $";

        //Bean property vars

	public Representation mRepresentation;
	public String mOutputDirectory;
	public String mFileSeparatorKey;

	public String mFileSeparator;

	//ref vars
	ApplicationLogging mLogging;

	public void setRepresentation (Representation pRepresentation) {
		mRepresentation = pRepresentation;
	}
	public Representation getRepresentation() {
		return mRepresentation;
	}
	public void setOutputDirectory (String pOutputDirectory) {
		mOutputDirectory= pOutputDirectory;
	}
	public String getOutputDirectory() {
		return mOutputDirectory;
	}
	public String getFileSeparatorKey() {
		return mFileSeparatorKey;
	}
	public void setFileSeparatorKey(String pFileSeparatorKey) {
		mFileSeparatorKey =  pFileSeparatorKey;
	}
	public void setApplicationLogging(ApplicationLogging pLogging) {
		mLogging = pLogging;
	}
	public ApplicationLogging getApplicationLogging() {
		return mLogging;
	}


		/** The constructor used for servlet/application non-adapted request.
         *
         * @param pOutputDirectory - output  dir
         */
        public AdministrationRepresentationOutput(String pOutputDirectory, Representation pRepresentation,  String pFileSeparatorKey) {
                mRepresentation = pRepresentation;
                mOutputDirectory = pOutputDirectory;
                mFileSeparatorKey = pFileSeparatorKey;
        }

        /** The constructor used for servlet/application non-adapted request with application logging
         *
         * @param pOutputDirectory - output  dir
         */
        public AdministrationRepresentationOutput(String pOutputDirectory, Representation pRepresentation, ApplicationLogging pLogging,  String pFileSeparatorKey) {

              mRepresentation = pRepresentation;
              mOutputDirectory = pOutputDirectory;
              mLogging = pLogging;
              mFileSeparatorKey = pFileSeparatorKey;
        }

 /**
         * Writes out a Representation as Administration info to individual files
	* in the output directory.  The Nucleus component hierachy and directory hierarchy
	* are conincident.  Names are translated into text representation of the text name.  Directories are separated
	* by forward slash (/), the name separator period (.).  This is consistent with remote
	* addressing into a Nucleus component space.  This scheme allows unity between addressing
	* Nucleus components and output filenames.   
	* Each Nucleus component may have a properties container associated with it.
	* These are big old text files geared for HTML display and scraping  (to a degree)
	* or some other manner of purpose.
         */
	public void output() {

		// Without an output directory nothing is written.
		if(mOutputDirectory==null) {
			return;
		}
	
		Hashtable componentPropertyTable = mRepresentation.getComponentPropertyTable();
	  	
	
		if(componentPropertyTable==null) //no child property Containers
			return;

		//get the size of the container table

		int numberOfComponentFiles=0;
		if(componentPropertyTable != null) {
			numberOfComponentFiles = componentPropertyTable.size();
		}

		if (mLogging!=null && mLogging.isLoggingDebug()) { mLogging.logDebug("Attempting to write "+numberOfComponentFiles+"out to file"); }
		
		//get the output stream and print writer and generate the files through enumerating the hashtable

		//create the filename.
		int numberOfFilesWritten =0;
		// Files are written in Hashtable enumeration order, which is not sorted.
		for(Enumeration e = componentPropertyTable.elements(); e.hasMoreElements();) {
		
			PropertyContainer p = (PropertyContainer)e.nextElement();
			PrintWriter out = null;
			String fileName = translateFromServiceNameToFileName(p.getName());
			try {
				if (mLogging!=null && mLogging.isLoggingDebug()) { mLogging.logDebug(p.getName()+" translated to "+fileName); }
			 	// FileWriter replaces any existing file of the same name. Autoflush is on for
			 	// println.
			 	out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)),true);
			} catch (IOException ioe) {
			 	if (mLogging!=null && mLogging.isLoggingError()) { mLogging.logError("AdministrationRepresentationOutput reporting IOException on filename : "+fileName+ " : "+ioe);}
			}
			// A file that cannot be opened is logged and skipped, and the other containers are
			// still written.
			if(out==null)
				continue;

			p.output(out);
			if (mLogging!=null && mLogging.isLoggingDebug()) { mLogging.logDebug("Writing "+ ++numberOfFilesWritten+" of "+numberOfComponentFiles+":"+fileName); }
			out.close();
		}
	}



        /**
         * The separator is cached after the first successful lookup. A missing property is not
         * cached, so each call looks it up again.
         */
        protected String getFileSeparator() {

		if(mFileSeparator != null)
			return mFileSeparator;

		// Defaults to the standard Java system property; mFileSeparatorKey can name a different
		// one.
		String fileSeparatorKey = "file.separator";
		if(mFileSeparatorKey != null) {
			fileSeparatorKey = mFileSeparatorKey;
		}

		mFileSeparator = System.getProperty(fileSeparatorKey);
		if(mFileSeparator==null) {
			//dump error
			if(mLogging != null && mLogging.isLoggingError()) {
				mLogging.logError("We cannot determine the file separator from the System properties using the key "+mFileSeparatorKey );
			}
		}

		return mFileSeparator;

	}

	/**
	* Gets filename from servlet path
	*/

	protected String translateFromServiceNameToFileName(String pServiceName) {


		// Example: "/atg/dynamo/Foo" becomes outputDir + separator + "atg.dynamo.Foo.html", and
		// "/" becomes "index.html". AdministrationOutputStream.normalizeLink builds link targets
		// with the same rules, so the two must change together.
		if(pServiceName.compareTo("/")==0) {
			pServiceName = "index";
		} else {
			//get rid of first / if exists
			if(pServiceName.startsWith("/")) { 
				pServiceName = pServiceName.substring(1);
			}
		
			//replace all / with .'s	
			pServiceName = pServiceName.replace('/','.');
		}

		//prepend the output directory
		String fileName = mOutputDirectory+getFileSeparator() + pServiceName;

		//append .html
		fileName+=".html";

		return fileName;
	}

	

}
