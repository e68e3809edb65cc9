/*
 * Dialog that edits the name of a MessageFamilyElem in place. initializeInputComponents shows one
 * labelled text field holding the element's current name, and isInputValid refuses an empty field.
 * storeInputs writes the field text straight into the element given to the constructor. The dialog
 * has no separate result field, so the caller reads the new name from that same element.
 */
package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.MessageFamilyElem;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JTextField;

//--------------------------------------------------------------------------------
public class MessageFamilyDialog 
  extends EditDialog 
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/MessageFamilyDialog.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------
  MessageFamilyElem mMessageFamilyElem;
  public MessageFamilyElem getMessageFamilyElem() {
    return mMessageFamilyElem;
  }
  public void setMessageFamilyElem(MessageFamilyElem pMessageFamilyElem) {
    mMessageFamilyElem = pMessageFamilyElem;
  }

  //------------------------------------------------------------------------------
  JTextField mMessageFamilyNameTextField;

  //------------------------------------------------------------------------------
  public MessageFamilyDialog(JComponent pComponent, MessageFamilyElem pMessageFamilyElem)
  {
    super(pComponent, Constants.EDIT_MESSAGE_FAMILY_TITLE);
    // Only the reference is stored, so storeInputs changes the caller's own object.
    mMessageFamilyElem = pMessageFamilyElem;
  }

  //------------------------------------------------------------------------------
  public String getInstructions() {
    return Constants.EDIT_MESSAGE_FAMILY_INSTRUCTIONS;
  }

  //------------------------------------------------------------------------------
  public void initializeInputComponents(Container pContainer) {
    // Reads the name at this point, so the element must be set before this method runs; 40 is the
    // field width in columns.
    mMessageFamilyNameTextField = new JTextField(mMessageFamilyElem.getMessageFamilyName(), 40);
    mMessageFamilyNameTextField.addCaretListener(this);

    // The labels and the editors are passed in matching order, one label per editor.
    String[] propertyNames = {
      Constants.PROPERTY_NAME_MESSAGE_FAMILY_NAME
    };
    Component[] propertyEditors = {
      mMessageFamilyNameTextField
    };

    addEditorComponents(propertyNames, propertyEditors, pContainer);
  }

  //------------------------------------------------------------------------------
  public boolean isInputValid() {
    // Only an empty field is rejected; any other text is accepted as the family name.
    return
      ! isTextFieldEmpty(mMessageFamilyNameTextField);
  }

  //------------------------------------------------------------------------------
  public void storeInputs() {
    // Until this runs, the element keeps its old name, whatever is typed into the field.
    mMessageFamilyElem.setMessageFamilyName(getTextFieldValue(mMessageFamilyNameTextField));
  }

  //------------------------------------------------------------------------------
  
}
