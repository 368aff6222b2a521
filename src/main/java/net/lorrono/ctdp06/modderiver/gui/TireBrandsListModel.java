/*
 * Supplies tire brand names to a combo box, read from the original vehicles folder under the given
 * rFactor folder, with the ORIGINAL marker always at index 0. Like PhysicsListModel, it keeps its
 * own list and a separate selection that changes only when a different item is set.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;

import net.lorrono.ctdp06.modderiver.InformationGatherer;
import net.lorrono.ctdp06.modderiver.Tools;

public class TireBrandsListModel extends DefaultListModel implements ComboBoxModel
{
	private static final long serialVersionUID = -3254311113954182359L;
	public static final String ORIGINAL = "<Original>";
	
	private final ArrayList<String> tires = new ArrayList<String>();
	private Object selectedObject;

	public void updateTireBrands ( final File rFactorFolder )
	{
		tires.clear();
	
		try
		{
			InformationGatherer.getTireBrands( Tools.getOriginalVehiclesFolder(rFactorFolder), tires );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		// Inserted after gathering so the marker comes before every brand, which stay in the order
		// getTireBrands added them.
		tires.add(0, ORIGINAL);
		
		fireContentsChanged(this, 0, getSize());
	}

	
	@Override
	public int size()
	{
		return tires.size();
	}
	
	public int getSize()
	{
		return tires.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.DefaultListModel#getElementAt(int)
	 */
	
	public Object getElementAt(int index)
	{
		return tires.get(index);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	
	public void setSelectedItem(Object anItem)
	{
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

	public TireBrandsListModel( File rFactorFolder )
	{
		updateTireBrands(rFactorFolder);
	}
	

}
