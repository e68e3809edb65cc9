/*
 * Stand-in for the GlassFish log message bundle com.sun.common.util.logging.LogStrings,
 * which the served Jasper (Jetty's JSP 2.1) names for its loggers (LogDomains) but does
 * not ship. Without it, the first message Jasper logs (JspC releasing its class loader,
 * whose internals it cannot reach on this JDK) fails with MissingResourceException.
 * No messages: the logged text is written as it is given.
 */
package com.sun.common.util.logging;

import java.util.ListResourceBundle;

public class LogStrings extends ListResourceBundle {
  protected Object[][] getContents() {
    return new Object[0][];
  }
}
