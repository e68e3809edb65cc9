package atg.tbs;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * A command-line utility for creating a new database data file and
 * transaction log file.
 * </p>
 *
 */

public class CreateDatabase
{


    /** Class version identifier **/

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/CreateDatabase.java#2 $$Change: 651448 $";



    // main() method, the utility that actually creates the database

    public static void main (String[] pArgs)
        throws IOException
    {
        // Exactly four arguments are required: data file, transaction log file, block size and
        // segment size.
        if (pArgs.length != 4) {
            usage();
            System.exit (1);
        }
        
	String dataFileName = pArgs[0];
	String transactionLogFileName = pArgs[1];
	String blockSizeStr = pArgs[2];
	String segmentSizeStr = pArgs[3];

	File dataFile = new File(dataFileName);
	File transactionLogFile = new File(transactionLogFileName);
	// Non-numeric sizes throw NumberFormatException and end the program before any file is
	// created.
	int blockSize = Integer.valueOf(blockSizeStr).intValue();
	int segmentSize = Integer.valueOf(segmentSizeStr).intValue();

	TBSFileManager.createDatabase(dataFile, transactionLogFile,
				      blockSize, segmentSize);
    }



    static void usage () {
	System.err.println
	    ("usage: java atg.tbs.CreateDatabase {dataFile} {transactionLogFile} {blockSize} {segmentSize} ");
    }


}
