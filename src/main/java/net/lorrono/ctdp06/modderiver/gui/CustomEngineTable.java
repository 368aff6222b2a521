/*
 * Shows one custom engine in a Swing table as eight property rows, with labels in column 0 and
 * values in column 1. The renderer and editor are chosen by row index, and this row order must
 * match the rows of CustomEngineTableModel. isCellEditable reads the model's engine field, so no
 * value can be edited while no engine is selected.
 */
package net.lorrono.ctdp06.modderiver.gui;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.lorrono.ctdp06.modderiver.gui.tablecells.BooleanCellEditor;
import net.lorrono.ctdp06.modderiver.gui.tablecells.FloatCellEditor;
import net.lorrono.ctdp06.modderiver.gui.tablecells.ListCellEditor;
import net.lorrono.ctdp06.modderiver.gui.tablecells.StringCellEditor;

public class CustomEngineTable extends JTable
{
	private static final long serialVersionUID = 2836651756585279083L;
	
	private final GUI gui;
	
	// ---[ Constructor ]----------------------------------------------------------------------------
	
	public CustomEngineTable( GUI gui, CustomEngineTableModel model )
	{
		super( model );
		this.gui = gui;
	}
	
	// ---[ Overriding Methods ]---------------------------------------------------------------------
	
	@Override
	public boolean isCellEditable( int row, int column )
	{
		// The label column is never editable.
		if ( column == 0 )
			return ( false );
		// The cast relies on the table having been built with a CustomEngineTableModel.
		// customEngine is read as a package-visible field.
		CustomEngineTableModel model = (CustomEngineTableModel) getModel();
		if ( model.customEngine != null )
			return ( true );
		return ( false );
	}
	
	@Override
	public TableCellRenderer getCellRenderer( int row, int column )
	{
		// Labels in column 0 all render as text, whatever the row.
		if ( column == 0 )
			return ( new StringCellEditor() );
		// Row mapping: 0 name, 1 base engine, 2 launch efficiency, 3 lifetime RPM base, 4 lifetime
		// RPM half, 5 lifetime average, 6 lifetime variance, 7 central. Only row 3 accepts
		// negative floats; rows 2 and 4 to 6 start at 0.
		switch ( row )
		{
		case 0:
			return ( new StringCellEditor() );
		case 1:
			// A new list model is constructed from the current rFactor folder on every call, so
			// each render builds a fresh choice list.
			return ( new ListCellEditor( new OriginalEnginesListModel( gui.getRFactorFolder() ) ) );
		case 2:
			return ( new FloatCellEditor( 0, Float.MAX_VALUE ) );
		case 3:
			return ( new FloatCellEditor( -Float.MAX_VALUE, Float.MAX_VALUE ) );
		case 4:
			return ( new FloatCellEditor( 0, Float.MAX_VALUE ) );
		case 5:
			return ( new FloatCellEditor( 0, Float.MAX_VALUE ) );
		case 6:
			return ( new FloatCellEditor( 0, Float.MAX_VALUE ) );
		case 7:
			return ( new BooleanCellEditor() );
		}
		return ( null );
	}
	
	@Override
	public TableCellEditor getCellEditor( int row, int column )
	{
		// There is no column check here, because column 0 never reaches editing: isCellEditable
		// returns false for it.
		switch ( row )
		{
		case 0:
			return ( new StringCellEditor() );
		case 1:
			return ( new ListCellEditor( new OriginalEnginesListModel( gui.getRFactorFolder() ) ) );
		case 2:
			return ( new FloatCellEditor( 0, Float.MAX_VALUE ) );
		case 3:
			return ( new FloatCellEditor( -Float.MAX_VALUE, Float.MAX_VALUE ) );
		case 4:
			return ( new FloatCellEditor( 0, Float.MAX_VALUE ) );
		case 5:
			return ( new FloatCellEditor( 0, Float.MAX_VALUE ) );
		case 6:
			return ( new FloatCellEditor( 0, Float.MAX_VALUE ) );
		case 7:
			return ( new BooleanCellEditor() );
		}
		// Rows outside 0 to 7 get no editor.
		return ( null );
	}
}
