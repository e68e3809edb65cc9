/*
 * Shows one model element as a vertical stack: its title, its explanation, a read-only two-column
 * table of property names and values, and a row of buttons, with the panel serving as the table's
 * own TableModel. initialize builds all of these from the element it is given, but only
 * setModelElement stores the element that supplies the values column and receives button actions.
 * A button click goes through executeButtonAction to that element, after which the values are
 * re-read and the panel repainted. Values are refreshed by repaint, not by TableModelEvents.
 */
package atg.dms.patchbay.editor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

//--------------------------------------------------------------------------------------------------
/**
 *  A JPanel showing the name, description, and properties (in a table) of a definition file element.
 */
//--------------------------------------------------------------------------------------------------

public class DisplayPanel
  extends JPanel
  implements TableModel
{
    //----------------------------------------------------------------------------------------------
    @SuppressWarnings("hiding")
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/DisplayPanel.java#2 $$Change: 651448 $";
    //----------------------------------------------------------------------------------------------
    public ModelElement getModelElement() {
        return mModelElement;
    }

    /**
     * Element that supplies values and handles button actions; it stays null until
     * setModelElement, and clicks do nothing while it is null.
     */
    ModelElement mModelElement;

    //----------------------------------------------------------------------------------------------

    Vector mTableModelListeners = new Vector();

    /**
     * Taken from the element passed to initialize and never changed afterward; its length fixes
     * the row count, and null means no table is built.
     */
    String[] mPropertyNames;
    /**
     * Re-read from the current element by setModelElement and after each button action; entry i
     * pairs with mPropertyNames[i], and null leaves the value column blank.
     */
    String[] mPropertyValues;

    //----------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public synchronized void addTableModelListener(TableModelListener pListener) {
        mTableModelListeners.addElement(pListener);
    }

    //----------------------------------------------------------------------------------------------

    public synchronized void removeTableModelListener(TableModelListener pListener) {
        mTableModelListeners.removeElement(pListener);
    }

    //----------------------------------------------------------------------------------------------

    public synchronized TableModelListener[] getTableModelListeners() {
        // Snapshot taken under the lock, so fireTableChanged can notify without holding it; a
        // listener that adds or removes listeners while being notified only affects later events.
        TableModelListener[] ret = new TableModelListener[mTableModelListeners.size()];
        mTableModelListeners.copyInto(ret);
        return ret;
    }

    //----------------------------------------------------------------------------------------------

    public void fireTableChanged(TableModelEvent pEvent) {
        // Every registered listener receives the same event object, in registration order.
        TableModelListener[] listeners = getTableModelListeners();
        for (int i = 0; i < listeners.length; i++) {
            (listeners[i]).tableChanged(pEvent);
        }
    }

    //----------------------------------------------------------------------------------------------

    JTable mTable;

    public void initialize(ModelElement pModelElement) {

        // The panel itself will be a VerticalBox, so different elements can be stacked on top of
        // each other.
        Box topPanel = Box.createVerticalBox();
        add(topPanel);

        // Let's get the title from the ModelElement. This is the name of the ModelElement.
        JLabel label = new JLabel(pModelElement.getDisplayTitle());
        topPanel.add(label);

        // Now we get the ModelElement's explanation, and display it.
        label = new JLabel(pModelElement.getDisplayExplanation());
        topPanel.add(label);

        // Now, we need to make and add the table containing the ModelElement's property names and
        // values, if it has any.
        mPropertyNames = pModelElement.getPropertyNames();
        if (mPropertyNames != null) {
            // The panel is the model, so the table reads its size, headers and cells from
            // getRowCount, getColumnName and getValueAt below.
            mTable = new JTable(this);

            Dimension d = mTable.getPreferredSize();
            // The height is fitted to the property rows plus two more, while the width stays the
            // table's preferred width; with row height 16 and margin 1, three properties give 17 ×
            // 5 = 85 pixels.
            mTable.setPreferredSize(new Dimension(d.width, (mTable.getRowHeight() + mTable.getRowMargin()) * (mPropertyNames.length + 2)));
            topPanel.add(mTable);
        }

        // Now we add the buttons
        String[] buttonNames = pModelElement.getButtonNames();

        if (buttonNames != null) {
            Box b1 = Box.createHorizontalBox();
            for (int i = 0; i < buttonNames.length; i++) {
                // Copied into a final local so that each anonymous listener captures its own
                // label; the changing loop index cannot be captured.
                final String buttonName = buttonNames[i];
                JButton button = new JButton(buttonName);
                button.addActionListener(new ActionListener() {
                    public static final String CLASS_VERSION =
                        "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/DisplayPanel.java#2 $$Change: 651448 $";
                    public void actionPerformed(ActionEvent pEvent) {
                        // The click goes through the panel rather than straight to an element, so
                        // it reaches whichever element is current at click time, and the values
                        // are refreshed afterward.
                        executeButtonAction(buttonName);
                    }
                });
                b1.add(button);
            }
            topPanel.add(b1);
        }
    }

    //----------------------------------------------------------------------------------------------

    public void setModelElement(ModelElement pModelElement) {
        // Labels, table size and buttons are not rebuilt, so the new element's values are shown
        // row by row against the names read in initialize.
        mModelElement = pModelElement;
        mPropertyValues = mModelElement.getPropertyValues();
        // repaint makes the table fetch its cells again through getValueAt; listeners registered
        // through addTableModelListener are not notified.
        repaint();
    }

    //----------------------------------------------------------------------------------------------

    public void executeButtonAction(String pButtonName) {
        if (mModelElement != null) {
            // The action receives this panel and may install a different element while it runs, so
            // the current element is remembered first.
            ModelElement oldModelElement = mModelElement;
            mModelElement.executeButtonAction(this, pButtonName);
            // Values are reloaded only when the element is unchanged; if the element was replaced
            // through setModelElement, that call has already reloaded and repainted.
            if (mModelElement == oldModelElement) {
                mPropertyValues = mModelElement.getPropertyValues();
                repaint();
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    public int getRowCount() {
        // Only the table built when names were non-null asks for this, so mPropertyNames is set
        // whenever it is called.
        return mPropertyNames.length;
    }

    //----------------------------------------------------------------------------------------------

    public int getColumnCount() {
        return 2;
    }

    //----------------------------------------------------------------------------------------------

    public String getColumnName(int pIndex) {
        // Column 0 is headed by the property-name constant and column 1 by the property-value
        // constant; any other index gets null.
        switch (pIndex) {
            case 0:
                return Constants.PROPERTY_NAME;

            case 1:
                return Constants.PROPERTY_VALUE;

            default:
                return null;
        }
    }

    //----------------------------------------------------------------------------------------------

    public Class getColumnClass(int pIndex) {
        return String.class;
    }

    //----------------------------------------------------------------------------------------------

    public boolean isCellEditable(int pRowIndex, int pColumnIndex) {
        // Every cell is read-only, so the empty setValueAt is never reached through cell editing.
        return false;
    }

    //----------------------------------------------------------------------------------------------

    public Object getValueAt(int pRowIndex, int pColumnIndex) {
        switch (pColumnIndex) {
            case 0:
                return mPropertyNames[pRowIndex];

            case 1:
                // When no values are loaded, this case falls through to default and yields null,
                // so the value column shows blank cells.
                if (mPropertyValues != null)
                    return mPropertyValues[pRowIndex];

            default:
                return null;
        }
    }

    //----------------------------------------------------------------------------------------------

    public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
    }
}
