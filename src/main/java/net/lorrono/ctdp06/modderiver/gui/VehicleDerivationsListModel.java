/*
 * Lists the vehicle derivation names for the GUI's vehicles list, copied from a
 * DerivationConfiguration into its own list by updateVehicles. getIndexOf finds a name's position
 * by equals and gives -1 when it is absent.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.util.ArrayList;

import javax.swing.DefaultListModel;

import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;

public class VehicleDerivationsListModel extends DefaultListModel
{
	private static final long serialVersionUID = 6054318397089641568L;
	
	private final ArrayList<String> vehicles = new ArrayList<String>();
	
	public void fireContentsChanged ( )
	{
		// Reports the whole range from 0 to the current size as added, so the view rereads every
		// name.
		super.fireIntervalAdded(this, 0, this.getSize());
	}
	
	public void updateVehicles(DerivationConfiguration derivationConfiguration)
	{
		vehicles.clear();
		derivationConfiguration.getVehicleDerivationNames(vehicles);
		fireContentsChanged();
	}

	@Override
	public int size()
	{
		return vehicles.size();
	}
	
	public int getSize()
	{
		return vehicles.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.DefaultListModel#getElementAt(int)
	 */
	@Override
	public Object getElementAt(int index)
	{
		// Indexes past the end yield null instead of throwing.
		if ( index >= vehicles.size() )
			return null;
			
		return vehicles.get(index);
	}
	
	public int getIndexOf(Object element)
	{
		return vehicles.indexOf(element);
	}
}
