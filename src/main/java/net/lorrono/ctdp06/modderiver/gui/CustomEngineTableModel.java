/*
 * Adapts one CustomEngine to a fixed 8 by 2 property table: column 0 holds the labels and column 1
 * reads from and writes straight into the engine. setCustomEngine swaps the engine and refreshes
 * the views. Every accepted edit marks the GUI dirty. A rename also re-keys the engine in the
 * DerivationConfiguration and rebuilds the engine list so the new name appears there.
 */
package net.lorrono.ctdp06.modderiver.gui;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import net.lorrono.ctdp06.modderiver.config.CustomEngine;
import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;

public class CustomEngineTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = -1492298664184876590L;

	private final GUI gui;
	
	/**
	 * Package-visible so CustomEngineTable can check it. null means no engine is selected: the
	 * values show as empty, null or false, and edits are ignored.
	 */
	CustomEngine customEngine = null;
	
	// ---[ Constructor ]----------------------------------------------------------------------------
	
	public CustomEngineTableModel( GUI gui )
	{
		this.gui = gui;
	}
	
	// ---[ Public Stuff ]---------------------------------------------------------------------------
	
	public void fireTableDataChanged()
	{
		super.fireTableDataChanged();
	}
	
	public void setCustomEngine( CustomEngine customEngine )
	{
		this.customEngine = customEngine;
		fireTableDataChanged();
	}
	
	// ---[ Overriding Methods ]---------------------------------------------------------------------
	
	@Override
	public int getRowCount()
	{
		// Fixed counts replace DefaultTableModel's own storage. The eight rows must match the
		// cases in getValueAt, setValueAt and CustomEngineTable.
		return ( 8 );
	}
	
	@Override
	public int getColumnCount()
	{
		return ( 2 );
	}
	
	@Override
	public void setValueAt( Object value, int row, int column )
	{
		if ( customEngine == null )
			return;
		switch ( row )
		{
		case 0:
			{
				DerivationConfiguration dc = gui.getDerivationConfiguration();
				String oldName = customEngine.getName();
				String newName = (String) value;
				// Keeping the same name is a no-op. Without this check the lookup below would find
				// this very engine and show the duplicate warning.
				if ( oldName.equals( newName ) )
					break;
				// A name already used by another engine is refused with a warning, and the engine
				// keeps its old name.
				if ( dc.getCustomEngine( newName ) != null )
				{
					JOptionPane.showMessageDialog( gui, "An engine with that name already exists.", "Warning", JOptionPane.WARNING_MESSAGE );
					break;
				}
				// setName must come before addCustomEngine, because the map key is read from
				// getName(). The old key is removed so the engine is not left stored under both
				// names.
				customEngine.setName( newName );
				dc.removeCustomEngine( oldName );
				dc.addCustomEngine( customEngine );
				// Rebuilds the shared engine list so it shows the new name in sorted position.
				gui.enginesLM.updateEngines( gui.getRFactorFolder(), dc );
				gui.setDirtyFlag();
			}
			break;
		case 1:
			customEngine.setBase( (String) value );
			gui.setDirtyFlag();
			break;
		case 2:
			// The cast assumes the row's FloatCellEditor delivers a Float.
			customEngine.setLaunchEfficiency( (Float) value );
			gui.setDirtyFlag();
			break;
		case 3:
			customEngine.setLifetimeRPMBase( (Float) value );
			gui.setDirtyFlag();
			break;
		case 4:
			customEngine.setLifetimeRPMHalf( (Float) value );
			gui.setDirtyFlag();
			break;
		case 5:
			customEngine.setLifetimeAverage( (Float) value );
			gui.setDirtyFlag();
			break;
		case 6:
			customEngine.setLifetimeVariance( (Float) value );
			gui.setDirtyFlag();
			break;
		case 7:
			customEngine.setCentral( (Boolean) value );
			gui.setDirtyFlag();
			break;
		}
	}
	
	@Override
	public Object getValueAt( int row, int column )
	{
		switch ( row )
		{
		case 0:
			// With no engine, the text rows show an empty string and the numeric rows show null.
			return ( column == 0 ? "Name" : ( customEngine == null ? "" : customEngine.getName() ) );
		case 1:
			return ( column == 0 ? "Base" : ( customEngine == null ? "" : customEngine.getBase() ) );
		case 2:
			return ( column == 0 ? "Launch Efficiency" : ( customEngine == null ? null : customEngine.getLaunchEfficiency() ) );
		case 3:
			return ( column == 0 ? "Lifetime RPM Base" : ( customEngine == null ? null : customEngine.getLifetimeRPMBase() ) );
		case 4:
			return ( column == 0 ? "Lifetime RPM Half" : ( customEngine == null ? null : customEngine.getLifetimeRPMHalf() ) );
		case 5:
			return ( column == 0 ? "Lifetime Average" : ( customEngine == null ? null : customEngine.getLifetimeAverage() ) );
		case 6:
			return ( column == 0 ? "Lifetime Variance" : ( customEngine == null ? null : customEngine.getLifetimeVariance() ) );
		case 7:
			// A null central value shows as false, so unset and false look the same in the table.
			return ( column == 0 ? "Central" : ( customEngine == null ? false : ( customEngine.getCentral() == null ? false : customEngine.getCentral().booleanValue() ) ) );
		}
		return ( null );
	}
}
