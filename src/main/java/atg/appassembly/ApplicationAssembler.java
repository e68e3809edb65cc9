/*
 * Builds J2EE ear output for the assembler. createUnpackedEarFile writes an exploded ear
 * directory: META-INF descriptors, the manifest, classpath libraries and the J2EE modules of every
 * dynamo module. createClassesOnly only imports the classpath libraries, and packEarfile turns an
 * exploded directory back into one archive. The preferences pick the MetaInfGenerator and
 * ModuleHandler through UtilityFactory, while Tomcat mode and the use-install-dirs flags decide
 * which steps run. Progress and cancellation go through the shared AssemblerProgressMonitor, and
 * IOExceptions are rethrown as ApplicationAssemblerException.
 */
package atg.appassembly;

import atg.appassembly.progress.AssemblerProgressMonitor;
import atg.appassembly.progress.AssemblerProgressMonitorImpl;
import atg.appassembly.util.ClasspathUtils;
import atg.appassembly.util.ListFileFilter;
import atg.appassembly.util.MetaInfGenerator;
import atg.appassembly.util.ModuleHandler;
import atg.appassembly.util.TomcatModuleHandler;
import atg.appassembly.util.UtilityFactory;
import atg.applauncher.core.util.JarEntryInfo;
import atg.core.util.JarUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Application assembler class wraps all the main functionality for building directories and creating
 * J2EE ear files.
 */
public class ApplicationAssembler 
{
	public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/ApplicationAssembler.java#2 $$Change: 651448 $";

	static final boolean kDebug = true;
	static final String APPLICATION_PKG = "atg.xml.descriptors.application";
	static final String YES = "yes";
	static final String XML = "xml";
	static final String APPLICATION_XML_FILE_NAME = "application.xml";

	static boolean mPackEar = false;
	static boolean mClassesOnly = false;

	/**
	 * Creates the destination directory and imports only the classpath
	 * libraries of the ear into it.
	 * 
	 * @param pPrefs
	 * @param pEarInfo
	 * @param pDestinationFile
	 * @throws ApplicationAssemblerException
	 */
	public void createClassesOnly(EarPreferences pPrefs, EarInfo pEarInfo,
			File pDestinationFile) throws ApplicationAssemblerException {
		// Missing parent directories are created too, and a destination that already exists is
		// reused as is.
		pDestinationFile.mkdirs();
		ClasspathUtils.importClasspathLibs(pPrefs, pEarInfo, pDestinationFile,
				Main.mVerbose);
	}

	/**
	 * createUnpackedEarFile internal method to build metaInf directories, class
	 * directories, and war directories in a single operation.
	 * 
	 * @throws ApplicationAssemblerException
	 */

