/*
 * Supplies vehicle physics names to a combo box from its own list instead of DefaultListModel's
 * storage. updatePhysics refills the list from the original vehicles folder of the given rFactor
 * folder. When enabled, it adds the custom physics names from the GUI's derivation configuration,
 * sorts case-insensitively and can put the ORIGINAL marker first. The selection is held separately
 * and is not checked against the list.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;

import net.lorrono.ctdp06.modderiver.InformationGatherer;
import net.lorrono.ctdp06.modderiver.Tools;

public class PhysicsListModel extends DefaultListModel implements ComboBoxModel
{
	private static final long serialVersionUID = -3254311113954182359L;
	private final boolean includeCustoms;
	private final boolean useOriginal;
	public static final String ORIGINAL = "<Original>";
	private final GUI gui;
	
	private final ArrayList<String> physics = new ArrayList<String>();
	private Object selectedObject;

	public void updatePhysics ( final File rFactorFolder )
	{
		physics.clear();
		InformationGatherer.getVehicleNames( Tools.getOriginalVehiclesFolder(rFactorFolder), physics );
		if (includeCustoms)
			gui.getDerivationConfiguration().getCustomVehiclePhysicsNames(physics);
		// Sorting runs before the marker is inserted, so ORIGINAL stays at index 0 whatever its
		// characters.
		Collections.sort(physics, String.CASE_INSENSITIVE_ORDER);
		if(useOriginal)
			physics.add(0, ORIGINAL);
		fireContentsChanged(this, 0, getSize());
	}

	
	@Override
	public int size()
	{
		return physics.size();
	}
	
	public int getSize()
	{
		return physics.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.DefaultListModel#getElementAt(int)
	 */
	
	public Object getElementAt(int index)
	{
		return physics.get(index);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	
	public void setSelectedItem(Object anItem)
	{
        // Fires only when the selection really changes, including a change from null to an item;
        // the -1 range signals a selection change rather than a content change.
        if ((selectedObject != null && !selectedObject.equals(anItem)) ||
            selectedObject == null && anItem != null) {
            selectedObject = anItem;
            fireContentsChanged(this, -1, -1);
        }
	}

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#getSelectedItem()
	 */
	
	public Object getSelectedItem()
	{
		return selectedObject;
	}

	public PhysicsListModel(GUI gui, File rFactorFolder, boolean includeCustoms, boolean useOriginal)
	{
		this.gui = gui;
		this.includeCustoms = includeCustoms;
		this.useOriginal = useOriginal;
		updatePhysics(rFactorFolder);
		
	}
	

}
