package atg.repository.loader;

import java.io.File;

/**
 * Implementations see both the file and its TypeMapping, so one filter may accept a file under one
 * mapping and reject it under another.
 */
public interface FileMappingFilter {

    //-------------------------------------
    // static members
    //-------------------------------------
    public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/FileMappingFilter.java#2 $$Change: 651448 $";

    // ---------------------------------------
    /**
     * Given a File and a TypeMapping determine if given parameters
     * are correct.
     * @return true if file is accepted.
     */
    public boolean accept( File pFile, TypeMapping pTypeMapping );


} // End: interface FileMappingFilter
