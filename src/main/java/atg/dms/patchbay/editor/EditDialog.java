/*
 * Supplies a modal edit dialog that subclasses fill in by providing instructions, input
 * components, a validity test and a store step. initialize lays out the caption, then the subclass
 * inputs, then OK and Cancel, and finishes by setting OK's enabled state from isInputValid. The
 * dialog is also a caret and action listener, so inputs that register it re-run that check on each
 * change. runDialog blocks while the dialog is shown; once it returns, getSuccess tells whether OK
 * stored the inputs. Call initialize before runDialog.
 */
package atg.dms.patchbay.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public abstract class EditDialog
    extends JDialog
    implements CaretListener, ActionListener
{
    //--------------------------------------------------------------------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/EditDialog.java#2 $$Change: 651448 $";
    //--------------------------------------------------------------------------------------------

    boolean mSuccess = false;

    /**
     * True only after OK passed validation and storeInputs ran; Cancel resets it to false.
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean pSuccess) {
        mSuccess = pSuccess;
    }

    JButton mOkButton;
    JButton mCancelButton;

    //--------------------------------------------------------------------------------------------

    public EditDialog(JComponent pComponent, String pTitle) {
        // The owner is the component's top-level window cast to Frame, and the true flag makes the
        // dialog modal; the component must sit in a Frame or in no window at all (a null owner),
        // since any other window type fails the cast.
        super((Frame) pComponent.getTopLevelAncestor(), pTitle, true);
    }

    //--------------------------------------------------------------------------------------------
    // All subclasses should initialize their various components.
    //--------------------------------------------------------------------------------------------

    public void initialize() {

        // The root panel will be a vertical box, so additional components can be added.
        Box topPanel = Box.createVerticalBox();
        // Everything is stacked in one vertical box: caption row, subclass inputs, button row.
        getContentPane().add(topPanel);

        Box b1 = new Box(BoxLayout.X_AXIS);
        topPanel.add(b1);

        // Put the instructions in a JLabel at the top of the dialog.
        JLabel caption = new JLabel(getInstructions());
        b1.add(caption);
        // Glue takes the spare width, keeping the caption at the left edge.
        b1.add(Box.createHorizontalGlue());

        // Subclass inputs go between caption and buttons and are created here, before testValidity
        // reads them at the end of initialize.
        initializeInputComponents(topPanel);

        Box b11 = Box.createHorizontalBox();
        topPanel.add(b11);

        mOkButton = new JButton(Constants.OK);
        mOkButton.addActionListener(new ActionListener() {
            public static final String CLASS_VERSION =
                "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/EditDialog.java#2 $$Change: 651448 $";
            public void actionPerformed(ActionEvent pEvent) {
                // Routed to doOk so that validation still decides, even if the click arrives while
                // input is invalid.
                doOk();
            }
        });

        b11.add(mOkButton);

        mCancelButton = new JButton(Constants.CANCEL);
        mCancelButton.addActionListener(new ActionListener() {
            public static final String CLASS_VERSION =
                "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/EditDialog.java#2 $$Change: 651448 $";
            public void actionPerformed(ActionEvent pEvent) {
                // Cancel stores nothing and only clears the success flag and hides the dialog.
                doCancel();
            }
        });

        b11.add(mCancelButton);
        b11.add(Box.createHorizontalGlue());
        // Sets OK's starting state from the initial inputs; it must come after mOkButton is
        // created, since testValidity uses it.
        testValidity();
    }

    //--------------------------------------------------------------------------------------------

    public void addEditorComponents(String[] pPropertyNames, Component[] pPropertyEditors, Container pContainer) {
        // Builds a two-column grid: labels in column 0 with no horizontal weight, editors in
        // column 1 taking all extra width. The arrays pair by index, so pPropertyEditors needs at
        // least as many entries as pPropertyNames; with no names the added panel is empty.
        JPanel p1 = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        p1.setLayout(layout);

        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridwidth = 1;
        c1.gridheight = 1;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.ipadx = 0;
        c1.ipady = 0;
        c1.insets = new Insets(2, 2, 2, 2);
        c1.anchor = GridBagConstraints.NORTHWEST;
        c1.weightx = 0;
        c1.weighty = 0;

        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 1;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.ipadx = 0;
        c2.ipady = 0;
        c2.insets = new Insets(2, 2, 2, 2);
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.weightx = 1;
        c2.weighty = 0;

        for (int i = 0; i < pPropertyNames.length; i++) {
            JLabel label = new JLabel(pPropertyNames[i]);
            c1.gridy = i;
            // Only the last row gets vertical weight 1, so spare height collects in that row and,
            // with the NORTHWEST anchor, the rows stay packed at the top.
            if (i == pPropertyNames.length - 1)
                c1.weighty = 1;
            // GridBagLayout stores a copy of the constraints, so reusing c1 and c2 with a new
            // gridy for each row is sound.
            layout.setConstraints(label, c1);
            p1.add(label);
            c2.gridy = i;
            if (i == pPropertyNames.length - 1)
                c2.weighty = 1;
            layout.setConstraints(pPropertyEditors[i], c2);
            p1.add(pPropertyEditors[i]);
        }

        pContainer.add(p1);
    }

    //--------------------------------------------------------------------------------------------

    public abstract String getInstructions();

    public abstract void initializeInputComponents(Container pContainer);

    public abstract boolean isInputValid();

    public abstract void storeInputs();

    //--------------------------------------------------------------------------------------------

    public void testValidity() {
        // Runs from initialize and from every caret or combo box event on inputs that registered
        // this dialog, so OK is enabled exactly when isInputValid holds.
        mOkButton.setEnabled(isInputValid());
    }

    //--------------------------------------------------------------------------------------------

    protected void doOk() {
        // Invalid input leaves the dialog open with nothing stored and the success flag unchanged.
        if (isInputValid()) {
            mSuccess = true;
            // Inputs are stored before hiding, so when runDialog returns the caller sees both the
            // flag and the stored values.
            storeInputs();
            // Hiding ends the blocking setVisible(true) call in runDialog.
            setVisible(false);
        }
    }

    //--------------------------------------------------------------------------------------------

    protected void doCancel() {
        mSuccess = false;
        setVisible(false);
    }

    //--------------------------------------------------------------------------------------------

    public void runDialog(Component pComponent) {
        setLocationRelativeTo(pComponent);
        pack();
        // Modal, so this blocks until doOk or doCancel hides the dialog.
        setVisible(true);
    }

    //--------------------------------------------------------------------------------------------
    // Utilities for handling TextFields, ComboBoxes, etc.
    //--------------------------------------------------------------------------------------------

    public boolean isTextFieldEmpty(JTextField pTextField) {
        String text = pTextField.getText();
        // Whitespace-only text counts as empty: "   " trims to "".
        return text == null || text.trim().equals("");
    }

    //--------------------------------------------------------------------------------------------

    public String getTextFieldValue(JTextField pTextField) {
        // Trimmed to match isTextFieldEmpty, so " abc " gives "abc"; a null text stays null.
        String value = pTextField.getText();
        if (value != null)
            value = value.trim();
        return value;
    }

    //--------------------------------------------------------------------------------------------

    public JComboBox createTrueFalseComboBox(String pValue) {
        // Only the two constants are offered; pValue chooses the initial selection by equality.
        Object[] vals = new String[] { Constants.TRUE, Constants.FALSE };
        JComboBox ret = new JComboBox(vals);
        ret.setSelectedItem(pValue);
        return ret;
    }

    //--------------------------------------------------------------------------------------------

    public boolean isComboBoxEmpty(JComboBox pComboBox) {
        Object obj = pComboBox.getSelectedItem();
        // Empty means no selection or the empty string; a string of spaces counts as filled here,
        // unlike the text-field test.
        return obj == null || "".equals(obj);
    }

    //--------------------------------------------------------------------------------------------
    // Will be called when the contents of a text field change. Updates the enabled state of the
    // OK button.
    //--------------------------------------------------------------------------------------------

    public void caretUpdate(CaretEvent pEvent) {
        // Caret events also fire on cursor moves without edits, so isInputValid runs often.
        testValidity();
    }

    //--------------------------------------------------------------------------------------------
    // Will be called when a combo box changes. Updates the enabled state of the OK button.
    //--------------------------------------------------------------------------------------------

    public void actionPerformed(ActionEvent pEvent) {
        testValidity();
    }
}
