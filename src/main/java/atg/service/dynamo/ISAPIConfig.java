package atg.service.dynamo;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.NoSuchValueException;
import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;
import com.ice.jni.registry.RegistryValue;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;

/**
 * A configuration object for the Dynamo ISAPI Connection Module.
 */
public class ISAPIConfig extends HTTPServerConfig {
    /**
     * Source-control identification string; a plain public static field, so it can be reassigned
     * at run time.
     */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/ISAPIConfig.java#2 $"+
               "$Change: 651448 $";

    //===================================================================
    // Registry keys
    //===================================================================
    
    // Key for iis installation properties
    private static final String smPARAMETER_KEY ="SYSTEM\\CurrentControlSet\\Services\\W3SVC\\Parameters";
    // Key holding the MIME map
    private static final String smMIMEMAP_KEY ="SYSTEM\\CurrentControlSet\\Services\\InetInfo\\Parameters\\MimeMap";
    // Event log for module
    private static final String smISAPI_MODULE_KEY= "SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application\\Dynamo ISAPI Module";

    /**
     * Virtual-root values under this key are read by getScriptDir ("/SCRIPTS") and getDocRoot
     * ("/").
     */
    private static final String smVIRTUAL_ROOTS_KEY = "SYSTEM\\CurrentControlSet\\Services\\W3SVC\\Parameters\\Virtual Roots";
    // Subdirectory of DAS that contains the os-specific dll files
    private static final String smOSDIR_WINDOWS = "i486-unknown-win32";
    private static final String smOS_SPECIFIC_DIR = "os_specific_files";

    // Dynamo MimeMap entries
    private static final String[] smMIMEMAP_ENTRIES = 
    {"dynamo-internal/html,jhtml,,5", "dynamo-internal/html,jhtm,,5",
     "dynamo-internal/jsp,jsp,,5", "dynamo-internal/wml,jwml,,5", 
     "dynamo-internal/wml,jwm,,5", "dynamo-internal/template,dyn,,5",
     "text/html,htm,,5", "text/html,html,,5"};
 
    //Dynamo Connection Module file names, both new and old.
    private static final String smCM_DLL = "DynamoISAPI.dll";
    private static final String smCM_DLL_old = "Dynamo3ISAPI.dll";
    private static final String smDYNSOCK_DLL = "DynSock.dll";

    /**
     * Relative path used when J2EESERVER_ROOT is null; installDLLs resolves it against the working
     * directory with getAbsolutePath.
     */
    private static final String smD3_CM_PATH = smOS_SPECIFIC_DIR + SEPARATOR + smOSDIR_WINDOWS + SEPARATOR + smCM_DLL;
    private static final String smCM_PATH = J2EESERVER_ROOT + SEPARATOR + "DAS" + SEPARATOR +
	smOS_SPECIFIC_DIR + SEPARATOR + smOSDIR_WINDOWS + SEPARATOR + smCM_DLL;
    
    public static final String smDYNSOCK_PATH = J2EESERVER_ROOT + SEPARATOR + "DAS" + SEPARATOR +
	smOS_SPECIFIC_DIR + SEPARATOR + smOSDIR_WINDOWS + SEPARATOR + smDYNSOCK_DLL;

    // Registry objects
    private static Registry mRegistry;
    /**
     * Shared by all instances and set only by the constructor on Windows; elsewhere they stay
     * null, which is why each method checks isWindows() before touching the registry.
     */
    private static RegistryKey mLocalMachineKey;


