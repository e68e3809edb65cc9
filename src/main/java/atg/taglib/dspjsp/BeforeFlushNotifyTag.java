/*
 * Callback run before output is flushed; ATagBase uses it to write its pending begin anchor tag.
 */
package atg.taglib.dspjsp;

import java.io.IOException;

public interface BeforeFlushNotifyTag {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/BeforeFlushNotifyTag.java#2 $$Change: 651448 $";

  public void flushNotify() throws IOException;
}
