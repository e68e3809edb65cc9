package atg.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * A command-line tool class which lets users generate, store and retrieve
 * secret encryption keys to/from a keystore file.
 *
 * @see atg.crypto.SecretKeyGenerator
 *
 **/
public class SecretKeyTool {

    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/crypto/SecretKeyTool.java#2 $$Change: 651448 $";

    //-------------------------------------
    // constants
    //-------------------------------------
    public static String DEFAULT_KEYSTOREFILENAME = System.getProperty("user.home") + File.separatorChar + ".secretkeystore";
    /**
     * These defaults are not final, so code that reassigns them before an operation runs changes
     * what that operation falls back to.
     */
    public static String DEFAULT_STORETYPE = "SKS";
    public static String DEFAULT_PROVIDER = "AtgCE";
    public static String DEFAULT_KEYPROVIDER = "SunJCE";
    public static String DEFAULT_ALIAS = "atgkey";

    // The default provider names the AtgCE provider, so the tool registers it.
    static {
	if (java.security.Security.getProvider(atg.crypto.provider.AtgCE.PROVIDER_NAME) == null)
	    java.security.Security.addProvider(new atg.crypto.provider.AtgCE());
    }

    /**
     * These codes are compared only in main, to pick the handler.
     */
    public static int OP_HELP = 0;
    public static int OP_GENKEY = 1;
    public static int OP_LIST = 2;
    public static int OP_EXPORT = 3;
    public static int OP_DELETE = 4;

    //-------------------------------------
    // member functions
    //-------------------------------------

    /**
     * Generate a symmetric key and identifier in a specified keystore.
     * 
     * @param pArgs an array of command-line arguments
     *
     * @exception Exception if an error occurs generating and storing the key
     *
     **/
    public static void genKeyOperation(String pArgs[])
        throws Exception
    {
	String keyAlgorithm = null;
	String provider = DEFAULT_PROVIDER;
	String keyProvider = null;
	String keyStore = DEFAULT_KEYSTOREFILENAME;
	String alias = DEFAULT_ALIAS;
	String storeType = DEFAULT_STORETYPE;
	String password = null;
	String keyPassword = null;
	boolean verbose = false;
	int keySize = 0;

	// parse the command arguments
	List args = Arrays.asList(pArgs);
	int index = 0;
	// Options are matched exactly, and only the first occurrence counts. A match at index 0 is
	// ignored because that slot holds the operation name. The value is simply the next argument,
	// so "-alias -v" sets the alias to "-v". An option given last throws
	// IndexOutOfBoundsException, which main reports before exiting with -1.
	if ((index = args.indexOf("-alias")) > 0) { alias = (String) args.get(index + 1); }
	if ((index = args.indexOf("-keyalg")) > 0) { keyAlgorithm = (String) args.get(index + 1); }
	if ((index = args.indexOf("-keysize")) > 0) { keySize = Integer.parseInt((String) args.get(index + 1)); }
	if ((index = args.indexOf("-keystore")) > 0) { keyStore = (String) args.get(index + 1); }
	if ((index = args.indexOf("-password")) > 0) { password = (String) args.get(index + 1); }
	if ((index = args.indexOf("-keypassword")) > 0) { keyPassword = (String) args.get(index + 1); }
	if ((index = args.indexOf("-provider")) > 0) { provider = (String) args.get(index + 1); }
	if ((index = args.indexOf("-keyprovider")) > 0) { keyProvider = (String) args.get(index + 1); }
	if ((index = args.indexOf("-storetype")) > 0) { storeType = (String) args.get(index + 1); }
	if ((index = args.indexOf("-v")) > 0) { verbose = true; }

	// create the generator and generate the key
	SecretKeyGenerator secretKeyGenerator = new SecretKeyGenerator(keySize, keyAlgorithm, keyProvider);
	if (verbose) {
	    System.out.println("Generating SecretKey keySize=" + secretKeyGenerator.getKeySize() + 
			       " keyalg=" + secretKeyGenerator.getKeyAlgorithm() + 
			       " provider=" + secretKeyGenerator.getProvider()); }
	// The key is generated before the keystore is touched, so a failure while loading the store
	// discards it and writes nothing.
	SecretKey secretKey = secretKeyGenerator.generateSecretKey();

	// load the keystore, and initialize it if necessary
	if (verbose) { System.out.println("Loading keystore=" + keyStore + " password=" + mask(password) + " storetype=" + storeType + " provider=" + provider); }
	KeyStore secretKeyStore = KeyStore.getInstance(storeType, provider);
	File f = new File(keyStore);
	// An existing file is loaded so that its entries survive the rewrite below. With no file,
	// load(null, ...) starts an empty keystore, which store() then writes as a new file.
	if (f.exists()) {
	    FileInputStream fis = null;
	    try {
		fis = new FileInputStream(f);
		if (password != null) {
		    secretKeyStore.load(fis, password.toCharArray());
		} else {
		    secretKeyStore.load(fis, null);
		}
	    } finally {
		// fis stays null if the constructor threw, so only a stream that was opened gets closed.
		if (fis != null) { fis.close(); }
	    }
	} else {
	    if (password != null) {
		secretKeyStore.load(null, password.toCharArray());
	    } else {
		secretKeyStore.load(null, null);
	    }
	}

	// add the key to the keystore
	if (verbose) { System.out.println("Adding key=" + alias + " to keystore=" + keyStore + " keypassword=" + mask(keyPassword)); }
	if (keyPassword != null) {
	    // An entry already stored under this alias is replaced. The chain is null because a secret
	    // key has no certificate.
	    secretKeyStore.setKeyEntry(alias, secretKey, keyPassword.toCharArray(), null);
	} else {
	    secretKeyStore.setKeyEntry(alias, secretKey, null, null);
	}

	// store the keystore back out to disk
	if (verbose) { System.out.println("Storing keystore=" + keyStore + " password=" + mask(password)); }
	FileOutputStream fos = null;
	try {
	    // Opening the stream truncates the file, so it is opened only after the new entry is in
	    // the in-memory keystore. Any failure before this point leaves the file as it was.
	    fos = new FileOutputStream(keyStore);
	    if (password != null) {
		secretKeyStore.store(fos, password.toCharArray());
	    } else {
		secretKeyStore.store(fos, null);
	    }
	} finally {
	    if (fos != null) { fos.close(); }
	}

	if (verbose) { System.out.println("Success!"); }
    }

