package atg.vfs;

import java.util.Properties;

/**
 * The <code>VirtualFileSystemFactory</code> interface allows users to customize
 * the creation of <code>VirtualFileSystem</code> instances.
 * <p>
 * Factories are registered with the {@link VirtualFileSystemFactoryManager}
 * through its registerVirtualFileSystemFactory method.
 * <p>
 * The <code>getProviderName</code> method returns a name identifying the
 * factory, the <code>handlesURI</code> method tells whether the factory
 * handles a given URI, and the <code>getVirtualFileSystem</code> method
 * creates the <code>VirtualFileSystem</code> for such a URI.
 * 
 */
public interface VirtualFileSystemFactory
{
  //----------------------------------------
  /**
   * CLASS_VERSION string
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileSystemFactory.java#2 $$Change: 651448 $";

  /**
   * Calling this method returns a String which represents the identification,
   * a brief name or short name, for the VirtualFileSystemFactory instance.
   * 
   * @return a String that is a name about this factory
   */
  public String getProviderName();

  /**
   * Calling this method returns a boolean identifying whether the specified
   * URI is interfacable by this factory.
   * 
   * @param pURI the URI of the VirtualFileSystem
   * @return <code>true</code> if the URI is handles by this factory. Otherwise
   *         <code>false</code>.
   */
  public boolean handlesURI(String pURI);

  /**
   * Calling this method returns an instance of a <code>VirtualFileSystem</code>
   * based on the specified URI..
   * 
   * @param pURI the URI of the VirtualFileSystem
   * @param pProperties the configuration properties of the VirtualFileSystem.
   * @return an instance of a VirtualFileSystem
   * @throws VirtualFileSystemException if an error occurs while retrieving the
   *             instance
   * @see VirtualFileSystem
   */
  public VirtualFileSystem getVirtualFileSystem(
    String pURI, Properties pProperties)
      throws VirtualFileSystemException;

}
