/*
 * Exposes one VehicleDerivation as two label and value rows: Name for its source vehicle and
 * Physics for its physics name. While no derivation is set, values read as empty strings and
 * writes are ignored. Writes reach back into the GUI: a rename re-sorts the configuration's
 * derivations and refreshes its vehicle list, and both rows mark the GUI dirty.
 */
package net.lorrono.ctdp06.modderiver.gui;

import javax.swing.table.DefaultTableModel;

import net.lorrono.ctdp06.modderiver.config.VehicleDerivation;

public class VehicleDerivationTableModel
		extends DefaultTableModel
{
	private static final long		serialVersionUID	= -1492298664184876590L;

	private final GUI gui;
	
    @Override
	public void fireTableDataChanged()
	{
		super.fireTableDataChanged();
	}

	/**
	 * Package-visible so VehicleDerivationTable can test whether a derivation is loaded.
	 */
	VehicleDerivation vehicleDerivation = null;
	
	/**
	 * @param vehicleDerivation the vehicleDerivation to set
	 */
	public void setVehicleDerivation(VehicleDerivation vehicleDerivation)
	{
		this.vehicleDerivation = vehicleDerivation;
		fireTableDataChanged();
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		return 2;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		return 2;
	}
	
    public void setValueAt(Object value, int row, int column)
    {
    	if ( vehicleDerivation == null )
    		return;
    	switch ( row )
    	{
    	case 0 : 
    		// renaming re-sorts the list, so reselect the edited derivation afterwards
    		VehicleDerivation vd = gui.getDerivationConfiguration().getVehicleDerivation(gui.vehiclesList.getSelectedIndex());
    		vehicleDerivation.setSourceVehicle((String)value);
    		gui.getDerivationConfiguration().sortVehicleDerivations();
    		gui.vehiclesLM.updateVehicles(gui.getDerivationConfiguration());
    		// The index is looked up again after sorting; for example, a derivation at index 0
    		// that is renamed so it sorts last is reselected at the final index.
    		gui.vehiclesList.setSelectedIndex(gui.getDerivationConfiguration().getVehicleDerivationIndex(vd));
    		gui.setDirtyFlag();
    		break;
    	case 1 : 
			// <Original> is stored as the source vehicle itself, which derives a plain copy
			vehicleDerivation.setPhysicsName(PhysicsListModel.ORIGINAL.equals(value) ? vehicleDerivation.getSourceVehicle() : (String)value);
   			gui.setDirtyFlag();
    		break;
    	}
    }

	public Object getValueAt(int row, int column)
	{
		switch ( row )
		{
		case 0 : return column == 0 ? "Name" : vehicleDerivation == null ? "" : vehicleDerivation.getSourceVehicle();
		// A null physics name is shown as the ORIGINAL marker so the list editor can present it.
		case 1 : return column == 0 ? "Physics" : vehicleDerivation == null ? "" : vehicleDerivation.getPhysicsName() == null ? PhysicsListModel.ORIGINAL : vehicleDerivation.getPhysicsName();
		default: return null;
		}
	}

	public VehicleDerivationTableModel(GUI gui)
	{
		this.gui = gui;
	}
	
	
}
