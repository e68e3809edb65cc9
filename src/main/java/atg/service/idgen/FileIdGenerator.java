package atg.service.idgen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public
class FileIdGenerator extends PersistentIdGenerator
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/FileIdGenerator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: dataFile
  //-------------------------------------

  /** The location of the data file */
  private File mDataFile;
  /**
   * Property: dataFile
   * A physical file to keep track of id numbers and their assignment
   * to id spaces.
   **/
  public void setDataFile(File pDataFile) { mDataFile = pDataFile; }
  public File getDataFile() { return mDataFile; }

  //-------------------------------------
  /**
   * initialize
   */
  public void initialize()
    throws IdGeneratorException
  {
    // If reading the data file throws, the state stays STATE_INITIALIZING.
    setState(STATE_INITIALIZING);
    initializeIdSpaces();
    setState(STATE_RUNNING);
  }

  /**
   * If there is a data file, read it in and store the IdSpaces.
   * If the data file does not exist, nothing is read.
   */
  protected void initializeIdSpaces()
    throws IdGeneratorException
  {
    readDataFile();
  }


  //-------------------------------------
  /**
   * addPersistentIdSpace
   */
  protected boolean addPersistentIdSpace(IdSpace pSpace)
    throws IdGeneratorException
  {
    String name = pSpace.getName();

    // An existing name is neither replaced nor written to the file.
    if (mSpaces.containsKey(name))
      return false;
    else
    {
      mSpaces.put(name, pSpace);
      // Every newly added space rewrites the whole map to the file.
      writeDataFile();
      return true;
    }
  }

  //-------------------------------------

  /**
   * Reserve a bunch of seeds for use in the current run.
   */
  protected void reserveSeeds(IdSpace pSpace)
    throws IdGeneratorException
  {
    //
    // Reload the id spaces from the data file
    //
    initialize();

    // With seed 100 and batch size 1000, the file records seed 1100 and last seed 2099. Memory is
    // then reset to seed 100 and last seed 1099, so this run uses 100 to 1099 and the file already
    // points past them.
    int batchSize = pSpace.getBatchSize();
    pSpace.setSeed(pSpace.getSeed() + batchSize);
    pSpace.setLastSeed(pSpace.getSeed() + batchSize - 1);
    mSpaces.put(pSpace.getName(), pSpace);
    writeDataFile();
    pSpace.setLastSeed(pSpace.getSeed() - 1);
    pSpace.setSeed(pSpace.getSeed() - batchSize);
  }

  //-------------------------------------
  /**
   * read the data file
   */
  private boolean readDataFile()
    throws IdGeneratorException
  {
    // With no data file, the spaces already in memory are left untouched.
    if (!mDataFile.exists()) return false;

    ObjectInputStream in = null;
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(mDataFile);
      in = new ObjectInputStream(fin);
      // The deserialized map replaces mSpaces outright; spaces held only in memory are lost.
      mSpaces = (Map) in.readObject();
      return true;
    }
    catch (IOException ie) {
      throw new IdGeneratorException(ie);
    }
    catch (ClassNotFoundException ie) {
      throw new IdGeneratorException(ie);
    }
    catch (ClassCastException ie) {
      throw new IdGeneratorException(ie);
    }
    finally {
      try { if (in != null) in.close(); else if (fin != null) fin.close(); } catch (IOException ioe) { throw new IdGeneratorException(ioe); }
    }
  }

  //-------------------------------------
  /**
   * write the data file
   */
  private void writeDataFile()
    throws IdGeneratorException
  {
    ObjectOutputStream out = null;

    try {
      // FileOutputStream truncates the file before the map is written.
      out = new ObjectOutputStream(new FileOutputStream(mDataFile));
      out.writeObject(mSpaces);
    }
    catch (IOException ie) {
      throw new IdGeneratorException(ie);
    }
    finally {
      try {
        if (out != null) out.close();
      } catch (IOException ie) {
        throw new IdGeneratorException(ie);
      }
    }
  }

}
