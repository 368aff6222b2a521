/*
 * Edits and draws float table cells with one shared text field inside a padded panel, so one
 * instance can serve as a column's editor and its renderer. Each editor or renderer call first
 * runs prepareComponent, which records the table, row and column and fills in the text.
 * getCellEditorValue later reads that text back, clamps it into the constructor's range, and falls
 * back to the model's current value when the text does not parse. A null value means the cell is
 * left as it is: the renderer shows a greyed placeholder, and an empty edit yields null.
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
 * Cell editor and renderer for float values
 */
public class FloatCellEditor extends DefaultCellEditor implements TableCellRenderer {

  private static final long serialVersionUID = 0x1L;

  /**
   * Inclusive bounds for every parsed value; with min 0 and max 1, input 1.5 gives 1.0 and -2
   * gives 0.0.
   */
  private final float min,max;

  private JPanel p = new JPanel(new BorderLayout());
  private JTextField tf = new JTextField();
  /**
   * Set by the most recent editor or renderer call; getCellEditorValue rereads the model at this
   * table and cell on invalid input, and table is null before the first call.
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
    // In the editor, null becomes empty text, so committing it unchanged returns null again.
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
        float newValue = Float.parseFloat(text);
        newValue = Math.max(min,Math.min(newValue,max));
        return newValue;
      }
      catch (NumberFormatException e) {
        // invalid input: keep the value currently stored in the model
        if (table==null) return null;
        // Uses the row and column stored by whichever editor or renderer call ran last on this
        // instance.
        return table.getModel().getValueAt(r,c);
      }
    }
  }

  public FloatCellEditor(float min, float max) {
    super(new JTextField());
    this.min = min;
    this.max = max;
    // Opaque so the chosen background fills the whole cell; the 3-pixel struts pad the borderless
    // field on both sides.
    p.setOpaque(true);
    tf.setOpaque(true);
    tf.setBorder(null);
    p.add(Box.createHorizontalStrut(3),BorderLayout.WEST);
    p.add(Box.createHorizontalStrut(3),BorderLayout.EAST);
    p.add(tf,BorderLayout.CENTER);
  }

}
