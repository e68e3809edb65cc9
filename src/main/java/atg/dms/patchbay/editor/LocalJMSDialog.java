/*
 * Edits the JNDI prefix of a local JMS element through one labelled text field. storeInputs writes
 * straight into the element passed to the constructor, so after a successful run the caller sees
 * the new prefix on that same object.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.LocalJmsElem;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Local JMS attributes dialog
 *
 */
public class LocalJMSDialog extends EditDialog {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSDialog.java#2 $$Change: 651448 $";

    LocalJmsElem mLocalJmsElem;

    public LocalJmsElem getLocalJmsElem() {
        return mLocalJmsElem;
    }

    public void setLocalJmsElem(LocalJmsElem pLocalJmsElem) {
        mLocalJmsElem = pLocalJmsElem;
    }


    /**
     * Constructor
     */

    public LocalJMSDialog(JComponent pParent, LocalJmsElem pLocalJmsElem) {
        super(pParent, Constants.EDIT_LOCAL_JMS_TITLE);
        // The element is shared with the caller, not copied here.
        mLocalJmsElem = pLocalJmsElem;

        return;
    }

    public String getInstructions() {
        return Constants.EDIT_LOCAL_JMS_INSTRUCTIONS;
    }



     /**
      * Input components
      */
     JTextField mJndiPrefixTextField;

     public void initializeInputComponents(Container pContainer) {
        // The field starts with the current prefix and is 40 columns wide.
        mJndiPrefixTextField = new JTextField(mLocalJmsElem.getJndiPrefix(), 40);
        // Lets the dialog react to each caret change in the field.
        mJndiPrefixTextField.addCaretListener(this);

        String [] labelValues = {Constants.PROPERTY_NAME_JNDI_PREFIX};
        Component[] editors = {mJndiPrefixTextField};
        addEditorComponents(labelValues, editors, pContainer);
    }

    public boolean isInputValid() {
        // An empty prefix is rejected.
        if (isTextFieldEmpty(mJndiPrefixTextField)) {
            return false;
        }

        return true;
    }

    public void storeInputs() {
        // Overwrites the prefix on the shared element.
        mLocalJmsElem.setJndiPrefix(getTextFieldValue(mJndiPrefixTextField));
    }



}
