package atg.core.util;

import atg.applauncher.core.util.JarEntryInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Static helpers for packing, copying and extracting jar or zip archives and directory trees.
 * Every stream copy here uses a buffer of BYTE_ARRAY_SIZE bytes.
 */
public class JarUtils {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/JarUtils.java#2 $$Change: 651448 $";

	/**
	 * 4096 bytes, the size of every copy buffer in this class.
	 */
	static int BYTE_ARRAY_SIZE = 1024 * 4;

	/**
	 * Takes two arguments: the jar to write, then the file or directory to pack. Fewer arguments
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] pArgs) {
		try {
			createJarFile(new File(pArgs[0]), new File(pArgs[1]), true);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Packs every regular file below pSourceDir into pFile. Entry names are relative to
	 * pSourceDir, so /src/a/B.class under /src becomes "a/B.class". Directories get no entries of
	 * their own.
	 */
	public static void createJarFile(File pFile, File pSourceDir, boolean pVerbose) throws IOException {
		JarOutputStream jar = null;
		boolean success = false;
		try {
			File toBeProcessed[] = deepListFiles(pSourceDir);
			if (toBeProcessed == null) {
				throw new IOException("Source " + pSourceDir + " does not exist");
			}
			jar = new JarOutputStream(new FileOutputStream(pFile));
			if (pVerbose) {
				System.out.println("Adding " + toBeProcessed.length + " files.");
			}
			for (int i = 0; i < toBeProcessed.length; i++) {
				// Jar entry names must use '/', whatever the platform separator is.
				String fixedRelativePath = getRelativeFileName(toBeProcessed[i], pSourceDir).replace(
						File.separatorChar, '/');
				JarEntryInfo info = new JarEntryInfo(toBeProcessed[i], fixedRelativePath);
				processEntry(jar, pVerbose, info);
			}
			if (pVerbose) {
				System.out.println("Created " + pFile.getAbsolutePath());
			}
			success = true;
		}
		finally {
			// Closing finishes the archive's central directory. It also runs when an entry fails
			// part way.
			if (jar != null) {
				jar.close();
			}
		}
	}

	/**
	 * Names are made relative to pSourceDir. A file outside it keeps its full absolute path as the
	 * entry name.
	 */
	public static void createJarFile(File pTargetJarFile, File[] pEntries, File pSourceDir, boolean pVerbose)
			throws IOException {
		JarEntryInfo[] infos = new JarEntryInfo[pEntries.length];
		for (int i = 0; i < pEntries.length; i++) {
			infos[i] = new JarEntryInfo(pEntries[i], getRelativeFileName(pEntries[i], pSourceDir).replace(
					File.separatorChar, '/'));
		}
		createJarFile(pTargetJarFile, infos, pVerbose);
	}

	public static void createJarFile(File pTargetJarFile, JarEntryInfo[] pEntries, boolean pVerbose)
			throws IOException {
		// A null array writes no file at all, not even an empty jar.
		if (pEntries == null) {
			return;
		}
		JarOutputStream jos = null;
		boolean success = false;
		try {
			jos = new JarOutputStream(new FileOutputStream(pTargetJarFile));
			for (int i = 0; i < pEntries.length; i++) {
				processEntry(jos, pVerbose, pEntries[i]);
			}
			success = true;
		} finally {
			if (jos != null) {
				jos.close();
			}
		}
	}

	/**
	 * Streams one file into a new entry and leaves the entry open. The next putNextEntry or close
	 * ends it. Directories are skipped, so only files become entries.
	 */
	protected static void processEntry(JarOutputStream pJar, boolean pVerbose, JarEntryInfo pEntryInfo)
			throws IOException {
		File pFile = pEntryInfo.getFile();
		if (pFile.isDirectory()) {
			return;
		}
		FileInputStream file = new FileInputStream(pFile);
		try {
			if (pVerbose) {
				System.out.println("Adding " + pEntryInfo.getRelativePath());
			}
			JarEntry entry = new JarEntry(pEntryInfo.getRelativePath()); // Put
			// the
			// next
			// entry
			// in
			// the
			// jar
			// file
			pJar.putNextEntry(entry);

			byte[] buffer = new byte[BYTE_ARRAY_SIZE]; // Read the entry from
			// the input stream, add
			// it to the jar file
			int bytesRead;
			while ((bytesRead = file.read(buffer)) != -1) {
				pJar.write(buffer, 0, bytesRead);

			}
		}
        finally
        {
            file.close();
        }
	}

