/*
 * Shows the two rows of a VehicleDerivationTableModel, source vehicle and physics, with a
 * list-based editor for each value cell. Row 0 offers only original vehicle physics names, while
 * row 1 also offers custom names and the ORIGINAL marker. A fresh PhysicsListModel is built on
 * every renderer or editor request, so the lists reflect the current rFactor folder and
 * configuration.
 */
package net.lorrono.ctdp06.modderiver.gui;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.lorrono.ctdp06.modderiver.gui.tablecells.ListCellEditor;
import net.lorrono.ctdp06.modderiver.gui.tablecells.StringCellEditor;

public class VehicleDerivationTable extends JTable
{
	private static final long serialVersionUID = 2836651756585279083L;
	
	private final GUI gui;
	
	/* (non-Javadoc)
	 * @see javax.swing.JTable#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int column)
	{
		// Values become editable only once the model holds a derivation, and labels never do.
		if(column==0)
			return false;
		
        VehicleDerivationTableModel dm = (VehicleDerivationTableModel)this.getModel();
        if(dm.vehicleDerivation!=null)
        	return true;
        return false;
    }

	public TableCellRenderer getCellRenderer( int row, int column )
	{
		if(column==0)
			return new StringCellEditor();
		
		switch(row)
		{
		case 0: return new ListCellEditor(new PhysicsListModel(gui, gui.getRFactorFolder(), false, false ));
		case 1: return new ListCellEditor(new PhysicsListModel(gui, gui.getRFactorFolder(), true, true ));
		default : return null;
		}
	}

	public TableCellEditor getCellEditor( int row, int column )
	{
		switch(row)
		{
		case 0: return new ListCellEditor(new PhysicsListModel(gui, gui.getRFactorFolder(), false, false ));
		case 1: return new ListCellEditor(new PhysicsListModel(gui, gui.getRFactorFolder(), true, true ));
		default : return null;
		}
	}

	public VehicleDerivationTable(GUI gui, VehicleDerivationTableModel dm)
	{
		super(dm);
		this.gui = gui;
	}
	
	
}
