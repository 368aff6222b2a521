/*
 * Shows one custom vehicle physics set in a Swing table as seven property rows, with labels in
 * column 0 and values in column 1. The rows follow the field order of CustomVehiclePhysics: name,
 * base, tire brand, fuel tank size, draft factor, engine, central. Value cells become editable
 * only while the model holds a physics set. Each call builds a new renderer or editor for the row.
 */
package net.lorrono.ctdp06.modderiver.gui;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.lorrono.ctdp06.modderiver.gui.tablecells.BooleanCellEditor;
import net.lorrono.ctdp06.modderiver.gui.tablecells.FloatCellEditor;
import net.lorrono.ctdp06.modderiver.gui.tablecells.IntegerCellEditor;
import net.lorrono.ctdp06.modderiver.gui.tablecells.ListCellEditor;
import net.lorrono.ctdp06.modderiver.gui.tablecells.StringCellEditor;

public class CustomPhysicsTable extends JTable
{
	private static final long serialVersionUID = 2836651756585279083L;
	
	private final GUI gui;
	
	// ---[ Constructor ]----------------------------------------------------------------------------
	
	public CustomPhysicsTable( GUI gui, CustomPhysicsTableModel model )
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
		CustomPhysicsTableModel model = (CustomPhysicsTableModel) getModel();
		// customPhysics is read as a package-visible field of the model, and null means no physics
		// set is selected.
		if ( model.customPhysics != null )
			return ( true );
		return ( false );
	}
	
	@Override
	public TableCellRenderer getCellRenderer( int row, int column )
	{
		// Labels in column 0 all render as text.
		if ( column == 0 )
			return ( new StringCellEditor() );
		switch ( row )
		{
		case 0:
			return ( new StringCellEditor() );
		case 1:
			return ( new ListCellEditor( new OriginalVehiclesListModel( gui.getRFactorFolder() ) ) );
		case 2:
			return ( new ListCellEditor( new TireBrandsListModel( gui.getRFactorFolder() ) ) );
		case 3:
			// Fuel tank size must be a whole number of at least 1.
			return ( new IntegerCellEditor( 1, Integer.MAX_VALUE ) );
		case 4:
			// Draft factor accepts any float from -Float.MAX_VALUE to Float.MAX_VALUE, including
			// negatives.
			return ( new FloatCellEditor( -Float.MAX_VALUE, Float.MAX_VALUE ) );
		case 5:
			// The engine choices are built from both the rFactor folder and the current derivation
			// configuration, and a new list model is created on each call.
			return ( new ListCellEditor( new EnginesListModel( gui.getRFactorFolder(), gui.getDerivationConfiguration() ) ) );
		case 6:
			return ( new BooleanCellEditor() );
		}
		return ( null );
	}
	
	@Override
	public TableCellEditor getCellEditor( int row, int column )
	{
		// There is no column check here, because isCellEditable keeps column 0 from ever being
		// edited.
		switch ( row )
		{
		case 0:
			return ( new StringCellEditor() );
		case 1:
			return ( new ListCellEditor( new OriginalVehiclesListModel( gui.getRFactorFolder() ) ) );
		case 2:
			return ( new ListCellEditor( new TireBrandsListModel( gui.getRFactorFolder() ) ) );
		case 3:
			return ( new IntegerCellEditor( 1, Integer.MAX_VALUE ) );
		case 4:
			return ( new FloatCellEditor( -Float.MAX_VALUE, Float.MAX_VALUE ) );
		case 5:
			return ( new ListCellEditor( new EnginesListModel( gui.getRFactorFolder(), gui.getDerivationConfiguration() ) ) );
		case 6:
			return ( new BooleanCellEditor() );
		}
		// Rows outside 0 to 6 get no editor.
		return ( null );
	}
}