	/**
	 * Strips pRelativeTo's absolute path plus one separator character: /src and /src/a/B.class
	 * give "a/B.class". Paths outside it come back absolute; pRelativeTo itself gives its name.
	 */
	public static String getRelativeFileName(File pFile, File pRelativeTo) {

		String sourceDir = pRelativeTo.getAbsolutePath();
		String fullPath = pFile.getAbsolutePath();
		if (fullPath.equals(sourceDir)) {
			return pFile.getName();
		}
		if (fullPath.startsWith(sourceDir + File.separator)) {
			return fullPath.substring(sourceDir.length() + 1);
		}
		return fullPath;
	}

	public static File[] deepListFiles(File pSourceDir) {
		return deepListFiles(pSourceDir, null);
	}

	/**
	 * Returns null if pSourceDir doesn't exist, and a one-element array if it is a plain file.
	 * Otherwise returns all non-directory files below it, depth first. The filter is applied at
	 * every level, so a directory it rejects is not descended into.
	 */
	public static File[] deepListFiles(File pSourceDir, FileFilter pFilter) {
		if (!pSourceDir.exists()) {
			return null;
		}
		if (!pSourceDir.isDirectory()) {
			File f[] = { pSourceDir };
			return f;
		}
		ArrayList allFiles = new ArrayList();
		processSubDirs(allFiles, pSourceDir, pFilter);
		return (File[]) allFiles.toArray(new File[0]);
	}

