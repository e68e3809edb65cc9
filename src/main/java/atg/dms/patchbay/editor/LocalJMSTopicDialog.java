/*
 * Edit dialog that collects one local JMS topic name in a single text field.
 * initializeInputComponents fills the field with the current name, and isInputValid rejects an
 * empty field. storeInputs copies the text back into mTopicName, which the caller reads through
 * getTopicName once the dialog reports success.
 */
package atg.dms.patchbay.editor;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

//--------------------------------------------------------------------------------
public class LocalJMSTopicDialog 
  extends EditDialog 
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSTopicDialog.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------
  String mTopicName = "/";
  public String getTopicName() {
    return mTopicName;
  }
  public void setTopicName(String pTopicName) {
    mTopicName = pTopicName;
  }

  JTextField mTextField;

  //------------------------------------------------------------------------------
  public LocalJMSTopicDialog(JComponent pComponent, String pTopicName) {
    super(pComponent, Constants.EDIT_LOCAL_JMS_TOPIC_TITLE);
    // Replaces the "/" field default with the caller's name, which becomes the starting text of
    // the field.
    mTopicName = pTopicName;
  }

  //------------------------------------------------------------------------------
  public String getInstructions() {
    return Constants.EDIT_LOCAL_JMS_TOPIC_INSTRUCTIONS;
  }

  //------------------------------------------------------------------------------
  public void initializeInputComponents(Container pContainer) {
    mTextField = new JTextField(getTopicName(), 40);
    // Pressing Enter in the field fires an action event, which runs doOk.
    mTextField.addActionListener(new ActionListener() {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSTopicDialog.java#2 $$Change: 651448 $";

        public void actionPerformed(ActionEvent pEvent) {
          doOk();
        }});
    // The dialog itself is registered as the caret listener for the field.
    mTextField.addCaretListener(this);
    pContainer.add(mTextField);
  }

  //------------------------------------------------------------------------------
  public boolean isInputValid() {
    // Only emptiness is checked; any other text is accepted, including a name without a leading
    // "/".
    return ! isTextFieldEmpty(mTextField);
  }

  //------------------------------------------------------------------------------
  public void storeInputs() {
    mTopicName = getTextFieldValue(mTextField);
  }

  //------------------------------------------------------------------------------

}
