/*
 * Packs an unpacked EAR directory into a single EAR file as an Ant task. execute checks that both
 * the source and destination attributes are set, then calls ApplicationAssembler.packEarfile with
 * null as its first argument. Assembler failures are rethrown as BuildException.
 */
package atg.appassembly.ant;

import atg.appassembly.ApplicationAssembler;
import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarPreferences;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Creates a packed ear file from an unpacked ear file.
 * 
 */
public class PackEarFileTask extends Task {

  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/ant/PackEarFileTask.java#2 $$Change: 651448 $";

  static final boolean kDebug = true;
  
  EarPreferences mEarPreferences = new EarPreferences();

  File mSourceFile;
  File mDestinationFile;
  
  public File getSourceFile() { return mSourceFile; }
  public void setSourceFile(File pSourceFile) { mSourceFile = pSourceFile; }
  public File getDestinationFile() { return mDestinationFile; }
  public void setDestinationFile(File pDestinationFile) { mDestinationFile = pDestinationFile; }
  
  public void init() throws BuildException {
    
  }
  
  @Override
  public void execute() throws BuildException {
    try {
      // Both checks run before the assembler is created, so a missing attribute fails the build
      // without touching any file.
      if (getSourceFile() == null) {
        throw new BuildException("Attribute sourceFile must be set.");
      }
      if (getDestinationFile() == null) {
        throw new BuildException("Attribute destFile must be set.");
      }

      ApplicationAssembler assembler = new ApplicationAssembler();
      assembler.packEarfile(null, getSourceFile(), getDestinationFile());

    } catch (ApplicationAssemblerException appexc) {
      throw new BuildException(appexc);
    } 
  }
  
  
}