	private static void processSubDirs(ArrayList pFileList, File pCurrentDir, FileFilter pFilter) {
		if (!pCurrentDir.isDirectory()) {
			pFileList.add(pCurrentDir);
			return;
		}
		File files[] = null;
		if (pFilter == null) {
			files = pCurrentDir.listFiles();
		}
		else {
			files = pCurrentDir.listFiles(pFilter);
		}
		// listFiles gives null on an I/O error; that subtree then adds nothing.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				processSubDirs(pFileList, files[i], pFilter);
			}
			else {
				pFileList.add(files[i]);
			}
		}
	}

	/*
	 * Copies the contents of pFrom to pTo if pFrom is a directory; otherwise
	 * pFrom is treated as a jar and extracted into pTo.
	 */
	public static void copyDirContentsMaybeUnjar(File pFrom, File pTo, boolean pOverwrite) throws IOException {
		if (pFrom.isDirectory()) {
			copyDirContents(pFrom, pTo, pOverwrite);
		}
		else {
			unJar(pFrom, pTo, false);
		}
	}

	/**
	 * Recursively mirrors pFrom into pTo. A null argument or a non-directory pFrom does nothing.
	 * Whether an existing file is replaced follows the timestamp rule in copy.
	 */
	public static void copyDirContents(File pFrom, File pTo, boolean pOverwrite) throws IOException {
		if (pFrom == null || pTo == null) {
			return;
		}
		if (!pFrom.isDirectory()) {
			return;
		}
		pTo.mkdirs();
		File[] files = pFrom.listFiles();
		for (int i = 0; i < files.length; i++) {
			File dest = new File(pTo, files[i].getName());
			if (files[i].isFile()) {
				copy(files[i], dest, pOverwrite, false);
			}
			else if (files[i].isDirectory()) {
				copyDirContents(files[i], dest, pOverwrite);
			}
		}
	}

	/**
	 * Same walk, but files already present in pTo are never replaced, whatever their age.
	 */
	public static void copyDirContentsNoClobber(File pFrom, File pTo) throws IOException {
		if (pFrom == null || pTo == null) {
			return;
		}
		if (!pFrom.isDirectory()) {
			return;
		}
		pTo.mkdirs();
		File[] files = pFrom.listFiles();
		for (int i = 0; i < files.length; i++) {
			File dest = new File(pTo, files[i].getName());
			if (files[i].isFile()) {
				copyNoClobber(files[i], dest);
			}
			else if (files[i].isDirectory()) {
				copyDirContentsNoClobber(files[i], dest);
			}
		}
	}

	/*
	 * Copies pFrom to pTo but only if pTo does not exist, pFrom was modified at
	 * a later date than pTo or pOverwrite is true.
	 * 
	 * @param pFrom The source file @param pTo The destination file @param
	 * pLog Whether to print a message when a copy is performed. @return True
	 * if a copy was performed
	 */
    public static boolean copy(File pFrom, File pTo, boolean pOverwrite, boolean pLog) throws IOException {
        return copy(pFrom, pTo, pOverwrite, pLog, false);
    }

	/*
	 * Copies pFrom to pTo but only if pTo does not exist, pFrom was modified at
	 * a later date than pTo or the overwrite case is true
	 * 
	 * @param pFrom The source file @param pTo The destination file @param
	 * pLog Whether to print a message when a copy is performed. @return True
	 * if a copy was performed
	 * @param pCreateDestDir If true, creates destination parent directories for
	 * the destination file.
	 */
	public static boolean copy(File pFrom, File pTo, boolean pOverwrite, boolean pLog, boolean pCreateDestDir)
			throws IOException {
		boolean copied = false;
		// Copies when pTo is missing, older than pFrom, or pOverwrite is set. Equal timestamps
		// without pOverwrite skip the copy.
		if (!pTo.exists() || pFrom.lastModified() > pTo.lastModified() || pOverwrite) {
		    if(pCreateDestDir){
		        pTo.getParentFile().mkdirs();
		    }
			if (pLog) {
				System.out.println("Copying " + pFrom + " -> " + pTo);
			}
			OutputStream to = null;
			InputStream from = null;
			try {
				byte[] buf = new byte[BYTE_ARRAY_SIZE];
				to = new BufferedOutputStream(new FileOutputStream(pTo));
				from = new BufferedInputStream(new FileInputStream(pFrom));
				int read = 0;
				while ((read = from.read(buf)) != -1) {
					to.write(buf, 0, read);
				}
				copied = true;
			}
			finally {
				if (to != null) {
					to.close();
				}
				if (from != null) {
					from.close();
				}
			}
			// Giving pTo the source's time makes later calls skip it until pFrom changes.
			pTo.setLastModified(pFrom.lastModified());
		}
		return copied;
	}
	/*
	 * Copies pFrom to pTo but only if pTo does not exist.
	 * 
	 * @param pFrom The source file @param pTo The destination file @return True if a copy was performed
	 */
	public static boolean copyNoClobber(File pFrom, File pTo) throws IOException {
		boolean copied = false;
		if (!pTo.exists()) {
			OutputStream to = null;
			InputStream from = null;
			try {
				byte[] buf = new byte[BYTE_ARRAY_SIZE];
				to = new BufferedOutputStream(new FileOutputStream(pTo));
				from = new BufferedInputStream(new FileInputStream(pFrom));
				int read = 0;
				while ((read = from.read(buf)) != -1) {
					to.write(buf, 0, read);
				}
				copied = true;
			}
			finally {
				if (to != null) {
					to.close();
				}
				if (from != null) {
					from.close();
				}
			}
			pTo.setLastModified(pFrom.lastModified());
		}
		return copied;
	}
	/**
	 * pJarFile may be a directory holding pEntryPath or an archive containing it. An absent entry
	 * throws IOException.
	 */
	public static void extractEntry(String pEntryPath, File pJarFile, File pOutputFile) throws IOException {

		// Open the file. if its a directory, then open up the
		// file named pEntryPath below pJarFile, or inside pJarFile if its
		// a jar.
		InputStream is = null;
		OutputStream to = null;
		BufferedInputStream from = null;
		try {
			is = getInputStreamForSubFileMaybeZip(pJarFile, pEntryPath);
			if (is == null) {
				throw new IOException("Entry " + pEntryPath + " not found in " + pJarFile);
			}
			from = new BufferedInputStream(is);
			// canWrite is false for a file that doesn't exist yet, so pOutputFile must already
			// exist.
			if (!pOutputFile.canWrite()) {
				throw new IOException("File " + pOutputFile.getName() + "is not writable.");
			}
			else {
				to = new BufferedOutputStream(new FileOutputStream(pOutputFile));
			}
			byte[] buf = new byte[BYTE_ARRAY_SIZE];
			int read = 0;
			while ((read = from.read(buf)) != -1) {
				to.write(buf, 0, read);
			}
		}
		finally {
			if (is != null) {
				is.close();
			}
			if (to != null) {
				to.close();
			}
			if (from != null) {
				from.close();
			}
		}
	}

	/**
	 * closeAllZipFiles closes whatever ZipFile values this map holds.
	 */
	public static Map mZipFiles = new HashMap();

	/**
	 * Returns true if the pJar file contains pEntryPath.
	 */
	public static boolean hasEntry(String pEntryPath, File pJarFile) {
		// An unreadable or missing jar makes this return false rather than throw.
		ZipEntry zentry = null;
		ZipFile zippy = null;
		try {
			zippy = getZipFile(pJarFile);
			zentry = zippy.getEntry(pEntryPath);
		} catch(IOException iex){
		    // an unreadable jar is treated as not containing the entry
		} finally {
			if (zippy != null) {
				try {
					zippy.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
		}
		return zentry != null;
	}

	/**
	 * Returns the Zipfile (Jar) that corresponds to the pJarFile.
	 */
	public static ZipFile getZipFile(File pJarFile) throws ZipException,IOException{
		// Each call opens a new ZipFile that is not stored in mZipFiles, so closing it is up to
		// the caller.
		ZipFile zippy = null;
		if (zippy == null) {
			zippy = new ZipFile(pJarFile);
		}
		return zippy;
	}
	
	/**
	 * Closes all of the zip files.
	 */
	public static void closeAllZipFiles() {
		// A failed close is printed and the loop goes on; the map keeps its entries.
		Iterator iter = mZipFiles.values().iterator();
		while (iter.hasNext()) {
			try {
				ZipFile zfile = (ZipFile) iter.next();
				zfile.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true if pFile is pDir itself or lies below it.
	 */
	private static boolean isWithinDir(File pDir, File pFile) throws IOException {
		// Canonical paths resolve ".", ".." and symbolic links, so the check uses where a path
		// really lands. Appending the separator stops /out2 from matching /out.
		String dirPath = pDir.getCanonicalPath();
		String filePath = pFile.getCanonicalPath();
		return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
	}

	/**
	 * Extract a jar.
	 */
	public static void unJar(File pFile, File pTargetDir, boolean pDeleteJar) throws IOException {
		ZipInputStream in = null;
		try {
			CheckedInputStream csum = new CheckedInputStream(new FileInputStream(pFile), new Adler32());
			in = new ZipInputStream(new BufferedInputStream(csum));
			// mkdir creates only the last level; pTargetDir's parent must already exist.
			pTargetDir.mkdir();
			byte[] buff = new byte[BYTE_ARRAY_SIZE];
			ZipEntry ze;
			while ((ze = in.getNextEntry()) != null) {
				// An entry resolving outside pTargetDir, such as "../x", stops extraction with an
				// IOException. Entries already written stay on disk.
				if (!isWithinDir(pTargetDir, new File(pTargetDir, ze.getName()))) {
					throw new IOException("Entry " + ze.getName() + " is outside of " + pTargetDir);
				}
				if (ze.isDirectory()) {
					// need to make a directory for the new file.
					new File(pTargetDir, ze.getName()).mkdir();
				}
				else {
					File out = new File(pTargetDir, ze.getName());
					out.getParentFile().mkdirs();
					BufferedOutputStream ostream = new BufferedOutputStream(new FileOutputStream(out));
					try {
						int count;
						// ZipInputStream.read returns -1 at the end of the current entry, so this
						// copies exactly one entry.
						while ((count = in.read(buff)) >= 0) {
							ostream.write(buff, 0, count);
						}
					} finally {
						ostream.close();
					}
					out.setLastModified(ze.getTime());

					// If a war file is found, unjar it too.
					if (out.getName().endsWith(".war")) {
						// The directory name is the file name up to its first dot: "shop.v2.war"
						// gives "shop". The nested call deletes the extracted war afterwards.
						String dirName = out.getName().substring(0, out.getName().indexOf('.'));
						unJar(out, new File(out.getParentFile(), dirName), true);
					}
				}
			}
			// Deletion happens only after every entry was extracted; an exception leaves pFile in
			// place.
			if (pDeleteJar) {
				if (pFile.exists()) {
					pFile.delete();
				}
			}
		}
        finally
        {
            if (in != null) {
                in.close();
            }
        }
	}


	/**
	 * Returns an InputStream for the requested sub-file.
	 */
	public static InputStream getInputStreamForSubFileMaybeZip(File pBaseFile, String pRelativePath)
			throws IOException {
		// Returns null when pBaseFile is missing or the sub-file or entry is not found.
		if (!pBaseFile.exists()) {
			return null;
		}
		if (pBaseFile.isDirectory()) {
			File actualFile = new File(pBaseFile, pRelativePath);
			if (actualFile.exists()) {
				return new FileInputStream(actualFile);
			}
		}
		else {
			ZipFile zippy = getZipFile(pBaseFile);
			// Fix up according to local file separator.
			String fixedRelativePath = pRelativePath.replace(File.separatorChar, '/');
			ZipEntry zentry = zippy.getEntry(fixedRelativePath);
			if (zentry != null) {
				return new FilterInputStream(zippy.getInputStream(zentry)) {
					public void close() throws IOException {
						try {
							super.close();
						} finally {
							zippy.close();
						}
					}
				};
			}
			zippy.close();
		}
		return null;
	}
}
