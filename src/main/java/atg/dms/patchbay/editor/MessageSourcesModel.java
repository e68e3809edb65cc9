package atg.dms.patchbay.editor;

import atg.dms.patchbay.definitionfile.MessageSourceElem;
import atg.dms.patchbay.definitionfile.OutputDestinationElem;
import atg.dms.patchbay.definitionfile.OutputPortElem;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

/**
 * <code>MessageSourcesModel</code> is an implementation of 
 * <code>ModelElement</code> which corresponds to the
 * <it>MessageSources</it> element of a patch bay
 * definition file.  It supports adding objects of type
 * <code>MessageSourceModel</code>.
 */
public class
MessageSourcesModel
extends TreeNodeImpl
implements ModelElement
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/MessageSourcesModel.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  EditorModel       mEditorModel;
  PatchBayModel     mPatchBayModel;
  /**
   * Kept in the same order as the MessageSources array of the definition file.
   * notifyChildrenChanged writes this order back to the file.
   */
  MessageSourceModel[] mChildNodes;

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

  //-------------------------------------
  // class members
  //-------------------------------------

  /**
   * The names of the buttons shown for this element.
   */
  String[] mButtonNames =
  {
    Constants.ADD_MESSAGE_SOURCE
  };
  
  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates an uninitialized <code>MessageSourcesModel</code> instance.
   */  
  public
  MessageSourcesModel
    ()
  {
  }

  /**
   * Creates <code>MessageSourceModel</code> objects which represent the
   * MessageSourceElems of the definition file.
   * 
   * @param pPatchBayModel  The <code>PatchBayModel</code> containing this
   * <code>MessageSourcesModel</code>.
   * @param pEditorModel    A pointer to this object's associate <code>EditorModel</code>.
   */
  public
  MessageSourcesModel
    (PatchBayModel pPatchBayModel,
     EditorModel   pEditorModel)
  {
    super(pPatchBayModel,true);
    mPatchBayModel = pPatchBayModel;
    mEditorModel   = pEditorModel;
    
    // Reads from mEditorModel, so it must stay after the assignment above. One child is made per
    // element, in file order. An empty array gives a node with no children.
    MessageSourceElem[] elems = mEditorModel.getDefinitionFile().getPatchBay().getMessageSources();
    mChildNodes = new MessageSourceModel[elems.length];
    for (int i = 0; i < elems.length; ++i)
      mChildNodes[i] = new MessageSourceModel(this,mEditorModel,elems[i]);
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Returns the index of the supplied <code>MessageSourceModel</code>
   * object, or <code>-1</code> if it is not found.
   * 
   * @param pSource  A <code>MessageSourceModel</code>.
   * @return The index of the supplied <code>MessageSourceModel</code>
   * object, or <code>-1</code> if it is not found.
   */
  int
  findMessageSource
    (MessageSourceModel pSource)
  {
    // Compares by identity, not equals, so only the exact instance held in mChildNodes is found.
    for (int i = 0; i < mChildNodes.length; ++i) {
      if (mChildNodes[i] == pSource)
        return i;
    }
    
    return -1;
  }
  
  /**
   * Removes the supplied <code>MessageSourceModel</code> object.  Does
   * nothing if it is not found.  Notifies the <code>TreeModel</code>
   * iff it is found.
   * 
   * @param pSource  A <code>MessageSourceModel</code> to remove.
   */
  public void
  removeMessageSource
    (MessageSourceModel pSource)
  {
    int i = findMessageSource(pSource);
    if (i >= 0) {
      // Shrinks the array by one and closes the gap. With three children and i = 1, element 0 goes
      // to slot 0 and element 2 to slot 1.
      MessageSourceModel[] newa = new MessageSourceModel[mChildNodes.length - 1];
      System.arraycopy(mChildNodes,0,newa,0,i);
      System.arraycopy(mChildNodes,i+1,newa,i,mChildNodes.length - i - 1);
      mChildNodes = newa;
      // Runs only after mChildNodes has been replaced, so the file and the tree see the new list.
      // A source that is not found changes nothing and sends no notice.
      notifyChildrenChanged();
    }
  }
  
  /**
   * Adds a <code>MessageSourceModel</code> object which contains the
   * supplied MessageSourceElem.  Notifies the <code>TreeModel</code>.
   * 
   * @param pSource  A MessageSourceElem to add.
   */
  public void
  addMessageSource
    (MessageSourceElem pSource)
  {
    // Grows the array by one and appends, so a new source always becomes the last child.
    MessageSourceModel[] newa = new MessageSourceModel[mChildNodes.length + 1];
    System.arraycopy(mChildNodes,0,newa,0,mChildNodes.length);
    newa[newa.length - 1] = new MessageSourceModel(this,mEditorModel,pSource);
    mChildNodes = newa;
    notifyChildrenChanged();
  }
  
  /**
   * Writes the children back to the definition file and notifies the
   * tree model and the editor model.
   */
  public void
  notifyChildrenChanged
    ()
  {
    // Rebuilds the definition file's array from the children, so the children's count and order
    // become the file's.
    MessageSourceElem[] elems = new MessageSourceElem[mChildNodes.length];
    for (int i = 0; i < mChildNodes.length; ++i) 
      elems[i] = mChildNodes[i].getMessageSourceElem();
    mEditorModel.getDefinitionFile().getPatchBay().setMessageSources(elems);
    mEditorModel.getTreeModel().nodeStructureChanged(this);
    mEditorModel.notifyModelChanged();
  }
  
  /**
   * Returns the children of this node.
   */
  protected TreeNode[]
  getChildNodes()
  {
    return mChildNodes;
  }
  
  //-------------------------------------
  // interface ModelElement methods
  //-------------------------------------
  
  public String
  getDisplayTitle()
  {
    return Constants.MESSAGE_SOURCES_TITLE;
  }

  public String
  getDisplayExplanation()
  {
    return Constants.MESSAGE_SOURCES_EXPLANATION;
  }

  public String[]
  getPropertyNames()
  {
    // This node shows no properties, which the ModelElement interface allows by returning null.
    return null;
  }

  public String[]
  getPropertyValues()
  {
    return null;
  }

  public String[]
  getButtonNames()
  {
    return mButtonNames;
  }
  
  /**
   * Brings up a <code>MessageSourceDialog</code> when the add message
   * source button is clicked.
   */
  public void
  executeButtonAction
    (Component pComponent,
     String    pButtonName)
  {
    if (Constants.ADD_MESSAGE_SOURCE.equals(pButtonName))
      handleAddMessageSource(pComponent);
  }

  /*
   * Brings up a <code>MessageSourceDialog</code> object.
   */
  public void
  handleAddMessageSource
    (Component pComponent)
  {
    MessageSourceElem elem = new MessageSourceElem();
    // A new source starts with one output port named by Constants.DEFAULT and no destinations.
    elem.setOutputPorts(new OutputPortElem[]{new OutputPortElem(Constants.DEFAULT,new OutputDestinationElem[0])});
    // pComponent must be a JComponent, or this cast throws ClassCastException.
    MessageSourceDialog dialog = new MessageSourceDialog((JComponent)pComponent,elem);
    dialog.initialize();
    dialog.runDialog(pComponent);
    // The element is added only if the dialog succeeds. Otherwise it is dropped, and neither the
    // tree nor the definition file changes.
    if (dialog.getSuccess())
      addMessageSource(dialog.getMessageSourceElem());
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------
  
  public String
  toString()
  {
    return Constants.MESSAGE_SOURCES;
  }
  
}