    //===================================================================
    // Member variables 
    //===================================================================
	public String mScriptDir = "C:\\InetPub\\scripts";
	public void setScriptDir( String pDir ) {
		mScriptDir = pDir;
	}
	/**
	 * Registry data wins over the configured directory: text before the first ",," is the path,
	 * e.g. "D:\\web\\scripts,,5" gives "D:\\web\\scripts". With no ",," (or one at index 0) the
	 * raw data is returned and mScriptDir is left unchanged; on a registry error the configured
	 * value is returned.
	 */
	public String getScriptDir() {
		String scriptdir = mScriptDir;
		if (!isWindows() ) 
			return scriptdir;

        try {
            // open the key for reading
            RegistryKey key = mLocalMachineKey.openSubKey(smVIRTUAL_ROOTS_KEY,
					  1);
            try {
                RegStringValue val = (RegStringValue) key.getValue("/SCRIPTS");
                scriptdir = val.getData();
            } finally {
                key.finalize();
            }
			int firstdoublecomma = scriptdir.indexOf( ",," );
			if ( firstdoublecomma < 1 ) return scriptdir;
			scriptdir = scriptdir.substring( 0, firstdoublecomma );
			mScriptDir = scriptdir;
        } catch ( RegistryException exc ) {
        }
		return scriptdir;
	}

    /**
     * Creates a new ISAPIConfig object, and defines a registry keys
     * and subkeys for the Dynamo Connection Module.
     */
    public ISAPIConfig() {
	// Registry handles exist only on Windows; constructing on another OS leaves them null.
	if ( isWindows() ) {
	    mRegistry = new Registry();
	    mLocalMachineKey = Registry.getTopLevelKey("HKEY_LOCAL_MACHINE");
	}
    }

    //===================================================================
    // Methods handling keywords in form submissions
    //===================================================================
    
    /**
     * Checks if iis is installed at all
     */
    public boolean isIISInstalled() throws RegistryException {
	// Only the presence of the InetInfo service key is tested; registry errors other than a
	// missing key reach the caller.
	if (!isWindows()) return false;

	try {
	    RegistryKey inetInfoKey = mLocalMachineKey.openSubKey(
								  "SYSTEM\\CurrentControlSet\\Services\\InetInfo", 
								  1 );
	    //close the keys
	    inetInfoKey.finalize();
	} catch (NoSuchKeyException exc) {
	    return false;
	}
	return true;
    }


    /**
     *  Checks to see if the ISAPI Dynamo Module is installed
     */
    public boolean isDynamoInstalled() {
	// The module's event log key is the install marker: modifyRegistry creates it on install and
	// deletes it on removal. Any registry error counts as not installed.
	if (!isWindows()) return false;

	try {
	    RegistryKey appKey = mLocalMachineKey.openSubKey(
							   smISAPI_MODULE_KEY,
							   1 );
	    //close the keys
	    appKey.finalize();
	} catch (NoSuchKeyException exc) {
	    return false;
	} catch (RegistryException exc) {
	    return false;
	}
	return true;
    }

    /**
     *  Handle the request to Install the Dynamo ISAPI Connection Module
     */
    public boolean handleInstall( DynamoHttpServletRequest pRequest, 
				  DynamoHttpServletResponse pResponse) {
	// Always returns true; failures are reported through the error message. Registry exceptions
	// are only printed, so registry changes made before the failure remain.
	clearErrorMessage();
	mUserResourceBundle = ServerConfig.getUserResourceBundle(pRequest);
	
	//check for windows nt
	if ( !isWindows() ) {
	    setErrorMessage(mUserResourceBundle.getString("ISAPIOnlyWindows"));
	    return true;
	}

	// Copy the DynamoISAPI.dll file from the Dynamo install
	// directory to the Script directory on the machine that IIS is
	// installed on.  If the install does not go properly, an error
	// message is set.
	if ( !installDLLs()) return true;
	    
	/////////////////////////////////////////////
	//  Registry Modifications                 //
	/////////////////////////////////////////////
	try {
	    // modifyRegistry writes paths built from mScriptDir, so the script directory must be final
	    // before this call.
	    modifyRegistry( true );
		changeDocRoot();
      
	    turnOnLoadManagers();
	    
	} catch (NoSuchKeyException exc) {
	    System.out.println(exc.toString());
	} 
	 catch (RegistryException exc) {
	     System.out.println( exc.toString() );
	}
      
	return true;
    }


