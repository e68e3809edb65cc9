package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.MessageTypeElem;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * <code>MessageTypeModel</code> is an implementation of 
 * <code>ModelElement</code> which corresponds to the
 * <it>MessageType</it> element of a patch bay
 * definition file.  It has no children.
 */
public class
MessageTypeModel
extends TreeNodeImpl
implements ModelElement
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/MessageTypeModel.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  EditorModel     mEditorModel;
  MessageTypeElem mMessageTypeElem;
  MessageFamilyModel mMessageFamily;

  //-------------------------------------
  // properties
  //-------------------------------------

  /**
   * Returns a pointer to this object's associate <code>EditorModel</code>.
   * 
   * @return A pointer to this object's associate <code>EditorModel</code>.
   */
  public EditorModel
  getEditorModel()
  {
    return mEditorModel;
  }

  /**
   * Sets this object's associate <code>EditorModel</code>.
   * 
   * @param pEditorModel  A pointer to this object's associate <code>EditorModel</code>.
   */
  public void
  setEditorModel
    (EditorModel  pEditorModel)
  {
    mEditorModel = pEditorModel;
  }

  public MessageTypeElem
  getMessageTypeElem()
  {
    return mMessageTypeElem;
  }

  public void
  setMessageTypeElem
    (MessageTypeElem  pMessageTypeElem)
  {
    mMessageTypeElem = pMessageTypeElem;
  }

  //-------------------------------------
  // class members
  //-------------------------------------

  String[] mPropertyNames =
  {
    Constants.PROPERTY_NAME_JMS_TYPE,
    Constants.PROPERTY_NAME_MESSAGE_CLASS
  };

  /**
   * Parallel to mPropertyNames: index 0 holds the JMS type and index 1 the message class. Only
   * calculatePropertyValues refreshes it.
   */
  String[] mPropertyValues;

  /**
   * The names of the buttons shown for this element.
   */
  String[] mButtonNames =
  {
    Constants.REMOVE,
    Constants.EDIT
  };
  
  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates an uninitialized <code>MessageTypeModel</code> instance.
   */
  public
  MessageTypeModel
    ()
  {
  }

  /**
   * Creates a <code>MessageTypeModel</code> object which represents the
   * supplied MessageTypeElem.
   * 
   * @param pMessageFamilyModel The MessageFamilyModel which contains this MessageTypeModel.
   * @param pEditorModel      A pointer to this object's associate <code>EditorModel</code>.
   * @param pMessageTypeElem  A pointer to the MessageTypeElem this object represents.
   */
  public
  MessageTypeModel
    (MessageFamilyModel pMessageFamilyModel,
     EditorModel        pEditorModel,
     MessageTypeElem    pMessageTypeElem)
  {
    super(pEditorModel,false);
    mEditorModel     = pEditorModel;
    mMessageFamily   = pMessageFamilyModel;
    mMessageTypeElem = pMessageTypeElem;
    // Must come last, because it reads mMessageTypeElem and getPropertyValues returns the cached
    // array directly.
    calculatePropertyValues();
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  
  /**
   * Calculates <code>mPropertyValues</code>.  Called by the
   * constructor and by <code>handleEdit</code>.
   */
  void
  calculatePropertyValues
    ()
  {
    // Builds a new array on each call, so an array already handed out keeps its old values.
    mPropertyValues = new String[]
    {
      mMessageTypeElem.getJmsType(),
      mMessageTypeElem.getMessageClass()
    };
  }

  /**
   * Returns the children of this node.
   */
  protected TreeNode[]
  getChildNodes()
  {
    // A message type is a leaf.
    return null;
  }
  
  //-------------------------------------
  // interface ModelElement methods
  //-------------------------------------
  
  public String
  getDisplayTitle()
  {
    return Constants.MESSAGE_TYPE_TITLE;
  }

  public String
  getDisplayExplanation()
  {
    return Constants.MESSAGE_TYPE_EXPLANATION;
  }

  public String[]
  getPropertyNames()
  {
    return mPropertyNames;
  }
  
  public String[]
  getPropertyValues()
  {
    return mPropertyValues;
  }
  
  public String[]
  getButtonNames()
  {
    return mButtonNames;
  }

  /**
   * Shows a confirm message dialog if the remove button is clicked.
   * Shows a <code>MessageTypeDialog</code> if the edit button is clicked.
   */
  public void
  executeButtonAction
    (Component pComponent,
     String    pButtonName)
  {
    if (Constants.REMOVE.equals(pButtonName))
      handleRemove(pComponent);
    else if (Constants.EDIT.equals(pButtonName))
      handleEdit(pComponent);
  }

  /*
   * Shows a confirm message dialog and removes this
   * object from the tree model if the user says to.
   */
  public void
  handleRemove
    (Component pComponent)
  {
    // The JMS type is the only argument formatted into the confirmation text.
    JOptionPane optionPane =
      new JOptionPane
      (MessageFormat.format(Constants.CONFIRM_REMOVE_MESSAGE_TYPE,
                            new Object[]
                            {
                              mMessageTypeElem.getJmsType()
                            }),
       JOptionPane.QUESTION_MESSAGE,
       JOptionPane.YES_NO_OPTION);
    JDialog dialog =
      optionPane.createDialog(pComponent,
                              Constants.CONFIRM_REMOVE_MESSAGE_TYPE_TITLE);
    // The dialog from createDialog is modal, so getValue below is read only after the user
    // answers.
    dialog.show();
    Object optionValue = optionPane.getValue();
    // Closing the dialog without choosing gives a non-Integer value, which counts as no. Only YES
    // removes the node, and the family model performs the removal.
    if ((optionValue instanceof Integer) &&
        (((Integer)optionValue).intValue() == JOptionPane.YES_OPTION))
      mMessageFamily.removeMessageType(this);
  }

  /*
   * Brings up a MessageTypeDialog.
   */
  public void
  handleEdit
    (Component pComponent)
  {
    // pComponent must be a JComponent, or this cast throws ClassCastException.
    MessageTypeDialog dialog =
      new MessageTypeDialog((JComponent)pComponent,mMessageTypeElem);
    dialog.initialize();
    dialog.runDialog(pComponent);
    // The dialog wrote into mMessageTypeElem itself, so recomputing the cached values is enough.
    // toString returns the JMS type, so the refresh also updates the node's label.
    if (dialog.getSuccess()) {
      calculatePropertyValues();
      mEditorModel.getTreeModel().nodeStructureChanged(this);
      mEditorModel.notifyModelChanged();
    }
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------
  
  public String
  toString()
  {
    return mMessageTypeElem.getJmsType();
  }
  
}
