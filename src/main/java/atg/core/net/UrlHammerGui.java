package atg.core.net;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class is a GUI front end to the URLHammer class.
 * <P> Usage:
 * <P><CODE>java atg.core.net.UrlHammerGui</CODE>
 * <P>
 * The GUI is built using AWT.
 **/

public class UrlHammerGui extends Frame
  {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/UrlHammerGui.java#2 $$Change: 651448 $";

  String mLocation;    // directory or url
  int mNumberOfThreads;    // number of threads
  int mNumberOfCalls;   //number of requests (or script)
  boolean mIsUrl;   //is it url or script ?
  boolean mIsVerbose;   //verbose msgs in urlhammer ?
  boolean mIsPausing;   // request or iteration pausing ?
  boolean mIsUsingCookies;    // sessions
  long mMillis;    // pausing millis; value<0 means random

boolean mCanceled; //has the user canceled the hammer ?

  private Thread mThread;

  //----------------------------------------
  /**
   * Shows the dialog asking how to hammer and, unless the user
   * canceled, runs a URLHammer with the chosen settings.
   */
  public UrlHammerGui()
    {
    // first thing to do: raise the Dialog to query about how to hammer
    new UHDialog();

    // UHDialog is modal, so its constructor blocks until the dialog is hidden, and only then are
    // the fields it set read here. Cancel normally exits the JVM inside the dialog. When pausing
    // is off, -123456 is passed in place of a pause. mMillis is narrowed to int, and the last
    // argument is true for a script.
    if (mCanceled) return;

    // Create URLHammer object with arguments from dialog
    URLHammer uh = new URLHammer(new URLHammerConfig(mLocation,
                                                     mNumberOfThreads,
                                                     mNumberOfCalls,
                                                     mIsPausing?(int)mMillis:-123456,
                                                     mIsVerbose,
                                                     mIsUsingCookies,
                                                     !mIsUrl));
    uh.run();
    uh.reportStats();
    dispose();
    } // end of UrlHammerGui()

  public void doExit(UHDialog pDlg, int pStatus)
    {
    // The dialog is hidden and disposed before the JVM exits.
    pDlg.setVisible(false);
    pDlg.dispose();
    doExit(pStatus);
    } // end of doExit( UHDialog pDlg , int pStatus)

  public void doExit(int pStatus)
    {
    System.exit(pStatus);
    } // end of doExit()


  /**
   * main method
   */
  public static void main( String[] args)
    {
    new UrlHammerGui();
    } // end of main()

  class UHDialog extends Dialog implements ItemListener, ActionListener
  {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/UrlHammerGui.java#2 $$Change: 651448 $";

    /**
     * This class represents the GUI dialog box used by the URLHammerGui class.
     * It pops up when the URLHammerGui class is invoked.  It contains the GUI layout and also handles all
     * event processing.
     **/

      // UI components
      private TextField mLocText;
      private TextField mThreadsText;
      private TextField mCyclesText;
      private CheckboxGroup mCbg;     // radio group for url vs script
      private Checkbox mVerboseCb;
      private Checkbox mCookiesCb;
      private Checkbox mPauseCb;
      private TextField mMillisText;
      private Label mMillisLabel;

      private boolean mErrorStatus = false;

      // Handy GridBagConstraints object
      // (NOTE THAT THIS OBJECT IS SHARED AND MUTATED BY EVERY addGB CALL)
      GridBagConstraints mGbc = new GridBagConstraints();

      UHDialog()
        {
        // The dialog is modal and owned by this frame, which itself is never shown.
        super(UrlHammerGui.this,"UrlHammer", true);

        // setup defaults
        mGbc.insets = new Insets(10,10,5,10);
        mGbc.anchor = GridBagConstraints.WEST;

        // Components must be added and packed before show(), because a modal show() does not
        // return until the dialog closes.
        init();
        pack();
        show();
        } // end of UHDialog()

      void init()
        {
        Font bold = new Font("Dialog", Font.BOLD, 10);
        Font plain = new Font("Dialog", Font.PLAIN, 10);
        setLayout(new GridBagLayout());
        // EXPLANATORY TEXT
        Label info_label =
          new Label("UrlHammer needs either a URL or a script file to run:", Label.LEFT);
        info_label.setFont(bold);
        // The title spans five columns. gridwidth is reset to 1 right after, because mGbc carries
        // over to every later add.
        mGbc.gridwidth = 5;
        mGbc.insets = new Insets(25,20,5,10);
        addGB(this,info_label,0,0);
        mGbc.gridwidth = 1;

        // LABELS AND TEXT FIELDS FOR LOCATION OF URL/SCRIPT

        mCbg = new CheckboxGroup();
        Panel cbpanel = new Panel();
        // Put two checkboxes in one grid, right aligned
        cbpanel.setLayout(new GridLayout(0,1));
        Checkbox cb1 = new Checkbox("URL", false, mCbg);
        Checkbox cb2 = new Checkbox("Script", false, mCbg);
        cb1.setFont(plain);
        cb2.setFont(plain);
        // URL is selected from the start, so startTest always finds a selected checkbox.
        mCbg.setSelectedCheckbox(cb1);
        cbpanel.add(cb1);
        cbpanel.add(cb2);
        mGbc.gridwidth = 1;
        // The radio panel spans rows 1 and 2 beside the location field, so the thread and call
        // fields start at row 3.
        mGbc.gridheight = 2;
        mGbc.insets = new Insets(5,20,0,10);
        addGB(this,cbpanel,0,1);
        mGbc.insets = new Insets(5,10,5,10);

        Panel panel = new Panel();
        panel.setLayout(new BorderLayout());
        mLocText = new TextField(40);
        mLocText.setFont(plain);

        panel.add(mLocText,"Center");
        mGbc.gridwidth = 3;
        mGbc.gridheight = 2;
        addGB(this,panel,1,1);

        // LABELS AND TEXT FIELDS FOR LOAD CONFIGURATION INFO
        // threads
        mGbc.gridwidth = 1;
        mGbc.gridheight = 1;
        mThreadsText = new TextField(6);
        mThreadsText.setFont(plain);
        addGB(this,mThreadsText,1,3);
        // calls
        mCyclesText = new TextField(6);
        mCyclesText.setFont(plain);
        addGB(this,mCyclesText,1,4);

        mGbc.gridwidth = 2;
        mGbc.gridheight = 1;
        Label threads_label = new Label("Number of threads", Label.LEFT);
        threads_label.setFont(plain);
        addGB(this,threads_label,2,3);
        Label cycles_label = new Label("Calls (or script cycles) per thread", Label.LEFT);
        cycles_label.setFont(plain);
        addGB(this,cycles_label,2,4);


        // OPTIONS

        mGbc.insets = new Insets(25,20,0,10);
        // Row 5 is left empty, and the options begin at row 6 after a larger top inset.
        Label options_label = new Label("Options: ", Label.LEFT);
        options_label.setFont(bold);
        mGbc.gridwidth = 1;
        mGbc.gridheight = 1;
        addGB(this,options_label,0,6);

        mGbc.insets = new Insets(25,10,0,10);
        mGbc.gridwidth = 2;
        mGbc.gridheight = 1;
        // verbose
        mVerboseCb = new Checkbox("Verbose output", false);
        mVerboseCb.setFont(plain);
        addGB(this,mVerboseCb,1,6);

        // cookies
        mGbc.insets = new Insets(0,10,0,10);
        // Cookies are on by default.
        mCookiesCb = new Checkbox("Use cookies", true);
        mCookiesCb.setFont(plain);
        addGB(this,mCookiesCb,1,7);

        // pausing
        mPauseCb = new Checkbox("Pause between requests (millis): ", false);
        mPauseCb.addItemListener(this);
        mPauseCb.setFont(plain);
        addGB(this,mPauseCb,1,8);

        mMillisText = new TextField(5);
        // The millis field stays disabled until Pause is checked, and itemStateChanged keeps the
        // two in step.
        mMillisText.setEnabled(false);
        mMillisText.setFont(plain);
        addGB(this,mMillisText,3,8);

        // Layout of buttons
        Panel buttonpanel = new Panel();
        buttonpanel.setLayout(new GridLayout(1,0,10,10));
        // "Go"
        Button go = new Button("Go");
        go.setFont(plain);
        go.addActionListener(this);
        // "Cancel"
        Button cancel = new Button("Cancel");
        cancel.setFont(plain);
        cancel.addActionListener(this);
        // "Help"
        Button help = new Button("Help");
        help.setFont(plain);
        help.addActionListener(new ActionListener() {
            public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/UrlHammerGui.java#2 $$Change: 651448 $";
            public void actionPerformed(ActionEvent pActionEvent) { doHelpDialog(); }
          });

        buttonpanel.add(help);
        buttonpanel.add(cancel);
        buttonpanel.add(go);

        mGbc.gridwidth = 6;
        // The buttons span six columns and are centered. They are added last, so the anchor change
        // reaches no other component.
        mGbc.insets = new Insets(35,0,25,0);
        mGbc.anchor = GridBagConstraints.CENTER;
        addGB(this,buttonpanel,0,10);
        } // end of init()

      /**
       * Utility method to simplify calling of GridBagLayout.add(....)
       */
      void addGB(Container pContainer, Component pComponent, int pX, int pY)
        {
        // Only the grid position is set here. Width, height, insets and anchor are whatever the
        // last caller left in mGbc, so the order of the calls decides the layout.
        mGbc.gridx = pX;
        mGbc.gridy = pY;
        pContainer.add(pComponent, mGbc);
        } // end of addGB()

      // --------------------------------------
      // --------------------------------------
      // Event Handling Happens Here
      // --------------------------------------
      // --------------------------------------

      // ----------------------------------
      // handle pause checkbox item state changes
      public void itemStateChanged(ItemEvent pItemEvent)
        {
        if (pItemEvent.getStateChange() == ItemEvent.SELECTED)
          {
          mMillisText.setEnabled(true);
          }
        else
          {
          mMillisText.setEnabled(false);
          }
        } // end of itemStateChanged()

      // ----------------------------------
      // handle all button events
      public void actionPerformed(ActionEvent pActionEvent)
        {
        String button_name = pActionEvent.getActionCommand();
        // The action command defaults to the button label. Help has its own listener, so only Go
        // and Cancel come here, and any other label shows a fatal error that exits with status 1.
        if (button_name.equals("Go"))
          {
          startTest(pActionEvent);
          }
        else if (button_name.equals("Cancel"))
          {
	  mCanceled=true;
          cancelTest(pActionEvent);
          }
        else
          {
          doErrorDialog("Yikes! you've got a rogue button somewhere.",true);
          }
        } // end of actionPerformed()

      // ----------------------------------
      // validate the input and close the dialog to start the test
      void startTest(ActionEvent pActionEvent)
        {
        // --------------
        // --------------
        // First, do validity checking of the input (argument) fields
        if (mLocText.getText().trim().equals(""))
          {
          // A failed check returns with the dialog still open, so the user can correct the field
          // and press Go again.
          doErrorDialog("Need URL or script to run.",false);
          return;
          }
        if (mThreadsText.getText().trim().equals(""))
          {
          doErrorDialog("Need number of threads.",false);
          return;
          }
        if (mCyclesText.getText().trim().equals(""))
          {
          doErrorDialog("Need number of calls.",false);
          return;
          }
        // Millis are required only when Pause is checked.
        if (mPauseCb.getState() && mMillisText.getText().trim().equals(""))
          {
          doErrorDialog("Deselect Pause or enter millis.",false);
          return;
          }

        // ----------------
        // set values for args
        try
          {
          // Only the integer format is checked, so zero or negative counts pass on unchanged.
          mNumberOfThreads = Integer.parseInt(mThreadsText.getText().trim());
          }
        catch (NumberFormatException exc)
          {
          doErrorDialog("Make sure number of threads is an integer.",false);
          return;
          }

        try
          {
          mNumberOfCalls = Integer.parseInt(mCyclesText.getText().trim());
          }
        catch (NumberFormatException exc)
          {
          doErrorDialog("Make sure number of calls is an integer.",false);
          return;
          }

        // The selection is identified by its label text, so renaming the "URL" checkbox changes
        // this result.
        mIsUrl = mCbg.getSelectedCheckbox().getLabel().equals("URL");
        mLocation = mLocText.getText().trim();
        mIsVerbose = mVerboseCb.getState();
        mIsUsingCookies = mCookiesCb.getState();
        mIsPausing = mPauseCb.getState();

        try
          {
          if (mIsPausing)
            {
            // A decimal point gets its own message. Any other non-numeric text throws, and an
            // error message is shown with the dialog still open.
            if (mMillisText.getText().trim().indexOf(".") == -1)
              mMillis = Long.parseLong(mMillisText.getText().trim());
            else
              {
              doErrorDialog("Millis may not be a float.",false);
              return;
              }
            }
          }
        catch (NumberFormatException exc)
          {
          doErrorDialog("Make sure millis is an integer.",false);
          return;
          }
      
      
        // Hiding the modal dialog releases the blocked show(), and the outer constructor then
        // builds and runs the hammer.
        setVisible(false);
        dispose();
        } // end of startTest()

      // ----------------------------------
      // cancel processing
      void cancelTest(ActionEvent pActionEvent)
        {
        Dialog dlg = (Dialog)getDlgContainer((Component)pActionEvent.getSource());
        dlg.setVisible(false);
        dlg.dispose();
        // The dialog is disposed again inside doExit(this, 0), which then exits with status 0.
        doExit(this,0);
        } // end of cancelTest()

      // ----------------------------------
      // utility method to get the containing dialog box
      Container getDlgContainer(Component pComponent)
        {
        // The search starts at the grandparent, so the component must sit in a panel inside the
        // dialog, as every button here does. With no Dialog above, the top container is returned.
        Container last_container = pComponent.getParent();
        Container temp = null;
        boolean done = false;

        while (!done)
          {
          temp = last_container.getParent();
          if (temp instanceof Dialog)
            {
            last_container = temp;
            done = true;
            }
          else if (temp == null)
            {
            done = true;
            }
          else
            last_container = temp;
          }

        return last_container;
        } // end of GetDlgContainer()

      // ----------------------------------
      // pop up the help dialog box
      void doHelpDialog()
        {
        // the classics
        Dialog dlg = new Dialog(UrlHammerGui.this,"HammerHelp", true);
        Panel text_panel = new Panel();
        // The area has 14 rows and 80 columns. 3 is TextArea.SCROLLBARS_NONE.
        TextArea ta = new TextArea("  \n  URL: should be of the form http://host:port/dir/dir/file.ext \n  Script file: should be the relative or absolute path to the script \n  Threads: a number of threads to run \n  Calls: the number of times each thread calls the URL or the script \n\n  Options: \n    Verbose output: print info from each connection to console \n    Use cookies: each thread (or script iteration) has a unique session id \n    Pause: pause x millis between requests \n           (negative number -> random pause, with number as maximum pause) \n\n", 14,80,3);
        ta.setFont(new Font("Monospaced", Font.PLAIN, 9));
        ta.setEditable(false);
        text_panel.add(ta);
        dlg.add(text_panel,"Center");
        Button ok = new Button("OK");
        ok.setFont(new Font("Dialog", Font.PLAIN, 10));
        ok.addActionListener(new ActionListener() {
            public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/UrlHammerGui.java#2 $$Change: 651448 $";
            // mErrorStatus is true only after a fatal error, and that case exits on its own OK, so
            // this OK only closes help.
            public void actionPerformed(ActionEvent pActionEvent) { handleDialogResponse(pActionEvent); }
          });
        Panel button_panel = new Panel();
        button_panel.add(ok);
        dlg.add(button_panel,"South");
        dlg.pack();
        dlg.show();
        } // end of doHelpDialog()

      // ----------------------------------
      // pop up dialog box for error messages
      void doErrorDialog(String pMessage, boolean pFatal)
        {
        // the classics
        Font font = new Font("Dialog", Font.PLAIN, 10);
        // The flag is set before the modal show, so handleDialogResponse reads the value for this
        // dialog.
        mErrorStatus = pFatal;
        Panel msg_panel = new Panel();
        Panel button_panel = new Panel();
        Dialog dlg = new Dialog(UrlHammerGui.this, true);
        Label message = new Label(pMessage);
        message.setFont(font);
        msg_panel.add(message);
        dlg.add(msg_panel,"Center");
        Button ok = new Button("OK");
        ok.setFont(font);
        ok.addActionListener(new ActionListener() {
            public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/UrlHammerGui.java#2 $$Change: 651448 $";
            public void actionPerformed(ActionEvent pActionEvent) { handleDialogResponse(pActionEvent); }
          });
        button_panel.add(ok);
        dlg.add(button_panel,"South");
        dlg.pack();
        dlg.show();
        } // end of doErrorDialog()

      // ----------------------------------
      // handle all dialog responses
      void handleDialogResponse(ActionEvent pActionEvent)
        {
        Dialog dlg = (Dialog)getDlgContainer((Component)pActionEvent.getSource());
        dlg.setVisible(false);
        dlg.dispose();
        // A non-fatal error only closes the message and returns to the input dialog. A fatal one
        // exits with status 1.
        if (mErrorStatus) doExit(this,1);
        } // end of handleDialogResponse()

  } // end of class UHDialog

  } // end of class UrlHammerGui()
