/*
 * Presents the eight parameter rows of a ParametersTableModel as a two-column grid where only the
 * value column can be edited. Renderers and editors are chosen by row: rows 0 to 3 use string
 * cells, rows 4 and 5 boolean cells, and rows 6 and 7 integer cells bounded from 0 to
 * Integer.MAX_VALUE, matching the types ParametersTableModel stores in those rows.
 */
package net.lorrono.ctdp06.modderiver.gui;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.lorrono.ctdp06.modderiver.gui.tablecells.BooleanCellEditor;
import net.lorrono.ctdp06.modderiver.gui.tablecells.IntegerCellEditor;
import net.lorrono.ctdp06.modderiver.gui.tablecells.StringCellEditor;

public class ParametersTable extends JTable
{
	private static final long serialVersionUID = 2836651756585279083L;

    
    /**
     * Column 0 holds the fixed labels, so only column 1 accepts edits.
     */
    public boolean isCellEditable(int row, int column)
    {
        if(column==1)
        	return true;
        return false;
    }

	/**
	 * A new component is built on each call, and column 0 always renders as a string.
	 */
	public TableCellRenderer getCellRenderer( int row, int column )
	{
		if(column==0)
			return new StringCellEditor();
		
		switch(row)
		{
		case 0: return new StringCellEditor();
		case 1: return new StringCellEditor();
		case 2: return new StringCellEditor();
		case 3: return new StringCellEditor();
		case 4: return new BooleanCellEditor();
		case 5: return new BooleanCellEditor();
		case 6: return new IntegerCellEditor ( 0, Integer.MAX_VALUE );
		case 7: return new IntegerCellEditor ( 0, Integer.MAX_VALUE );
		default : return null;
		}
	}

	public TableCellEditor getCellEditor( int row, int column )
	{
		switch(row)
		{
		case 0: return new StringCellEditor();
		case 1: return new StringCellEditor();
		case 2: return new StringCellEditor();
		case 3: return new StringCellEditor();
		case 4: return new BooleanCellEditor();
		case 5: return new BooleanCellEditor();
		case 6: return new IntegerCellEditor ( 0, Integer.MAX_VALUE );
		case 7: return new IntegerCellEditor ( 0, Integer.MAX_VALUE );
		default : return null;
		}
	}

	public ParametersTable(ParametersTableModel dm)
	{
		super(dm);
	}
	
	
}