	/**
	 * Checks the script directory chosen in the form. The non-Windows message is hard-coded
	 * because the resource bundle is only fetched afterwards.
	 */
	public boolean handleScriptDir( DynamoHttpServletRequest pRequest, 
				  DynamoHttpServletResponse pResponse) 
		throws IOException
	{
	clearErrorMessage();
	String errorPage = "configure-cms.jhtml";

	//check for windows nt
	if ( !isWindows() ) {
	    setErrorMessage("The ISAPI Connection Module is only available for Windows NT.");
		pResponse.sendLocalRedirect(errorPage,pRequest);
	    return false;
	}
	mUserResourceBundle = ServerConfig.getUserResourceBundle(pRequest);
	errorPage = "config-iis-scriptdir.jhtml";
	File sDir = new File( mScriptDir );
	if ( !sDir.isDirectory() ) {
	    setErrorMessage("Path: "+mScriptDir+" does not exist.  Please choose again.");
		pResponse.sendLocalRedirect(errorPage,pRequest);
	    return false;
	}
	// Stores the absolute form, which later becomes part of the Filter DLLs and EventMessageFile
	// registry paths.
	mScriptDir = sDir.getAbsolutePath();
	return true;
    }


    /**
     *  Installs DynamoISAPI.dll and DynSock.dll into the script directory.
     */
    private boolean installDLLs() {
	return installDLLs( true );
    }

    private boolean uninstallDLLs() {
	return installDLLs( false );
    }

    /**
     *  Installs or uninstalls DynamoISAPI.dll and DynSock.dll in the
     *  script directory.  When installing, both source files must exist.
     */
    private boolean installDLLs( boolean isInstall ) {
	// Source paths are set only when installing; on removal installFile receives null for them.
	String CMDllPath = null;
	String DynSockDllPath = null;
	if ( isInstall ) {
	    //verify that the CM dll file exists in right spot
	    if ( J2EESERVER_ROOT == null )
	      CMDllPath = smD3_CM_PATH;
	    else
	      CMDllPath = smCM_PATH;
	    File dllFile = new File( CMDllPath );
	    CMDllPath = dllFile.getAbsolutePath();
	    if ( !dllFile.exists() ) {
		String msg = mUserResourceBundle.getString("ISAPIDllMissing");
		Object [] args = { CMDllPath, mScriptDir };
		msg = MessageFormat.format( msg, args );
		setErrorMessage(msg);
		return false;
	    } 

	    // Verify that the DynSock.dll file exists in right spot
	    dllFile = new File( smDYNSOCK_PATH );
	    DynSockDllPath = dllFile.getAbsolutePath();
	    if ( !dllFile.exists() ) {
		String msg = mUserResourceBundle.getString("DynSockLibMissing");
		Object [] args = { DynSockDllPath, mScriptDir };
		msg = MessageFormat.format( msg, args );
		setErrorMessage(msg);
		return false;
	    }      
	    dllFile = null;
	}

	//try and copy the module to the scripts dir
	if ( installFile( smCM_DLL, CMDllPath, mScriptDir, "IIS",
			  isInstall ) ) {
	    // DynSock.dll is handled only if the connection module file succeeded.
	    return installFile( smDYNSOCK_DLL, DynSockDllPath, mScriptDir, "IIS", 
				isInstall );
	} else
	    return false;
    }