	public void createUnpackedEarFile(EarPreferences pPrefs, EarInfo pEarInfo,
			File pDestinationFile) throws ApplicationAssemblerException {
		// The monitor is a shared instance. Each finished step calls worked(1), and the longer
		// steps poll isCanceled() so a cancel stops the build with OperationCancelledException
		// between steps.
		AssemblerProgressMonitor monitor = AssemblerProgressMonitorImpl
				.getMonitor();
		try {
			// Intialize
			monitor.subTask("Initializing...");
			// An existing destination is not cleared here. The log only reports whether the
			// preferences mark it for overwrite or update.
			if (pDestinationFile.exists()) {
				if (pPrefs.isOverwriteExistingEar())
					Main.log("Overwriting " + pDestinationFile + ".");
				else
					Main.log("Updating " + pDestinationFile + ".");
			}
			MetaInfGenerator metaInfGenerator = UtilityFactory
					.getMetaInfGenerator(pPrefs);

			pDestinationFile.mkdirs();
			monitor.worked(1);

			File fileMetaInf = null;
			System.out.println("Before make meta-inf file.");
			// META-INF is skipped only when Tomcat mode and install-directory classes are both on.
			// In every other case it holds the descriptors and the manifest written below.
			if (!(pPrefs.isTomcatMode() && pPrefs.getUseInstallDirsClasses())) {
				fileMetaInf = new File(pDestinationFile, "META-INF");
				System.out.println("Making meta-inf file "+fileMetaInf);
				// mkdirs returns false when the directory already exists, so the exists check
				// keeps a rerun over an old destination from failing.
				if (!fileMetaInf.mkdirs() && !fileMetaInf.exists())
					throw new ApplicationAssemblerException(
							"createUnpackedEarFile: could not make directory "
									+ fileMetaInf);
			}
			// Create Jboss descriptor file
			if (!pPrefs.isTomcatMode()) {
				// The JBoss descriptor and application.xml are written only outside Tomcat mode,
				// and fileMetaInf is non-null there.
				metaInfGenerator.createJBossAppXml(fileMetaInf, 
						pPrefs.getUseInstallDirsClasses());
			
			// Write out application.xml
			monitor.subTask("Creating application.xml...");
			File fileAppXml = new File(fileMetaInf, APPLICATION_XML_FILE_NAME);

		
			// createNewFile runs only when the file is absent, so an application.xml left by an
			// earlier run stays on disk and is handed to createAppXml.
			if (!fileAppXml.exists())
				fileAppXml.createNewFile();
			metaInfGenerator.createAppXml(pPrefs, pEarInfo, fileAppXml);
			monitor.worked(1);
			}
			

			// Write out ear MANIFEST Unless we're in tomcat mode and useDirectory = true
			if (!(pPrefs.isTomcatMode() && pPrefs.getUseInstallDirsClasses())) {
				// This block runs under the same condition that created META-INF, so fileMetaInf
				// is non-null here.
				if (pPrefs.isTomcatMode()) {
				monitor.subTask("Creating imported classes MANIFEST...");
				} else {
					monitor.subTask("Creating Ear file MANIFEST...");
				}
				if (monitor.isCanceled()) throw new OperationCancelledException();
				File fileEarManifest = new File(fileMetaInf, "MANIFEST.MF");
				metaInfGenerator.createEarManifest(pEarInfo, fileEarManifest);
				monitor.worked(1);
			}
			// In tomcat mode, optionally remove existing wars that are not updated by this run.
			if (pPrefs.isTomcatMode()) {
				// Old wars are removed before the classes and J2EE modules below are copied in.
				if (pPrefs.isTomcatRemoveExistingAtgWars()) {
					TomcatModuleHandler.INSTANCE.removeWarsNotUpdatedThisRun(pPrefs,
							pEarInfo, pDestinationFile, true);
				}
			}

			// Import All Classes
			if (!pPrefs.getUseInstallDirsClasses()) {
				// Classes are copied in only when install-directory classes are off. Otherwise,
				// outside Tomcat, a JBoss classpath service descriptor lists the cleaned
				// classpath, including locallib, instead of copying anything.
				monitor.subTask("Importing classes...");
				if (monitor.isCanceled()) throw new OperationCancelledException();
				ClasspathUtils.importClasspathLibs(pPrefs, pEarInfo,
						pDestinationFile, Main.mVerbose);
				monitor.worked(1);
			} else {

				
				if (!(pPrefs.isTomcatMode())) {
					String[] classpaths = ClasspathUtils
							.getCleanClassPathArrayWithLocallib(pEarInfo);
							metaInfGenerator.createJbossClasspathServiceXml(pDestinationFile,
							classpaths);
				}
			}

			// The module handler depends on the preferences.
			ModuleHandler moduleHandler = UtilityFactory.getModuleHandler(pPrefs);
			// Copy in the j2ee modules for all the dynamo modules
			DynModuleInfo[] allDynModules = pEarInfo.getAllDynModules();
			for (int i = 0; i < allDynModules.length; i++) {
				final DynModuleInfo dinfo = allDynModules[i];
				final J2EEModuleInfo[] j2eeInfos = dinfo.getJ2EEModules();
				for (int j = 0; j < j2eeInfos.length; j++) {
					if (monitor.isCanceled()) throw new OperationCancelledException();
					// Take a non-bootstrap module with install-directory web apps on. If its
					// source is a directory, a non-Tomcat build skips the copy, while Tomcat still
					// imports it. If its source is packed, the build only prints a warning and
					// imports it anyway. Bootstrap modules are always imported.
					boolean shouldImport = true;
				    if (pPrefs.getUseInstallDirsWebApps() && !j2eeInfos[j].isBootstrapModule()) {
				    	if (j2eeInfos[j].getSourceFile().isDirectory()) {
				    		if (!pPrefs.isTomcatMode())
				    			shouldImport = false;
				    	} else {
				    		System.out.println("Warning: Module "+j2eeInfos[j].getName()+
				    				" declared in "+dinfo.getName()+" is packaged as an ear file, so it must be copied into the assembled ear directory.");
				    	}
				    }
					if (shouldImport) {
							monitor.subTask("Importing J2EE module "+j2eeInfos[j].getName()+
								" declared in "+dinfo.getName());
						moduleHandler.insertJ2EEModule(pPrefs, pEarInfo, j2eeInfos[j],pDestinationFile);
						monitor.worked(1);

					}
				}
			}
			// Extra j2eeModules
			final J2EEModuleInfo[] extraJ2eeInfos = pEarInfo.getExtraJ2eeModules();
			// A null result means there are no extra modules. Extra modules are imported without
			// the install-directory check applied above.
			if (extraJ2eeInfos != null) {
				for (int j = 0; j < extraJ2eeInfos.length; j++) {
					if (monitor.isCanceled()) throw new OperationCancelledException();
					monitor.subTask("Importing J2EE module "+extraJ2eeInfos[j].getName());
					moduleHandler.insertJ2EEModule(pPrefs, pEarInfo, extraJ2eeInfos[j],pDestinationFile);
					monitor.worked(1);
				}
			}
			
			// after all modules have been imported, 
            // Clean up directory.
			moduleHandler.cleanUpUnpackedEarDirectory(pPrefs, pEarInfo, pDestinationFile);
				
		} catch (IOException e) {
			// The stack trace goes to standard error before the IOException is rethrown as an
			// ApplicationAssemblerException that carries only its text.
			e.printStackTrace();
			throw new ApplicationAssemblerException(
					"createUnpackedEarFile IOException. " + e);
		}
	}

