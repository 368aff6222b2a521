/*
 * Backs an engine combo box with the engine names found in the original vehicles folder, plus the
 * custom engine names of a DerivationConfiguration. The names are sorted case-insensitively, with
 * the ORIGINAL marker pinned at index 0. The model keeps its own list and selection, and
 * updateEngines rebuilds the list and notifies listeners.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;

import net.lorrono.ctdp06.modderiver.InformationGatherer;
import net.lorrono.ctdp06.modderiver.Tools;
import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;

public class EnginesListModel extends DefaultListModel implements ComboBoxModel {

	private static final long serialVersionUID = 6054318397089641568L;
	
	private final ArrayList<String> engines = new ArrayList<String>();
	public static final String ORIGINAL = "<Original>";
	private Object selectedObject;
	
	public void fireContentsChanged() {
		super.fireIntervalAdded(this, 0, getSize());
	}
	
	public void updateEngines(File rFactorFolder, DerivationConfiguration derivationConfiguration) {
		engines.clear();
		// A read failure is only printed; the custom names and the marker are still added
		// afterwards.
		try {
			InformationGatherer.getEngineNames(Tools.getOriginalVehiclesFolder(rFactorFolder), engines);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		derivationConfiguration.getCustomEngineNames(engines);
		
		Collections.sort(engines, String.CASE_INSENSITIVE_ORDER);
		// Inserted after sorting, so the marker stays at index 0 wherever it would have sorted.
		engines.add(0, ORIGINAL);
		fireContentsChanged();
	}
	
	@Override
	public int getSize() {
		return engines.size();
	}
	
	@Override
	public Object getElementAt(int index) {
		// An index past the end returns null instead of throwing.
		if( index >= engines.size() )
			return null;
		return engines.get(index);
	}

	@Override
	public void setSelectedItem(Object anObject) {
		// Listeners are notified only on a real change, including null to a value and a value to
		// null; setting an equal item again fires nothing.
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

	public EnginesListModel(File rFactorFolder, DerivationConfiguration derivationConfiguration) {
		updateEngines(rFactorFolder, derivationConfiguration);
	}
}