    /**
     *  Handle the request to remove the Dynamo ISAPI Connection Module
     */
    public boolean handleRemove( DynamoHttpServletRequest pRequest, 
				 DynamoHttpServletResponse pResponse)
	throws IOException												    {
	// Returns false only after a redirect; every other outcome returns true, with errors in the
	// error message.
	clearErrorMessage();

	//check for windows nt
	if ( !isWindows() ) {
	    setErrorMessage("The ISAPI Connection Module is only available for Windows NT.");
	    return true;
	}
	mUserResourceBundle = ServerConfig.getUserResourceBundle(pRequest);
	String errorPage = "config-iis-decide.jhtml";

	// Verify the module is installed
	if ( ! isDynamoInstalled()) {
	    setErrorMessage( "The IIS Connection Module is not installed.");
	    pResponse.sendLocalRedirect(errorPage,pRequest);
	    return false;
	} 

	// Files are removed before the registry is touched; if removal fails the registry is left
	// unchanged.
	if ( !uninstallDLLs() ) return true;
	
	/////////////////////////////////////////////
	//  Registry Modifications                 //
	/////////////////////////////////////////////
	try {
	    modifyRegistry( false );
	} catch (NoSuchKeyException exc) {
	    System.out.println(exc.toString());
	    setErrorMessage(exc.toString());
	} 
	 catch (RegistryException exc) {
	     System.out.println( exc.toString() );
	     setErrorMessage( exc.toString() );
	}

	return true;
    }

