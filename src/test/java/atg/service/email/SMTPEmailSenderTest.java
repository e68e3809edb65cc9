package atg.service.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * An email sent through SMTPEmailSender reaches an SMTP server on this
 * machine, with the tracking data in its return address.
 */
public class SMTPEmailSenderTest
{
  @Test
  public void mailReachesTheSmtpServer() throws Exception {
    // The port is taken from the process id and falls in 20000 to 39999; for example, pid 12345
    // gives 20000 + 12345 = 32345.
    int port = 20000 + (int) (ProcessHandle.current().pid() % 20000);
    GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    server.start();
    try {
      SMTPEmailSender sender = new SMTPEmailSender();
      sender.setEmailHandlerHostName("127.0.0.1");
      sender.setEmailHandlerPort(port);
      sender.setEmailTrackingTools(new EmailTrackingTools());
      Map tracking = new HashMap();
      tracking.put("campaign", "c7");
      sender.sendEmailMessage("shop@example.com", new String[] { "ann@example.com" },
                              "Your order", "It shipped.", null, tracking);

      // This waits up to 5000 ms for one message to arrive.
      assertTrue(server.waitForIncomingEmail(5000, 1));
      jakarta.mail.internet.MimeMessage got = server.getReceivedMessages()[0];
      assertEquals("Your order", got.getSubject());
      // The raw stream is the undecoded body, so plain text starts with the words that were sent.
      assertTrue(new String(got.getRawInputStream().readAllBytes()).startsWith("It shipped."));
      assertTrue("tracking data in the return path",
                 got.getHeader("Return-Path")[0].contains("c7"));
    }
    finally {
      server.stop();
    }
  }

  @Test(expected = EmailException.class)
  public void emailWithoutRecipientsIsRefused() throws Exception {
    new SMTPEmailSender().sendEmailEvent(new EmailEvent("a@example.com", null, "s", "b"));
  }
}