    /**
     * List contents of a keystore.
     * 
     * @param pArgs an array of command-line arguments
     *
     * @exception Exception if an error occurs accessing the keystore
     *
     **/
    public static void listOperation(String pArgs[])
        throws Exception
    {
	String keyStore = DEFAULT_KEYSTOREFILENAME;
	String storeType = DEFAULT_STORETYPE;
	String password = null;
	boolean verbose = false;

	// parse the command arguments
	List args = Arrays.asList(pArgs);
	int index = 0;
	if ((index = args.indexOf("-keystore")) > 0) { keyStore = (String) args.get(index + 1); }
	if ((index = args.indexOf("-password")) > 0) { password = (String) args.get(index + 1); }
	if ((index = args.indexOf("-storetype")) > 0) { storeType = (String) args.get(index + 1); }
	if ((index = args.indexOf("-v")) > 0) { verbose = true; }

	// load the keystore
	if (verbose) { System.out.println("Loading keystore=" + keyStore + " password=" + mask(password) + " storetype=" + storeType); }
	// Unlike -genkey, this names no provider, as do export and delete. The store type must
	// therefore come from a provider already registered with the JVM.
	KeyStore secretKeyStore = KeyStore.getInstance(storeType);
	FileInputStream fis = null;
	try {
	    // The file must already exist. A missing one raises FileNotFoundException, which is
	    // handled in main.
	    fis = new FileInputStream(keyStore);
	    if (password != null) {
		secretKeyStore.load(fis, password.toCharArray());
	    } else {
		secretKeyStore.load(fis, null);
	    }
	} finally {
	    if (fis != null) { fis.close(); }
	}

	// list entries
	System.out.println("Your secretkeystore contains " + secretKeyStore.size() + " entry:");
	System.out.println("");

	Enumeration aliases = secretKeyStore.aliases();
	while (aliases.hasMoreElements()) {
	    String alias = (String) aliases.nextElement();
	    Date creationDate = secretKeyStore.getCreationDate(alias);
	    System.out.println("alias=" + alias + 
			       " creationdate=" + creationDate);
	    System.out.println("");
	}
    }

