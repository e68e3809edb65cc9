package atg.install;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
  Configure a supported HTTP server to communicate with the Dynamo Connection
  Manager.
*/

public class HTTPServerConfig
{
  //-----------------------------------
  // fields
  //-----------------------------------
  
  /**
    revision information 
  */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/HTTPServerConfig.java#2 $$Change: 651448 $";

  // supported web servers
  public static final int INTERNAL = 0;
  /**
   * These values are matched in configure(); INTERNAL or any other value configures nothing.
   */
  public static final int NETSCAPE = 2;
  public static final int IIS = 3;
  public static final int APACHE = 4;

  // debugging boolean
  static final boolean kDebug = false;

  // ordering constants
  static final int BEFORE = 0;
  static final int AFTER = 1;
  static final int OVER = 2;
  static final int APPEND = 3;
  
  static final String regedit4 = "REGEDIT4\n\n";
  static final String CurrentControlSetServices =
    "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\";
  static final String W3SVC = "W3SVC\\";

  static final String InetInfo =  "InetInfo\\";
  static final String Parameters = "Parameters\\";
  static final String MimeMap = "MIMEMap";
  
  /**
   * This text ends inside an open quoted value and kIISRegEntries2 begins by closing it, so
   * whatever is placed between them becomes the EventMessageFile value.
   */
  static final String kIISRegEntries1 =
  regedit4 +
  CurrentControlSetServices + InetInfo + Parameters + MimeMap + "]\n" +
  "\"dynamo-internal/html,jhtml,,5\"=\"\"\n" +
  "\"dynamo-internal/html,jhtm,,5\"=\"\"\n" +
  "\"dynamo-internal/plain,jtxt,,5\"=\"\"\n" + 
  "\"dynamo-internal/plain,jtext,,5\"=\"\"\n" +
  "\"dynamo-internal/template,dyn,,5\"=\"\"\n" +
  "\"dynamo-internal/map,map,,5\"=\"\"\n" +
  "\"dynamo-internal/java,dynjava,,5\"=\"\"\n\n" +
  CurrentControlSetServices + W3SVC + Parameters + "]\n" +
  "\"DynamoMimeTypes\"=\"dynamo-internal/*,text/html\"\n\n" +
  "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\" +
  "EventLog\\Dynamo3 ISAPI Module]\n" +
  "\"EventMessageFile\"=\"";

  static final String kIISRegEntries2 =
  "\"\n" + 
  "\"TypesSupported\"=dword:00000007\n";

  static final String kNetscapeMimeEntries =
  "\n# ATG Dynamo MIME types:\n" +
  "type=dynamo-internal/html      exts=jhtml,jhtm\n" +
  "type=dynamo-internal/plain     exts=jtext,jtxt\n" +
  "type=dynamo-internal/template  exts=dyn\n" +
  "type=dynamo-internal/map       exts=map\n" +
  "type=dynamo-internal/java      exts=dynjava\n";

  /**
   * It starts with "\n", and appendToFile adds another. After a file ending in "\n", the block is
   * therefore preceded by two blank lines.
   */
  static final String kApacheMimeEntries =
  "\n# ATG Dynamo MIME types:\n" +
  "dynamo-internal/html      jhtml,jhtm\n" +
  "dynamo-internal/plain     jtext,jtxt\n" +
  "dynamo-internal/template  dyn\n" +
  "dynamo-internal/map       map\n" +
  "dynamo-internal/java      dynjava\n";

  static final String kMimeFile = "mime.types";
  static final String kNetscapeConf = "obj.conf";
  static final String kApacheConf = "srm.conf";
  static final String kNetscapeInit1 =
  "Init fn=load-modules funcs=DynamoInitialization,DynamoLog,DynamoService," +
  "DynamoNormalizeURL,DynamoRoot shlib=";
  
  static final String kApacheConfLine =
  "DynamoManager 127.0.0.1 8880\n";

  File mConfigDir = null;
  File mCMFile = null;
  int mServerType;
  PropertiesFile mConfigProperties;
  PropertiesFile mJdbcProperties;
   
  /**
   * A null path is caught and printed here, leaving the matching field null.
   */
  public HTTPServerConfig(String pConfigDir, 
                          String pCMPath,
                          int pServerType,
                          PropertiesFile cfg, 
                          PropertiesFile jdbc)
  {
    mConfigProperties = cfg;
    mJdbcProperties   = jdbc;
    mServerType       = pServerType;
    
    try
    {
      mConfigDir = new File(pConfigDir);
      mCMFile = new File(pCMPath);
    }
    catch(Exception e)
    {
      System.err.println("Exception: " + e.getMessage());
    }
  }

