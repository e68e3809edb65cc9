/*
 * Called back by CharFileData.writeChars with the range and the data object, so one sink handles
 * in-memory and streamed character files alike.
 */
package atg.service.filecache;

import java.io.IOException;

public interface CharFileDataSink {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/CharFileDataSink.java#2 $$Change: 651448 $";

    //---------------------------------------
    void writeChars(int pStart, int pLength, CharFileData pFileData)
	throws IOException;

    //---------------------------------------
} // of CharFileDataSink
