/*
 * Supplies the custom engine names of a DerivationConfiguration, sorted ignoring case, to a Swing
 * list. It overrides the size and element accessors so views read its own name list instead of
 * DefaultListModel's storage. updateEngines rebuilds the list and then notifies listeners.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;

import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;

public class CustomEnginesListModel extends DefaultListModel
{
	private static final long serialVersionUID = 6054318397089641568L;
	
	private final ArrayList<String> engines = new ArrayList<String>();
	
	// ---[ Public Stuff ]---------------------------------------------------------------------------
	
	public void fireContentsChanged()
	{
		// Notifies listeners with an interval-added event spanning the whole list so views reload
		// every row.
		super.fireIntervalAdded( this, 0, getSize() );
	}
	
	public void updateEngines( File rFactorFolder, DerivationConfiguration derivationConfiguration )
	{
		// Clearing first is needed because getCustomEngineNames appends to the list it is given.
		engines.clear();
		derivationConfiguration.getCustomEngineNames( engines );
		Collections.sort( engines, String.CASE_INSENSITIVE_ORDER );
		fireContentsChanged();
	}
	
	// ---[ Overriding Methods ]---------------------------------------------------------------------
	
	@Override
	public int size()
	{
		return ( engines.size() );
	}
	
	@Override
	public int getSize()
	{
		return ( engines.size() );
	}
	
	@Override
	public Object getElementAt( int index )
	{
		// An index past the end returns null instead of throwing. A negative index still throws
		// from ArrayList.get.
		if ( index >= engines.size() )
			return ( null );
		return ( engines.get( index ) );
	}
}
