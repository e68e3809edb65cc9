package atg.adapter.version;

import java.util.EventListener;

/**
 * EventListener interface for VersionBatchEvents. 
 */
public interface VersionBatchEventListener
  extends EventListener
{
  /**
   * Interface fields are implicitly public, static and final, so this is a constant.
   */
  static final String CLASS_VERSION = 
    "$Id $$Change: 651448 $";

  /**
   * Performs some action on the batch versioning event object.
   *
   * @param pEvent the event object
   * @see atg.adapter.version.VersionBatchEvent
   */
  public void actionPerformed(VersionBatchEvent pEvent);
}