    /**
     * Export the contents of a keystore entry to stdout.
     * 
     * @param pArgs an array of command-line arguments
     *
     * @exception Exception if an error occurs exporting the keystore entry
     *
     **/
    public static void exportOperation(String pArgs[])
        throws Exception
    {
	String keyStore = DEFAULT_KEYSTOREFILENAME;
	String storeType = DEFAULT_STORETYPE;
	String alias = DEFAULT_ALIAS;
	String password = null;
	boolean verbose = false;

	// parse the command arguments
	List args = Arrays.asList(pArgs);
	int index = 0;
	if ((index = args.indexOf("-keystore")) > 0) { keyStore = (String) args.get(index + 1); }
	if ((index = args.indexOf("-alias")) > 0) { alias = (String) args.get(index + 1); }
	if ((index = args.indexOf("-password")) > 0) { password = (String) args.get(index + 1); }
	String keyPassword = password;
	if ((index = args.indexOf("-keypassword")) > 0) { keyPassword = (String) args.get(index + 1); }
	if ((index = args.indexOf("-storetype")) > 0) { storeType = (String) args.get(index + 1); }
	if ((index = args.indexOf("-v")) > 0) { verbose = true; }

	// load the keystore
	if (verbose) { System.out.println("Loading keystore=" + keyStore + " password=" + mask(password) + " storetype=" + storeType); }
	KeyStore secretKeyStore = KeyStore.getInstance(storeType);
	FileInputStream fis = null;
	try {
	    fis = new FileInputStream(keyStore);
	    if (password != null) {
		secretKeyStore.load(fis, password.toCharArray());
	    } else {
		secretKeyStore.load(fis, null);
	    }
	} finally {
	    if (fis != null) { fis.close(); }
	}

	// print the entry and its encoded key
	System.out.println("Your secretkeystore contains " + secretKeyStore.size() + " entry:");
	System.out.println("");

	Date creationDate = secretKeyStore.getCreationDate(alias);
	System.out.println("alias=" + alias + " creationdate=" + creationDate);
	Key key = null;
	if (keyPassword != null) {
	    // Without -keypassword, the store password also serves as the password for recovering the key.
	    key = secretKeyStore.getKey(alias, keyPassword.toCharArray());
	} else {
	    key = secretKeyStore.getKey(alias, null);
	}
	System.out.print("algorithm=" + key.getAlgorithm() + " format=" + key.getFormat() + " encoded=");
	byte[] encoded = key.getEncoded();
	// Each byte is printed as a signed decimal, joined by colons. For example, bytes 0x0A, 0xFF,
	// 0x00 print as "10:-1:0".
	for (int i=0; i<encoded.length; i++) {
	    System.out.print(Byte.toString(encoded[i]));
	    if (i < encoded.length - 1) { System.out.print(":"); }
	}
	System.out.println("");
    }

    /**
     * Delete an entry from a keystore.
     * 
     * @param pArgs an array of command-line arguments
     *
     * @exception Exception if an error occurs deleting the keystore entry
     *
     **/
    public static void deleteOperation(String pArgs[])
        throws Exception
    {
	String keyStore = DEFAULT_KEYSTOREFILENAME;
	String storeType = DEFAULT_STORETYPE;
	String alias = DEFAULT_ALIAS;
	String password = null;
	boolean verbose = false;

	// parse the command arguments
	List args = Arrays.asList(pArgs);
	int index = 0;
	if ((index = args.indexOf("-keystore")) > 0) { keyStore = (String) args.get(index + 1); }
	if ((index = args.indexOf("-password")) > 0) { password = (String) args.get(index + 1); }
	if ((index = args.indexOf("-storetype")) > 0) { storeType = (String) args.get(index + 1); }
	if ((index = args.indexOf("-alias")) > 0) { alias = (String) args.get(index + 1); }
	if ((index = args.indexOf("-v")) > 0) { verbose = true; }

	// load the keystore
	if (verbose) { System.out.println("Loading keystore=" + keyStore + " password=" + mask(password) + " storetype=" + storeType); }
	KeyStore secretKeyStore = KeyStore.getInstance(storeType);
	FileInputStream fis = null;
	try {
	    fis = new FileInputStream(keyStore);
	    if (password != null) {
		secretKeyStore.load(fis, password.toCharArray());
	    } else {
		secretKeyStore.load(fis, null);
	    }
	} finally {
	    if (fis != null) { fis.close(); }
	}

	// remove the key from the keystore
	if (verbose) { System.out.println("Removing key=" + alias + " to keystore=" + keyStore); }
	secretKeyStore.deleteEntry(alias);

	// store the keystore back out to disk
	if (verbose) { System.out.println("Storing keystore=" + keyStore + " password=" + mask(password)); }
	FileOutputStream fos = null;
	try {
	    fos = new FileOutputStream(keyStore);
	    if (password != null) {
		secretKeyStore.store(fos, password.toCharArray());
	    } else {
		secretKeyStore.store(fos, null);
	    }
	} finally {
	    if (fos != null) { fos.close(); }
	}

	if (verbose) { System.out.println("Success!"); }
    }

