/*
 * Adapts a DerivationConfiguration into eight label and value rows for ParametersTable. Column 0
 * returns fixed labels and column 1 reads the matching getter. Each write in setValueAt casts the
 * value to the row's type, stores it through the matching setter and then marks the GUI dirty. A
 * configuration must be set before getValueAt reads column 1 or setValueAt is called, since both
 * use dc directly.
 */
package net.lorrono.ctdp06.modderiver.gui;

import javax.swing.table.DefaultTableModel;

import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;

public class ParametersTableModel
		extends DefaultTableModel
{
	private static final long		serialVersionUID	= -1492298664184876590L;

	private final GUI gui;
	
	/**
	 * Configuration whose values the rows show and edit; it is replaced as a whole by
	 * setDerivationConfiguration.
	 */
	private DerivationConfiguration dc = null;
	
	/**
	 * @param dc the dc to set
	 */
	public void setDerivationConfiguration(DerivationConfiguration dc)
	{
		this.dc = dc;
		// Notifies listeners so every row is redrawn from the new configuration.
		fireTableDataChanged();
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		// Fixed at eight, one per parameter, matching the cases in getValueAt and setValueAt.
		return 8;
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

    	switch ( row )
    	{
    	case 0 : 
    		dc.setModName((String)value);
    		gui.setDirtyFlag();
    		break;
    	case 1 : 
    		dc.setRFMName((String)value);
    		gui.setDirtyFlag();
    		break;
    	case 2 : 
    		dc.setVehicleFolderName((String)value);
    		gui.setDirtyFlag();
    		break;
    	case 3 : 
    		dc.setVehicleFilterClass((String)value);
    		gui.setDirtyFlag();
    		break;
    	case 4 : 
    		dc.setAllowAllTireCompounds((Boolean)value);
   			gui.setDirtyFlag();
    		break;
    	case 5 : 
    		dc.setParcFermeSetup((Boolean)value);
   			gui.setDirtyFlag();
    		break;
    	case 6 : 
			// A cleared integer cell stores a default of 10 tires instead of null.
			if(value==null)
				dc.setParcFermeTires( 10 );
			else
				dc.setParcFermeTires( (Integer)value);
			gui.setDirtyFlag();
    		break;
    	case 7 : 
			// A null entry likewise stores 22 opponents.
			if(value==null)
				dc.setMaxOpponents( 22 );
			else
				dc.setMaxOpponents( (Integer)value);
			gui.setDirtyFlag();
    		break;
    	}
    }

	public Object getValueAt(int row, int column)
	{
		switch ( row )
		{
		case 0 : return column == 0 ? "Mod Name" : dc.getModName();
		case 1 : return column == 0 ? "RFM Name" : dc.getRFMName();
		case 2 : return column == 0 ? "Vehicle Folder Name" : dc.getVehicleFolderName();
		case 3 : return column == 0 ? "Vehicle Filter Class" : dc.getVehicleFilterClass();
		case 4 : return column == 0 ? "Allow All Tire Compounds" : dc.getAllowAllTireCompounds();
		case 5 : return column == 0 ? "Parc Ferme Setups" : dc.getParcFermeSetup();
		case 6 : return column == 0 ? "Parc Ferme Tires" : dc.getParcFermeTires();
		case 7 : return column == 0 ? "Max Opponents" : dc.getMaxOpponents();
		default: return null;
		}
	}

	public ParametersTableModel(GUI gui)
	{
		this.gui = gui;
	}


	
	
}
