/*
 * Reads a POST body into forms parameters: getPostParameters checks the content type, picks the
 * character encoding (the request's, then the typer's for the URI, then ISO-8859-1), reads the
 * whole body into memory and hands it to parseUrlEncoded or parseMultipart. Both parsers collect
 * values through add, so a repeated name becomes an array. A multipart file part becomes an
 * UploadedFile, held in memory or in a temporary file; these go to the controller in a separate
 * table, while the parameter of the same name holds the client's file name. An IOException is
 * logged and gives null.
 */
package atg.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import atg.nucleus.logging.ApplicationLogging;
import atg.servlet.pagecompile.PageEncodingTyper;

/**
 * Reads the parameters of a POST request body: URL-encoded forms, and
 * multipart/form-data forms, whose files become UploadedFiles handed to
 * the request's FileUploadController.
 */
public class ParameterUtils
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ParameterUtils.java#1 $$Change: 651448 $";

  /** Uploads larger than this go to a file */
  static final int MEMORY_THRESHOLD = 64 * 1024;

  /**
   * The parameters of the request's body (name to String or String[]),
   * or null when the body is not a form.
   */
  public static Dictionary getPostParameters(HttpServletRequest pRequest,
                                             FileUploadController pController,
                                             PageEncodingTyper pEncodingTyper,
                                             ApplicationLogging pLog)
  {
    String type = pRequest.getContentType();
    if (type == null) return null;
    String enc = pRequest.getCharacterEncoding();
    if (enc == null && pEncodingTyper != null)
      enc = pEncodingTyper.getEncodingType(pRequest.getRequestURI());
    if (enc == null) enc = "ISO-8859-1";
    try {
      String lower = type.toLowerCase();
      // Other content types return null before the body is read, so the input stream stays unread.
      if (!lower.startsWith("application/x-www-form-urlencoded") &&
          !lower.startsWith("multipart/form-data"))
        return null;
      // The whole body is buffered whatever its size; MEMORY_THRESHOLD only decides where a file
      // part is copied afterwards.
      byte[] body = readBody(pRequest.getInputStream(), pRequest.getContentLength());
      if (lower.startsWith("application/x-www-form-urlencoded"))
        return parseUrlEncoded(new String(body, "ISO-8859-1"), enc);
      if (lower.startsWith("multipart/form-data")) {
        int b = lower.indexOf("boundary=");
        if (b < 0) return null;
        // 9 is the length of "boundary=": for "multipart/form-data; boundary=abc" this gives
        // "abc", and a quoted "\"abc\"" loses its first and last characters.
        String boundary = type.substring(b + 9).trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        return parseMultipart(body, boundary, enc, pController);
      }
    }
    catch (IOException e) {
      if (pLog != null && pLog.isLoggingError())
        pLog.logError("Can't read the parameters of a POST request", e);
    }
    return null;
  }

  static byte[] readBody(InputStream pIn, int pLength) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int total = 0;
    // A length below zero (unknown) reads to the end of the stream; otherwise reading stops once
    // total reaches the length or read returns no bytes.
    for (int n; (pLength < 0 || total < pLength) && (n = pIn.read(buf)) > 0; total += n)
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  static void add(Hashtable pParams, String pName, Object pValue) {
    Object old = pParams.get(pName);
    // The first value is stored alone; a second one turns it into an array, so "a=1&a=2" gives a =
    // {"1", "2"}.
    if (old == null) {
      pParams.put(pName, pValue);
    }
    else if (pValue instanceof String) {
      String[] prev = (old instanceof String[]) ? (String[]) old : new String[] { (String) old };
      String[] now = new String[prev.length + 1];
      System.arraycopy(prev, 0, now, 0, prev.length);
      now[prev.length] = (String) pValue;
      pParams.put(pName, now);
    }
    else {
      UploadedFile[] prev = (old instanceof UploadedFile[]) ? (UploadedFile[]) old :
        new UploadedFile[] { (UploadedFile) old };
      UploadedFile[] now = new UploadedFile[prev.length + 1];
      System.arraycopy(prev, 0, now, 0, prev.length);
      now[prev.length] = (UploadedFile) pValue;
      pParams.put(pName, now);
    }
  }

  /** Parses a=1&b=2 */
  static Dictionary parseUrlEncoded(String pBody, String pEncoding) throws IOException {
    Hashtable params = new Hashtable();
    for (String pair : pBody.split("&")) {
      // Empty pairs, as between "&&", are skipped.
      if (pair.length() == 0) continue;
      int eq = pair.indexOf('=');
      String name;
      String value;
      try {
        name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), pEncoding);
        // A name without "=" gets the empty string; a malformed escape makes URLDecoder throw, and
        // the pair is dropped.
        value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), pEncoding);
      }
      catch (IllegalArgumentException e) {
        continue;
      }
      add(params, name, value);
    }
    return params;
  }

  static int indexOf(byte[] pData, byte[] pPattern, int pFrom) {
    outer:
    for (int i = pFrom; i <= pData.length - pPattern.length; i++) {
      for (int j = 0; j < pPattern.length; j++)
        if (pData[i + j] != pPattern[j]) continue outer;
      return i;
    }
    return -1;
  }

  /** Parses a multipart/form-data body */
  static Dictionary parseMultipart(byte[] pBody, String pBoundary, String pEncoding,
                                   FileUploadController pController) throws IOException {
    Hashtable params = new Hashtable();
    Hashtable files = new Hashtable();
    byte[] delim = ("--" + pBoundary).getBytes("ISO-8859-1");
    int pos = indexOf(pBody, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      // "--" right after the delimiter marks the closing delimiter, which ends the parts.
      if (start + 1 < pBody.length && pBody[start] == '-' && pBody[start + 1] == '-') break;
      start += 2; // CRLF
      int headerEnd = indexOf(pBody, "\r\n\r\n".getBytes("ISO-8859-1"), start);
      if (headerEnd < 0) break;
      String headers = new String(pBody, start, headerEnd - start, pEncoding);
      int next = indexOf(pBody, delim, headerEnd + 4);
      if (next < 0) break;
      // The part's data stops before the CRLF that precedes the next delimiter.
      int dataEnd = next - 2; // CRLF before the delimiter
      String name = headerParam(headers, "name");
      String filename = headerParam(headers, "filename");
      if (name != null) {
        if (filename == null) {
          add(params, name, new String(pBody, headerEnd + 4, dataEnd - headerEnd - 4, pEncoding));
        }
        else {
          String ctype = null;
          for (String h : headers.split("\r\n"))
            if (h.toLowerCase().startsWith("content-type:")) ctype = h.substring(13).trim();
          int len = dataEnd - headerEnd - 4;
          UploadedFile f;
          // Without a controller every file stays in memory and the files table is never handed
          // over.
          boolean toFile = pController != null &&
            (pController.getAlwaysUploadToFile() || len > MEMORY_THRESHOLD);
          if (toFile) {
            File dir = pController.getUploadedFileDirectory();
            File tmp = File.createTempFile("upload", ".tmp", dir);
            OutputStream out = new FileOutputStream(tmp);
            try { out.write(pBody, headerEnd + 4, len); } finally { out.close(); }
            f = new UploadedFile(filename, ctype, tmp);
          }
          else {
            byte[] data = new byte[len];
            System.arraycopy(pBody, headerEnd + 4, data, 0, len);
            f = new UploadedFile(filename, ctype, data);
          }
          add(files, name, f);
          add(params, name, filename);
        }
      }
      pos = next;
    }
    // setUploadedFiles is called only when at least one file part was found.
    if (pController != null && !files.isEmpty())
      pController.setUploadedFiles(files);
    return params;
  }

  /** The value of name="..." in a Content-Disposition header */
  static String headerParam(String pHeaders, String pParam) {
    String key = pParam + "=\"";
    int i = -1;
    for (int from = 0; (i = pHeaders.indexOf(key, from)) >= 0; from = i + 1)
      if (i == 0 || pHeaders.charAt(i - 1) == ' ' || pHeaders.charAt(i - 1) == ';') break;
    if (i < 0) return null;
    int end = pHeaders.indexOf('"', i + key.length());
    return end < 0 ? null : pHeaders.substring(i + key.length(), end);
  }
}
