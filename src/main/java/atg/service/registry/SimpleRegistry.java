package atg.service.registry;

import atg.nucleus.ConfigurationFileSystems;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.vfs.ConfigurationFileSystem;
import atg.service.dynamo.LangLicense;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.repository.RepositoryVFSContext;
import atg.xml.XMLFileEntityResolver;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.DocumentFormatter;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;

/** 
 * This is a simple VFS-based hierarchical item storage system in which Java
 * object instances can be stored which were derived from arbitrary XML 
 * documents.  Items are stored in a hierarchical file system - under one
 * <code>Configuration</code> directory (a.k.a. "home directory").  SimpleRegistry
 * relies on its <code>Translator</code> objects to map XML code blocks to Java
 * object instances; hence, this solution is appropriate when XML file structure
 * is not necessarily homogeneous.<p>
 * 
 * This service class is useful for providing specific item management services
 * since the use of Translator objects allows essentially any type of block of
 * XML code to be turned into a Java object type of choosing.
 * <p>
 */

public class SimpleRegistry 
  extends GenericService 
  implements Registry, VirtualFileRegistry {

  /**
   * Sets the MetaTranslator which can turn this class of registry item into a Descriptor.
   * @param pTranslator - the MetaTranslator to use .
   */

  public void setMetaTranslator (Translator pTranslator) {
    mMetaTranslator = pTranslator;
  } // setMetaTranslator

  /**
   * Returns the MetaTranslator.
   * @return The MetaTranslator.
   */

  public Translator getMetaTranslator () {
    return mMetaTranslator;
  } // getMetaTranslator

  /**
   * Sets the PrimaryTranslator property.
   * @param pTranslator - the PrimaryTranslator to use.
   */

  public void setPrimaryTranslator (Translator pTranslator) {
    mPrimaryTranslator = pTranslator;
  } // setPrimaryTranslator

  /**
   * Returns the PrimaryTranslator of this service.
   * @return The PrimaryTranslator.
   */

  public Translator getPrimaryTranslator () {
    return mPrimaryTranslator;
  } // getPrimaryTranslator

  /** 
   * Sets the RegistryTreeObjectFactory that will be used to
   * instantiate the RegistryTreeObjects returned by method 
   * {@link #getTreeObject}.
   * @param pFactory the RegistryTreeObjectFactory object to use
   */

  public void setFactory (RegistryTreeObjectFactory pFactory) {
    mFactory = pFactory;
  } // setFactory

  /**
   * Returns the RegistryTreeObjectFactory that will be used to
   * instantiate the RegistryTreeObjects returned by method 
   * {@link #getTreeObject}.
   * @return The RegistryTreeObjectFactory.
   */

  public RegistryTreeObjectFactory getFactory () {
    return mFactory;
  } // getFactory

  /**
   * Sets the boolean value which determines whether the items are cached
   * @param pCachingItems - the boolean value of the caching flag
   */

  public void setCachingItems (boolean pCachingItems) {
    mCachingItems = pCachingItems;
  } // setCachingItems

  /**
   * Returns whether items are currently being cached.
   * @return The CachingItems flag.
   */

  public boolean isCachingItems () {
    return mCachingItems;
  } // isCachingItems

  /**
   * Sets the boolean value which determines whether descriptors are
   * cached. Default is true.
   * @param pCachingDescriptors A boolean indicating whether descriptors
   * should be cached.
   */

  public void setCachingDescriptors (boolean pCachingDescriptors) {
    mCachingDescriptors = pCachingDescriptors;
  } // setCachingDescriptors

  /**
   * Returns whether descriptors are currently being cached.
   * @return The CachingDescriptors flag.
   */

  public boolean isCachingDescriptors () {
    return mCachingDescriptors;
  } // isCachingDescriptors

  /** 
   * Invalidates the registry cache - all cached documents, descriptors and
   * items are flushed. 
   */

  public void flushCache () {
    // New maps are swapped in instead of clearing the old ones. flush() is the synchronized way to
    // call this.
    mDocCache = new HashMap();
    mItemCache = new HashMap();
    mDescCache = new HashMap();
  } // flushCache

  /**
   * Sets the local root path property which is the root of the registry in the ConfigurationFileSystem.
   * @param pPath - the root path for this SimpleRegistry
   */

  public void setConfigurationRootPath (String pPath) {
    mConfigurationRootPath = pPath;
  } // setConfigurationRootPath

  /**
   * Returns the configuration root path of this service.
   * @return The configuration root path for this SimpleRegistry;
   */

  public String getLocalRootPath () {
    return mConfigurationRootPath;
  } // getLocalRootPath

  /**
   * Returns the configuration root path of this service.
   * @return The configuration root path for this SimpleRegistry;
   */

  public String getPathPrefix () {
    // Returns the same value as getLocalRootPath.
    return mConfigurationRootPath;
  } // getPathPrefix

  /** 
   * Set the VirtualFilenameFilter.
   *
   * @param pFilter The new VirtualFilenameFilter for this SimpleRegistry
   */

  public void setFilter (VirtualFilenameFilter pFilter) {
    mFilter = pFilter;
  } // setFilter

  /** 
   * Returns the VirtualFilenameFilter used by this SimpleRegistry
   */

  public VirtualFilenameFilter getFilter () {
    return mFilter;
  } // getFilter


  /**
   * Names the configuration file system, matched by descriptor name, that updates go to; null
   * means the nucleus default update system.
   */
  public String getDefaultUpdateLayer () {
    return mDefaultUpdateLayer;
  }

  public void setDefaultUpdateLayer (String pDefaultUpdateLayer) {
    mDefaultUpdateLayer = pDefaultUpdateLayer;
    // Clearing the resolved file system makes the next getDefaultUpdateFileSystem call look the
    // new name up again. An mVFS already built in doStartService keeps the file system it was
    // given then.
    mDefaultUpdateFileSystem = null;
  }

  public String getVersionedItemType() {
    return mVersionedItemType;
  }

  /**
   * Whether the data in this registry is versioned.
   * Set this to null if versioning is not needed.  If it has a value,
   * then that value will be used as the itemType for any put or remove
   * operations, thus perpetuating the versioned status of that type of 
   * data.
   * @param pVersionedItemType the item type for which editing will be versioned
   * or null
   **/
  public void setVersionedItemType(String pVersionedItemType) {
    mVersionedItemType = pVersionedItemType;
  }

  /**
   * This will return the ConfigurationFileSystem object that is
   * the default update system, unless the mDefaultUpdateLayer
   * string is set, then it will take the default update
   * system to be the configuration file system whose descriptor name
   * matches mDefaultUpdateLayer (or null if none matches).
   */

  public VirtualFileSystem getDefaultUpdateFileSystem () {
    // The file system is resolved lazily and kept once found. If mDefaultUpdateLayer names no
    // descriptor, the field stays null and the search over all configuration file systems runs
    // again on every call.
    if (mDefaultUpdateFileSystem == null) {
      ConfigurationFileSystems base = getNucleus().getConfigurationFileSystems();
      if (mDefaultUpdateLayer != null) {
        VirtualFileSystem[] configSys = base.getFileSystems();
        for (int i=0; i < configSys.length; i++) {
          VirtualFileSystemDescriptor desc = configSys[i].getDescriptor();
          // The first file system whose descriptor name equals the layer exactly wins; later ones
          // with the same name are ignored.
          if (desc.getName().equals(mDefaultUpdateLayer)) {
            mDefaultUpdateFileSystem = configSys[i];
            break;
          }
        }
      }
      else {
        mDefaultUpdateFileSystem = base.getDefaultUpdateSystem();
      }
    }
    return mDefaultUpdateFileSystem;
  }


  //Descriptor API=====================

  /** 
   * Builds/returns a Descriptor object of this item (a.k.a. directory); 
   * represents all the item info (except actual contained children);  returns 
   * null on error.
   */

  public synchronized Descriptor getDescriptor (String pPath)
    throws RegistryException {
    // Check the cache, if it's enabled:
    Descriptor desc = null;
    // A cached entry whose referent has been cleared leaves desc null, which falls through to
    // rebuilding below.
    if (mCachingDescriptors) {
      SoftReference descRef = (SoftReference)mDescCache.get(pPath);
      if (descRef != null) {
	desc = (Descriptor)descRef.get();
	if (isLoggingDebug ()) {
	  logDebug ("Found " + pPath + " in the descriptor cache");
	}
      }
    }
    // If not found in the cache, then we create a new one:
    if (desc == null) {
      VirtualFile vf = mVFS.getFile (pPath);
      if (vf.exists()) {
	if (vf.isDirectory ()) {
	  // Derive the directory name from the path:
	  String name = null;
	  // With no slash in the path, the name stays null.
	  int index = pPath.lastIndexOf ('/');
	  if (index != -1) {
	    name = pPath.substring (index + 1);
	  }
	  if (isLoggingDebug ()) {
	    logDebug ("Creating a directory descriptor for " + pPath);
	  }
	  desc = new DirectoryDescriptor (pPath, name);
	} else {
	  try {
	    // A null meta translator yields a plain DOM descriptor. A MetaStreamTranslator reads the
	    // raw stream, and a MetaDocumentTranslator gets a Document parsed through readXMLObject,
	    // which shares the document cache. Translation failures are logged, and desc stays null.
	    if (mMetaTranslator == null) {
	      // Default to the DOM descriptor:
	      Document document = null;
	      try {
		document = readXMLObject (pPath, vf);
		if (isLoggingDebug ()) {
		  logDebug ("Creating a SimpleDOMDescriptor descriptor for " + pPath);
		}
		desc = new SimpleDOMDescriptor (pPath, document);
	      } catch (TranslationException t) {
		if (isLoggingError ()) {
		  logError (TRANSLATION_ERR + pPath + "\r\n  " + t.toString ());
		}
	      }
	    } else if (mMetaTranslator instanceof MetaStreamTranslator) {
	      if (isLoggingDebug ()) {
		logDebug ("Using the MetaStreamTranslator " + mMetaTranslator.getClass().getName() + 
			  " to create a descriptor for " + pPath);
	      }
	      desc = ((MetaStreamTranslator)mMetaTranslator).fromStream (vf.getInputStream (), pPath);
	    }  else if (mMetaTranslator instanceof MetaDocumentTranslator) {
	      Document document = null;
	      try {
		document = readXMLObject (pPath, vf);
		if (isLoggingDebug ()) {
		  logDebug ("Using the MetaDocumentTranslator " + mMetaTranslator.getClass().getName() + 
			    "to create a descriptor for " + pPath);
		}
		desc = ((MetaDocumentTranslator)mMetaTranslator).fromDocument (document,pPath);
	      } catch (TranslationException t) {
		if (isLoggingError ()) {
		  logError (TRANSLATION_ERR + pPath + "\r\n   " + t.toString ());
		}
	      }
	    } else {
	      if (isLoggingError ()) {
		if (mMetaTranslator != null) {
		  logError (UNKNOWN_ERR + mMetaTranslator.getClass ());
		} else {
		  logError (NULLMETA_ERR);
		}
	      }
	    }
	  } catch (IOException e) {
	    if (isLoggingError ()) {
	      logError (e.toString (), e);
	    }
	  }
	}
      }

      // The descriptor is stored in the cache using a SoftReference:
      if ((mCachingDescriptors) && (desc != null)) {
	if (isLoggingDebug ()) {
	  logDebug ("Adding " + pPath + " to the descriptor cache");
	}
      }
      mDescCache.put(pPath, new SoftReference(desc));
    }

    return desc;
  } // getDescriptor

  /** 
   * For directories, return list of Descriptor object of the non-directory
   * children.
   */

  public Descriptor[] getDescriptors (String pPath)
    throws RegistryException {
    Vector v = new Vector ();

    pPath = verifyPath (pPath);

    Descriptor desc;
    VirtualFile vf = mVFS.getFile (pPath);
    if ((vf.exists ()) && (vf.isDirectory ())) {
      if (isLoggingDebug ()) {
	logDebug ("Looking in " + pPath + " for descriptors");
      }

      String[] dirList = vf.list ();
      if (dirList != null) {
	for (int i = 0; i < dirList.length; i++) {
	  if (isLoggingDebug ()) {
	    logDebug ("Checking " + dirList[i]);
	  }
	  boolean acceptMe = true;
	  if (mFilter != null) {
	    if (! mFilter.accept(vf, dirList[i])) {
	      acceptMe = false;
	    }
	  }
	  if (acceptMe) {
	    if (isLoggingDebug ()) {
	      logDebug ("Accepted");
	    }

	    // getDescriptor is synchronized on this registry, so a large listing takes and releases
	    // that lock once per child.
	    desc = getDescriptor (pPath + dirList[i]);
	    if (desc != null) {
	      // Directory info is masked from descriptor requests - use listDirectories/Nodes
	      if (desc.getValue("type") != "directory") {
		v.addElement (desc);
	      }
	    }
	  }
	}
      }
    } else {
      if (isLoggingDebug ()) {
	logDebug ("Unable to open vfs file: " + pPath);
      }
    }
    Descriptor[] x = new Descriptor[v.size ()];
    v.copyInto (x);
    return x;
  } // getDescriptors

  /** 
   * Returns list of subdirectories only (not items).
   */

  public String[] getDirectoryList (String pPath) {
    Vector v = new Vector ();

    pPath = verifyPath (pPath);

    VirtualFile vf = mVFS.getFile (pPath);

    if ((vf.exists ()) && (vf.isDirectory ())) {
      if (isLoggingDebug ()) {
	logDebug ("Looking for directories in " + pPath);
      }

      String[] dirList = vf.list ();
      if (dirList != null) {
	for (int i = 0; i < dirList.length; i++) {
	  // Each child is checked for existence before filtering. The filter receives the parent
	  // VirtualFile and the bare child name, not a full path.
	  VirtualFile test = mVFS.getFile (pPath + dirList[i]);
	  if (test.exists ()) {
	    if (isLoggingDebug ()) {
	      logDebug ("Checking " + dirList[i]);
	    }
	    boolean acceptMe = true;
	    if (mFilter != null) {
	      if (! mFilter.accept(vf, dirList[i])) {
		acceptMe = false;
	      }
	    }
	    if (acceptMe && test.isDirectory()) {
	      if (isLoggingDebug ()) {
		logDebug ("Accepted");
	      }
	      v.addElement (dirList[i]);
	    }
	  }
	}
      }
    } else {
      if (isLoggingDebug ()) {
	logDebug ("Unable to open root vfs file while trying to read directory list.");
      }
    }
    String[] x = new String[v.size ()];
    v.copyInto (x);
    return x;
  } // getDirectoryList

  /** 
   * Returns descriptors for all children of the given directory: a
   * DirectoryDescriptor for each subdirectory and the item's Descriptor
   * for everything else.
   */

  public Descriptor[] getDirectoriesAndDescriptors (String pPath)
    throws RegistryException {
    Vector v = new Vector ();

    pPath = verifyPath (pPath);

    VirtualFile vf = mVFS.getFile (pPath);

    if ((vf.exists ()) && (vf.isDirectory ())) {
      if (isLoggingDebug ()) {
	logDebug ("Looking for directories and descriptors in " + pPath);
      }

      String[] dirList = vf.list ();
      if (dirList != null) {
	for (int i = 0; i < dirList.length; i++) {
	  VirtualFile test = mVFS.getFile (pPath + dirList[i]);
	  if (test.exists ()) {
	    if (isLoggingDebug ()) {
	      logDebug ("Checking " + dirList[i]);
	    }
	    boolean acceptMe = true;
	    if (mFilter != null) {
	      if (! mFilter.accept(vf, dirList[i])) {
		acceptMe = false;
	      }
	    }
	    if (acceptMe) {
	      if (test.isDirectory ()) {
		if (isLoggingDebug ()) {
		  logDebug ("Accepted directory");
		}
		// Directories get a fresh DirectoryDescriptor that bypasses the descriptor cache. Files go
		// through getDescriptor and may add null entries when no descriptor can be built.
		v.add (new DirectoryDescriptor (pPath + dirList[i], dirList[i]));
	      } else {
		if (isLoggingDebug ()) {
		  logDebug ("Accepted");
		}
		v.add (getDescriptor (pPath + dirList[i]));
	      }
	    }
	  }
	}
      }
    } else {
      if (isLoggingDebug ()) {
	logDebug ("Unable to open root vfs file fwhile trying to read directory list.");
      }
    }
    Descriptor[] x = new Descriptor[v.size ()];
    v.copyInto (x);
    return x;
  } // getDirectoriesAndDescriptors

  //Descriptor API=====================
  

  //Tree API===========================

  /** 
   * Returns the RegistryTreeObject associated with pPath.
   */

  public RegistryTreeObject getTreeObject (String pPath) 
    throws RegistryException {
    // Returns null when no descriptor can be built. The default factory is created on first use
    // and stored, so a later setFactory replaces it.
    Descriptor d = getDescriptor (pPath);
    if (d != null) {
      if (mFactory == null) {
	mFactory = new DefaultRegistryTreeObjectFactory ();
      }
      return mFactory.createObject (d);
    }
    else return null;
  } // getTreeObject

  /**
   * Obtains an array of child objects for the specified path.  If not null, 
   * the RegistryFilter argument is used to determine which items are included
   * in the resulting array.
   * <p>
   *
   * Note: this call will only return children of the given VirtualFile; that
   *       is, no recursion is done.
   * <p>
   *
   * Note 2: in "pCheckSubdirs" mode, the subdirectories of each child
   *         directory are searched to see if one meets the inclusion criteria:
   *         if so, the child is marked with setHasSubdirectories(true).
   *         This is a particularly expensive operation.
   */

  public RegistryTreeObject[] listObjects (String pPath, 
					   RegistryFilter pFilter, 
					   boolean pCheckSubdirs) 
    throws RegistryException {
    // The result stays null, not an empty array, when the path is missing, is not a directory,
    // fails pFilter itself, or cannot be listed. A listable directory with no accepted children
    // yields an empty array.
    RegistryTreeObject objlist[] = null;

    // Grab the directory obj we're creating children for:
    String rootPath = pPath;

    // The parent's tree object below is looked up with the path as given. The slashed form is used
    // only to build child paths.
    pPath = verifyPath (pPath);

    VirtualFile vf = mVFS.getFile (pPath);

    if (vf.exists ()) {
      if (isLoggingDebug ()) {
	logDebug ("Listing objects in " + pPath);
      }
      boolean cd = vf.isDirectory ();

      if (cd) {
	// Create a master tree node for the parent:
	RegistryTreeNode mtn = new RegistryTreeNode (getTreeObject (rootPath));

	// The parent must pass the filter too, otherwise we might end up
	// searching parents whose children are objects of other registry
	// types that may not satisfy the filter test
	if ((pFilter == null) || pFilter.acceptNode(mtn)) { 
	  // parent passed the filter, so get its children:
	  List vec = new ArrayList ();

	  String[] dirList = vf.list ();
	  if (dirList != null) {
	    if (isLoggingDebug ()) {
	      logDebug ("Looping through files in " + pPath);
	    }
	    for (int i=0; i<dirList.length; i++) {
	      // create a new file and check for existence:
	      VirtualFile currFile = mVFS.getFile (pPath + dirList[i]);
	      if (currFile.exists ()) {
		if (isLoggingDebug ()) {
		  logDebug ("Checking " + dirList[i]);
		}
		boolean accept = true;
		if (mFilter != null) {
		  // mFilter works on the child's name alone, before any descriptor or tree object is
		  // built. pFilter then judges the built node.
		  if (! mFilter.accept(vf, dirList[i])) {
		    accept = false;
		  }
		}

		if (accept) {
		  // Get the corresponding objects:
		  String oldpath = pPath + dirList[i];
		  RegistryTreeObject rto = getTreeObject (oldpath);
		  RegistryTreeNode tn = new RegistryTreeNode (rto);

		  // Assuming we have a filter to operate with:
		  if ((pFilter == null) || pFilter.acceptNode(tn)) {
		    if (isLoggingDebug ()) {
		      logDebug ("Accepted");
		    }
		    vec.add (tn);

		    // Check this obj's child subdirs?
		    if (pCheckSubdirs && currFile.isDirectory ()) {
		      // The subdirectory check stops at the first grandchild directory that passes both
		      // filters. It only ever sets the flag to true and never clears a value the tree
		      // object already had.
		      boolean ok = false;
		      oldpath = verifyPath (oldpath);

		      String[] newlist = currFile.list ();
		      if (newlist != null) {
			for (int k=0; k<newlist.length; k++) {
			  String newpath = oldpath + newlist[k];
			  VirtualFile newFile = mVFS.getFile (newpath);
			  // Make sure this subdir is a directory and of appropriate type:
			  if (newFile.isDirectory ()) {
			    if ((mFilter == null) || (mFilter.accept (currFile, newlist[k]))) {
			      if (pFilter == null) {
				ok = true;		    
				break;
			      } else if (pFilter.acceptNode (new RegistryTreeNode (getTreeObject (newpath)))) {
				ok = true;
				break;
			      }
			    }
			  }
			}
		      } else {
			if (isLoggingDebug ()) {
			  logDebug ("Unable to open vfs dir " + oldpath + " while searching for subdirs");
			}

		      }
		      if (ok) {
			rto.setHasSubdirectories (true);
		      }
		    }
		  }
		}
	      }
	    }
	    // Collections.sort uses the natural ordering of RegistryTreeNode, so the nodes must be
	    // mutually Comparable, or a ClassCastException is thrown.
	    Collections.sort (vec);
	    objlist = new RegistryTreeObject[vec.size ()];
	    for (int i = 0; i<vec.size (); i++) {
	      objlist[i] = ((RegistryTreeNode)vec.get (i)).getRegistryTreeObject ();
	    }
	  }
	  else {
	    if (isLoggingDebug ()) {
	      logDebug ("Unable to open obtain directory listing from " + pPath);
	    }
	  }
	}
      }
    } else {
      if (isLoggingDebug ()) {
	logDebug ("Unable to open vfs file " + pPath + " while trying to list tree objects.");
      }
    }
    return objlist;
  } // listObjects

  /**
   * Same as listObjects, only for directories 
   */

  public RegistryTreeObject[] listDirectories (String pPath, boolean pCheckSubdirs) 
    throws RegistryException {
    // The filter also applies to the parent node, so pPath itself must yield a directory tree
    // object, otherwise the result is null.
    return listObjects (pPath, new RegistryFilter () { 
      public boolean acceptNode (RegistryTreeNode pNode) { 
	RegistryTreeObject rto = pNode.getRegistryTreeObject ();
	return ((rto != null) && (rto.isDirectory ())); 
      }
    }, pCheckSubdirs);
  } // listDirectories

  /**
   * Same as listObjects, only non-directories.
   */

  public RegistryTreeObject[] listItems (String pPath) 
    throws RegistryException {
    // Like listObjects, this returns null rather than an empty array, both when listing fails and
    // when every accepted child is a directory.
    RegistryTreeObject[] objlist = listObjects (pPath, null, false);
    if (objlist == null) return null;

    List vec = new ArrayList ();
    for (int i=0; i<objlist.length; i++) {
      if (! objlist[i].isDirectory ()) {
	vec.add (objlist[i]);
      }
    }
    int len = vec.size ();
    if (len < 1) return null;

    objlist = new RegistryTreeObject[len];
    for (int i=0; i<len; i++) {
      objlist[i] = (RegistryTreeObject)vec.get (i);
    }
    return objlist;
  } // listItems


  /** 
   * Finds any and all tree objects "under"  the given path.  Thus this 
   * "starts" with an object that is ready to display and "fans" out to
   * find any and all of its children that fall within the given filter.
   * <p>
   *
   * Note: the given path may point to anything in the filesystem - file
   *       or directory, etc.;
   * <p>
   *
   * Note 2: this will find both directories and non-directories; use the 
   *         filter to limit the search scope if necessary.
   */

  public RegistryTreeNode getTreeNodes (String pPath, RegistryFilter pFilter) 
    throws RegistryException {

    RegistryTreeNode root = null;

    // Grab the dir object our children belong to;
    String oldpath = pPath;
    
    pPath = verifyPath (pPath);

    VirtualFile vf = mVFS.getFile (pPath);
    if (vf.exists ()) {
      if (isLoggingDebug ()) {
	logDebug ("Looking for tree nodes in " + pPath);
      }
      // grab a mkNode for this path - its the parent of all children:
      RegistryTreeNode mkNode = new RegistryTreeNode (getTreeObject (oldpath));
      // The starting node must pass pFilter, or null is returned even though the path exists. A
      // path that names a file gives a single node with no children.
      if ((pFilter == null) || pFilter.acceptNode(mkNode)) {

	// pFilter works just fine on the first node:
	if (vf.isDirectory ()) {
	  populate (vf, pPath, mkNode, pFilter);	  
	}
	root = mkNode;
      }
      
    } else {
      if (isLoggingDebug ()) {
	logDebug ("Unable to open root vfs file while trying to read tree nodes.");
      }
    }
    return root;
  } // getTreeNodes

  /**
   * Recurse through all children and create/attach tree nodes.
   */

  void populate (VirtualFile pFile, String pPath, RegistryTreeNode pNode, RegistryFilter pFilter) 
    throws RegistryException {
    RegistryTreeObject rto = pNode.getRegistryTreeObject ();

    // The flag is reset before scanning and set again only when an accepted subdirectory is found;
    // leaf items never set it.
    rto.setHasSubdirectories (false);

    pPath = verifyPath (pPath);

    List mkNodes = new ArrayList ();
    String[] dirList = pFile.list ();
    if (dirList != null) {
      if (isLoggingDebug ()) {
	logDebug ("Looking for tree nodes in " + pPath);
      }
      for (int i=0; i<dirList.length; i++) {
	// create a new file and check for existence:
	VirtualFile currFile = mVFS.getFile (pPath + dirList[i]);
	if (currFile.exists ()) {
	  if (isLoggingDebug ()) {
	    logDebug ("Checking " + dirList[i]);
	  }
	  boolean acceptMe = true;
	  if (mFilter != null) {
	    if (! mFilter.accept(pFile, dirList[i])) {
	      acceptMe = false;
	    }
	  }
	  if (acceptMe) {
	    String old = pPath + dirList[i];
	    if (currFile.isDirectory ()) {
	      // make a subdir node:
	      RegistryTreeNode smkNode = new RegistryTreeNode (getTreeObject (old));
	      // does it pass the filter?
	      if ((pFilter == null) || pFilter.acceptNode(smkNode)) {
		if (isLoggingDebug ()) {
		  logDebug ("Accepted directory");
		}
		mkNodes.add (smkNode);
		// now make it become a parent:
		rto.setHasSubdirectories (true);
		// and recurse through all of its children:
		populate (currFile, old, smkNode, pFilter);
	      }
	    } else {
	      // create a leaf:
	      RegistryTreeNode mkLeaf = new RegistryTreeNode (getTreeObject (old));
	      if ((pFilter == null) || pFilter.acceptNode (mkLeaf)) {
		if (isLoggingDebug ()) {
		  logDebug ("Accepted");
		}
		mkNodes.add (mkLeaf);
	      }
	    }
	  }
	}
      }
      // Children are sorted per level, then inserted in that order at indices 0, 1, 2 and so on,
      // so the tree's child order matches the sort.
      Collections.sort (mkNodes);
      int ix = 0;
      for (Iterator loop = mkNodes.iterator (); loop.hasNext ();) {
	RegistryTreeNode n = (RegistryTreeNode) loop.next ();
        pNode.insert (n, ix++);
      }
    } else {
      if (isLoggingDebug ()) {
	logDebug ("Unable to open vfs file while trying to read tree nodes.");
      }
    }

    return;
  } // populate

  /** 
   * Finds the tree nodes "under" the given directory whose tree objects
   * allow children.
   */

  public RegistryTreeNode getDirectoryNodes (String pPath) 
    throws RegistryException {
    return getTreeNodes (pPath, new RegistryFilter () { 
      public boolean acceptNode (RegistryTreeNode pNode) {
	RegistryTreeObject rto = pNode.getRegistryTreeObject ();
	return ((rto != null) && (rto.getAllowsChildren())); 
      }
    });
  } // getDirectoryNodes

  //Tree API===========================

  /** 
   * Make sure the path is a directory (add "/" to end)
   */

  protected String verifyPath (String pPath) {
    // A null path means the root "/". Any other path gets exactly one trailing slash so that
    // children can be addressed by plain concatenation, for example "conf/x" plus "y.xml" gives
    // "conf/x/y.xml".
    if (pPath == null) pPath = "/";
    else if (! pPath.endsWith ("/")) {
      pPath = pPath.concat ("/");
    }
    return pPath;
  } // verifyPath


  //COMMON API==========================

  /**
   * Obtains the given item with the configured translator and with no context
   * (returns null on error).
   */

  public Object getItem (String pPath) throws RegistryException {
    Object item = null;
    synchronized (this) {
      if (mCachingItems) {
	SoftReference itemRef = (SoftReference) mItemCache.get(pPath);
	if (itemRef != null) {
	  if (isLoggingDebug ()) {
	    logDebug ("Fetching the item " + pPath + " from the cache");
	  }
	  item = itemRef.get();
	}
      }
      // A null item (missing file or failed translation) is also stored when caching is on. A
      // SoftReference to null reads back as null, though, so the next call retries the load. Only
      // this one-argument getItem uses the item cache; the context and translator forms always
      // read from the VFS.
      if (item == null) {
	item = getItem (pPath, null /* context */, null /* translator */);
	// If caching is enabled, then we store a soft reference to the item :
	if (mCachingItems){
	  mItemCache.put (pPath, new SoftReference(item));
	}
      }
    }
    return item;
  } // getItem

  /**
   * Obtains the given item with the configured translator and with the given 
   * context (returns null on error).
   */

  public Object getItem (String pPath, Object pContext) throws RegistryException {
    return getItem (pPath, pContext, null /* translator */);
  } // getItem

  /**
   * Obtains the given item with the given translator and with the given 
   * context (returns null on error).
   */

  public Object getItem (String pPath, Object pContext, Translator pTranslator) 
    throws RegistryException {

    try {
      VirtualFile vf = mVFS.getFile (pPath);
      if (! vf.exists ()) {
	if (isLoggingDebug ()) {
	  logDebug ("Requested file not found: " + vf.getName ());
	}
	return null;
      }

      // Translator precedence is: the explicit argument first, then mPrimaryTranslator, then the
      // raw DOM Document itself.
      if (pTranslator == null) {
	pTranslator = mPrimaryTranslator;
      }
      if (pTranslator == null) {
        // We default to return a DOM document:
        Document document = null;
        try {
          document = readXMLObject (pPath, vf);
          if (isLoggingDebug ()) {
            logDebug ("Using readXMLObject to create an object for " + pPath);
          }
          return document;
        } catch (TranslationException t) {
          if (isLoggingError ()) {
            logError (TRANSLATION_ERR + pPath + "\r\n   " + t.toString ());
          }
        }
      } else if (pTranslator instanceof StreamTranslator) {
	if (isLoggingDebug ()) {
	  logDebug ("Using the StreamTranslator " + pTranslator.getClass().getName() + 
		    " to create an object for " + pPath);
	}
	return ((StreamTranslator)pTranslator).fromStream (vf.getInputStream (), pContext);
      }  else if (pTranslator instanceof DocumentTranslator) {
        Document document = null;
        try {
          document = readXMLObject (pPath, vf);
          if (isLoggingDebug ()) {
            logDebug ("Using the DocumentTranslator " + pTranslator.getClass().getName() + 
                      " to create an object for " + pPath);
          }
          return ((DocumentTranslator)pTranslator).fromDocument (document, pContext);
        } catch (TranslationException t) {
          if (isLoggingError ()) {
            logError (TRANSLATION_ERR + pPath + "\r\n   " + t.toString ());
          }
        }
      } else {
	if (isLoggingError ()) {
	  if (pTranslator != null) {
	    logError (UNKNOWN_ERR + pTranslator.getClass ());
	  } else {
	    logError (NULLTRANS_ERR);
	  }
	}
      }
    } catch (IOException e) {
      if (isLoggingError ()) {
	logError (e.toString (), e);
      }
    }
    return null;
  } // getItem

  /**
   * Puts the given item at the given path with no extra context and the
   * configured translator, returns true on success.
   */

  public boolean putItem (String pPath, Object pItem) throws RegistryException {
    return putItem (pPath, pItem, null /* context */, null /* translator */);
  } // putItem

  /**
   * Puts the given item at the given path with the given context and the
   * configured translator, returns true on success.
   */

  public boolean putItem (String pPath, Object pItem, Object pContext) 
    throws RegistryException {
    return putItem (pPath, pItem, pContext, null /* translator */);
  } // putItem

  /**
   * Puts the given item at the given path with the given context and the given 
   * translator, returns true on success.
   */

  public boolean putItem (String pPath, Object pItem, Object pContext, 
			  Translator pTranslator) 
    throws RegistryException {
    boolean result = true;
    try {
      // The versioned item type must be set before the file is opened for writing, so that the
      // write happens under that context.
      updateRepositoryVFSContext(); 
      VirtualFile vf = mVFS.getFile (pPath);
      // Remove from the cache:
      synchronized (this) {
      if (mCachingItems) {
	// Caches are evicted before writing, so even a failed write drops the stale entries. Only the
	// exact path key is evicted.
	mItemCache.remove(pPath);
      }
      if (mCachingDescriptors) {
	mDescCache.remove(pPath);
      }
      // The document cache is evicted whatever the flags say, because readXMLObject fills it
      // unconditionally.
      mDocCache.remove(pPath);
      }

      if (pTranslator == null) {
	pTranslator = mPrimaryTranslator;
      }

      if (pTranslator == null) {
        // With no translator, pItem must be a Document. Any other type fails the cast; the general
        // catch below logs it, and the method returns false.
        writeXMLObject (pPath, vf, (Document) pItem);
      } else if (pTranslator instanceof StreamTranslator) {
	((StreamTranslator)pTranslator).toStream (pItem, vf.getOutputStream (), pContext);
      } else if (pTranslator instanceof DocumentTranslator) {
        // The DocumentTranslator fills a new, empty document, which is then written exactly as in
        // the untranslated case.
        Document document = sToolsFactory.createDocument();
        ((DocumentTranslator)pTranslator).toDocument (pItem, document, pContext);
        writeXMLObject (pPath, vf, document);
      } else {
	if (isLoggingError ()) {
	  if (pTranslator != null) {
	    logError (UNKNOWN_ERR + pTranslator.getClass ());
	  } else {
	    logError (NULLTRANS_ERR);
	  }
	}
      }
    } catch (FileNotFoundException fe) {
      result = false;
      if (isLoggingError ()) {
	logError (WRITE_ERR, fe);
      }
      // Only FileNotFoundException reaches the caller, wrapped as a RegistryException. Every other
      // failure is logged and reported as false. writeXMLObject handles its own errors, so those
      // never arrive here.
      throw new RegistryException (fe);
    } catch (Exception e) {
      result = false;
      if (isLoggingError ()) {
	logError (WRITE_ERR, e);
      }
    }
    return result;
  } // putItem

  /** 
   * Removes the item (and anything under it) at the given path.
   */

  public synchronized boolean removeItem (String pPath) {
    boolean result = false;
    try {
      updateRepositoryVFSContext();
      VirtualFile vf = mVFS.getFile (pPath);
      if (vf.exists ()) {
	// deleteAll removes everything under the path, but only the cache entries keyed by the path
	// itself are evicted, not those of its descendants.
	result = VirtualFileUtils.deleteAll (vf);
	// Remove it from the cache;
	mDocCache.remove(pPath);
	if (mCachingItems) mItemCache.remove(pPath);
	if (mCachingDescriptors) mDescCache.remove(pPath);
      }
    } catch (Exception e) {
      if (isLoggingError ()) {
	logError (DELETE_ERR, e);
      }
    }
    return result;
  } // removeItem

  /** 
   * Rename a registry item - rename or move a tree object, with the new name 
   * being a fully qualified path relative to the standard configuration root.
   */

  public synchronized boolean renameItem (String pPath, String pNewPath) {
    boolean result = false;
    try {
      updateRepositoryVFSContext();
      VirtualFile vf = mVFS.getFile (pPath);
      if (vf.exists ()) {
	VirtualFile nvf = mVFS.getFile (pNewPath);
	// Only the entries cached under the old path are evicted; nothing cached under pNewPath is
	// touched.
	result = vf.renameTo (nvf);

	// Remove from the cache:
	if (mCachingItems) mItemCache.remove(pPath);
	if (mCachingDescriptors) mDescCache.remove(pPath);
	mDocCache.remove(pPath);
      }
    } catch (Exception e) {
      if (isLoggingError ()) {
	logError (RENAME_ERR, e);
      }
    }
    return result;
  } // renameItem

  /** 
   * Copy a registry item, with the new name being a fully qualified path
   * relative to the standard configuration root.
   */

  public synchronized boolean copyItem (String pPath, String pNewPath) {
    boolean result = false;
    try {
      updateRepositoryVFSContext();
      VirtualFile vf = mVFS.getFile (pPath);
      if (vf.exists ()) {
	VirtualFile nvf = mVFS.getFile (pNewPath);
	// The result is true whenever copyFile throws nothing. No cache is touched, since the source
	// is unchanged.
	VirtualFileUtils.copyFile (vf, nvf);
	result = true;
      }
    } catch (Exception e) {
      if (isLoggingError ()) {
	logError (COPY_ERR + e.toString ());
      }
    }
    return result;
  } // copyItem

  /** 
   * Looking in pPath, returns a "name" that is unique to the registry - used as 
   * a "helper" for menu handlers
   */

  public synchronized String getUniquePathname (String pPath, String pName) {
    pPath = verifyPath (pPath);
    String newName = "";
    String name = pName;
    String extension = "";

    // lastIndexOf keeps only the final suffix as the extension, so "a.b.xml" splits into "a.b" and
    // ".xml". A name with no dot gets an empty extension.
    int index = name.lastIndexOf ('.');
    if (index >= 0)  {
      extension = name.substring (index);
      name = name.substring (0, index);
    }
    // Trailing digits are stripped, but at least one character is always kept, so the counter
    // replaces any number already there. Example: "report12.xml" becomes name "report" with
    // extension ".xml"; if "report.xml" exists, the loop tries "report2.xml", "report3.xml" and so
    // on. A name like "7.xml" keeps its "7".
    while ((name.length () > 1) && Character.isDigit (name.charAt (name.length () - 1)))  {
      name = name.substring (0, name.length () - 1);
    }
    VirtualFile vf = mVFS.getFile (pPath + name + extension);
    if (! vf.exists ()) {
      newName = name + extension;
    } else {
      // Numbering starts at 2, so the first copy of "a.xml" becomes "a2.xml", never "a1.xml".
      int i = 2;
      vf = mVFS.getFile (pPath + name + i + extension);
      while (vf.exists ()) {
	i++;
	vf =  mVFS.getFile (pPath + name + i + extension);
      }
      newName = name + i + extension;
    }
    return newName;
  } // getUniquePathname

  /** 
   * Returns true if given path points to a file on the file system
   */

  public boolean itemExists (String pPath) {
    // The path is given a trailing slash before the lookup, the same way directory paths are
    // treated elsewhere.
    pPath = verifyPath (pPath);
    VirtualFile vf = mVFS.getFile (pPath);
    return vf.exists ();
  } // itemExists

  /** 
   * Flushes the registry caches.
   */

  public synchronized void flush () {
    flushCache ();
  } // flush

  //COMMON API==========================


  //Utility procedures=================

  private synchronized void writeXMLObject (String pPath, VirtualFile pVirtualFile, Document pDocument) {
    try {
      // Any failure while writing is logged and swallowed, so callers cannot tell a failed write
      // from a successful one.
      OutputStreamWriter osw = new OutputStreamWriter (pVirtualFile.getOutputStream (), "UTF-8");
      // The declaration is written by hand before the formatted body, and it names the same UTF-8
      // encoding the writer uses.
      osw.write ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n\n");
      DocumentFormatter formatter = sToolsFactory.createDocumentFormatter();
      formatter.formatToXML (pDocument, new PrintWriter(new BufferedWriter(osw)), null, true, true, 2);
      osw.close ();
    } catch (Exception e) {
      if (isLoggingError ()) {
	logError (e);
      }
    }
  } // writeXMLObject

  /**
   * Create Document object from given vfs path.
   */
  public synchronized Document readXMLObject (String pPath) throws TranslationException {
    // Returns null for a missing file instead of throwing.
    VirtualFile vf = mVFS.getFile (pPath);
    if (vf.exists ()) {
      return readXMLObject (pPath, vf); 
    }
    return null;
  } // readXMLObject
  
  /**
   * Create Document object from given vfs path, using the specified file; if 
   * the desired doc already exists in the cache, returns it, otherwise creates
   * a new doc and adds it to the cache.
   */
  synchronized Document readXMLObject (String pPath, VirtualFile pFile) throws TranslationException {
    Document document = null;
    // Have we cached a Document for this file?
    SoftReference documentRef = (SoftReference)mDocCache.get(pPath);
    // The document cache is consulted whatever the caching flags say. A hit returns the same
    // Document object that earlier callers received, so a caller that changes it changes what
    // later reads of this path see.
    if (documentRef != null) {
      // yes, retrieve this from the SoftReference
      document = (Document) documentRef.get();
    }
    // If there is no Document, then we have to create a new one:
    if (document == null) {
      try {
        XMLToDOMParser parser = sToolsFactory.createXMLToDOMParser();
        parser.setEntityResolver (new XMLFileEntityResolver ());
        InputStream is = pFile.getInputStream ();
        try {
          document = parser.parse (is, false, null);
          // Now we cache a soft reference to this new Document:
          mDocCache.put(pPath, new SoftReference(document));
        } finally {
          is.close ();
        }
      } catch (Exception e) {
        if (isLoggingDebug ()) {
          logDebug ("Read error", e);
        }
        // Every parse or I/O failure is rethrown as a TranslationException whose message starts
        // with the path. Nothing is cached in that case.
        throw new TranslationException (pPath + ": " + e.toString ());
      }
    }
    return document;
  } // readXMLObject
  
  //Utility procedures=================


  /**
   * Add a folder to the registry with the given path, create any and all parents;
   * returns true on success.
   */

  public boolean addDirectory (String pPath) {
    boolean result = false;
    try {
      updateRepositoryVFSContext();
      VirtualFile vf = mVFS.getFile (pPath);
      result = vf.mkdirs ();
    } catch (Exception e) {
      if (isLoggingError ()) {
	logError (ADDDIR_ERR + e.toString ());
      }
    }
    return result;
  } // addDirectory


  /**
   * Update the repository VFS context before doing a put, add, or
   * delete operation.  This sets the versioned item type, if this
   * service is set up to use versioning.  (If the mVersionedItemType
   * property is null, then it has no effect).
   */

  public void updateRepositoryVFSContext () {
    // With no versioned item type configured, this does nothing and the VFS context is left as it
    // was.
    if (mVersionedItemType != null) {
      RepositoryVFSContext.setItemTypeContext (mVersionedItemType);
    }
  }  


  /**
   * Returns true if this SimpleRegistry is uses the versioned VFS,
   * and thus can perform versioned edits.
   */
  public boolean isVersioned () {
    // Versioning is keyed solely on whether mVersionedItemType is non-null.
    return (mVersionedItemType != null);
  }


  //Overridden methods=================

  @Override
  public String toString () {
    return "SimpleRegistry location =" + mConfigurationRootPath;
  } // toString

  //Overridden methods=================


  //GenericService API=================
     
  @Override
  public void doStartService () throws ServiceException {          
    VirtualFileSystem defaultUp = getDefaultUpdateFileSystem();
    if ((defaultUp == null) && (mDefaultUpdateLayer != null)) {
      if (isLoggingError ()) {
	logError (INVALID_CONFIG_ERR + mDefaultUpdateLayer);
      }
    }
    // mVFS is assigned only here, so every registry method needs the service to be started first;
    // before that, mVFS.getFile throws NullPointerException. A configured layer that matched
    // nothing only gets logged above, and construction still goes ahead.
    mVFS =  new ConfigurationFileSystem (getNucleus ().getConfigurationFileSystems (),
    mConfigurationRootPath, defaultUp);
  } // doStartService

  //GenericService API=================




  //Member Variables===================

  protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle ("atg.service.registry.RegistryResources",
									     LangLicense.getLicensedDefault ());
  /**
   * getString throws MissingResourceException for an absent key, and because these are static
   * initializers, the class would then fail to load.
   */
  static final String TRANSLATION_ERR    = sResourceBundle.getString ("transErr");
  static final String NULLMETA_ERR       = sResourceBundle.getString ("nullMetaErr");
  static final String UNKNOWN_ERR        = sResourceBundle.getString ("unknownErr");
  static final String NULLTRANS_ERR      = sResourceBundle.getString ("nullTransErr");
  static final String WRITE_ERR          = sResourceBundle.getString ("writeErr");
  static final String DELETE_ERR         = sResourceBundle.getString ("deleteErr");
  static final String RENAME_ERR         = sResourceBundle.getString ("renameErr");
  static final String COPY_ERR           = sResourceBundle.getString ("copyErr");
  static final String ADDDIR_ERR         = sResourceBundle.getString ("addDirErr");
  static final String INVALID_CONFIG_ERR = sResourceBundle.getString ("invalidConfigErr");

  protected static XMLToolsFactory sToolsFactory = DefaultXMLToolsFactory.getInstance();

  protected VirtualFileSystem mVFS;
  /**
   * Every cache is keyed by the path string exactly as the caller passed it, so "a/b" and "a/b/"
   * are separate entries. Values are SoftReferences that the collector may clear, so a key that is
   * present can still yield null, and readers must treat that as a miss.
   */
  Map mDocCache = new HashMap ();

  Map mItemCache = new HashMap ();
  Map mDescCache = new HashMap ();

  Translator    mMetaTranslator;
  Translator    mPrimaryTranslator;

  RegistryTreeObjectFactory mFactory;

  /**
   * The registry root defaults to the top of the configuration file systems.
   */
  String                    mConfigurationRootPath = "/";

  VirtualFilenameFilter     mFilter;

  boolean                   mCachingItems;
  /**
   * Descriptors are cached by default; items are cached only after setCachingItems(true).
   */
  boolean                   mCachingDescriptors = true;

  String                    mDefaultUpdateLayer = null;
  VirtualFileSystem         mDefaultUpdateFileSystem = null;

  String                    mVersionedItemType;

  //Member Variables===================



  // CLASS VERSION ID================================================================

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/SimpleRegistry.java#2 $$Change: 651448 $" ;

  // CLASS VERSION ID================================================================


} // SimpleRegistry
