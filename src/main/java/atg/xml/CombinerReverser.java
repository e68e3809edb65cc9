/*
 * Gives static and command-line entry points for diffing two XML documents, handing every diff to
 * one shared CombinerReverserBase. getInstance picks that object on first use: a component named
 * by REVERSER_PATH when a global Nucleus exists, otherwise a plain CombinerReverserBase. main
 * reads an original and a modified file into byte arrays, diffs them through the static diffTags,
 * and writes the result to standard output or to a file given with -o.
 */
package atg.xml;

import atg.nucleus.Nucleus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class CombinerReverser
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/CombinerReverser.java#2 $$Change: 651448 $";
  public static final String REVERSER_PATH = "/atg/dynamo/service/xml/CombinerReverser";

  static CombinerReverserBase sInstance;

  public static synchronized void setInstance(CombinerReverserBase pInstance)
  {
    sInstance = pInstance;
  }

  /**
   * The chosen instance is cached in sInstance, so later calls skip the Nucleus lookup.
   * Synchronization keeps two threads from resolving it at the same time.
   */
  public static synchronized CombinerReverserBase getInstance()
  {
    if ((sInstance == null) && (Nucleus.getGlobalNucleus() != null))
      sInstance = (CombinerReverserBase)Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/service/xml/CombinerReverser");
    if (sInstance == null)
      sInstance = new CombinerReverserBase();
    return sInstance;
  }

  public static ParsedTag diffTags(ParsedTag pOrigTag, ParsedTag pModifiedTag, CombinerCustomizers pCustomizers)
  {
    return getInstance().diffTags(pOrigTag, pModifiedTag, pCustomizers);
  }

  public static byte[] diffTags(byte[] pOriginalXML, byte[] pModifiedXML)
    throws IOException, SAXException, XMLFileException
  {
    return getInstance().diffTags(pOriginalXML, pModifiedXML);
  }

  static void usage()
  {
    System.err.println("usage: java atg.xml.CombinerReverser [-o {output file}] {originalfile} {modifiedfile}");
  }

  public static void main(String[] pArgs) throws IOException, SAXException, XMLFileException
  {
    File outputFile = null;
    ArrayList inputFilesA = new ArrayList();
    // "-o" takes the next argument as the output file, and a later -o overrides an earlier one.
    // Every other argument is an input, so "a.xml -o out.xml b.xml" gives the inputs a.xml and
    // b.xml.
    for (int i = 0; i < pArgs.length; i++)
      {
        String arg = pArgs[i];
        if ("-o".equals(arg))
          {
            // "-o" as the last argument has no file name, so usage is printed and the JVM exits
            // with status 1.
            if (++i >= pArgs.length)
              {
                usage();
                System.exit(1);
              }
            else
              {
                arg = pArgs[i];
                outputFile = new File(arg);
              }
          }
        else
          inputFilesA.add(new File(arg));
      }
    File[] inputFiles = (File[])inputFilesA.toArray(new File[inputFilesA.size()]);
    // Exactly two inputs are needed: the first is the original and the second the modified
    // document.
    if (inputFiles.length != 2)
      {
        usage();
        System.exit(1);
      }
    FileInputStream[] files = new FileInputStream[inputFiles.length];
    // Each buffer is sized from File.length() cast to int.
    byte[] origByteArr = new byte[(int)inputFiles[0].length()];
    byte[] modByteArr = new byte[(int)inputFiles[1].length()];
    try
      {
        for (int i = 0; i < inputFiles.length; i++)
          files[i] = new FileInputStream(inputFiles[i]);
        files[0].read(origByteArr);
        files[1].read(modByteArr);
      }
    finally
      {
        // Any stream that was opened is closed, even when opening the second file fails.
        for (int i = 0; i < files.length; i++)
          if (files[i] != null)
            files[i].close();
      }
    byte[] result = diffTags(origByteArr, modByteArr);
    PrintStream out = System.out;
    if (outputFile != null)
      {
        FileOutputStream fout = new FileOutputStream(outputFile);
        out = new PrintStream(fout);
      }
  
    // The raw diff bytes are followed by a line separator. The stream is closed only when main
    // opened it, so System.out stays open.
    out.write(result, 0, result.length);
    out.println();
    if (out != System.out)
      out.close();
  }
}
