package atg.servlet;

import atg.service.filecache.ByteFileData;
import atg.service.filecache.CharFileData;
import atg.service.filecache.FileData;
import atg.servlet.pagefilter.HtmlFilterParser;
import atg.servlet.pagefilter.OffsetTable;
import atg.servlet.pagefilter.OffsetTableCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * An HTML servlet that rewrites URLs to include session IDs for putting on
 * the wire.
 *
 * If the request has no base directory, no exit tracking handler, does not
 * use URL rewriting and the servlet is not used in a page compile, this
 * servlet passes off the request to its parent, <code>FileServlet</code>
 * to serve up.
 *
 * This servlet uses the <code>atg.servlet.pagefilter</code> package to translate the URLs.
 * If fileCache and tableCache are both used, the translation uses an offset table and
 * the file data from an external cache (improving efficiency).  If you wish to disable
 * this extra caching, set tableCache and fileCache to <code>null</code>.
 *
 */

public class HtmlServlet extends FileServlet {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/HtmlServlet.java#2 $$Change: 651448 $";


  /**
   * String used to separate the filename and encoding
   * when searching for a filename in the table cache.
   */
  final static String ENCODING_SEPARATOR = ">>enc=";

  boolean mUsedInPageCompile = false;

  /**
   *
   * Field to hold the cache for the offset tables of
   * the files.  If this table cache is used, it must
   * be used in conjunction with a fileCache property.
   **/
  OffsetTableCache mTableCache = null;

  /**
   * Sets the cache for offset tables - used in conjunction with a FileCache
   **/
  public void setTableCache(OffsetTableCache offsetTableCache)
  {
    mTableCache = offsetTableCache;
  }

  /**
   * Returns the cache for offset tables - used in conjunction with a FileCache
   **/
  public OffsetTableCache getTableCache() {
    return mTableCache;
  }


  /**
   * Serves the requested file, rewriting the URLs in it with
   * the request's encodeURL, or passes the request to
   * <code>FileServlet</code> when no rewriting is needed.
   *
   * @param pRequest the DynamoHttpServletRequest being processed
   * @param pResponse the DynamoHttpServletResponse to output the file content to
   **/
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException
  {
    if (mFileCache == null) {
      if (isLoggingWarning())
        logWarning("No fileCache exists, check configuration.");
    }

    if (mTableCache == null) {
      if (isLoggingWarning())
        logWarning("No tableCache exists, check configuration.");
    }


    if ((pRequest.getBaseDirectory() == null) &&
        (pRequest.getExitTrackingHandler() == null) &&
        !ServletUtil.isUsingURLRewriting(pRequest) && !isUsedInPageCompile()) {

      super.service(pRequest,pResponse);

    }
    else {
      String filename = (String)pRequest.getAttribute("javax.servlet.include.path_translated");
      boolean bIncluded = true;

      if (filename == null) {
        filename = pRequest.getPathTranslated();
        bIncluded = false;
      }

      if (filename == null) {
        incrementFileNotFoundCount();
        pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
      }

      if (filename.indexOf("..") != -1) {
        pResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "Cannot serve URLs with ..'s in them");
        return;
      }

      if (filename.indexOf('\u0000') != -1) {
        pResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "Cannot serve URLs with nulls in them");
        return;
      }

      if ((!bIncluded) && (!isUsedInPageCompile())) {
        String mimeType = pRequest.getMimeType();
        if (mimeType == null)
          mimeType = "text/html";
        pResponse.setContentType(mimeType);
      }

      if (isLoggingDebug())
        logDebug("Serving file with URL rewriting " + filename +
                 " with mime type " + "text/html");

      String targetEncoding = pResponse.getCharacterEncoding();
      // without a fileEncodingTyper the file is taken to be in the response's encoding
      String srcEncoding = (mFileEncodingTyper == null) ? null :
        mFileEncodingTyper.getEncodingType(ServletUtil.getCurrentPathInfo(pRequest, bIncluded));