  //-----------------------------------
  // methods
  //-----------------------------------

  /**
    Configures Microsoft IIS by calling the winstall program.
  */
  public void configureIIS()
  {
    mCMFile.getAbsolutePath();

    // register the connection manager in the Win registry
    Winstall.register(mCMFile, mConfigProperties,mJdbcProperties);
  }

  /**
    Configures Netscape web server.  Updates the MIME type file and the
    configuration file obj.conf.
  */
  public boolean configureNetscape()
  {
    File mimeFile = new File(mConfigDir, kMimeFile);
    File objFile = new File(mConfigDir, kNetscapeConf);

    if (!mimeFile.exists())
    {
      System.err.println("MIME file doesn't exist: " + mimeFile.getAbsolutePath());
      return false;
    }

    if (!objFile.exists())
    {
      System.err.println("Config file doesn't exist: "
        + objFile.getAbsolutePath());
      return false;
    }

    try
    {
      // FileOutputStream truncates an existing .bak file, so a rerun replaces the backup with the
      // file as edited by the previous run. Copy failures are ignored and editing continues.
      copyFile(mimeFile.getAbsolutePath(), 
               mimeFile.getAbsolutePath() + ".bak");

      copyFile(objFile.getAbsolutePath(), 
               objFile.getAbsolutePath() + ".bak");
    }
    catch (FileNotFoundException fe)
    {
    }
    catch(IOException ioe)
    {
    }
    
    // Update the MIME type file
    updateNetscapeMIMEFile(mimeFile);

    // Update the obj.conf file
    updateNetscapeObjConfFile(objFile);

    return true;
  }
  
  /**
    Appends our MIME entries to the mime.types file.  Before the MIME
    entries are added, all lines that start with the string "type=dynamo"
    are removed.  This ensures that we don't add duplicate entries in
    multiple install scenarios.
    
    @return boolean returns false on error
  */
  public boolean updateNetscapeMIMEFile(File f)
  {
    FileEditor editor = null;

    editor = new FileEditor(f);

    // Dropping every line this block writes lets a rerun replace the block instead of duplicating
    // it. The match is case-sensitive and by prefix only.
    editor.setReadFilter(new FileReadFilter()
      {
        public void init()
        { }
        
        public boolean accept(String line)
        {
          
          return !line.startsWith("type=dynamo") &&
                 !line.startsWith("# ATG Dynamo");
        }
        
        public boolean isDone()
        {
          // Never done, so the whole file is read through the filter.
          return false;
        }  
      });

    try
    {
      editor.read();

      editor.appendLine("# ATG Dynamo MIME types:");
      editor.appendLine("type=dynamo-internal/html      exts=jhtml,jhtm");
      editor.appendLine("type=dynamo-internal/plain     exts=jtext,jtxt");
      editor.appendLine("type=dynamo-internal/template  exts=dyn");
      editor.appendLine("type=dynamo-internal/map       exts=map");
      editor.appendLine("type=dynamo-internal/java      exts=dynjava");

      editor.write();

    }
    catch (Exception e)
    {
      System.out.println(e);
      return false;
    }

    return true;
  }

