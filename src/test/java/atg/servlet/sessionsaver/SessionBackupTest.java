package atg.servlet.sessionsaver;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.AbstractSessionManager;
import org.mortbay.jetty.webapp.WebAppContext;

import atg.nucleus.Nucleus;
import atg.server.dictionary.DictionaryBinding;
import atg.server.dictionary.DictionaryClient;
import atg.server.dictionary.DictionaryServer;

/**
 * G6: the web application in Jetty with session backup on (a layer of the
 * user's own): the listed properties of a session component reach the
 * backup server after a request, and a request with the cookie of a session
 * the server no longer knows gets them back.
 */
public class SessionBackupTest
{
  String mCookie;

  static void write(File pFile, String pText) throws Exception {
    pFile.getParentFile().mkdirs();
    try (FileWriter w = new FileWriter(pFile)) { w.write(pText); }
  }

  String fetch(int pPort, String pPath, String pPost) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + pPort + pPath).openConnection();
    c.setInstanceFollowRedirects(false);
    if (mCookie != null) c.setRequestProperty("Cookie", mCookie);
    if (pPost != null) {
      c.setDoOutput(true);
      c.getOutputStream().write(pPost.getBytes("UTF-8"));
    }
    String setCookie = c.getHeaderField("Set-Cookie");
    if (setCookie != null) mCookie = setCookie.split(";")[0];
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
  }

  @Test
  public void sessionPropertiesAreBackedUpAndRestored() throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    DictionaryServer backup = new DictionaryServer(0);
    File layer = Files.createTempDirectory("backup").toFile();
    write(new File(layer, "test/SampleFormHandler.properties"),
          "$class=atg.droplet.SampleFormHandler\n$scope=session\n");
    write(new File(layer, "atg/dynamo/servlet/sessiontracking/GenericSessionManager.properties"),
          "backingUpSessions=true\nsessionBackupPropertyList=/test/SampleFormHandler.name,/test/SampleFormHandler.age\n");
    write(new File(layer, "atg/dynamo/servlet/sessiontracking/SessionSaverServlet.properties"),
          "dictionaryServerPort=" + backup.getPort() + "\n");
    write(new File(layer, "atg/dynamo/servlet/dafpipeline/DynamoHandler.properties"),
          "insertableServlets+=/atg/dynamo/servlet/sessiontracking/SessionSaverServlet\n");
    System.setProperty("atg.dynamo.configpath",
                       new File("src/main/config").getAbsolutePath() + File.pathSeparator + layer);
    Server server = new Server(0);
    WebAppContext context = new WebAppContext("src/main/webapp", "/");
    server.setHandler(context);
    server.start();
    try {
      int port = server.getConnectors()[0].getLocalPort();
      Matcher m = Pattern.compile("name=\"_dynSessConf\" value=\"(-?\\d+)\"")
        .matcher(fetch(port, "/form.jsp", null));
      assertTrue(m.find());
      String h = "/test/SampleFormHandler.";
      fetch(port, "/form.jsp", "_dynSessConf=" + m.group(1) + "&_DARGS=/form.jsp.sample&" + h
            + "successURL=done.jsp&" + h + "name=Ann&" + h + "age=42&" + h + "save=Save");
      String id = mCookie.substring(mCookie.indexOf('=') + 1);

      DictionaryClient client = new DictionaryClient("localhost", backup.getPort(), 5000);
      DictionaryBinding[] saved = null;
      for (int i = 0; i < 50 && (saved == null || saved.length < 2); i++) {
        Thread.sleep(100);
        saved = client.get(id);
      }
      client.close();
      assertEquals(2, saved.length);

      // the server forgets the session, as after a restart; the old cookie gets it back
      ((AbstractSessionManager) context.getSessionHandler().getSessionManager()).getHttpSession(id).invalidate();
      String done = fetch(port, "/done.jsp", null);
      assertTrue(done, done.contains("saved Ann 42"));
      // a cookie the backup server does not know gets an empty session
      mCookie = "JSESSIONID=unknown1";
      done = fetch(port, "/done.jsp", null);
      assertTrue(done, done.contains("saved  0"));
    }
    finally {
      server.stop();
      if (Nucleus.getGlobalNucleus() != null) Nucleus.getGlobalNucleus().stopService();
      backup.close();
    }
  }
}
