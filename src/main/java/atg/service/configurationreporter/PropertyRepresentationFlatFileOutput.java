package atg.service.configurationreporter;

import atg.nucleus.logging.ApplicationLogging;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>This class will write the file called &lt;pRepositoryName&gt; with the output
 * of the &lt;pPropertyRepresentation&gt;. This class will write a file with
 * the representation of the component properties of the configuration.</p>
 * 
 * @beta 
 */
public class PropertyRepresentationFlatFileOutput
{
    public static String CLASS_VERSION =
         "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/PropertyRepresentationFlatFileOutput.java#2 $$Change: 651448 $";

    ApplicationLogging mLogging = null;
    String mFileName = null;
    Representation mRepresentation = null;

    /**
     * Constructor
     *
     * @param pRepresentation a Representation
     * @param pFileName       a String name of target file
     */
    public PropertyRepresentationFlatFileOutput(Representation pRepresentation,
                                                String pFileName)
    {
        mFileName = pFileName;
        mRepresentation = pRepresentation;
    } // PropertyRepresentationFlatFileOutput()

    /**
     * Constructor
     *
     * @param pRepresentation a Representation
     * @param pFileName       a String name of target file
     * @param pCreator        an object doing the logging. It must
     *                        implement atg.nucleus.logging.ApplicationLogging
     */
    public PropertyRepresentationFlatFileOutput(Representation pRepresentation,
                                                String pFileName, 
                                                ApplicationLogging pCreator)
    {
        mFileName = pFileName;
        mRepresentation = pRepresentation;

        if(pCreator != null)
        {
            mLogging = pCreator;
        }
    } // PropertyRepresentationFlatFileOutput()

    /**
     * Writes the component properties of the representation to the file.
     */
    public void output() 
    {
        if (mLogging != null && mLogging.isLoggingDebug())
            mLogging.
                logDebug("Attempting to write component properties to: " +
                         mFileName);

        if(mRepresentation == null)
        {
            return;
        }

        Hashtable propertyTable = mRepresentation.getComponentPropertyTable();

        if(propertyTable == null)
        {
            return;
        }       
        PrintWriter out = null;
        
        try {
            out =  new PrintWriter
                (new BufferedWriter
                    (new FileWriter(mFileName)), true);
        }
        catch(Exception ex)
        {
        }
        
        if (out == null)
        {
            if (mLogging != null && mLogging.isLoggingError())
                mLogging.
                    logError("PropertyRepresentationFlatFileOutput  exception " +
                             "attempting to open output file " + mFileName);        
        }

        Enumeration e = propertyTable.elements();

        //
        // Iterate over the entries and print.
        //
        while (e.hasMoreElements()) 
        {
            // Get one of the values.
            PropertyContainer p = (PropertyContainer)e.nextElement();
            p.output(out);
        }

        //
        // Close the file if we opened it
        //
        try
        {
            if(out != null)
                out.close();
        }
        catch(Exception ioe)
        {
        }

    } // output()

}