      if (ServletUtil.checkIsSingleByteEncoding(targetEncoding))
        targetEncoding = null;

      if (ServletUtil.checkIsSingleByteEncoding(srcEncoding))
        srcEncoding = null;

      if (isLoggingDebug())
        logDebug("Serving file " + filename + " with encoding " + srcEncoding);

      if (null == srcEncoding && null != targetEncoding)
         srcEncoding = targetEncoding;

      Writer writer = null;
      ServletOutputStream outStream = null;

      // Decide what type of file is going to be sent out.

      if ((targetEncoding != null) &&
          (pResponse.isWriterUsed() ||
           !nullSafeEquals(srcEncoding, targetEncoding)))
      {
        writer = pResponse.getWriter();
      }
      else {
        outStream = pResponse.getOutputStream();
      }

      if ((mFileCache == null) || (mTableCache == null)) {
        ServletUtil.setDynamicContentHeaders(pRequest, pResponse);

        if (outStream != null) {
          writeFileWithParser(pRequest, pResponse, filename, outStream);
        }
        else {
          writeFileWithParser(pRequest, pResponse, filename,
                              srcEncoding, writer);
        }

        return;
      }

      OffsetTable table = null;

      if (outStream != null) {
        table = (OffsetTable)mTableCache.get(filename);
      }
      else {
        table = (OffsetTable)mTableCache.get(filename + ENCODING_SEPARATOR + srcEncoding);
      }

      ByteFileData file = null;
      CharFileData charfile = null;

      FileData foundFile;

      if (outStream != null) {
        file = (ByteFileData)mFileCache.
          getFile(filename, null);

        foundFile = file;
      }
      else {
        charfile = (CharFileData)mFileCache.
          getFile(filename, srcEncoding);

        foundFile = charfile;
      }

      if (foundFile == null) {
          incrementFileNotFoundCount();
          pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
          return;
      }

      ServletUtil.setDynamicContentHeaders(pRequest, pResponse);

      // Use the cached offset table if it was created for the file's
      // current modification time; otherwise parse the file again.

