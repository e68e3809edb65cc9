/*
 * Represents one local JMS topic as a leaf in the editor tree, shown with its name as its single
 * property and with remove and edit buttons. Both actions open a dialog and, when the user
 * confirms, hand control back to the parent LocalJMSTopicsModel. Remove passes this node to
 * removeTopic. Edit stores the new name, rebuilds the property values and calls
 * notifyTopicsChanged. The parent then re-sorts its children and writes all names to the
 * definition file, so this node never writes to that file itself.
 */
package atg.dms.patchbay.editor;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

//--------------------------------------------------------------------------------
/**
 * This is the tree model for a single local JMS Topic node.
 * This class takes care of editing the topic name property and notifying
 * the parent when the topic name changes so the parents can keep sorted
 * (notify them by calling the notifyTopicsChanged() method).
 **/
public class LocalJMSTopicModel
  extends TreeNodeImpl
  implements ModelElement
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/LocalJMSTopicModel.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------
  public EditorModel getEditorModel() {
    return mEditorModel;
  }
  public void setEditorModel(EditorModel pEditorModel) {
    mEditorModel = pEditorModel;
  }
  EditorModel mEditorModel;

  //------------------------------------------------------------------------------
  // topic name
  //------------------------------------------------------------------------------
  String mTopicName;
  public String getTopicName() {
    return mTopicName;
  }
  /**
   * Only the field changes here; mPropertyValues keeps the old name until calculatePropertyValues
   * runs.
   */
  public void setTopicName(String pTopicName) {
    mTopicName = pTopicName;
  }

  /**
   * Parent folder that receives the remove and rename notices; the no-argument constructor leaves
   * it null.
   */
  LocalJMSTopicsModel mLocalJMSTopicsModel;

  //------------------------------------------------------------------------------
  // property values
  //------------------------------------------------------------------------------
  String[] mPropertyNames = {
    Constants.PROPERTY_NAME_TOPIC_NAME
  };

  /**
   * Holds one value per entry in mPropertyNames, namely the current topic name.
   */
  String[] mPropertyValues;

  //------------------------------------------------------------------------------
  // button names
  //------------------------------------------------------------------------------
  String[] mButtonNames = {
    Constants.REMOVE,
    Constants.EDIT
  };

  //------------------------------------------------------------------------------
  public LocalJMSTopicModel() {
  }

  //------------------------------------------------------------------------------
  public LocalJMSTopicModel(LocalJMSTopicsModel pLocalJMSTopicsModel,
                              EditorModel pEditorModel, String pTopicName)
  {
    super(pLocalJMSTopicsModel, false);
    mLocalJMSTopicsModel = pLocalJMSTopicsModel;
    mEditorModel = pEditorModel;
    mTopicName = pTopicName;
    // Must come after the name is assigned, so the displayed property value starts out equal to
    // the topic name.
    calculatePropertyValues();
  }

  //------------------------------------------------------------------------------
  void calculatePropertyValues() {
    // Builds a new array on each call, so an array handed out earlier by getPropertyValues keeps
    // the old name.
    mPropertyValues = new String[] { mTopicName };
  }

  //------------------------------------------------------------------------------
  protected TreeNode[] getChildNodes() {
    // A topic node reports no children, so it is always a leaf.
    return null;
  }

  //------------------------------------------------------------------------------
  // title and explanation
  //------------------------------------------------------------------------------
  public String getDisplayTitle() {
    return Constants.LOCAL_JMS_TOPIC_TITLE;
  }
  public String getDisplayExplanation() {
    return Constants.LOCAL_JMS_TOPIC_EXPLANATION;
  }

  //------------------------------------------------------------------------------
  // property names and values
  //------------------------------------------------------------------------------
  public String[] getPropertyNames() {
    return mPropertyNames;
  }
  public String[] getPropertyValues() {
    return mPropertyValues;
  }

  //------------------------------------------------------------------------------
  // button names
  //------------------------------------------------------------------------------
  public String[] getButtonNames() {
    return mButtonNames;
  }

  //------------------------------------------------------------------------------
  // button actions
  //------------------------------------------------------------------------------
  public void executeButtonAction(Component pComponent, String pButtonName) {
    // Any button other than remove and edit is ignored.
    if(Constants.REMOVE.equals(pButtonName)) {
      handleRemove(pComponent);
    }
    else if(Constants.EDIT.equals(pButtonName))
    {
      handleEdit(pComponent);
    }
  }

  //------------------------------------------------------------------------------
  public void handleRemove(Component pComponent) {
    // Fills the confirmation text pattern with the topic name as its one argument and offers Yes
    // and No choices.
    JOptionPane optionPane =
      new JOptionPane(MessageFormat.format(Constants.CONFIRM_REMOVE_LOCAL_JMS_TOPIC,
                                           new Object[]{ mTopicName }),
                      JOptionPane.QUESTION_MESSAGE,
                      JOptionPane.YES_NO_OPTION);
    JDialog dialog =
      optionPane.createDialog(pComponent,
                              Constants.CONFIRM_REMOVE_LOCAL_JMS_TOPIC_TITLE);
    // The dialog from createDialog is modal, so show blocks until the user answers, and getValue
    // below then holds the choice.
    dialog.show();
    Object optionValue = optionPane.getValue();
    // getValue holds an Integer only when a button was pressed; closing the window leaves null,
    // which fails this test and cancels the removal just as No does.
    if(optionValue instanceof Integer)
    {
      if(((Integer) optionValue).intValue() == JOptionPane.YES_OPTION)
      {
        // The parent finds this node by identity, drops it, and then rewrites the definition file
        // and the tree.
        mLocalJMSTopicsModel.removeTopic(this);
      }
    }
  }

  //------------------------------------------------------------------------------
  public void handleEdit(Component pComponent) {
    // The dialog starts with the current topic name as its text.
    LocalJMSTopicDialog dialog = 
        new LocalJMSTopicDialog((JComponent) pComponent, getTopicName());
    dialog.initialize();
    dialog.runDialog(pComponent);

    // On cancel, the name, the property values and the parent all stay as they were.
    if(dialog.getSuccess()) {
      mTopicName = dialog.getTopicName();
      // The name is set and the property array rebuilt before the parent is notified, because
      // notifyTopicsChanged sorts by getTopicName and writes those names to the definition file.
      calculatePropertyValues();
      mLocalJMSTopicsModel.notifyTopicsChanged();
    }
  }

  //------------------------------------------------------------------------------
  // printing
  //------------------------------------------------------------------------------
  public String toString() { return mTopicName; }

  //------------------------------------------------------------------------------

}
