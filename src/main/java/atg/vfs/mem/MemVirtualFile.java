package atg.vfs.mem;

import atg.vfs.VirtualFile;

import java.io.IOException;

/**
 * Implemented by potential files and by links. The file system calls isLink before casting to
 * MemVirtualFileLink.
 */
public interface MemVirtualFile extends VirtualFile {

	public final static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/mem/MemVirtualFile.java#2 $$Change: 651448 $";
		
	
	  public boolean isLink();
	
	/*
	 * VirtualFile methods we know are in our package..
	 */
	
    /**
      * Adds a new Child to the Mem Content
      */
    public void addChildFile(MemVirtualFile pChild) throws IOException;
	
	
	  /**
		* Links the object to another object, e.g. we are our own linked destination.
		*/
	
	  public void linkTo(VirtualFile pExternalVirtualFile) throws IOException;


  
}
