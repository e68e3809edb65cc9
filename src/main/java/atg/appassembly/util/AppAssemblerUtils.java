package atg.appassembly.util;

import java.io.File;

/**
 * File name helpers of the assembler.
 */
public class AppAssemblerUtils
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/AppAssemblerUtils.java#2 $$Change: 651448 $";

  /**
   * A single file name for a resource of a module: the module name and the
   * path within it, with the separators (and the dots of the module name)
   * turned into pSeparator ("_" if null). For example module "A.B" and path
   * "j2ee-apps/x.war" give "A_B_j2ee-apps_x.war".
   */
  public static String getFlattenedResourceName(String pModuleName, String pPath, String pSeparator)
  {
    String sep = (pSeparator == null) ? "_" : pSeparator;
    StringBuffer buf = new StringBuffer();
    if (pModuleName != null)
      buf.append(pModuleName.replace(".", sep));
    if (pPath != null) {
      String path = pPath.replace('\\', '/');
      while (path.startsWith("/")) path = path.substring(1);
      if (buf.length() > 0 && path.length() > 0) buf.append(sep);
      buf.append(path.replace("/", sep));
    }
    return buf.toString();
  }

  /** The flattened name with the default separator "_" */
  public static String getFlattenedResourceName(String pModuleName, String pPath)
  {
    return getFlattenedResourceName(pModuleName, pPath, null);
  }

  /**
   * The path of pFile relative to the directory pDir, with "/" separators
   * and ".." where it leaves pDir.
   */
  public static String getPathRelativeToDir(File pDir, File pFile)
  {
    String[] dir = pDir.getAbsoluteFile().toPath().normalize().toString().split(java.util.regex.Pattern.quote(File.separator));
    String[] file = pFile.getAbsoluteFile().toPath().normalize().toString().split(java.util.regex.Pattern.quote(File.separator));
    int common = 0;
    while (common < dir.length && common < file.length && dir[common].equals(file[common]))
      common++;
    StringBuffer buf = new StringBuffer();
    for (int i = common; i < dir.length; i++)
      buf.append((buf.length() > 0) ? "/" : "").append("..");
    for (int i = common; i < file.length; i++)
      buf.append((buf.length() > 0) ? "/" : "").append(file[i]);
    return buf.toString();
  }

  /** Deletes a file, or a directory and everything in it */
  public static boolean deleteDir(String pPath)
  {
    return deleteDir(new File(pPath));
  }

  static boolean deleteDir(File pFile)
  {
    File[] children = pFile.isDirectory() ? pFile.listFiles() : null;
    for (int i = 0; children != null && i < children.length; i++)
      deleteDir(children[i]);
    return pFile.delete();
  }
}
