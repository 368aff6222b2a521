/*
 * Edits and draws integer table cells with a single text field wrapped in a padded panel, and the
 * same object can be installed as both editor and renderer. Every editor or renderer call goes
 * through prepareComponent, which stores the table and cell and writes the value's text. When
 * editing stops, getCellEditorValue parses the trimmed text, clamps it to the constructor's
 * bounds, and returns the model's existing value if parsing fails. Null stands for keeping the
 * original: it is drawn as a grey placeholder and returned for blank input.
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
 * Cell editor and renderer for integer values
 */
public class IntegerCellEditor extends DefaultCellEditor implements TableCellRenderer {

  private static final long serialVersionUID = 0x1l;

  /**
   * Inclusive limits; with min 1 and max 10, input 0 becomes 1 and input 42 becomes 10.
   */
  private final int min,max;

  private JPanel p = new JPanel(new BorderLayout());
  private JTextField tf = new JTextField();
  /**
   * Remembered from the last prepareComponent call so the invalid-input path can read the model;
   * null until then.
   */
  private JTable table = null;
  private int r,c;

  @Override
  public Component getComponent() {
    return p;
  }

  private void prepareComponent(JTable table, Object value, boolean forEditor, boolean isSelected,
                                boolean hasFocus, int row, int column) {
    this.table = table;
    this.r = row; this.c = column;
    // The editor starts blank for null rather than showing the placeholder, so an untouched commit
    // stays null.
    if (value==null) {
      if (forEditor)
        tf.setText("");
      else
        tf.setText("<keep original>");
    }
    else
      tf.setText(String.valueOf(value));
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    prepareComponent(table,value,true,isSelected,true,row,column);
    tf.setBackground(table.getBackground());
    tf.setForeground(table.getForeground());
    p.setBackground(tf.getBackground());
    p.setBackground(tf.getBackground());
    return p;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                  boolean hasFocus, int row, int column) {
    prepareComponent(table,value,false,isSelected,true,row,column);
    if (isSelected) {
      tf.setBackground(table.getSelectionBackground());
      tf.setForeground(table.getSelectionForeground());
    }
    else {
      tf.setBackground(table.getBackground());
      if (value==null)
        tf.setForeground(tf.getDisabledTextColor());
      else
        tf.setForeground(table.getForeground());
    }
    p.setBackground(tf.getBackground());
    p.setBackground(tf.getBackground());
    return p;
  }

  @Override
  public Object getCellEditorValue() {
    String text = tf.getText().trim();
    if (text.equals(""))
      return null;
    else {
      try {
        // Text such as "2.5", or a number outside the int range, throws NumberFormatException and
        // falls through to the model value.
        int newValue = Integer.parseInt(text);
        newValue = Math.max(min,Math.min(newValue,max));
        return newValue;
      }
      catch (NumberFormatException e) {
        // invalid input: keep the value currently stored in the model
        if (table==null) return null;
        return table.getModel().getValueAt(r,c);
      }
    }
  }

  public IntegerCellEditor(int min, int max) {
    super(new JTextField());
    this.min = min;
    this.max = max;
    // The opaque panel and field, together with the 3-pixel side struts, give the text a small
    // inset on a filled background.
    p.setOpaque(true);
    tf.setOpaque(true);
    tf.setBorder(null);
    p.add(Box.createHorizontalStrut(3),BorderLayout.WEST);
    p.add(Box.createHorizontalStrut(3),BorderLayout.EAST);
    p.add(tf,BorderLayout.CENTER);
  }

}
