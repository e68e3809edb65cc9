package atg.core.util;

import atg.core.io.PathUtils;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Manifest utilities
 */
public class ManifestUtils {
public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/ManifestUtils.java#2 $$Change: 651448 $";

  // ---------------------------------------------------------------------------
  // constants

  /**
   * Jar meta-inf directory
   */
  public static final String META_INF     = "META-INF";

  /**
   * Known jar manifest file name
   */
  public static final String MANIFEST_MF  = "MANIFEST.MF";

  /**
   * On = trace messages
   */
  static final boolean kDebug = false;

  // ---------------------------------------------------------------------------
  // statics

  /**
   * Log filter that suppresses the "Duplicate name in Manifest:" warnings
   * while a manifest is being parsed.
   */
  public static final Filter kNoWarningFilter = new Filter() {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/ManifestUtils.java#2 $$Change: 651448 $";

      // Non-warning records always pass. A warning is dropped only when its message starts with
      // the duplicate-name text, so other parser warnings still log.
      public boolean isLoggable(LogRecord pRecord) {
        // Suppress warning messages of the form
        // Duplicate name in Manifest: <name>
        // Otherwise, log message as usual.

        if(!Level.WARNING.equals(pRecord.getLevel())) {
          return true;    // not a warning, log it
        }

        return !pRecord.getMessage().startsWith("Duplicate name in Manifest:");
      }// end isLoggable

    };  // kNoWarningFilter



  /**
   * Cached relative path for manifest.
   */
  static VirtualPath sManifestVP = null;

  // ---------------------------------------------------------------------------

  /**
   * Given a filesystem extracted jar/war/ear base dir,
   * return the relative path to the manifest (META-INF/MANIFEST.MF)
   * that is rooted at that pBaseDir.
   *
   * If there is no META-INF or no MANIFEST.MF within META-INF, null is returned.
   *
   * The manifest file name is matched case insensitively if no exact
   * match exists.
   *
   * @param   pBaseDir - directory or basefile to scan
   * @return  null if none
   */
  public static VirtualPath getManifestPath(VirtualFile pBaseDir) {

  // pBaseDir must be non-null. META-INF is looked up by its exact name; only MANIFEST.MF falls
  // back to a case-insensitive match.
  VirtualFile vfMetaInf = pBaseDir.getChild(META_INF);
    if(vfMetaInf.exists()) {
    VirtualFile curVF = vfMetaInf.getChild(MANIFEST_MF);

      if(!curVF.exists()) {
      // look for some other case...
      // loop through children looking for case insensitive exact match of name.
      // MANIFEST_MF

        String[] rgstrChildren = vfMetaInf.list();
        // The first name in list order that matches ignoring case wins. The returned path keeps
        // that file's actual name, e.g. META-INF/manifest.mf.
        for (int i = 0; i < rgstrChildren.length; i++) {
          if(rgstrChildren[i].equalsIgnoreCase(MANIFEST_MF)) {
            curVF = vfMetaInf.getChild(rgstrChildren[i]);
            break;
          }
        }
      }

      // either the exact or the case insensitive lookup found one
      if(curVF.exists()) {
      // construct relative path (in this case, META-INF/MANIFEST.MF)
        return new VirtualPath(META_INF + "/" + curVF.getName(), "/");
      }// end if exists
    } // end if metainf exists


    return null;
  }// end getManifestPath



