/*
 * Builds the edit dialog for an input port's name: a single text field that must not be empty,
 * written back into the same InputPortElem the dialog was given.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.InputPortElem;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Edits the port name of an InputPortElem.
 */
public class InputPortDialog extends EditDialog {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/InputPortDialog.java#1 $";

    InputPortElem mInputPortElem;
    JTextField mPortNameTextField;

    public InputPortElem getInputPortElem() { return mInputPortElem; }

    public InputPortDialog(JComponent pComponent, InputPortElem pInputPortElem) {
        super(pComponent, Constants.EDIT_INPUT_PORT_TITLE);
        mInputPortElem = pInputPortElem;
    }

    public String getInstructions() { return Constants.EDIT_INPUT_PORT_INSTRUCTIONS; }

    public void initializeInputComponents(Container pContainer) {
        mPortNameTextField = new JTextField(mInputPortElem.getPortName(), 40);
        // Registers the dialog for caret events, so it is notified as the name is typed or
        // deleted.
        mPortNameTextField.addCaretListener(this);
        addEditorComponents(new String[] { Constants.PROPERTY_NAME_PORT_NAME },
                            new Component[] { mPortNameTextField }, pContainer);
    }

    /**
     * An empty port name makes the input invalid; any other text is accepted and stored by
     * storeInputs.
     */
    public boolean isInputValid() { return !isTextFieldEmpty(mPortNameTextField); }

    public void storeInputs() {
        mInputPortElem.setPortName(getTextFieldValue(mPortNameTextField));
    }
}