    /**
     *  Modify the Registry to make Dynamo accessible to our server
     */
    private boolean modifyRegistry( boolean isInstall ) throws RegistryException, NoSuchKeyException {
	if (!isWindows() ) return true;

	// All values written below are under the W3SVC Parameters key opened here.
	RegistryKey key = mLocalMachineKey.openSubKey( smPARAMETER_KEY,
						       4 );

	RegistryValue regVal;
	String valueName;

	////////////////////////////////////
	// Add the dll to the filter list //
	////////////////////////////////////
	valueName = "Filter DLLs";
	regVal = null;
	if ( isInstall ) {
	    // There are several cases to handle.  Present values,
	    // missing values, order of values, location of values,
	    // old versions in present values, etc.

	    String newCM = mScriptDir+ SEPARATOR + smCM_DLL;
	    String oldCM = mScriptDir+ SEPARATOR + smCM_DLL_old;
	    
	    try {
		regVal = key.getValue( valueName );
		String filterDLLs = ((RegStringValue)regVal).getData();
		StringBuffer filterDLLsBuffer = new StringBuffer( filterDLLs );
		
		// Remove an old DLL from the list if present
		int index = filterDLLs.indexOf( oldCM );
		// Removes the first occurrence of the old module path plus one following comma, e.g.
		// "S\\Dynamo3ISAPI.dll,a.dll" becomes "a.dll".
		if( index != -1 )
		    {
			// delete string plus possible comma separators
			// one of which is second comma separator after 
			// deleted string (second check, below, prevents
			// the delete call from throwing an exception)
			int end = index + oldCM.length();
			if (end < filterDLLs.length() && 
			    filterDLLs.charAt( end ) == ',' )
			    end ++;
			filterDLLsBuffer.delete( index, end );
		    }

		if( filterDLLsBuffer.length() > 0 ) // have something in there already
		    {
			// The containment test uses the original string, not the edited buffer; the new module
			// is placed first in the filter list.
			if( filterDLLs.indexOf( newCM ) == -1 ) // not already there
			    filterDLLsBuffer.insert(0, newCM + ',' ); // put in front of list
		    }
		else
		    filterDLLsBuffer.append( newCM );

		((RegStringValue)regVal).setData( filterDLLsBuffer.toString() );
	    }
	    catch( NoSuchValueException excNS ) {
		// No Filter DLLs value yet: create one holding only the new module.
		regVal = new RegStringValue(key, valueName, newCM);
	    }
	    key.setValue( valueName, regVal );
	}
	else {
	    // Take the module out of the filter list, with one comma beside it
	    String cm = mScriptDir + SEPARATOR + smCM_DLL;
	    try {
		regVal = key.getValue( valueName );
		String filterDLLs = ((RegStringValue)regVal).getData();
		int index = filterDLLs.indexOf( cm );
		if ( index != -1 ) {
		    int end = index + cm.length();
		    if ( end < filterDLLs.length() && filterDLLs.charAt( end ) == ',' )
			end++;
		    else if ( index > 0 && filterDLLs.charAt( index - 1 ) == ',' )
			index--;
		    ((RegStringValue)regVal).setData( filterDLLs.substring( 0, index ) + filterDLLs.substring( end ) );
		    key.setValue( valueName, regVal );
		}
	    }
	    catch( NoSuchValueException excNS ) {}
	}

	//set the mime types to be returned for Dynamo handled mime types
	String mimeTypesName = "Dynamo MIME Types";
	String logMimeTypesName = "Dynamo Log MIME Types";
	String mimeTypesData = "";
	String logMimeTypesData = "";
	// set mime types names and params if installing
	if (isInstall) {
	    // Values other than 0, 1 and 2 leave both strings empty, and the empty strings are still
	    // written.
	    switch (getTextHtmlHandling()) {
	    case 0:
		mimeTypesData = "dynamo-internal/*";
		logMimeTypesData = "";
		break;
	    case 1:
		mimeTypesData = "dynamo-internal/*,text/html";
		logMimeTypesData = "";
		break;
	    case 2:
		mimeTypesData = "dynamo-internal/*";
		logMimeTypesData = "text/html";
		break;
	    }
	}
	// When removing, the data argument is ignored and the value is deleted.
	installRegValue(key, mimeTypesName, mimeTypesData, isInstall);
	installRegValue(key, logMimeTypesName, logMimeTypesData, isInstall);
	// set the extension url if installing, delete the value if removing
	installRegValue(key, "Dynamo Extension URL", 
			"/scripts/"+smCM_DLL, isInstall);
	

	/////////////////////////////////////
	// Add the load manager to the key //
	/////////////////////////////////////
	String hostPortPairs = "";
	if ( isInstall ) {
	    Enumeration e = getDynamoLoadManagers().elements();
	    while ( e.hasMoreElements() )  {
		LoadManager lm = (LoadManager) e.nextElement();
		// Example: managers host1/8850 and host2/8851 give "host1:8850,host2:8851". With no
		// managers an empty string is written.
		hostPortPairs = hostPortPairs + lm.getName() + ":" + lm.getPort() + ",";
	    }
	    // strip the trailing comma
	    if ( hostPortPairs.length() > 0 )
		hostPortPairs = hostPortPairs.substring( 0, hostPortPairs.length()-1 );
	}
	installRegValue(key, "Dynamo Managers", hostPortPairs, isInstall);


	// specify the paths to go to dynamo (set if installing, deleted if removing)
	String dynPaths = "/Publishing,/portal,/gear";
	if ( isRefAppsEnabled() )
	    dynPaths += ",/portal-demo,/QuincyFunds,/PioneerCycling,/Motorprise,/EcoVida,/EcoVida-portal,/CSR";
	installRegValue( key, "Dynamo Paths", dynPaths, isInstall );
    

	//close the key
	key.finalize();

	/////////////////////////////////////////////
	// Set up mime types for Dynamo            //
	/////////////////////////////////////////////
	if ( isInstall ) {
	    // create the sub-key for mime mappings if isInstall
	    key = mLocalMachineKey.createSubKey(smMIMEMAP_KEY,
						     "",
						   2 );
	    //finalize the key
	    key.finalize();
	} 

	// Opened in both modes. Each entry is a value name with empty data; on removal entries already
	// gone are ignored by updateValue.
	key = mLocalMachineKey.openSubKey(smMIMEMAP_KEY,
					  2);
	String mimeValue = "";
	RegStringValue thisVal = null;
	for (int i = 0; i < smMIMEMAP_ENTRIES.length; i++) {
	    thisVal = new RegStringValue(key, smMIMEMAP_ENTRIES[i],
					 mimeValue);
	    updateValue(key, thisVal, isInstall);
	}      
	// Close the key
	key.finalize();

	///////////////////////////////////////////////////////////
	// Specify location of .mc files and supported event types
	///////////////////////////////////////////////////////////
	if ( isInstall ) {
	    // Created, then reopened below, so the same openSubKey serves install and removal.
	    key = mLocalMachineKey.createSubKey( smISAPI_MODULE_KEY,
						 "",
						 2 );
	    //finalize the key
	    key.finalize();
	}
	key = key = mLocalMachineKey.openSubKey(smISAPI_MODULE_KEY, 
						2);
	// Make a reg value for the location of the Message File
	String CMDllLocation = mScriptDir + SEPARATOR + smCM_DLL;
	// The event message file is the installed module in the script directory, not the source copy.
	RegStringValue eventMsgFileVal = 
	    new RegStringValue(key, "EventMessageFile", CMDllLocation);
	// Make a reg value for the types of event to register
	// (error, warning and information)
	RegDWordValue typesSupportedVal = 
	    new RegDWordValue(key, "TypesSupported", 4, 
			      7);

	// set message file and types supported value if installing,
	// delete them if removing
	updateValue(key, eventMsgFileVal, isInstall);
	updateValue(key, typesSupportedVal, isInstall);
	// commit and close
	key.finalize();

	// Values are deleted first, then the key itself. openSubKey above throws if the key is absent,
	// which handleRemove avoids by checking isDynamoInstalled.
	if ( !isInstall ) {
	    // delete the module's event log key
	    mLocalMachineKey.deleteSubKey( smISAPI_MODULE_KEY );
	}
	
	return true;
    }


