package atg.vfs;

import java.io.IOException;

/**
 * This is the interface to be implemented by resolvers that can turn
 * external forms of VirtualFile names that begin with a particular protocol
 * into VirtualFiles.
 * For example "zip:/c:/archive.zip/complete/ant-wars.zip" begins with the "zip"
 * protocol thus could be resolved by an implementation designed to operate on 
 * zip-protocol URLs.
 * 
 */
public interface ExternalFormResolver {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/ExternalFormResolver.java#2 $$Change: 651448 $";

  
  /**
   * Receives the whole external form including its protocol prefix, e.g.
   * "zip:/c:/archive.zip/...", not just the part after the colon.
   */
  VirtualFile resolveExternalForm(String pExternalForm) throws IOException;
}
