/*
 * Checks session backup against a live dictionary server. A started SessionSaverServlet is given a
 * proxy session, and a separate DictionaryClient reads back what the server holds under that
 * session's id. The assertions show that, of the two attributes, only the one whose name carries
 * the failover prefix is stored, with its name and value unchanged.
 */
package atg.servlet.sessionsaver;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Test;

import atg.server.dictionary.DictionaryBinding;
import atg.server.dictionary.DictionaryClient;
import atg.server.dictionary.DictionaryServer;

/**
 * Session backup: the saved attributes of a session reach the backup
 * (dictionary) server, from which they can be read back.
 */
public class SessionSaverServletTest
{
  @Test
  public void savedAttributesReachTheBackupServer() throws Exception {
    // The port comes back from getPort rather than being fixed, so the saver and the client both
    // use whatever port this server reports.
    DictionaryServer server = new DictionaryServer(0);
    try {
      SessionSaverServlet saver = new SessionSaverServlet();
      saver.setDictionaryServerAddress("127.0.0.1");
      saver.setDictionaryServerPort(server.getPort());
      saver.doStartService();
      final Map<String, Object> attrs = new HashMap<String, Object>();
      attrs.put("atg.failover./test/Cart.items", Integer.valueOf(3));
      attrs.put("notSaved", "x");
      // The proxy answers only getId, getAttributeNames and getAttribute from the map; every other
      // HttpSession call returns null.
      HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { HttpSession.class }, (p, m, args) ->
          m.getName().equals("getId") ? "S1" :
          m.getName().equals("getAttributeNames") ? Collections.enumeration(attrs.keySet()) :
          m.getName().equals("getAttribute") ? attrs.get(args[0]) : null);
      saver.backup(session);

      DictionaryClient client = new DictionaryClient("127.0.0.1", server.getPort(), 5000);
      DictionaryBinding[] saved = null;
      // The loop allows the binding to arrive after backup returns. It tries up to 50 times, 100
      // ms apart (about five seconds), and stops at the first non-empty result.
      for (int i = 0; i < 50 && (saved == null || saved.length == 0); i++) {
        Thread.sleep(100);
        saved = client.get("S1");
      }
      client.close();
      assertEquals(1, saved.length);
      assertEquals("atg.failover./test/Cart.items", saved[0].getName());
      assertEquals(Integer.valueOf(3), saved[0].getValue());
    }
    finally {
      server.close();
    }
  }
}