      if ((table != null) &&
          ((file == null ?
            charfile.getLastModified() :
            file.getLastModified()) == table.getCreationTime())) {

        if (outStream != null) {
          writeFileWithTable(pRequest, pResponse, file, table, outStream);
        }
        else {
          writeFileWithTable(pRequest, pResponse, charfile, table, writer);
        }
      } else {
        if (outStream != null) {
            writeFileWithParser(pRequest, pResponse, filename, outStream);
        }
        else {
            writeFileWithParser(pRequest, pResponse, filename, srcEncoding, writer);
        }
      }
    }
  }

  private void writeFileWithTable(DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse,
                          ByteFileData pFileData, OffsetTable pTable,
                          ServletOutputStream pOut)
  throws IOException {
    if (isLoggingDebug())
      logDebug("writeFileWithTable called");

    int dataStart = 0;

    try {
      for (int i=0; i < pTable.numberOfCouplets(); i++)
      {
        int urlStart = pTable.getCoupletOffset(i);
        int urlLength = pTable.getCoupletLength(i);
        int dataLength = urlStart - dataStart;

        // write data before this URL place holder

        pFileData.writeBytes(dataStart, dataLength, pOut);

        // get old URL string

        byte[] oldUrl = new byte[urlLength];

        pFileData.getBytes(urlStart, urlLength, oldUrl, 0);

        // Fix up new URL to incorporate the session ID info
        String newUrl = pRequest.encodeURL(new String(oldUrl));

        // Write out the new URL
        pOut.write(newUrl.getBytes());

        dataStart = urlStart + urlLength;
      }

      // Write out the last  data
      pFileData.writeBytes(dataStart, (int)pFileData.getLength() - dataStart, pOut);
    }
    catch(IOException ex) {
        incrementFileNotFoundCount();
        pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
    finally {
      pFileData.close();
    }
  }

  private void writeFileWithTable(DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse,
                          CharFileData pFileData, OffsetTable pTable,
                          Writer pWriter)
  throws IOException {
    if (isLoggingDebug())
      logDebug("writeFileWithTable (Writer) called");

    int dataStart = 0;

    try {
      for (int i=0; i < pTable.numberOfCouplets(); i++)
      {
        int urlStart = pTable.getCoupletOffset(i);
        int urlLength = pTable.getCoupletLength(i);
        int dataLength = urlStart - dataStart;

        // write data before this URL place holder

        pFileData.writeChars(dataStart, dataLength, pWriter);

        // get old URL string

        char[] oldUrl = new char[urlLength];

        pFileData.getChars(urlStart, urlLength, oldUrl, 0);

        // Fix up new URL to incorporate the session ID info
        String newUrl = pRequest.encodeURL(new String(oldUrl));

        // Write out the new URL
        pWriter.write(newUrl);

        dataStart = urlStart + urlLength;
      }

      // Write out the last  data
      pFileData.writeChars(dataStart, (int)pFileData.getLength() - dataStart, pWriter);
    }
    catch(IOException ex) {
        incrementFileNotFoundCount();
        pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
    finally {
      pFileData.close();
    }
  }

  /**
   * Called when there is no OffsetTable for the file.
   **/
  private void writeFileWithParser(DynamoHttpServletRequest pRequest,
                                   DynamoHttpServletResponse pResponse,
                                   String pFilename, ServletOutputStream pOut)
  throws IOException {
    if (isLoggingDebug())
      logDebug("writeFileWithParser called");

    HtmlFilterParser parser = null;
    FileInputStream input = null;
    File file = new File(pFilename);

    try {
      // Create the parser
      parser = new HtmlFilterParser(pOut, pRequest, file.lastModified(), isUsedInPageCompile());

      // Attempt to parse the given file
      input = new FileInputStream(file);

      OffsetTable offsetTable = parser.parse(input);

      // Trim the offsetTable to a minimum size before storing it in the cache
      offsetTable.trimToSize();

      if (mTableCache != null)
        mTableCache.put(pFilename, offsetTable);
    }
    catch(IOException ex) {
        incrementFileNotFoundCount();
        pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
    finally {
          if (input != null)
            input.close();
    }
  }

  private void writeFileWithParser(DynamoHttpServletRequest pRequest,
                                   DynamoHttpServletResponse pResponse,
                                   String pFilename, String pEncoding, Writer pWriter)
  throws IOException {
    if (isLoggingDebug())
      logDebug("writeFileWithParser (writer version) called");

    HtmlFilterParser parser = null;
    Reader input = null;
    File file = new File(pFilename);

    try {
      // Create the parser
      parser = new HtmlFilterParser(pWriter, pRequest, file.lastModified(), isUsedInPageCompile());

      // Attempt to parse the given file
      input = new InputStreamReader(new FileInputStream(file), pEncoding);

      OffsetTable offsetTable = parser.parse(input);

      // Trim the offsetTable to a minimum size before storing it in the cache
      offsetTable.trimToSize();

      if (mTableCache != null)
        mTableCache.put(pFilename + ENCODING_SEPARATOR + pEncoding, offsetTable);
    }
    catch(IOException ex) {
        incrementFileNotFoundCount();
        pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
    finally {
        if (input != null) {
            input.close();
        }
    }
  }

  /**
   * Sets pUsedInPageCompile.
   * @param pUsedInPageCompile
   */
  public void setUsedInPageCompile(boolean pUsedInPageCompile) {
    mUsedInPageCompile = pUsedInPageCompile;
  }

  /**
   * Returns true if the servlet is being used within a
   * page compile.
   * @return true if used in a page compile
   */
  public boolean isUsedInPageCompile() {
    return mUsedInPageCompile;
  }


}
