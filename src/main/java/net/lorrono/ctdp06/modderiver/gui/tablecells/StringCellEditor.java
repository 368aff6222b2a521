/*
 * Edits and draws text cells with one text field wrapped in a padded panel, shared between editing
 * and drawing. The renderer runs the editor method to load the text and then applies selection
 * colours. Whatever the field holds is committed as is, so an empty field commits an empty string
 * rather than null.
 */
package net.lorrono.ctdp06.modderiver.gui.tablecells;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor and renderer for String values
 */
public class StringCellEditor extends DefaultCellEditor implements TableCellRenderer {

  private static final long serialVersionUID = 0x1l;

  private JPanel p = new JPanel(new BorderLayout());
  private JTextField tf = new JTextField();

  @Override
  public Component getComponent() {
    return p;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // The cast requires the column's values to be Strings or null.
    tf.setText( (String) value);
    tf.setBackground(table.getBackground());
    tf.setForeground(table.getForeground());
    p.setBackground(tf.getBackground());
    p.setBackground(tf.getBackground());
    return p;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                  boolean hasFocus, int row, int column) {
    // Loads the text and the plain colours first; the branch below then overrides the colours for
    // selected cells.
    getTableCellEditorComponent(table,value,isSelected,row,column);
    if (isSelected) {
      tf.setBackground(table.getSelectionBackground());
      tf.setForeground(table.getSelectionForeground());
    }
    else {
      tf.setBackground(table.getBackground());
      tf.setForeground(table.getForeground());
    }
    p.setBackground(tf.getBackground());
    p.setBackground(tf.getBackground());
    return p;
  }

  @Override
  public Object getCellEditorValue() {
    // Unlike the numeric editors, no trimming, parsing or fallback to the model takes place.
    return tf.getText();
  }

  public StringCellEditor() {
    super(new JTextField());
    // Opaque panel and field with 3-pixel struts on each side inset the borderless text inside a
    // filled cell.
    p.setOpaque(true);
    tf.setOpaque(true);
    tf.setBorder(null);
    p.add(Box.createHorizontalStrut(3),BorderLayout.WEST);
    p.add(Box.createHorizontalStrut(3),BorderLayout.EAST);
    p.add(tf,BorderLayout.CENTER);
  }

}
