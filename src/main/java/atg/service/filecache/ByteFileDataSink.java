/*
 * Called back by ByteFileData.writeBytes with the range and the data object itself, so one sink
 * serves cached and streamed files alike.
 */
package atg.service.filecache;

import java.io.IOException;

public interface ByteFileDataSink {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/ByteFileDataSink.java#2 $$Change: 651448 $";

    //---------------------------------------
    void writeBytes(int pStart, int pLength, ByteFileData pFileData)
	throws IOException;

    //---------------------------------------
    
} // of ByteFileDataSink
