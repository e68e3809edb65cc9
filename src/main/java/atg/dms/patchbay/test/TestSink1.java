/*
 * Acts as a Patch Bay message sink that only inspects incoming JMS messages for debugging. When
 * debug logging is on, it logs each message's id, port and class, then reads the body according to
 * its JMS body type, and finally lists its properties. With debug logging off, receiveMessage
 * returns without touching the message. The typed property lookups match the names TestSource1
 * attaches when its testMessageProperties option is set.
 */
package atg.dms.patchbay.test;

import atg.dms.patchbay.MessageSink;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * Test class to assist in testing the Patch Bay.
 */
public class TestSink1 extends GenericService implements MessageSink {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/test/TestSink1.java#2 $$Change: 651448 $";


  //------------------------------------------------------------

  /**
   * Perform required start activity.
   */
  public void doStartService() throws ServiceException {
  }

  /**
   * Perform required stop activity.
   */
  public void doStopService() throws ServiceException {
  }

  //------------------------------------------------------------
  // IMPLEMENTATION : MessageSink
  //------------------------------------------------------------

  /**
   * Simply logs the message body to the debug log.
   */
  public void receiveMessage(String pPortName, Message pMessage) throws JMSException {
    // Every step below, including the body reads, is skipped unless debug logging is enabled.
    if (isLoggingDebug()) {
      String id = pMessage.getJMSMessageID();

      logDebug("Message id=" + id + "; port=" + pPortName + "; class=" + pMessage.getClass().getName() + "; toString=\""
               + pMessage.toString() + "\"");

      if (pMessage instanceof BytesMessage) {
        BytesMessage bmsg = (BytesMessage) pMessage;

        // Reads the first four body bytes as one int, matching the writeInt(99) in TestSource1,
        // and advances the read position; a body shorter than four bytes makes JMS throw.
        int byteValue = bmsg.readInt();

        logDebug("Message id=" + id + "; type=BytesMessage; byte as int=" + byteValue);

      } else if (pMessage instanceof MapMessage) {
        MapMessage mmsg = (MapMessage) pMessage;

        // Stays null for an empty map, so such a message logs "map=null" rather than "{}".
        HashMap mapValue = null;

        Enumeration names = mmsg.getMapNames();

        if (names != null && names.hasMoreElements()) {
          mapValue = new HashMap();

          while (names.hasMoreElements()) {
            String name = (String) names.nextElement();

            Object value = mmsg.getObject(name);

            mapValue.put(name, value);
          } // end while() loop
        } // end if map has elements

        logDebug("Message id=" + id + "; type=MapMessage; map=" + mapValue);

      } else if (pMessage instanceof ObjectMessage) {
        ObjectMessage omsg = (ObjectMessage) pMessage;

        // Deserializes the body, so its toString (TestMessage's format, for example) decides what
        // is logged.
        Serializable objValue = omsg.getObject();

        logDebug("Message id=" + id + "; type=ObjectMessage; object=" + objValue);

      } else if (pMessage instanceof StreamMessage) {
        StreamMessage smsg = (StreamMessage) pMessage;

        // Reads only the first stream field, expected to be the string written by TestSource1;
        // later fields are ignored.
        String strmValue = smsg.readString();

        logDebug("Message id=" + id + "; type=StreamMessage; stream=" + strmValue);

      } else if (pMessage instanceof TextMessage) {
        TextMessage tmsg = (TextMessage) pMessage;

        String textValue = tmsg.getText();

        logDebug("Message id=" + id + "; type=TextMessage; text=" + textValue);

      } // end else if() ... end if()

      // Property listing runs for every body type, including ones matched by none of the branches
      // above.
      Enumeration propertyNames = pMessage.getPropertyNames();

      if (propertyNames != null && propertyNames.hasMoreElements()) {
        while (propertyNames.hasMoreElements()) {
          String name = (String) propertyNames.nextElement();

          Object value = pMessage.getObjectProperty(name);

          logDebug("Message id=" + id + "; property: " + name + "=" + value);
        } // end while has more properties

        // Reads back three properties set by TestSource1.addTestMessageProperties through their
        // typed getters, checking that the values convert to the types named in their keys.
        logDebug("Message id=" + id + "; getIntProperty(\"Int_PROPERTY(99)\")="
                 + pMessage.getIntProperty("Int_PROPERTY(99)"));

        logDebug("Message id=" + id + "; getLongProperty(\"Long_PROPERTY(99)\")="
                 + pMessage.getLongProperty("Long_PROPERTY(99)"));

        logDebug("Message id=" + id + "; getFloatProperty(\"Float_PROPERTY(99.99)\")="
                 + pMessage.getFloatProperty("Float_PROPERTY(99.99)"));

      } else {
        logDebug("Message id=" + id + "; no properties");
      } // end if any message properties

    } // end if isLoggingDebug()
  }

}  // end class TestSink1
