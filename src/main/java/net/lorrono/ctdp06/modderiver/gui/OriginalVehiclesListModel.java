/*
 * Combo box model over the vehicle names found in the original vehicles folder, sorted
 * case-insensitively and with no marker entry. The names are held in the model's own ArrayList,
 * and size, getSize and getElementAt are overridden to read it; the selection is stored
 * separately. updateVehicles rebuilds the list and notifies listeners, and the constructor fills
 * it once.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;

import net.lorrono.ctdp06.modderiver.InformationGatherer;
import net.lorrono.ctdp06.modderiver.Tools;

public class OriginalVehiclesListModel extends DefaultListModel implements ComboBoxModel {

	private static final long serialVersionUID = -3254311113954182359L;
	
	private final ArrayList<String> vehicles = new ArrayList<String>();
	private Object selectedObject;
	
	public void updateVehicles(File rFactorFolder) {
		vehicles.clear();
		InformationGatherer.getVehicleNames(Tools.getOriginalVehiclesFolder(rFactorFolder), vehicles);
		Collections.sort(vehicles, String.CASE_INSENSITIVE_ORDER);
		fireContentsChanged(this, 0, getSize());
	}
	
	@Override
	public int size() {
		return vehicles.size();
	}
	
	@Override
	public int getSize() {
		return vehicles.size();
	}
	
	@Override
	public Object getElementAt(int index) {
		// There is no bounds check, so an out-of-range index throws.
		return vehicles.get(index);
	}

	@Override
	public void setSelectedItem(Object anObject) {
		// Listeners are notified only on a real change of selection, including a change to or from
		// null.
		if( (selectedObject != null && !selectedObject.equals(anObject)) ||
			 selectedObject == null && anObject != null ) {
			selectedObject = anObject;
			fireContentsChanged(this, -1, -1);
	     }				
	}

	@Override
	public Object getSelectedItem() {
		return selectedObject;
	}

	public OriginalVehiclesListModel(File rFactorFolder) {
		updateVehicles(rFactorFolder);
	}
}
