package net.lorrono.ctdp06.modderiver.gui.tablecells;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor and renderer for Boolean values
 */
public class BooleanCellEditor extends DefaultCellEditor implements TableCellRenderer {

  private static final long serialVersionUID = 0x1l;

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // The delegate ticks the check box for Boolean.TRUE, so getCellEditorValue returns a Boolean.
    // DefaultCellEditor's own version would ask the table's renderer, which is this class again.
    delegate.setValue(value);
    // The check box handed to the constructor.
    JCheckBox cb = (JCheckBox)super.getComponent();
    // Colours are reset on every call because the renderer shares this check box and may have left
    // selection colours on it.
    cb.setBackground(table.getBackground());
    cb.setForeground(table.getForeground());
    return cb;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // Renderer and editor share one check box, so the same component paints and edits.
    JCheckBox cb = (JCheckBox)getTableCellEditorComponent(table,value,isSelected,row,column);
    if (isSelected) {
      cb.setBackground(table.getSelectionBackground());
      cb.setForeground(table.getSelectionForeground());
    }
    return cb;
  }

  public BooleanCellEditor() {
    super(new JCheckBox());
    JCheckBox cb = (JCheckBox)super.getComponent();
    // Opaque so the background colour is painted; no border so the box fits the cell.
    cb.setOpaque(true);
    cb.setBorder(null);
  }

}
