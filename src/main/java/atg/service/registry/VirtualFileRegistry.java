/*
 * Interface with one method, getDefaultUpdateLayer, whose implementers return a String.
 */
package atg.service.registry;

public interface VirtualFileRegistry
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/VirtualFileRegistry.java#2 $$Change: 651448 $";

  String getDefaultUpdateLayer();
}