  /**
   * Given a base dir mounted VirtualFile, try to load
   * the default jar manifest in it.
   * Returns null if the manifest doesn't exist.
   *
   * @param   pBaseDir - non-null directory or unpacked directory
   * @return  a manifest, or null if none exists in that location
   * @throws IOException on IO error or invalid manifest
   */
  public static Manifest getManifest(VirtualFile pBaseDir) throws IOException{

  // A null path means there is no manifest, so null is returned without touching the logger.
  VirtualPath vpManifest = getManifestPath(pBaseDir);
  Manifest man = null;

    if (vpManifest != null) {
    VirtualFile vfManifest = pBaseDir.getChild(vpManifest);
    InputStream istrm = vfManifest.getInputStream();
    // The java.util.jar logger's filter is replaced only for this parse. The finally below puts
    // the previous filter back after closing the stream, even if the close throws.
    Logger logger = Logger.getLogger("java.util.jar");
    Filter filter = logger.getFilter();
    logger.setFilter(kNoWarningFilter);
    try {
      man = new Manifest(istrm);
    }
    catch (IOException e) {
      // If the file is empty or only whitespace, we return an empty
      // manifest; otherwise, we rethrow the exception.
      if (vfManifest.length() == 0) {
        // A zero-length file yields an empty manifest with Manifest-Version 1.0 instead of an
        // error. The stream is still closed by the finally.
        Manifest manEmpty = new Manifest();
        addVersionIfNeeded(manEmpty);
        return manEmpty;
      }
      else {
        // Only files under 512 bytes are scanned for whitespace. Larger files that fail to parse
        // always rethrow.
        if (vfManifest.length() < 512) {
          boolean bAllWhitespace = true;
          byte[] bytes = null;
          try {
            bytes = VirtualFileUtils.readBytes(vfManifest);
          }
          catch(IOException innerE) {
            // If the bytes can't be read again, the file counts as non-whitespace and the parse
            // error is rethrown.
            bAllWhitespace = false;
          }

          if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
              // Masking with 0xff turns each byte into 0..255, so high bytes don't become large
              // negative-derived chars before the whitespace test.
              if (!Character.isSpace((char)(bytes[i] & 0xff))) {
                bAllWhitespace = false;
                break;
              }
            }// end for all bytes
          }// end if bytes not null

          if (bAllWhitespace) {
            Manifest manEmpty = new Manifest();
            addVersionIfNeeded(manEmpty);
            return manEmpty;
          }// end if whitespace in file
        }// end scan file for non whitespace

        // The new message carries both the parser error text and the manifest file.
        throw new IOException(e + ": " + vfManifest);
      }// end if not zero length
    }// end catch IOException (creating manifest)
    finally {
      try {
        istrm.close();
      }
      finally {
        logger.setFilter(filter);
      }
    }// end finally
  }// end if has manifest (!= null)


  // Only a parsed manifest reaches here. The empty-file paths have already returned with the
  // version added.
  if (man != null) {
    addVersionIfNeeded(man);
  }

  return man;
  }// end getManifest



  /**
   * Adds Manifest-Version attribute if there is none.
   *
   * @param pManifest - null checked
   */
  public static void addVersionIfNeeded(Manifest pManifest) {
    if (pManifest == null) {
      return;
    }
  Attributes attrsMain = pManifest.getMainAttributes();

    if (attrsMain != null) {
    // An existing Manifest-Version is never replaced; only a missing one is set to 1.0.
    String strVersion = attrsMain.getValue(Attributes.Name.MANIFEST_VERSION);
      if (strVersion == null) {
        attrsMain.putValue(Attributes.Name.MANIFEST_VERSION.toString(),
                           "1.0");
      }
    }
  }// end addVersionIfNeeded


  /**
   * Given a set of path entries, join and append to the
   * original path, handling some delimiter issues.
   *
   * A null original path is treated as "".
   *
   * @param   pManifestClassPath - classpath style string, may be null
   * @param   pEntries - entries to append, or null
   * @return  new string, or unmodified original if there is no postfix.
   */
  public static String addEntriesToManifestClassPath(String pManifestClassPath,
                                                     String[] pEntries) {

    // With nothing to append, the original is returned unchanged, including null.
    if(pEntries == null || pEntries.length == 0) {
      return pManifestClassPath;
    }

    if(pManifestClassPath == null) {
      pManifestClassPath = "";
    }

    // Entries are joined with the platform path separator. On Unix, "a.jar" with {"b","c"} gives
    // "a.jar:b:c", and "a.jar:" gives the same. A null original gives ":b:c".
    if(pManifestClassPath.endsWith(File.pathSeparator)) {
      return pManifestClassPath + joinStrings(pEntries, File.pathSeparator);
    }

    return pManifestClassPath +
           File.pathSeparator +
           joinStrings(pEntries, File.pathSeparator);
  }


  /**
   * Get the class path attribute from a manifest,
   * separated into tokens but not resolved to absolute
   * files.
   *
   * @param   pManifest - non-null manifest
   * @return  null if there is no or an empty class path, or parsed classpath
   * @see #getManifestClassPath(VirtualFile)
   */
  public static String[] getManifestClassPath(Manifest pManifest) {
  String       strClassPath = null;
  // pManifest must be non-null.
  Attributes   attrsMain    = pManifest.getMainAttributes();
  String[]     rgstrPathEntries = null;

    if(attrsMain != null) {
      strClassPath = attrsMain.getValue(Attributes.Name.CLASS_PATH);
    }

    if(strClassPath != null) {
      strClassPath = StringUtils.normalizeWhitespace(strClassPath);

      // A value that is empty after whitespace normalization gives null, not an empty array, so
      // callers only test for null.
      if(!strClassPath.equals("")) {      // not an empty pattern
        rgstrPathEntries = StringUtils.splitStringAtCharacter(strClassPath,
                                                              ' ');
      }
    }// end we have a classpath string

    return rgstrPathEntries;
  }// end getManifestClassPath(Manifest)


  /**
   * Given a base dir mounted VirtualFile, try to load
   * the default jar manifest in it and extract the classpath
   * manifest entry.
   *
   * Entries are broken into tokens, but not resolved to absolute
   * files.
   *
   * @param   pBaseDir - base virtual directory for an unpacked war
   * @return  null if none, or entries if any
   */
  public static String[] getManifestClassPath(VirtualFile pBaseDir) {
  String[] rgstrPathEntries = null;

    // Read and parse errors give null, the same result as a missing manifest or class path.
    try {
    Manifest manifest = getManifest(pBaseDir);

      if (manifest != null) {
        rgstrPathEntries = getManifestClassPath(manifest);
      }
    }
    catch(IOException exc) {
      // if we can't read one, don't return one
    }


    return rgstrPathEntries;
  }// end getManifestClassPath(VirtualFile)




  /**
   * Update the manifest class path entries that reference relocated
   * files to their new location.
   *
   * This only should have impact if the original manifest contained
   * a class-path attr.
   *
   * @param   pManifest - manifest to examine for update
   * @param   pRelativeToBaseURI - URI used to reach manifest from the base module,
   *             (e.g. META-INF/MANIFEST.MF)
   * @param   pNewLocationByURIs - New archive locations, Map of URI (Strings) to locations (Files)
   *                    or other URIs (Strings).
   *                    When String substitutions are performed, they are relative to the
   *                    module URI.
   * @return true if an update was made to the manifest
   * @see #updateClassPathURIs
   */
  public static boolean updateManifest(Manifest pManifest,
                                       String  pRelativeToBaseURI,
                                       Map  pNewLocationByURIs) {
  boolean     bChanged = false;
  String[]    rgstrPathEntries = getManifestClassPath(pManifest);

    if (rgstrPathEntries != null) {
      // strip to just a directory, knocking off META-INF or MANIFEST.MF or whatever
      // is used as the manifest header entry source.
      String strModuleURI = PathUtils.normalizePath(pRelativeToBaseURI,
                                                    PathUtils.SEPARATOR_FORWARD,
                                                    true,
                                                    true);
      // This should be at a top level of a module, i.e. relative only
      // to a module root.
      if("".equals(strModuleURI) ||
         strModuleURI.startsWith("..")) {
        // An empty module URI, or one climbing above the module root, can't be mapped, so it fails
        // with a RuntimeException.
        throw new RuntimeException("Cannot handle module URI: \"" + strModuleURI + "\"");
      }

      int idxSlash = strModuleURI.lastIndexOf("/");
      String strModuleDir = null;

      // The module dir is everything before the last slash, e.g. "lib/x" gives "lib". With no
      // slash, entries are already relative to the map's origin.
      if(idxSlash == -1) {    // no "/"
        strModuleDir = null;    // no module dir
      }
      else {
        // cut against end, last index of slash.
        strModuleDir = strModuleURI.substring(0, idxSlash);
      }

      String[] rgstrNew = updateClassPathURIs(pNewLocationByURIs,
                                              strModuleDir,
                                              rgstrPathEntries);
      // rebuild manifest class path entry if there is work to do
      if(rgstrNew != null) {
      // The Class-Path is rejoined with single spaces, replacing the old value. If no entry
      // changed, the manifest is untouched and false is returned.
      Attributes  attrsMain = pManifest.getMainAttributes();
      String      strNew = joinStrings(rgstrNew, " ");
        attrsMain.put(Attributes.Name.CLASS_PATH,
                      strNew);
        bChanged = true;
      }
    } // end process only if class path exists

    return bChanged;
  }// end updateManifest(Manifest)



  /**
   * Update the main class for an application client module manifest.
   *
   * @param   pModuleVF - VirtualFile for unpacked module base or .jar
   * @param   pNewValue - value to set in manifest, or null (which is treated as "")
   * @return  true if the manifest was updated (e.g. if the old != new)
   * @throws  IOException on read/write error
   */
  public static boolean updateAppClientMainClass(VirtualFile pModuleVF,
                                                 String      pNewValue) throws IOException{
  Manifest  manifest = null;
  boolean   bDidUpdate = false;

    // The relative path is built once and kept in a static. It always uses the exact-case name,
    // unlike getManifestPath.
    if(sManifestVP == null) {
    VirtualPath vpNew = new VirtualPath(META_INF + "/" + MANIFEST_MF, "/");

      sManifestVP = vpNew;
    }

  VirtualFile vfManifest = pModuleVF.getChild(sManifestVP);

    if(vfManifest.exists()) {
    InputStream istrm = vfManifest.getInputStream();

      try {
        // Parse errors propagate from here; there is no empty-file fallback as in getManifest.
        manifest = new Manifest(istrm);
      }
      finally {
        istrm.close();
      }
    }
    else {
      // no manifest yet, start a new one
      manifest = new Manifest();
    }


    // A version is added before the comparison, but it reaches the file only when Main-Class
    // changes.
    addVersionIfNeeded(manifest);


    Attributes      attrs = manifest.getMainAttributes();
    String          strMainClass = attrs.getValue("Main-Class");

      // A null value is stored as an empty Main-Class rather than removing the attribute. An
      // absent Main-Class with null input therefore still writes "Main-Class: ".
      if(pNewValue == null) {
        pNewValue = "";
      } // end fix null class name on write to manifest

      // only write the manifest when the value actually changes

      if((strMainClass == pNewValue) || pNewValue.equals(strMainClass)) {
        // nothing to do
      }
      else {
        // change required
        attrs.putValue("Main-Class",
                       pNewValue);

      // The whole manifest is rewritten in the same location, and the stream is closed even if
      // writing fails.
      OutputStream ostrm = vfManifest.getOutputStream();

        // write to file
        try {
          manifest.write(ostrm);
        }
        finally {
          ostrm.close();
        }

        bDidUpdate = true;
      }//end change main class name

    return bDidUpdate;
  }// end updateAppClientMainClass




  /**
   * Update URI references in pClassPathEntries using the key to value
   * mapping in pNewLocationByURIs.
   *
   * If no changes were made, (an empty list being a clear indication
   * of no change), null is returned and no changes are necessary to the
   * classpath.
   *
   * <p> Slashes in the pClassPathEntries must be forward.
   *
   * <p> Map keys are all URIs forward slash separated, like the pClassPathEntries
   *     values.  String values are used as is; to format the new classpath
   *     properly to the manifest they shouldn't contain whitespace.
   *
   * <p> File values should be absolute.
   *
   * @param   pNewLocationByURIs - mapping from source URI to replacement path or URI.
   * @param   pRelativeToMapURI - the directory, relative to the map's origin, that the
   *                    classpath entries are relative to, or null (or "") when they
   *                    are relative to the map's origin.  It is prefixed to entries
   *                    before lookup, and mapped String values are made relative to it.
   *
   * @param   pClassPathEntries Classpath entries to update, forward slash separated relative URIs.
   * @return  null if no change is required, or new array of corresponding locations or URIs
   */
  public static String[] updateClassPathURIs(Map pNewLocationByURIs,
                                             String pRelativeToMapURI,
                                             String[] pClassPathEntries){
    // Null or empty input means there is nothing to change, so null is returned.
    if(pClassPathEntries == null || pClassPathEntries.length == 0) {
      return null;
    }

  String  subURIToMapPrefix = null;     // if something is mapped, this is the URI prefix to used to resolve to location
                                        // NORMALIZED
  String  subURIFromMapPrefix = null;   // prefix prepended to an entry before it is looked up

    if(pRelativeToMapURI != null) {
      // An empty relative dir is treated like null, so no prefixes are applied.
      if(pRelativeToMapURI.equals("")) {
        pRelativeToMapURI = null;
      }
      else {
        // normalize
        pRelativeToMapURI  = PathUtils.normalizePath(pRelativeToMapURI,
                                                     PathUtils.SEPARATOR_FORWARD,
                                                     true,
                                                     true);

        // calculate prefix to relativize a mapped URI back to
        // the location the lookup is made from.
        subURIToMapPrefix = getInversePathPrefix(pRelativeToMapURI);

        // For "old2", lookups use "old2/" + entry and String results get "../". So "sub1.jar"
        // finds key "old2/sub1.jar" and maps to "../" + "new2/nsub1.jar" before normalization.
        subURIFromMapPrefix = pRelativeToMapURI + "/";
      }
    }


  AdjustingLookup adjustingLookup = new AdjustingLookup(pNewLocationByURIs,
                                                        subURIToMapPrefix,
                                                        subURIFromMapPrefix);

  boolean         bChanged = false;
  // The result keeps the input order and length; unmatched entries are copied unchanged.
  String[]        rgstrNewPathEntries = new String[pClassPathEntries.length];

    for (int i = 0; i < pClassPathEntries.length; i++) {
    String strEntry = pClassPathEntries[i];
    Object objFound = adjustingLookup.get(strEntry);

      if (objFound == null) {
        rgstrNewPathEntries[i] = pClassPathEntries[i];
      }
      else {
        bChanged = true;

        // File values become absolute paths. Any other non-null value must be a String, or the
        // cast fails.
        if (objFound instanceof File) {
          rgstrNewPathEntries[i] = ((File) objFound).getAbsolutePath();
        }
        else {
          rgstrNewPathEntries[i] = (String) objFound;
        }
      }
    }// end for all original path entries

    // for classpaths which don't change,
    // no update and no new classpath is needed.
    if (!bChanged) {
      return null;
    }

    return rgstrNewPathEntries;
  }// end updateClassPathURIs





  /**
   * Resolve classpath entries against a base directory to normalized
   * absolute paths, substituting new locations from a map.
   *
   * Each entry is made absolute and normalized, then looked up in the map
   * (first by the absolute path, then by the normalized path).  If neither
   * matches, the keys are searched for the first one that equals or is a
   * leading part of the normalized entry; the rest of the entry is then
   * resolved against the mapped location.
   *
   * Entries ending in ".jar" that are directories get a trailing separator.
   *
   * @param   pClassPathEntries - classpath entries to resolve
   * @param   pNewLocationByAbsPaths - hash key on file.getAbsolutePath()
   *                            values are new locations (Files), or null
   *
   * @param   pFileBase - base of file if classpath entry is relative
   * @return new classpath essentially with a possible substitution of the portion of the
   *         path from the key with the value from the entry.
   */
  public static String[] resolveClassPathEntries(String[] pClassPathEntries,
                                                 Map pNewLocationByAbsPaths,
                                                 File pFileBase) {
  // pClassPathEntries must be non-null. Every entry yields a normalized absolute path, whether it
  // is mapped or not.
  String[] rgstrNewPathEntries = new String[pClassPathEntries.length];

    for (int i = 0; i < pClassPathEntries.length; i++) {
    String strEntry = pClassPathEntries[i];

    // allowed to indicate path parts with '/', so
    // fixup platform normalization before wrapping into a File
    if(File.separatorChar != '/') {
      strEntry = strEntry.replace('/', File.separatorChar);
    }

    File fileEntry = new File(pFileBase, strEntry);
    String strEntryAbs = fileEntry.getAbsolutePath();
    String strEntryAbsNorm = PathUtils.normalizePath(strEntryAbs,
                                                     PathUtils.SEPARATOR_PLATFORM);

    File fileFound = null;
    String strSubPath = null;

      // Map values must be Files. Lookup tries the exact absolute path, then the normalized path,
      // then the first key, in the map's iteration order, whose normalized form equals or starts
      // the entry.
      if(pNewLocationByAbsPaths != null) {
        // prefer exact match on full string
        fileFound = (File)pNewLocationByAbsPaths.get(strEntryAbs);

        if(fileFound == null) {
          fileFound = (File)pNewLocationByAbsPaths.get(strEntryAbsNorm);
        }

        if(fileFound == null) {
          // a linear search for the first key that matches or is a
          // prefix of the normalized entry;
          // remember the original non-normalized key and the suffix.
        Iterator iterKeys = pNewLocationByAbsPaths.keySet().iterator();

          while(iterKeys.hasNext()) {
          String strCur           = (String)iterKeys.next();
          String strNormalizedCur = PathUtils.normalizePath(strCur,
                                                            PathUtils.SEPARATOR_PLATFORM);

            if(strEntryAbsNorm.equals(strNormalizedCur)) {
              fileFound = (File)pNewLocationByAbsPaths.get(strCur);
              break;
            }

            if(strEntryAbsNorm.startsWith(strNormalizedCur) &&
               (strNormalizedCur.endsWith("/") ||
                strNormalizedCur.endsWith(File.separator) ||
                strEntryAbsNorm.charAt(strNormalizedCur.length()) == '/' ||
                strEntryAbsNorm.charAt(strNormalizedCur.length()) == File.separatorChar)) {
              // got something
              fileFound = (File)pNewLocationByAbsPaths.get(strCur);
              // The tail keeps its leading separator. An entry /old/lib/a.jar under a key
              // normalizing to /old keeps /lib/a.jar, giving /new/lib/a.jar when the key maps to
              // /new.
              strSubPath = strEntryAbsNorm.substring(strNormalizedCur.length());
              break;
            }
          }// end for all keys in old hash by old path
        }// end if no exact match on classpath entry
      }// end if we have a substitution map

    String  strNew = null;

      if(fileFound == null) {
        rgstrNewPathEntries[i] = strEntryAbsNorm;
      }
      else {
      File    fileNew     = fileFound;

        if(strSubPath != null) {
          fileNew = new File(fileFound, strSubPath);
        }

        // Mapped results are normalized the same way as unmapped entries, so both take the same
        // form.
        strNew = fileNew.getAbsolutePath();

        // normalize the same way as unmapped entries
        rgstrNewPathEntries[i] = PathUtils.normalizePath(strNew,
                                                         PathUtils.SEPARATOR_PLATFORM);
      }

      // exploded jars are directories, and this may need a trailing separator
      // when assembling a manifest later
      if((rgstrNewPathEntries[i].endsWith(".jar")) &&
         ((new File(rgstrNewPathEntries[i])).isDirectory())) {
        // This checks the real filesystem. An unpacked /x/a.jar directory becomes /x/a.jar/, while
        // a jar file is left unchanged.
        rgstrNewPathEntries[i] +=  File.separator;
      }
    }// end for all original path entries

    return rgstrNewPathEntries;
  }// end resolveClassPathEntries






  /**
   * Given strings and a separator, joins the strings together in the order
   * presented with the separator between them.
   *
   * The separator is not leading nor trailing in the result.
   *
   * @param pStringArray - array of strings to concatenate
   * @param pSeparator - separator to insert between each string, or null for none
   * @return the joined strings
   */
  public static String joinStrings(String[] pStringArray,
                                   String pSeparator) {
  // pStringArray must be non-null. A null separator concatenates directly, and an empty array
  // gives "". For example, {"a","b"} with " " gives "a b".
  StringBuffer strbuf = new StringBuffer();

    for (int i = 0; i < pStringArray.length; i++) {
      if(i != 0) {
        if(pSeparator != null) {
          strbuf.append(pSeparator);
        }
      }

      strbuf.append(pStringArray[i]);
    }

    return strbuf.toString();
  }// end joinStrings


  /**
   * Given a relative path to a named item, return the "../" prefix that
   * leads back up from that path to where it starts.
   *
   * null input -> ""
   * "" input -> "".
   * ".." or "../" -> error
   * "foo" -> "../"
   * "foo/leaf" -> "../../"
   *
   * Input path is normalized first.
   *
   * @param pSubpathURI - path to an item, may be null
   * @return prefix of ".." components ending with "/", or ""
   */
  static String getInversePathPrefix(String pSubpathURI){
    if(pSubpathURI == null) {
      return "";
    }

    pSubpathURI = PathUtils.normalizePath(pSubpathURI,
                                          PathUtils.SEPARATOR_FORWARD,
                                          true,
                                          true);

    // A path climbing above its starting point has no inverse prefix, so it throws.
    if (pSubpathURI.equals("..") ||
        pSubpathURI.startsWith("../")) {
      throw new RuntimeException("Cannot handle pRelativeToMapURI = " +
                                 pSubpathURI);
    }

    if(pSubpathURI.equals("")) {
      return "";
    }

  // number of path components from top
  // to leaf of the item.
  int numSlashes = StringUtils.numOccurrences(pSubpathURI, '/') + 1;

    // Each component adds one "..". "a/b/c" has 2 slashes, so 3 components, giving "../../../".
    StringBuffer strbuf = new StringBuffer();

    for(int i = 0 ; i < numSlashes; i++) {
      if(i != 0) {
        strbuf.append("/");
      }

      strbuf.append("..");
    }

    strbuf.append("/");

    return strbuf.toString();
  }// end getInversePathPrefix


  /**
   * Map lookup that adjusts URIs on the way in and String results on
   * the way out.
   *
   * A requested URI is first prefixed with the "from" prefix so that it is
   * relative to the map's origin.  It is then looked up as is, normalized,
   * and finally by matching a key that is a leading path of the URI.
   * String results are prefixed with the "to" prefix and normalized, so they
   * become relative to the location the request was made from.
   */
  static class AdjustingLookup{

    String      mRelativeToMapURIPrefix;
    String      mRelativeFromMapURIPrefix;
    Map       mNewLocationsByURIMap;

    /**
     * Empty prefixes are treated as no prefix.
     */
    AdjustingLookup(Map pNewLocationByURIs,
                    String pRelativeToMapURIPrefix,
                    String pRelativeFromMapURIPrefix) {

      if(!"".equals(pRelativeFromMapURIPrefix)) {
        mRelativeFromMapURIPrefix = pRelativeFromMapURIPrefix;
      }

      if(!"".equals(pRelativeToMapURIPrefix)) {
        mRelativeToMapURIPrefix = pRelativeToMapURIPrefix;
      }


      mNewLocationsByURIMap = pNewLocationByURIs;
    }// end AdjustingLookup



    /**
     * Given a URI, get the adjusted map value, or null if none is found.
     */
    Object get(String pURI) {

      if(mRelativeFromMapURIPrefix != null) {
        // pre-pend to bring back to the map's origin
        pURI = mRelativeFromMapURIPrefix + pURI;
      }

    // Lookup tries the raw URI, then the normalized URI, then a leading-path match; the first
    // non-null result wins.
    Object objResult = mNewLocationsByURIMap.get(pURI);

      if(objResult == null) {
        // try again with the normalized URI
        String strURINorm = PathUtils.normalizePath(pURI,
                                                    PathUtils.SEPARATOR_FORWARD,
                                                    true,
                                                    true);
        objResult = mNewLocationsByURIMap.get(strURINorm);

        // then look for a key that is a leading path of the URI
        if(objResult == null) {
          objResult = getByMatchingPrefix(strURINorm);
        }
      }


      // Only String results are made relative to the caller; File results are returned as they
      // are.
      if((objResult != null) && (mRelativeToMapURIPrefix != null)) {
        // make String results relative to where the request came from.
        if(objResult instanceof String) {
          objResult = PathUtils.normalizePath(mRelativeToMapURIPrefix +
                                                 (String)objResult,
                                              PathUtils.SEPARATOR_FORWARD);
        }
      }

      return objResult;
    }// end get



    /**
     * Examine lookup map for the first key that equals pURI or is
     * a leading path of it (followed by '/').
     * For a leading path, the rest of pURI is appended to the
     * mapped String or resolved against the mapped File.
     * Else return null.
     */
    private Object getByMatchingPrefix(String pURI) {
    // When several keys match, the first one in the map's iteration order wins.
    Iterator iterKeys = mNewLocationsByURIMap.keySet().iterator();

      while(iterKeys.hasNext()) {
      String strCur = (String)iterKeys.next();

        // keys aren't normalized, normalize before comparing
        String strNormalizedCur = PathUtils.normalizePath(strCur,
                                                          PathUtils.SEPARATOR_FORWARD,
                                                          false,
                                                          true);

        if(pURI.startsWith(strNormalizedCur)) {
          if(pURI.equals(strNormalizedCur)) {
            // found exact.  No need to fixup here
            return mNewLocationsByURIMap.get(strCur);
          }

        int lenURI = pURI.length();
        int lenNorm = strNormalizedCur.length();
            // A key matches only at a '/' boundary. Key "old.jar" mapped to "new.jar" turns
            // "old.jar/jarsub1" into "new.jar/jarsub1", but does not match "old.jar2".
            if(lenURI > lenNorm) {
              // next thing must be a dir sep,
              // it is normalized as forward only.
              if(pURI.charAt(lenNorm) == '/') {
                    String strSubURI = pURI.substring(lenNorm+1);
                    Object objFound = mNewLocationsByURIMap.get(strCur);
                    if (objFound instanceof String) {
                        objFound = (String) objFound + "/" + strSubURI;
                    } else if (objFound instanceof File) {
                        // For File values, the rest of the URI is converted to platform separators
                        // before it is resolved against the File. Other value types are returned
                        // without the tail.
                        String subPath = strSubURI;
                        if (('/' != File.separatorChar)) {
                            subPath = subPath.replace('/', File.separatorChar);
                        }
                        objFound = new File((File) objFound, subPath);
                    }

                return objFound;
              }// end if sep

            } // end if descendent

        }
      }// end for all map keys

      return null;
    }



  }// end AdjustingLookup







  /**
   * Prints each original entry next to its result. A null result prints <null> for every entry,
   * meaning nothing changed.
   */
  static void testResults(String pTestName,
                                String[] pOrig,
                                String[] pNew) {

    System.out.println("---------------");
    System.out.println("TestResults: " + pTestName);

    for(int i = 0; i < pOrig.length; i++) {
      System.out.print("#" + i + ": \"" + pOrig[i] + "\" -> ");
      if(pNew == null) {
        System.out.println("<null>");
      }
      else {
        System.out.println("\"" + pNew[i] + "\"");
      }
    }
  }// end testResults


  /**
   * main - quick test for updating classpaths
   *
   * If no new values came through, you get null,
   * so print the original next to the result.
   */
  public static void main(String[] pArgs) {
  Map  newPathsByURI = new HashMap();

    newPathsByURI.put("old.jar",        "new.jar");
    newPathsByURI.put("old2/sub1.jar",  "new2/nsub1.jar");
    // top level module processing, meta-inf/manifest.mf, at top of a jar
    String  topManifestEntries[] = {
                                     "old.jar",
                                     "old.jar2",
                                     "./old.jar",
                                     "old2/sub1/../../old.jar",
                                     "old2/sub1.jar",
                                     "old.jar/jarsub1",
                                     "./old.jar/./jarsub1.jar",
                                   };

    // Top-level case: entries are relative to the map's origin, so no prefixes apply.
    String[] pNew = updateClassPathURIs(newPathsByURI,
                                        null,
                                        topManifestEntries);

    testResults("top", topManifestEntries, pNew);


    String  subManifestEntries[] = {
                                     "../old.jar",
                                     "old.jar",
                                     "../old.jar2",
                                     "sub1.jar",
                                     "../old.jar/jarsub1.jar",
                                   };
    // Nested case: entries are relative to "old2", so "../old.jar" is looked up as
    // "old2/../old.jar" and String results get "../" prepended.
    pNew = updateClassPathURIs(newPathsByURI,
                               "old2",
                               subManifestEntries);

    testResults("sub", subManifestEntries, pNew);
  }

}// end ManifestUtils
