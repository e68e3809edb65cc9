package atg.service.dynamo;

import atg.applauncher.dynamo.DynamoServerLauncher;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps command names to the class names of Command implementations. The first program argument
 * selects the command, and the remaining arguments go to its execute method.
 */
public class CommandController  {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/CommandController.java#2 $$Change: 651448 $";  

  //-------------------------------------
  // member variables
  //-------------------------------------

  //-------------------------------------
  // Hashtable of command descriptions. Each map entry
  // maps a command name to a class name. The class name
  // must implement the atg.service.dynamo.Command interface.

  protected static Hashtable sCommandMap = new Hashtable();

  protected static final String[][] kDefaultCommands = {
    { "stopDynamo",       "atg.service.dynamo.StopDynamoCommand" },
    { "checkDynamo",      "atg.service.dynamo.CheckDynamoCommand" },
    { "checkLoadManager", "atg.service.dynamo.CheckLoadManagerCommand" },
    { "loadDarFile",      "atg.service.dynamo.J2EECommands$LoadApplicationCommand" },
    { "reloadDarFile",    "atg.service.dynamo.J2EECommands$ReloadApplicationCommand" },
    { "stopDarFileApps",  "atg.service.dynamo.J2EECommands$StopApplicationCommand" }
  };

  // Static initializer.
  static {
    int defaultCommandsLength = kDefaultCommands.length;
    for (int i = 0; i < defaultCommandsLength; i++) {
      registerCommand(kDefaultCommands[i][0], kDefaultCommands[i][1]);
    } // endfor
  } // end of static initializer

  public static void registerCommand (String commandName,
      String commandClassName) {
    // Registering a name that already exists replaces its class name. Hashtable rejects a null
    // name or class name with a NullPointerException.
    sCommandMap.put(commandName, commandClassName);
  }

  public static void deregisterCommand (String commandName) {
    sCommandMap.remove(commandName);
  }

  //-------------------------------------
  /**
   *   Print out an error message, display the usage msg, and exit.
   */
  public static void usage (String pWhy) {

    System.err.println( pWhy );
    System.err.println ("usage: CommandController [command-name] {arguments *}");
    System.err.println ("                         OR -list");

    System.exit(1);
  }

  //-------------------------------------
  /**
   * An instance of each registered object will be created,
   * and its usage routine will be called.
   */
  public static void listCommandUsages () {
    Command commandInstance;
    Class commandClass = null;
    // Hashtable enumeration order is unspecified, so the listing order can vary. Classes that fail
    // to load or instantiate are skipped without any message.
    Enumeration elements = sCommandMap.elements();
    String commandClassName;

      // Loop through all the elements in sCommandMap...
      while (elements.hasMoreElements()) {
        // Create an instance of each Command implementor...
        try {
          commandClassName = (String)elements.nextElement();
          commandClass     = Class.forName (commandClassName);
          commandInstance  = null;
        }
        catch (Exception ex){ continue; }
        try {
          commandInstance = (Command) commandClass.newInstance();
        }
        catch (Exception ex){ continue; }

        // Display its usage message...
        commandInstance.setOutputStream( System.out );
        commandInstance.setErrorStream( System.err );
        commandInstance.usage("");
      } // end of while (elements.hasMoreElements())
  }

  //-------------------------------------
  public static int invokeCommandController (String[] pArgs) {
    // usage always ends the VM, so the code below never runs with an empty argument array.
    if (pArgs.length == 0){
      usage( "Too few arguments" );
    }

    String command = pArgs[0];
    // If the user just wants the command listing, we print it and
    // leave...
    if (command.equalsIgnoreCase("-list")) {
      listCommandUsages();
      System.exit(0);
    }

    // Command names are matched case-sensitively, unlike "-list".
    if (!sCommandMap.containsKey(command)) {
      usage("Unknown command: "+pArgs[0]);
    }

    String commandClassName = (String) sCommandMap.get(command);

    //Create an instance of the command class
    Class commandClass = null;
    try {
      commandClass = Class.forName (commandClassName);
    } catch (Exception ex) {
      usage("Unknown command class: "+commandClassName);
    }
    Command commandInstance = null;
    try {
      // Needs a public no-argument constructor. Nested classes are registered under their binary
      // names with '$', as in the defaults.
      commandInstance = (Command) commandClass.newInstance();
    } catch (Exception ex) {
      usage("Failed to create command instance: "+commandClassName);
    }

    //Set the I/O streams:
    commandInstance.setInputStream( System.in );
    commandInstance.setOutputStream( System.out );
    commandInstance.setErrorStream( System.err );

    //Remove the command name from the arg list.
    int newLength = pArgs.length - 1;
    // When only the command name is given, newLength is 0 and execute receives an empty array.
    String[] newArgs = new String[newLength];
    System.arraycopy (pArgs, 1, newArgs, 0, newLength);

    return commandInstance.execute(newArgs);
  }

  public static void main(String[] pArgs) {

    DynamoServerLauncher.expandCommandLineArgs(pArgs);
    // The value returned by execute becomes the process exit status.
    System.exit(invokeCommandController( pArgs ));
  } // end of main()

} // end of class CommandController
