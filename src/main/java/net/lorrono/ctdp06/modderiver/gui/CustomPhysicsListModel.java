/*
 * Supplies the custom vehicle physics names of a DerivationConfiguration, sorted ignoring case, to
 * a Swing list. It overrides the size and element accessors so views read its own name list
 * instead of DefaultListModel's storage. updatePhysics keeps a reference to the configuration,
 * rebuilds the names from it and notifies listeners.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;

import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;

public class CustomPhysicsListModel extends DefaultListModel
{
	private static final long serialVersionUID = 6054318397089641568L;
	
	private DerivationConfiguration derivationConfiguration = null;
	private final ArrayList<String> physics = new ArrayList<String>();
	
	// ---[ Public Stuff ]---------------------------------------------------------------------------
	
	public void fireContentsChanged()
	{
		// An interval-added event over the whole list makes listening views reload every row.
		super.fireIntervalAdded( this, 0, getSize() );
	}
	
	public void updatePhysics( File rFactorFolder, DerivationConfiguration derivationConfiguration )
	{
		this.derivationConfiguration = derivationConfiguration;
		// Cleared before refilling because getCustomVehiclePhysicsNames appends. Skipping this
		// would list every name once per update.
		physics.clear();
		derivationConfiguration.getCustomVehiclePhysicsNames( physics );
		Collections.sort( physics, String.CASE_INSENSITIVE_ORDER );
		fireContentsChanged();
	}
	
	// ---[ Overriding Methods ]---------------------------------------------------------------------
	
	@Override
	public int size()
	{
		return ( physics.size() );
	}
	
	@Override
	public int getSize()
	{
		return ( physics.size() );
	}
	
	@Override
	public Object getElementAt( int index )
	{
		// An index past the end returns null instead of throwing. A negative index still throws
		// from ArrayList.get.
		if ( index >= physics.size() )
			return ( null );
		return ( physics.get( index ) );
	}
}
