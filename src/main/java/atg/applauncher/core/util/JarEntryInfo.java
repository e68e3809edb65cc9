package atg.applauncher.core.util;

import java.io.File;

/**
 * class JarEntryInfo holds a file together with the relative path
 * under which it is placed in a .jar.
 */

public class JarEntryInfo
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/core/util/JarEntryInfo.java#2 $$Change: 651448 $";


/**
 * Both values are stored as given. There is no check that the path matches the file, and either
 * may be null.
 */
public JarEntryInfo(File pFile, String pRelativePath)
{
  mFile = pFile;
  mRelativePath = pRelativePath;
}

File mFile;

public File getFile()
{
  return mFile;
}
public void setFile(File pFile)
{
  mFile = pFile;
}


String mRelativePath;

public String getRelativePath()
{
  return mRelativePath;
}
public void setRelativePath(String pRelativePath)
{
  mRelativePath = pRelativePath;
}

//END JarEntryInfo
}
