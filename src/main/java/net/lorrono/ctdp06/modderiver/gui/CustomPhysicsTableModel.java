/*
 * Presents one CustomVehiclePhysics as a fixed property sheet of seven rows and two columns:
 * column 0 holds the label and column 1 the value. Rows 0 to 6 map, in order, to name, base, tire
 * brand, fuel tank size, draft factor, engine and central flag. setCustomPhysics swaps the edited
 * object and refreshes the table; while it is null, reads return blanks and edits are ignored.
 * Each accepted edit writes straight into the object and marks the GUI dirty, and a rename also
 * re-keys the physics inside the DerivationConfiguration.
 */
package net.lorrono.ctdp06.modderiver.gui;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import net.lorrono.ctdp06.modderiver.config.CustomVehiclePhysics;
import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;

public class CustomPhysicsTableModel extends DefaultTableModel {

	private static final long serialVersionUID = -1492298664184876590L;
	private final GUI gui;

	/**
	 * Object currently shown and edited; null means nothing is selected, which getValueAt and
	 * setValueAt both check.
	 */
	CustomVehiclePhysics customPhysics = null;
	@Override
	public void fireTableDataChanged() {
		super.fireTableDataChanged();
	}

	public void setCustomPhysics(CustomVehiclePhysics customPhysics) {
		this.customPhysics = customPhysics;
		fireTableDataChanged();
	}
	
	@Override
	public int getRowCount() {
		return 7;
	}
	
	@Override
	public int getColumnCount() {
		return 2;
	}
	
	@Override
	public void setValueAt(Object value, int row, int column) {
		if( customPhysics == null ) return;
		
		switch( row ) {
		case 0: {
			DerivationConfiguration dc = gui.getDerivationConfiguration();
			String oldName = customPhysics.getName();
			String newName = (String) value;
			
			// An unchanged name returns early, so the duplicate check below does not report the
			// physics as clashing with itself.
			if( oldName.equals(newName) )
				return;
			
			if( dc.getCustomVehiclePhysics(newName) != null ) {
				JOptionPane.showMessageDialog(gui, "A vehicle physics with that name already exists.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}
			customPhysics.setName(newName);
			
			// The entry is removed under its old name and added again after setName, so the
			// configuration ends up holding this physics once, under the new name.
			dc.removeCustomVehiclePhysics(oldName);
			dc.addCustomVehiclePhysics(customPhysics);
			
			// The physics list is rebuilt so the renamed physics appears under its new name.
			gui.physicsLM.updatePhysics(gui.getRFactorFolder(), dc);
			
			gui.setDirtyFlag();
		}
		break;
		case 1: {
			customPhysics.setBase((String) value);
			
			gui.setDirtyFlag();
		}
		break;
		case 2: {
			// The ORIGINAL marker is stored as null, and getValueAt turns null back into the
			// marker, so the sentinel string never reaches the physics object.
			if( ((String)value).equals(OriginalEnginesListModel.ORIGINAL) )
				customPhysics.setTireBrand(null);
			else
				customPhysics.setTireBrand((String) value);
			
			gui.setDirtyFlag();
		}
		break;
		case 3: {
			customPhysics.setFuelTankSize((Integer) value);
			
			gui.setDirtyFlag();
		}
		break;
		case 4: {
			customPhysics.setDraftFactor((Float) value);
			
			gui.setDirtyFlag();
		}
		break;
		case 5: {
			if( ((String)value).equals(OriginalEnginesListModel.ORIGINAL) )
				customPhysics.setEngine(null);
			else
				customPhysics.setEngine((String) value);
			
			gui.setDirtyFlag();
		}
		break;
		case 6: {
			customPhysics.setCentral((Boolean) value);
			
			gui.setDirtyFlag();
		}
		break;
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		switch( row ) {
		case 0: return column==0? "Name": (customPhysics==null? "": customPhysics.getName()); 
		case 1: return column==0? "Base": (customPhysics==null? "": customPhysics.getBase()); 
		case 2: return column==0? "Tire Brand": (customPhysics==null? "": (customPhysics.getTireBrand()==null?OriginalEnginesListModel.ORIGINAL:customPhysics.getTireBrand())); 
		// With nothing selected, the numeric rows give null rather than an empty string.
		case 3: return column==0? "Fuel Tank Size": (customPhysics==null? null: customPhysics.getFuelTankSize());
		case 4: return column==0? "Draft Factor": (customPhysics==null? null: customPhysics.getDraftFactor());
		case 5: return column==0? "Engine": (customPhysics==null? "": (customPhysics.getEngine()==null?OriginalEnginesListModel.ORIGINAL:customPhysics.getEngine())); 
		// A missing physics and an unset central flag both read as false, so the checkbox always
		// receives a non-null Boolean.
		case 6: return column==0? "Central": Boolean.valueOf(customPhysics==null? false: (customPhysics.getCentral()==null?false:customPhysics.getCentral())); 
		}
		return null;
	}

	public CustomPhysicsTableModel(GUI gui) {
		super();
		this.gui = gui;
	}
}
