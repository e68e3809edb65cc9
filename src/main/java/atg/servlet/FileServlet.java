package atg.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import atg.service.filecache.ByteFileData;
import atg.service.filecache.FileCache;
import atg.servlet.pagecompile.PageEncodingTyper;

/**
 * Serves the file of the request's translated path (or of the included
 * path) with its MIME type, through the file cache when one is set.
 * Paths with ".." or NUL characters are refused; a missing file is a 404.
 */
public class FileServlet extends DynamoServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/FileServlet.java#1 $$Change: 651448 $";

  //-------------------------------------
  // property: fileCache
  protected FileCache mFileCache;
  public void setFileCache(FileCache p) { mFileCache = p; }
  public FileCache getFileCache() { return mFileCache; }

  //-------------------------------------
  // property: fileEncodingTyper
  protected PageEncodingTyper mFileEncodingTyper;
  public void setFileEncodingTyper(PageEncodingTyper p) { mFileEncodingTyper = p; }
  public PageEncodingTyper getFileEncodingTyper() { return mFileEncodingTyper; }

  //-------------------------------------
  // property: fileNotFoundCount
  int mFileNotFoundCount;
  public int getFileNotFoundCount() { return mFileNotFoundCount; }
  protected synchronized void incrementFileNotFoundCount() { mFileNotFoundCount++; }

  /** Whether the strings are equal, null counting as equal to null */
  protected static boolean nullSafeEquals(String a, String b) {
    return (a == null) ? b == null : a.equals(b);
  }

  //-------------------------------------
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    String filename = (String) pRequest.getAttribute("javax.servlet.include.path_translated");
    boolean included = filename != null;
    if (filename == null)
      filename = pRequest.getPathTranslated();
    if (filename == null || !new File(filename).isFile()) {
      incrementFileNotFoundCount();
      pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    if (filename.indexOf("..") != -1 || filename.indexOf('\u0000') != -1) {
      pResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }
    if (!included) {
      String mimeType = pRequest.getMimeType();
      if (mimeType != null)
        pResponse.setContentType(mimeType);
      pResponse.setContentLength((int) new File(filename).length());
    }
    OutputStream out = pResponse.getOutputStream();
    ByteFileData data = (mFileCache == null) ? null : (ByteFileData) mFileCache.getFile(filename, null);
    if (data != null) {
      try {
        data.writeBytes(0, (int) data.getLength(), out);
      }
      finally {
        data.close();
      }
      return;
    }
    InputStream in = new FileInputStream(filename);
    try {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
    finally {
      in.close();
    }
  }
}