    /**
     *  Sets the string value if installing, otherwise deletes the value.
     **/
    private void installRegValue( RegistryKey key, 
				  String valueName, 
				  String valueData, 
				  boolean isInstall ) throws RegistryException {

	// Removing a value that does not exist is not an error.
	if ( isInstall ) {
	    RegistryValue regVal = new RegStringValue(key, valueName, valueData);
	    key.setValue( valueName, regVal );
	} else {
	    try {
		key.deleteValue( valueName );
	    } catch ( NoSuchValueException exc ) {}
	}
	return;

    }
    
    /**
     *  Get the document root from the registry
     **/
    @Override
    public String getDocRoot() {
	// The fallback comes from a fresh ServerConfig with an empty server name. On Windows the "/"
	// virtual root overrides it with text before the first comma, e.g. "D:\\site,,5" gives
	// "D:\\site". Registry errors are logged and the fallback is returned.
	ServerConfig sc = new ServerConfig(getNucleus());
	sc.setServerName( "" );
	sc.refresh();
	String docroot = sc.getDocRoot();

	if (!isWindows() ) 
	    return docroot;

	try {
	    RegistryKey key = mLocalMachineKey.openSubKey(smVIRTUAL_ROOTS_KEY,
					  1);
	    try {
		RegStringValue val = (RegStringValue) key.getValue("/");
		docroot = val.getData();
	    } finally {
		key.finalize();
	    }
	    int firstcomma = docroot.indexOf( "," );
	    if ( firstcomma < 1 ) return docroot;
	    docroot = docroot.substring( 0, firstcomma );
	} catch ( NoSuchValueException exc ) {
	    logError( exc.getMessage() );
	} catch ( RegistryException exc ) {
	    logError( exc.getMessage() );
	}
	return docroot;
    }

    /**
     *  Set the registry value if <code>pUpdate</code> is true, otherwise
     *  delete the value.
     **/
    public void updateValue( RegistryKey pKey, RegistryValue pRegVal,
		      boolean pUpdate ) throws RegistryException,
                               NoSuchValueException {

	// Does nothing off Windows, in both modes.
	if (!isWindows() ) 
	    return;
	
	if( pUpdate ) {
	    //add it
	    pKey.setValue( pRegVal );
	} else {
	    //delete it
	    try {
		pKey.deleteValue( pRegVal.getName() );
	    } catch ( NoSuchValueException e ) {
		//ignore case when we want to delete, but value didn't exist
	    }
	}
	return;
    }

}
