/*
 * Shows and edits a cell as a combo box over the given model, using the one combo box made in the
 * constructor for both drawing and editing. The renderer runs the editor method to select the
 * cell's value, then applies selection or normal colours. Reading back the chosen value is left to
 * DefaultCellEditor, which returns the combo's selected item.
 */
package net.lorrono.ctdp06.modderiver.gui.tablecells;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor and renderer for a combobox.
 */
public class ListCellEditor extends DefaultCellEditor implements TableCellRenderer {

  private static final long serialVersionUID = 0x1l;

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    JComboBox combo = (JComboBox)super.getComponent();
    combo.setSelectedItem(value);
    combo.setBackground(table.getBackground());
    combo.setForeground(table.getForeground());
    return combo;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // Runs first so the combo shows this cell's value before the colours below replace the
    // editor's.
    getTableCellEditorComponent(table,value,isSelected,row,column);
    JComboBox combo = (JComboBox)super.getComponent();
    if (isSelected) {
      combo.setBackground(table.getSelectionBackground());
      combo.setForeground(table.getSelectionForeground());
    }
    else {
      combo.setBackground(table.getBackground());
      combo.setForeground(table.getForeground());
    }
    return combo;
  }

  public ListCellEditor(ComboBoxModel model) {
    super(new JComboBox(model));
    // The combo box passed to super is the editor's component, so the border change applies to
    // what both methods return.
    JComboBox combo = (JComboBox)super.getComponent();
    combo.setBorder(null);
  }

}
