/*
 * Edits one queue name in a single unlabelled text field. The name passed in seeds the field.
 * storeInputs copies the field back into mQueueName, which the caller reads with getQueueName
 * after a successful run. Pressing Enter in the field calls doOk directly.
 */
package atg.dms.patchbay.editor;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Local JMS Queue dialog
 *
 */
public class LocalJMSQueueDialog extends EditDialog {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSQueueDialog.java#2 $$Change: 651448 $";

    /**
     * The constructor replaces this default with the value it receives.
     */
    String mQueueName = "/"; // Default value

    public String getQueueName() {
        return mQueueName;
    }

    public void setQueueName(String pQueueName) {
        mQueueName = pQueueName;
    }


    /**
     * Constructor
     */

    public LocalJMSQueueDialog(JComponent pParent, String pQueueName) {
        super(pParent, Constants.EDIT_LOCAL_JMS_QUEUE_TITLE);
        mQueueName = pQueueName;

        return;
    }

    public String getInstructions() {
        return Constants.EDIT_LOCAL_JMS_QUEUE_INSTRUCTIONS;
    }



     /**
      * Input components
      */
     JTextField mTextField;

     public void initializeInputComponents(Container pContainer) {
        mTextField = new JTextField(getQueueName(), 40);

        // Enter submits the dialog through doOk.
        mTextField.addActionListener(new ActionListener() {
            public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSQueueDialog.java#2 $$Change: 651448 $";

            public void actionPerformed(ActionEvent pEvent) {
                doOk();
            }
        });

        mTextField.addCaretListener(this);

        // Added without a label, unlike the labelled editors of other dialogs.
        pContainer.add(mTextField);
    }

    public boolean isInputValid() {
        // An empty name is rejected.
        if (isTextFieldEmpty(mTextField)) {
            return false;
        }

        return true;
    }

    public void storeInputs() {
        // Stored only in this dialog; the caller must copy it out.
        mQueueName = getTextFieldValue(mTextField);
    }

}
