package atg.servlet.sessionsaver;

import static org.junit.Assert.*;
import static atg.nucleus.servlet.WebAppRunner.write;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.AbstractSessionManager;
import org.mortbay.jetty.webapp.WebAppContext;

import atg.nucleus.Nucleus;
import atg.nucleus.servlet.WebAppRunner;
import atg.server.dictionary.DictionaryBinding;
import atg.server.dictionary.DictionaryClient;
import atg.server.dictionary.DictionaryServer;

/**
 * The web application in Jetty with session backup on (a layer of the
 * user's own): the listed properties of a session component reach the
 * backup server after a request, and a request with the cookie of a session
 * the server no longer knows gets them back.
 */
public class SessionBackupTest
{
  @Test
  public void sessionPropertiesAreBackedUpAndRestored() throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    DictionaryServer backup = new DictionaryServer(0);
    File layer = Files.createTempDirectory("backup").toFile();
    write(layer, "test/SampleFormHandler.properties",
          "$class=atg.droplet.SampleFormHandler\n$scope=session\n");
    write(layer, "atg/dynamo/servlet/sessiontracking/GenericSessionManager.properties",
          "backingUpSessions=true\nsessionBackupPropertyList=/test/SampleFormHandler.name,/test/SampleFormHandler.age\n");
    write(layer, "atg/dynamo/servlet/sessiontracking/SessionSaverServlet.properties",
          "dictionaryServerPort=" + backup.getPort() + "\n");
    write(layer, "atg/dynamo/servlet/dafpipeline/DynamoHandler.properties",
          "insertableServlets+=/atg/dynamo/servlet/sessiontracking/SessionSaverServlet\n");
    WebAppContext context = new WebAppContext(WebAppRunner.webapp(layer).getPath(), "/");
    Server server = WebAppRunner.start(context, layer, layer);
    try {
      WebAppRunner web = new WebAppRunner(server);
      String h = "/test/SampleFormHandler.";
      web.fetch("/form.jsp", "_dynSessConf=" + web.sessConf("/form.jsp") + "&_DARGS=/form.jsp.sample&" + h
                + "successURL=done.jsp&" + h + "name=Ann&" + h + "age=42&" + h + "save=Save");
      String id = web.cookie.substring(web.cookie.indexOf('=') + 1);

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
      String done = web.fetch("/done.jsp", null)[2];
      assertTrue(done, done.contains("saved Ann 42"));
      // a cookie the backup server does not know gets an empty session
      web.cookie = "JSESSIONID=unknown1";
      done = web.fetch("/done.jsp", null)[2];
      assertTrue(done, done.contains("saved  0"));
    }
    finally {
      WebAppRunner.stop(server);
      backup.close();
    }
  }
}