	/**
	 * Creates an EarInfo from a list of dynamo modules.
	 * 
	 * @param pDynamoModules
	 * @param pModuleSearchPath
	 * @return
	 */
	public EarInfo getEarInfoFromDynModules(String pDynamoModules, String pModuleSearchPath)
			throws ApplicationAssemblerException {
		// Delegates to EarInfoFactory with the module list and search path strings exactly as
		// given.
		return EarInfoFactory.createEarInfo(pDynamoModules, pModuleSearchPath);
	}

	public void getUpdatedEarInfoForEarFile(File pEarFile,
			boolean pIncludeOriginalTopDynModules,
			String[] pExtraDynamoModules, File[] pModuleSearchPath)
			throws ApplicationAssemblerException {

	}

	/**
	 * Packs a directory tree into a Jar (or ear) file.
	 * 
	 * 
	 * @param pUnpackedFile
	 * @param pDestinationFile
	 * @throws ApplicationAssemblerException
	 */
	public void packEarfile(EarPreferences pPrefs, File pUnpackedFile,
			File pDestinationFile) throws ApplicationAssemblerException {
		
		// A null preferences argument falls back to a default EarPreferences, which still selects
		// the MetaInfGenerator.
		if (pPrefs==null)
			pPrefs = new EarPreferences();
		try {
			MetaInfGenerator metaInfGenerator = UtilityFactory.getMetaInfGenerator(pPrefs);
			// The module URIs come from the exploded directory's META-INF/application.xml. They
			// drive both the file filter and the module loop below.
			List uriList = metaInfGenerator.moduleURIList(new File(pUnpackedFile,"META-INF/application.xml"));
			List jarEntries = new ArrayList();
			ListFileFilter filter = new ListFileFilter(uriList);
			File[] files = JarUtils.deepListFiles(pUnpackedFile, filter);
			// A null listing is reported as an empty source directory.
			if (files == null)
				throw new ApplicationAssemblerException("The source directory "+pUnpackedFile+" appears empty.");
			for (int i = 0; i < files.length; i++) {
				// Jar entry names use '/', so a Windows relative path such as lib\a.jar becomes
				// lib/a.jar.
				String fixedRelativePath = JarUtils.getRelativeFileName(files[i], pUnpackedFile).replace(File.separatorChar, '/');
				jarEntries.add(new JarEntryInfo(files[i],fixedRelativePath));
			}
			Iterator iter = uriList.iterator();
			while (iter.hasNext()) {
				String uri = (String) iter.next();
				File f = new File(pUnpackedFile,uri);
				if (f.isDirectory()) {
					// A module URI that is an exploded directory is packed into a temporary jar in
					// java.io.tmpdir, named after the directory. For example, web/store.war
					// becomes tmpdir/store.war and is stored at the archive root under that name.
					// deleteOnExit removes the temporary jar when the JVM ends.
					File packedModule = new File(System.getProperty("java.io.tmpdir"), f.getName() );
					JarUtils.createJarFile(packedModule, f, false);
					packedModule.deleteOnExit();
					jarEntries.add(new JarEntryInfo(packedModule, packedModule.getName()));
				} else {
					// A packed module is added as it is, also under its bare file name at the
					// archive root.
					jarEntries.add(new JarEntryInfo(f,f.getName()));
				}
			}
			// Entries are written in list order: the filtered files first, then the modules.
			JarUtils.createJarFile(pDestinationFile,  (JarEntryInfo[]) jarEntries.toArray(new JarEntryInfo[0]) , false);
		} catch (IOException e) {
			throw new ApplicationAssemblerException("Cannot pack ear file.",e);
		} 	
	}

}