  /**
    Updates the obj.conf file by removing any lines that mention dynamo
    and then adding the necessary ATG lines.
  
    @param f the File to update
    @return boolean always true; errors are printed
  */
  boolean updateNetscapeObjConfFile(File f)
  {
    FileEditor editor = null;
    editor = new FileEditor(f);

    // Remove any lines which have the string "dynamo" in them
    editor.setReadFilter(new FileReadFilter()
      {
        public void init()
        { }
        
        public boolean accept(String line)
        {
          return -1 == line.toLowerCase().indexOf("dynamo");
        }
        
        public boolean isDone()
        {
          return false;
        }  
      });

    try
    {

    // Read in FileEditor
    editor.read();

    int lastInitLine  = -1;
    int lastSendFile  = -1;
    int lastNameTrans = -1;
    int firstIndexOf  = -1;
    int magnusInternal = -1;

    // If the magnus-internal directory service is missing, insert it
    // at the last send-file line
    magnusInternal = editor.firstIndexOf("magnus-internal/directory", false);
    if (-1 == magnusInternal)
    {
      magnusInternal = editor.lastIndexOf("send-file", false);
      editor.insertLineAt(magnusInternal,
        "Service method=(GET|HEAD) type=magnus-internal/directory fn=index-common");
    }

    // Do we have an Init entry?
    // Add both the Init and NameTrans statements
    lastInitLine = editor.lastLineStartingWith("Init", false);

    // With no Init line this throws; the catch below prints it and the file is not written.
    if (-1 == lastInitLine)
      throw new Exception("Invalid configuration file: " + 
                          f.getCanonicalPath());
    
    String cmPort = mConfigProperties.getProperty("cmPacketServerPort");
    
    // The two lines go right after the last Init line. The second increment keeps the load-modules
    // line ahead of the line calling DynamoInitialization, which that line loads.
    lastInitLine++;
   
    editor.insertLineAt(lastInitLine,
                        kNetscapeInit1 + mCMFile.getAbsolutePath().replace('\\','/'));

    lastInitLine++;
    editor.insertLineAt(lastInitLine, 
                        "Init fn=DynamoInitialization " +
                        "DynamoManagers=127.0.0.1:" + cmPort);
    
    // find right spot to put NameTrans entry
    lastNameTrans = editor.firstLineStartingWith("NameTrans ", false);
    editor.insertLineAt(lastNameTrans, "NameTrans fn=DynamoNormalizeURL");

    // recalc send-file index
    lastSendFile = editor.firstIndexOf("send-file", false);
    
    editor.insertLineAt(lastSendFile, "Service method=(GET|HEAD|POST) type=dynamo-internal/* fn=DynamoService");

    // Add the dynamo index.jhtml
    firstIndexOf = editor.firstIndexOf("fn=find-index", false);

    // if we have an index tag then modify the value of the index tag
    if(-1 != firstIndexOf)
    {
      // we've found a line that looks like:
      //  <Object name=instrument fn=find-index index=index.html >
      // we need to modify just the value.
      String in = editor.getLine(firstIndexOf);
      
      if(-1 == in.indexOf("index.jhtml"))
      {
        // if the last quote is removed and then a new quote
        // is added right before it the value will still be quoted
        int lastQuote = in.lastIndexOf("\"");
        if (-1 != lastQuote)
        {
          String newLine = new String( in.substring(0, lastQuote) + 
                                       ",index.jhtml" + 
                                       in.substring(lastQuote) );
        
          // put the new line in our editor
          editor.setLineAt(firstIndexOf, newLine);
        }
      }
    }

    editor.write();

    }
    catch (Exception e)
    {
      System.err.println("Error updating file:" + e.getMessage());
    }
    
    // Always true; errors are only printed.
    return true;
  }

  //======================================================================== 

  /**
    configureApache configures the Apache web server by updating
    the mime.types file to allow recognition of the dynamo extensions.
  */
  public boolean configureApache()
  {
    File mimeFile = new File(mConfigDir, kMimeFile);
    File srmFile = new File(mConfigDir, kApacheConf);
    // mime.types is left unchanged if "dynamo-internal" appears anywhere in it. srm.conf must
    // exist and is backed up, but it is not edited.
    String mimeRegEx = "dynamo-internal";

    if (!mimeFile.exists())
    {
      System.err.println("MIME file doesn't exist: " + mimeFile.getAbsolutePath());
      return false;
    }

    if (!srmFile.exists())
    {
      System.err.println("Config file doesn't exist: " + 
        srmFile.getAbsolutePath());
      return false;
    }

    try
    {
      copyFile(mimeFile.getAbsolutePath(), 
               mimeFile.getAbsolutePath() + ".bak");

      copyFile(srmFile.getAbsolutePath(), 
               srmFile.getAbsolutePath() + ".bak");
    }
    catch (FileNotFoundException fe)
    {
    }
    catch(IOException ioe)
    {
    }
    
    appendToFile(mimeFile, kApacheMimeEntries, mimeRegEx);

    return true;
  }

  /**
    Copy the contents of file <code>pSource</code> to file
    <code>pDestination</code>.
  */
  void copyFile(String pSource, String pDestination)
  throws IOException, FileNotFoundException
  {
    // Copies one byte at a time.
    try (FileInputStream fis = new FileInputStream(pSource);
         FileOutputStream fos = new FileOutputStream(pDestination))
    {
      int c;
      while((c = fis.read()) != -1)
      {
        fos.write(c);
      }
    }
    catch (FileNotFoundException e)
    {
      // Rethrown without the original message.
      throw new FileNotFoundException();
    }
    catch (IOException ioe)
    {
      throw new IOException();
    }
  }

  //---------------------------------------------------------------------------
  
