/*
 * Builds the edit dialog for a message source's Nucleus name: one text field that must not be
 * empty, written back into the same MessageSourceElem the dialog was given.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.MessageSourceElem;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Edits the Nucleus name of a MessageSourceElem.
 */
public class MessageSourceDialog extends EditDialog {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/MessageSourceDialog.java#1 $";

    MessageSourceElem mMessageSourceElem;
    JTextField mNucleusNameTextField;

    public MessageSourceElem getMessageSourceElem() { return mMessageSourceElem; }

    public MessageSourceDialog(JComponent pComponent, MessageSourceElem pMessageSourceElem) {
        super(pComponent, Constants.EDIT_MESSAGE_SOURCE_TITLE);
        mMessageSourceElem = pMessageSourceElem;
    }

    public String getInstructions() { return Constants.EDIT_MESSAGE_SOURCE_INSTRUCTIONS; }

    public void initializeInputComponents(Container pContainer) {
        mNucleusNameTextField = new JTextField(mMessageSourceElem.getNucleusName(), 40);
        // Registers the dialog for caret events, so it hears each change to the name as it is
        // typed.
        mNucleusNameTextField.addCaretListener(this);
        addEditorComponents(new String[] { Constants.PROPERTY_NAME_NUCLEUS_NAME },
                            new Component[] { mNucleusNameTextField }, pContainer);
    }

    /**
     * An empty field makes the input invalid; storeInputs then writes the name back with
     * getTextFieldValue.
     */
    public boolean isInputValid() { return !isTextFieldEmpty(mNucleusNameTextField); }

    public void storeInputs() {
        mMessageSourceElem.setNucleusName(getTextFieldValue(mNucleusNameTextField));
    }
}
