package atg.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Runs CGI programs and server-side-include exec commands: the program is
 * the file of the request's path info, run with the CGI environment
 * (QUERY_STRING, REQUEST_METHOD, ...) and the request body as its input.
 * A CGI program's output starts with headers (Content-type, Status,
 * Location) that are applied to the response; exec output is copied as is.
 */
public class CgiServlet extends DynamoServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/CgiServlet.java#1 $$Change: 651448 $";

  //-------------------------------------
  // property: interpreter (a program that runs the scripts, e.g. /bin/sh)
  String mInterpreter;
  public void setInterpreter(String p) { mInterpreter = p; }
  public String getInterpreter() { return mInterpreter; }

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    serviceSSI(pRequest, pResponse, true, true);
  }

  /**
   * Runs the program of the request's path info.  pIsCgi: its output
   * starts with CGI headers; pSetHeaders: those headers are applied to the
   * response (in an include they are dropped).
   */
  public void serviceSSI(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse,
                         boolean pIsCgi, boolean pSetHeaders)
    throws ServletException, IOException
  {
    String path = pRequest.getPathInfo();
    String real = (path == null) ? null : pRequest.getRealPath(path);
    if (real == null || !new File(real).exists())
      throw new ServletException("No CGI program " + path);
    ProcessBuilder pb = (mInterpreter == null) ? new ProcessBuilder(real) :
      new ProcessBuilder(mInterpreter, real);
    pb.directory(new File(real).getParentFile());
    Map<String, String> env = pb.environment();
    putEnv(env, "GATEWAY_INTERFACE", "CGI/1.1");
    putEnv(env, "SERVER_PROTOCOL", pRequest.getProtocol());
    putEnv(env, "SERVER_NAME", pRequest.getServerName());
    putEnv(env, "SERVER_PORT", String.valueOf(pRequest.getServerPort()));
    putEnv(env, "REQUEST_METHOD", pRequest.getMethod());
    putEnv(env, "QUERY_STRING", pRequest.getQueryString());
    putEnv(env, "SCRIPT_NAME", path);
    putEnv(env, "PATH_INFO", path);
    putEnv(env, "PATH_TRANSLATED", real);
    putEnv(env, "REMOTE_ADDR", pRequest.getRemoteAddr());
    putEnv(env, "REMOTE_HOST", pRequest.getRemoteHost());
    putEnv(env, "CONTENT_TYPE", pRequest.getContentType());
    if (pRequest.getContentLength() >= 0)
      putEnv(env, "CONTENT_LENGTH", String.valueOf(pRequest.getContentLength()));
    pb.redirectError(ProcessBuilder.Redirect.DISCARD);
    Process p = pb.start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      Thread reader = drain(p.getInputStream(), out);
      OutputStream stdin = p.getOutputStream();
      try {
        if (pRequest.getContentLength() > 0)
          copy(pRequest.getInputStream(), stdin);
      }
      finally {
        stdin.close();
      }
      try {
        reader.join();
        p.waitFor();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    finally {
      p.destroy();
    }
    byte[] b = out.toByteArray();
    int start = 0;
    if (pIsCgi) {
      start = headerEnd(b);
      String headers = new String(b, 0, start, "ISO-8859-1");
      BufferedReader r = new BufferedReader(new java.io.StringReader(headers));
      for (String line; (line = r.readLine()) != null; ) {
        int c = line.indexOf(':');
        if (c <= 0 || !pSetHeaders) continue;
        String name = line.substring(0, c).trim(), value = line.substring(c + 1).trim();
        if (name.equalsIgnoreCase("Content-type")) pResponse.setContentType(value);
        else if (name.equalsIgnoreCase("Status")) {
          try { pResponse.setStatus(Integer.parseInt(value.split(" ")[0])); }
          catch (NumberFormatException e) { }
        }
        else if (name.equalsIgnoreCase("Location")) pResponse.sendRedirect(value);
        else pResponse.setHeader(name, value);
      }
    }
    pResponse.getOutputStream().write(b, start, b.length - start);
  }

  static void putEnv(Map<String, String> pEnv, String pName, String pValue) {
    if (pValue != null) pEnv.put(pName, pValue);
  }

  /** Copies pIn to pOut on a new thread */
  private static Thread drain(final InputStream pIn, final OutputStream pOut) {
    Thread t = new Thread() {
      public void run() {
        try {
          copy(pIn, pOut);
        }
        catch (IOException e) { }
      }
    };
    t.setDaemon(true);
    t.start();
    return t;
  }

  static void copy(InputStream pIn, OutputStream pOut) throws IOException {
    byte[] buf = new byte[8192];
    for (int n; (n = pIn.read(buf)) > 0; ) pOut.write(buf, 0, n);
  }

  /** The offset after the blank line that ends the headers (0 if none) */
  static int headerEnd(byte[] b) {
    for (int i = 0; i + 1 < b.length; i++) {
      if (b[i] == '\n' && b[i + 1] == '\n') return i + 2;
      if (i + 3 < b.length && b[i] == '\r' && b[i + 1] == '\n' && b[i + 2] == '\r' && b[i + 3] == '\n')
        return i + 4;
    }
    return 0;
  }
}