  /**
    Appends a string to a file unless the search string is already
    present in it.

   @param pFile the File to write to
   @param pAppendString the String to append
   @param pSearchString the String to search for
  */
  void appendToFile(File pFile, String pAppendString, String pSearchString)
  {
    int index;
    String originalFile = null;

    try
    {
      originalFile = readFileAndConvertToNewline(pFile);

      // search the string buffer for MIME type entry -- if not found, append MIME entries
      index = originalFile.lastIndexOf(pSearchString);
      if (index == -1)
      {
        originalFile = originalFile + "\n" + pAppendString;
        writeNewlinedStringToFile(originalFile, pFile);
      }
    }
    catch (Exception e)
    {
      System.err.println(e);
    }
  }

  //---------------------------------------------------------------------------

  /**
    Reads a file into a String, ending each line with a newline.
  */
  public String readFileAndConvertToNewline(File file)
    throws Exception
  {
    String fileString = new String();
    Exception rethrow = null;
    BufferedReader reader = null;

    try
    {
      reader = new BufferedReader(new FileReader(file));
      String line = null;
      while ( (line = reader.readLine()) != null)
      {
        // Every line, including a last line with no terminator, ends with "\n" here, whatever
        // terminator the file used. An empty file gives "".
        fileString = fileString + line + "\n";
      }
    }
    catch (Exception e)
    {
      // The cause is replaced by a message naming the file.
      rethrow = new Exception("Error reading from file: " + file);
    }
    finally
    {
      if (null != reader)
        reader.close();
    }

    if (null != rethrow)
      throw rethrow;

    return fileString;
  }

  //---------------------------------------------------------------------------

  public void writeNewlinedStringToFile(String text, File file)
  {
    BufferedWriter bw = null; 
  
    try
    {
      // FileWriter truncates the file first, so a failure while writing can leave it partly
      // written.
      bw = new BufferedWriter(new FileWriter(file)); 

      int pos = 0;
      int strLen = text.length();

      // Expects text ending in "\n", as readFileAndConvertToNewline returns. Each "\n" becomes the
      // platform line separator. For "a\nb\n", it writes "a", a separator, "b", and a separator.
      while (strLen > pos)
      {
        // figure out how much to write
        int lengthToWrite = text.indexOf("\n", pos) - pos;
        if (lengthToWrite <= 0)
        {
          bw.newLine();
          pos++;
        }
        else
        {
          bw.write(text, pos, lengthToWrite);
          pos += lengthToWrite;
        }
      }
    }
    catch (Exception e)
    {
      System.err.println("Error updating file:" + e.getMessage());
    }
    finally
    {
      try
      {
        if (null != bw)
        {
          bw.flush();
          bw.close();
        }
      }
      // eat it because we can't do anything about it anyway
      catch (IOException eek) { }
      catch (Exception e) { }
    }
  }

  //---------------------------------------------------------------------------

  //======================================================================== 
  // General method implementations
  //======================================================================== 

  /**
    Checks to make sure the config directory and connection module exist
    before calling the appropriate configure method for the webserver that
    was requested. 
  */
  public void configure()
  {
    // If either path is missing, nothing is done and nothing is reported.
    if (!mConfigDir.exists() || !mCMFile.exists())
    {
      // nothing to configure
    }
    else
    {

      // The boolean results of the configure methods are ignored.
      if (mServerType == NETSCAPE)
      {
        configureNetscape();
      }
      if (mServerType == IIS)
      {
        configureIIS();
      }
      if (mServerType == APACHE)
      {
        configureApache();
      }
    } 
  }

  /**
   * Command line: configures the web server whose configuration files are in the first
   * argument for the connection module of the second. The connection manager is asked on
   * port 8880 of this machine, as kApacheConfLine names it.
   */
  public static void main(String[] pArgs)
  {
    if (pArgs.length != 3)
      usage();
    String[] names = { "NETSCAPE", "IIS", "APACHE" };
    int[] types = { NETSCAPE, IIS, APACHE };
    int type = INTERNAL;
    for (int i = 0; i < names.length; i++)
      if (names[i].equalsIgnoreCase(pArgs[2]))
        type = types[i];
    if (type == INTERNAL)
      usage();
    PropertiesFile cfg = new PropertiesFile(null, null);
    cfg.setProperty("cmPacketServerPort", "8880");
    new HTTPServerConfig(pArgs[0], pArgs[1], type, cfg, null).configure();
  }

  static void usage()
  {
    System.err.println("Usage: HTTPServerConfig <config path> <cm path> <webserver>");
    System.err.println("  <config path> path to the web server's config files");
    System.err.println("  <cm path>     absolute path of the connection module");
    System.err.println("  <webserver>   can be IIS, NETSCAPE or APACHE");
    System.exit(1);
  }
}