    /**
     * Hide a password in verbose output, keeping only whether it was given.
     **/
    private static String mask(String pPassword)
    {
	// Returning null keeps "password=null" in verbose output, so an absent password can be told
	// apart from a given one. A given password never shows its text or length.
	return (pPassword == null) ? null : "********";
    }

    /**
     * Print the usage information.
     * 
     * @param pArgs an array of command-line arguments
     * 
     * @exception Exception if an error occurs displaying usage information
     *
     **/
    public static void helpOperation(String pArgs[])
        throws Exception
    {
	usage(pArgs);
    }

    /**
     * Print the usage information.
     * 
     * @param pArgs an array of command-line arguments
     * 
     **/
    public static void usage(String pArgs[])
    {
	System.err.println("");
	System.err.println("secretkeytool usage:");
	System.err.println("");
	System.err.println("-help");
	System.err.println("");
	System.err.println("-genkey [-v] [-alias <alias>] [-keyalg <keyalg>]");
	System.err.println("        [-keysize <keysize>] [-keystore <secretkeystore>]");
	System.err.println("        [-password <password>] [-keypassword <password>]");
	System.err.println("        [-provider <provider>] [-keyprovider <provider>]");
	System.err.println("        [-storetype <storetype>]");
	System.err.println("");
	System.err.println("-list [-v] [-keystore <keystore>] [-password <password>]");
	System.err.println("      [-storetype <storetype>]");
	System.err.println("");
	System.err.println("-export [-v] [-alias <alias>] [-keystore <secretkeystore>]");
	System.err.println("        [-password <password>] [-keypassword <password>]");
	System.err.println("        [-storetype <storetype>]");
	System.err.println("");
	System.err.println("-delete [-v] [-alias <alias>] [-keystore <secretkeystore]");
	System.err.println("        [-storetype <storetype>]");
	System.err.println("");
    }

    /**
     * Main method which parses command arguments and takes action.
     * 
     * @param pArgs an array of command-line arguments
     * 
     **/
    public static void main(String pArgs[]) {

	int operation = OP_HELP;
	// exit does not return, so the reads of pArgs[0] below happen only when there is at least one
	// argument.
	if (pArgs.length < 1) {
	    usage(pArgs);
	    System.exit(-1);
	}
	// An unrecognised first argument leaves OP_HELP in place, so usage is printed and the exit
	// status is 0.
	if (pArgs[0].equals("-help")) {
	    operation = OP_HELP;
	} else if (pArgs[0].equals("-genkey")) {
	    operation = OP_GENKEY;
	} else if (pArgs[0].equals("-list")) {
	    operation = OP_LIST;
	} else if (pArgs[0].equals("-export")) {
	    operation = OP_EXPORT;
	} else if (pArgs[0].equals("-delete")) {
	    operation = OP_DELETE;
	}

	try {
	    if (operation == OP_HELP) {
		helpOperation(pArgs);
	    } else if (operation == OP_GENKEY) {
		genKeyOperation(pArgs);
	    } else if (operation == OP_LIST) {
		listOperation(pArgs);
	    } else if (operation == OP_EXPORT) {
		exportOperation(pArgs);
	    } else if (operation == OP_DELETE) {
		deleteOperation(pArgs);
	    } else {
		helpOperation(pArgs);
	    }
	} catch (Exception e) {
	    // Every failure from an operation ends here with status -1, including bad option values
	    // such as a non-numeric -keysize.
	    System.err.println(e);
	    e.printStackTrace();
	    System.exit(-1);
	}
	// The explicit exit makes a successful run report status 0.
	System.exit(0);
    }

}
