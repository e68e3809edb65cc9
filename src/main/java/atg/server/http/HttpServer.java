package atg.server.http;

import java.io.File;
import java.net.Socket;

import javax.servlet.Servlet;

import atg.server.tcp.RequestServer;
import atg.server.tcp.RequestServerHandler;
import atg.servlet.pagecompile.PageEncodingTyper;
import atg.servlet.sessiontracking.SessionManagerService;

/**
 * The built-in HTTP server: a RequestServer whose connections are
 * HttpConnections, each handing its request to the configured servlet
 * (the head of the request pipeline).
 */
public class HttpServer extends RequestServer
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/http/HttpServer.java#1 $";

  Servlet mHandler;
  PageEncodingTyper mEncodingTyper;
  File mUploadedFileDirectory = new File(System.getProperty("java.io.tmpdir"));
  boolean mAlwaysUploadToFile;
  String mScheme = "http";
  long mRedirectDelayMillis;
  boolean mEnableExtraSendErrorHeaders;
  int mOutputBufferSize = 8192;
  SessionManagerService mSessionManager;

  /** The servlet every request goes to */
  public Servlet getHandler() { return mHandler; }
  public void setHandler(Servlet pHandler) { mHandler = pHandler; }

  public PageEncodingTyper getEncodingTyper() { return mEncodingTyper; }
  public void setEncodingTyper(PageEncodingTyper pEncodingTyper) { mEncodingTyper = pEncodingTyper; }

  public File getUploadedFileDirectory() { return mUploadedFileDirectory; }
  public void setUploadedFileDirectory(File pDirectory) { mUploadedFileDirectory = pDirectory; }

  public boolean getAlwaysUploadToFile() { return mAlwaysUploadToFile; }
  public void setAlwaysUploadToFile(boolean pAlwaysUploadToFile) { mAlwaysUploadToFile = pAlwaysUploadToFile; }

  public String getScheme() { return mScheme; }
  public void setScheme(String pScheme) { mScheme = pScheme; }

  public long getRedirectDelayMillis() { return mRedirectDelayMillis; }
  public void setRedirectDelayMillis(long pMillis) { mRedirectDelayMillis = pMillis; }

  public boolean isEnableExtraSendErrorHeaders() { return mEnableExtraSendErrorHeaders; }
  public void setEnableExtraSendErrorHeaders(boolean pEnable) { mEnableExtraSendErrorHeaders = pEnable; }

  /** How many bytes of a response are held before the response is committed */
  public int getOutputBufferSize() { return mOutputBufferSize; }
  public void setOutputBufferSize(int pSize) { mOutputBufferSize = pSize; }

  /** The session manager the sessions of the requests come from */
  public SessionManagerService getSessionManager() { return mSessionManager; }
  public void setSessionManager(SessionManagerService pSessionManager) { mSessionManager = pSessionManager; }

  protected RequestServerHandler createHandler(ThreadGroup pGroup, String pThreadName, Socket pSocket) {
    return new HttpConnection(pGroup, pThreadName, this, pSocket);
  }
}
