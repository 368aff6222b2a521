/*
 * Combo box model over the engine names found in the original vehicles folder, with the ORIGINAL
 * marker inserted at index 0 and the rest in the order the gatherer adds them, unsorted. The names
 * live in the model's own ArrayList, so size, getSize and getElementAt are overridden to read it
 * instead of the storage in DefaultListModel. CustomPhysicsTableModel compares tire brand and
 * engine values against this class's ORIGINAL.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;

import net.lorrono.ctdp06.modderiver.InformationGatherer;
import net.lorrono.ctdp06.modderiver.Tools;

public class OriginalEnginesListModel extends DefaultListModel implements ComboBoxModel {

	private static final long serialVersionUID = -3254311113954182359L;
	
	private final ArrayList<String> engines = new ArrayList<String>();
	public static final String ORIGINAL = "<Original>";
	private Object selectedObject;
	
	public void updateEngines(File rFactorFolder) {
		engines.clear();
		try {
			InformationGatherer.getEngineNames(Tools.getOriginalVehiclesFolder(rFactorFolder), engines);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		engines.add(0, ORIGINAL);
		fireContentsChanged(this, 0, getSize());
	}
	
	@Override
	public int size() {
		return engines.size();
	}
	
	@Override
	public int getSize() {
		return engines.size();
	}
	
	@Override
	public Object getElementAt(int index) {
		// There is no bounds check, so an out-of-range index throws.
		return engines.get(index);
	}

	@Override
	public void setSelectedItem(Object anObject) {
		// Listeners are notified only when the selection actually changes, with the -1 range
		// marking a selection change rather than an edit of the contents.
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

	public OriginalEnginesListModel(File rFactorFolder) {
		updateEngines(rFactorFolder);
	}
}
