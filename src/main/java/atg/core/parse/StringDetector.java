package atg.core.parse;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that wraps another output stream and detects
 * when a particular string has been written to the stream.
 **/

public class StringDetector extends FilterOutputStream
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/parse/StringDetector.java#2 $$Change: 651448 $";

  // Data

  protected String mSearchString;
  /**
   * Search string as chars; each written byte is compared against these.
   */
  protected char mSearchStringChars[];
  /**
   * Length of the matched prefix of the search string; those bytes are held back from out until
   * the match fails.
   */
  protected int mNumMatched;
  /**
   * Entry k is how many matched chars still count after a mismatch with k matched. For "abab",
   * entry 3 is 1.
   */
  protected int mBackupStates[];


  //---------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------------------------
  
  public StringDetector ( OutputStream pOut, String pSearchString )
  {
    super(pOut);
    mSearchString = pSearchString;
    mSearchStringChars = mSearchString.toCharArray();
    mBackupStates = extractBackupStates(mSearchStringChars);
  }
  

  //---------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------
  
  public void write ( int pChar ) throws IOException
  {
    // On mismatch, emit the held-back chars that can no longer start a match, then retry the same
    // byte against the shorter prefix. Bytes from write(byte[]) arrive sign-extended, so 0x80-0xff
    // never match.
    while ( mNumMatched < mSearchStringChars.length ) {
      if ( mSearchStringChars[mNumMatched] == pChar ) {
        mNumMatched++;
        break;
      }
      else {
        if ( mNumMatched == 0 ) {
          out.write(pChar);
          break;
        }
        else {
          int backup = mBackupStates[mNumMatched];
          for ( int i = 0; i < mNumMatched - backup; i++ ) {
            out.write(mSearchStringChars[i]);
          }
          mNumMatched = backup;
        }
      }
    }
    
    // A full match is not written through; detected() writes in its place. The reset means matches
    // never overlap, so "aaa" against "aa" gives one match. An empty search string reports a match
    // on every byte.
    if ( mNumMatched >= mSearchStringChars.length ) {
      mNumMatched = 0;
      detected(mSearchString);
    }
  }


  public void write ( byte pBytes[], int pOffset, int pLength ) throws IOException
  {
    for ( int i = 0; i < pLength; i++ ) {
      write(pBytes[pOffset + i]);
    }
  }


  public void flush () throws IOException
  {
    // The partial match is written before flushing, so a match split across a flush is never
    // detected.
    for ( int i = 0; i < mNumMatched; i++ ) {
      out.write(mSearchStringChars[i]);
    }
    out.flush();
    reset();
  }


  public void detected ( String pDetected ) throws IOException
  {
    // Output is "**", the string, "**"; each char goes through write(int), which keeps only its
    // low 8 bits.
    out.write('*');
    out.write('*');
    char[] chars = pDetected.toCharArray();
    for ( int i = 0; i < chars.length; i++ ) {
      out.write(chars[i]);
    }
    out.write('*');
    out.write('*');
  }


  public void reset ()
  {
    mNumMatched = 0;
  }


  //---------------------------------------------------------------------
  // Static methods and variables
  //---------------------------------------------------------------------
  
  public static int[] extractBackupStates ( char pChars[] )
  {
    int ret[] = new int[pChars.length];
    
    for ( int i = 0; i < pChars.length; i++ ) {
      ret[i] = backupState(i, pChars);
    }
    
    return ret;
  }


  /**
   * This method returns the number of characters that
   * should be used as the next matching section when after
   * being in a state where the last pNumMatches character have
   * matched but a character has just been added that doesn't
   * match.
   **/
  
  protected static int backupState ( int pNumMatched, char pChars[] )
  {
    if ( pNumMatched == 0 )
      return 0;
    outer:
    for ( int i = 1; i < pNumMatched; i++ ) {
      for ( int j = 0; j < pNumMatched - i; j++ ) {
        if ( pChars[j] != pChars[i + j] )
          continue outer;
      }
      
      // get here therefore the string matches.
      
      return pNumMatched - i;
    }
    
    // get here therefore no match found
    
    return 0;
  }


  public static void main ( String pArgs[] ) throws IOException
  {
    StringDetector detector = new StringDetector(System.out, pArgs[0]);
    
    byte arr[] = new byte[1024];
    int numread;
    
    while ( (numread = System.in.read(arr)) > 0 ) {
      detector.write(arr, 0, numread);
    }
      
    detector.flush();
  }


}
