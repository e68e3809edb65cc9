package atg.deployment.file;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.loader.JobEvent;
import atg.repository.loader.JobEventListener;
import atg.repository.loader.JobId;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Utility class to run as a component to generate a set of test file assets in a virtual file system.
 * 
 */
public class FileAssetTestUtils
       extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileAssetTestUtils.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  private static Random sRandom = new Random();

  //-------------------------------------

  int mNumFilesToGenerate = 1000;
  /**
   * Number of files to generate.
   * This property should be set using nucleus.
   */
  public void setNumFilesToGenerate( int pNumFilesToGenerate ) { mNumFilesToGenerate = pNumFilesToGenerate; }

  /**
   * Number of files to generate.
   * This property should be set using nucleus.
   */
  public int getNumFilesToGenerate() { return mNumFilesToGenerate; }

  //-------------------------------------

  int mMaxFileSize = 1000;
  /**
   * Upper bound used to choose how many times the base bytes are repeated in a file.
   * This property should be set using nucleus.
   */
  public void setMaxFileSize( int pMaxFileSize ) { mMaxFileSize = pMaxFileSize; }

  /**
   * Upper bound used to choose how many times the base bytes are repeated in a file.
   * This property should be set using nucleus.
   */
  public int getMaxFileSize() { return mMaxFileSize; }

  //-------------------------------------

  int mMaxPathDepth = 8;
  /**
   * The maximum path depth to generate a file to, with increments from 1 up to that number.  The
   * file names will utilize the fileNamesSet to choose from.
   * <p>
   * For example: if four was the depth value, then:
   *  /a.gif
   *  /a/b.gif
   *  /a/b/c.gif
   *  /a/b/c/d.gif
   *  would be possible file names.
   * This property should be set using nucleus.
   */
  public void setMaxPathDepth( int pMaxPathDepth ) { mMaxPathDepth = pMaxPathDepth; }

  /**
   * The maximum path depth to generate a file to, with increments from 1 up to that number.  The
   * file names will utilize the fileNamesSet to choose from.
   * <p>
   * For example: if four was the depth value, then:
   *  /a.gif
   *  /a/b.gif
   *  /a/b/c.gif
   *  /a/b/c/d.gif
   *  would be possible file names.
   * This property should be set using nucleus.
   */
  public int getMaxPathDepth() { return mMaxPathDepth; }

  //-------------------------------------

  int mMaxRandomBytesPerFile = 100;
  /**
   * The maximum number of random base bytes for a file.  A base set of bytes is generated
   * with up to this length, and then repeated to build the file contents.
   * This property should be set using nucleus.
   */
  public void setMaxRandomBytesPerFile( int pMaxRandomBytesPerFile ) { mMaxRandomBytesPerFile = pMaxRandomBytesPerFile; }

  /**
   * The maximum number of random base bytes for a file.  A base set of bytes is generated
   * with up to this length, and then repeated to build the file contents.
   * This property should be set using nucleus.
   */
  public int getMaxRandomBytesPerFile() { return mMaxRandomBytesPerFile; }

  //-------------------------------------

  long mGenerationSeed = 3498810945983L;
  /**
   * The seed to use when generating files.  The same seed will use the same generation logic.
   * This property should be set using nucleus.
   */
  public void setGenerationSeed( long pGenerationSeed ) { mGenerationSeed = pGenerationSeed; }

  /**
   * The seed to use when generating files.  The same seed will use the same generation logic.
   */
  public long getGenerationSeed() { return mGenerationSeed; }

  //-------------------------------------

  String mFileNamesSet [] = {
      "test1","test2","test3","test4","test5","test6","test7","test8","test9","test10" };
  /**
   * The set of file names to utilize for generating the file path.
   * This property should be set using nucleus.
   */
  public void setFileNamesSet(String[] pFileNamesSet) { mFileNamesSet = pFileNamesSet; }

  /**
   * The set of file names to utilize for generating the file path.
   */
  public String[] getFileNamesSet() { return mFileNamesSet; }

  //-------------------------------------

  String mSuffixSet [] = { "gif","jpg", "pdf","doc" };
  /**
   * The set of suffixes to utilize for generating the file names.
   * This property should be set using nucleus.
   */
  public void setSuffixSet(String[] pSuffixSet) { mSuffixSet = pSuffixSet; }

  /**
   * The set of suffixes to utilize for generating the file names.
   */
  public String[] getSuffixSet() { return mSuffixSet; }

  //-------------------------------------

  VirtualFileSystem mVirtualFileSystem = null;
  /**
   * The virtual file system that the generated files are written to.
   * This property should be set using nucleus.
   */
  public void setVirtualFileSystem(VirtualFileSystem pVirtualFileSystem) { mVirtualFileSystem = pVirtualFileSystem; }

  /**
   * The virtual file system that the generated files are written to.
   */
  public VirtualFileSystem getVirtualFileSystem() { return mVirtualFileSystem; }

  //-------------------------------------

  String mVersionedLoaderEventListenerName = "/atg/epub/file/VersionedLoaderEventListener";
  /**
   * Nucleus name of the listener that is notified when the generation job starts and completes.
   * If null, no listener is notified.
   */
  public String getVersionedLoaderEventListenerName () { return mVersionedLoaderEventListenerName; }
  public void setVersionedLoaderEventListenerName (String pVersionedLoaderEventListenerName) { mVersionedLoaderEventListenerName = pVersionedLoaderEventListenerName; }

  //-------------------------------------
  // Public
  //-------------------------------------

  /**
   * Generate file assets with unique paths and random contents.  The generation is driven by
   * the generation seed, so the same seed produces the same paths and contents.
   * @see #getGenerationSeed for the seed that controls the file asset generation.
   */
  public void generateFileAssets() throws IOException {
    // Every value below is drawn from this one seeded generator, so the same seed and properties
    // reproduce the same paths and contents.
    java.util.Random random = new java.util.Random(getGenerationSeed());

    String loaderListenerName = getVersionedLoaderEventListenerName ();
    JobEventListener loaderListener = null;
    if (loaderListenerName != null) {
      // A null name or a null resolved listener skips both the start and completion events.
      loaderListener = (JobEventListener) Nucleus.getGlobalNucleus().resolveName(loaderListenerName);
    }
    // The job id takes the first draw from the seeded generator. Adding, removing or reordering
    // draws shifts every generated path and byte.
    JobEvent event = new JobEvent(this, new JobId("FileAssetTestingTool-"+random.nextInt( 100000 )));
    if (loaderListener != null){
      loaderListener.jobStarted(event);
    }

    // The array is reused for every file. Only the first baseLength bytes of the current file are
    // passed to multiply, so leftovers from earlier files are never written.
    byte [] baseBytes = new byte[ getMaxRandomBytesPerFile()+2 ];

    //
    // Store them as we generate them to make sure that all files generated are unique.
    //
    Set names = new HashSet();

    for (int i=0; i < getNumFilesToGenerate(); i++) {
      String fileName = null;
      // The loop retries until it draws an unused path. numFilesToGenerate must not exceed the
      // number of distinct paths the names, suffixes and depth allow, or the loop never ends.
      while (fileName == null) {
        // maxPathDepth must be positive for nextInt. Depth runs from 0 to max-1, which gives 1 to
        // max segments. For example, a depth of 1 gives a path like "/test3/test7.pdf".
        int depth = random.nextInt( getMaxPathDepth() );
        StringBuffer name = new StringBuffer();
        for (int j=0; j <= depth; j++) {
          name.append( "/" );
          name.append( mFileNamesSet[ random.nextInt( mFileNamesSet.length ) ] );
        }
        String suffix = mSuffixSet[ random.nextInt( mSuffixSet.length ) ];
        name.append( "." ).append( suffix );
   

        String finalname = name.toString();
        if (!names.contains( finalname )) {
         fileName = name.toString();
          names.add( finalname );
        }
      }//while (fileName == null)

      // The base length runs from 1 to maxRandomBytesPerFile, so the division below never divides
      // by zero.
      int baseLength = random.nextInt( getMaxRandomBytesPerFile() ) + 1;
      for (int j=0; j < baseLength; j++) {
        baseBytes[j] = (byte) random.nextInt( 256 );
      }

      // maxFileSize must be at least baseLength, or the bound is 0 and nextInt throws. For
      // example, with maxFileSize 1000 and baseLength 30 the bound is 33, the multiplier is 0 to
      // 32 and the file holds 0 to 960 bytes.
      int multiplier = random.nextInt( getMaxFileSize()/baseLength );
      
      byte [] data = multiply( baseBytes, baseLength, multiplier );

      //-------------------------------------
      // Actually write the file
      //-------------------------------------
      VirtualFileSystem vfs = getVirtualFileSystem();
      VirtualFile file = vfs.getFile(fileName);
      // Parent directories are created before the stream is opened, so deep paths can be written.
      file.getParentFile().mkdirs();
      OutputStream out = file.getOutputStream();
      try {
        out.write( data );
        out.flush();
      } finally {
        out.close();
      }
    }

    if (loaderListener != null){
      loaderListener.jobCompleted(event);
    }
  }

  /**
   * Helper method to repeat the bytes in the array.
   * @param pIn The bytes to repeat
   * @param pLength The length that should be used from pIn.
   * @param pTimes Number of times to repeat the bytes
   */
  byte[] multiply(byte [] pIn, int pLength, int pTimes) {
    // A multiplier of 0 gives an empty array, so zero-length files are possible. The size stays
    // below maxFileSize because the multiplier is drawn below maxFileSize/pLength.
    byte [] out = new byte[pLength * pTimes];
    for (int i=0; i < pTimes; i++) {
      System.arraycopy( pIn, 0, out, i*pLength, pLength );
    }//for (i)

    return out;
  }

  //----------------------

  private int mRandomFileNameLength = 10;
  /**
   * The length of each random file name generated by randomizeFileNamesSet.
   * This property should be set using nucleus.
   */
  public int getRandomFileNameLength() { return mRandomFileNameLength; }
  public void setRandomFileNameLength(int pRandomFileNameLength) { mRandomFileNameLength = pRandomFileNameLength; }

  //----------------------

  private int mNumRandomUniqueFileNames = 50;
  /**
   * The number of new file names generated by randomizeFileNamesSet.
   * This property should be set using nucleus.
   */
  public int getNumRandomUniqueFileNames() { return mNumRandomUniqueFileNames; }
  public void setNumRandomUniqueFileNames(int pNumRandomUniqueFileNames) {
    mNumRandomUniqueFileNames = pNumRandomUniqueFileNames;
  }

  //----------------------

  private int mMaxRandomAsciiValue = 256;
  /**
   * Exclusive upper bound of the character values used in random file names.
   * This property should be set using nucleus.
   */
  public int getMaxRandomAsciiValue() { return mMaxRandomAsciiValue; }
  public void setMaxRandomAsciiValue(int pMaxRandomAsciiValue) { mMaxRandomAsciiValue = pMaxRandomAsciiValue; }

  //----------------------
  /**
   * Replace the file names set with newly generated random file names.
   */
  public void randomizeFileNamesSet() {
    char [] chars = null;

    // The previous set is replaced entirely. Names come from the unseeded shared generator, so
    // they differ on every call whatever generationSeed is.
    mFileNamesSet = new String[ getNumRandomUniqueFileNames() ];
    for (int i=0; i < getNumRandomUniqueFileNames(); i++) {
      chars = new char[ getRandomFileNameLength() ];
      for (int j=0; j < getRandomFileNameLength(); j++) {
        // Each character value lies in 0 to maxRandomAsciiValue-1, which must be positive for
        // nextInt. Control characters and path separators are drawn again.
        int c;
        do {
          c = sRandom.nextInt( getMaxRandomAsciiValue() );
        } while (Character.isISOControl( (char) c ) || c == '/' || c == '\\');
        chars[j] = (char) c;
      }
      mFileNamesSet[i] = new String(chars);
    }//for(i)
  }
}
