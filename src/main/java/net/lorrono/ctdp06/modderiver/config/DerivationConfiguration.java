/*
 * Holds everything one derivation job needs: mod-wide settings with built-in defaults, custom
 * engines and custom vehicle physics stored in hash maps keyed by their names, and a list of
 * vehicle derivations. The map methods fill caller-supplied lists or return arrays sorted by the
 * entries' natural ordering, because the order of a HashMap is unspecified. The derivation list is
 * re-sorted by source vehicle name, ignoring case, after every add. Index lookups therefore refer
 * to alphabetical positions, which shift when entries are added.
 */
package net.lorrono.ctdp06.modderiver.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DerivationConfiguration
{
	// ---[ Configurable Stuff ]---------------------------------------------------------------------
	
	// Mod Properties
	
	private String rfmName = "F1CTDP06_Custom";
	/**
	 * Each mod property starts with the default shown and changes only through its setter. The
	 * setters do no checking, so null strings and any int value are accepted.
	 */
	private String modName = "CTDP F1 2006 Custom";
	private String vehicleFolderName = "CTDPF1_2006_Custom";
	private String vehicleFilterClass = "CTDPF1_2006_Custom";
	private int parcFermeTires = 10;
	private boolean parcFermeSetup = true;
	private boolean allowAllTireCompounds = false;
	private int maxOpponents = 22;
	
	// General Stuff
	
	private final HashMap<String,CustomEngine> customEngines = new HashMap<String,CustomEngine>();
	private final HashMap<String,CustomVehiclePhysics> customVehiclePhysics = new HashMap<String,CustomVehiclePhysics>();
	/**
	 * Kept in alphabetical order by sortVehicleDerivations after each add. Removal keeps the
	 * remaining order.
	 */
	private final ArrayList<VehicleDerivation> vehicleDerivations = new ArrayList<VehicleDerivation>();
	
	// ---[ Setter and Getter: Mod Properties ]------------------------------------------------------
	
	public void setRFMName( String rfmName )
	{
		this.rfmName = rfmName;
	}
	
	public final String getRFMName()
	{
		return ( rfmName );
	}
	
	public void setModName( String modName )
	{
		this.modName = modName;
	}
	
	public final String getModName()
	{
		return ( modName );
	}
	
	public void setVehicleFolderName( String vehicleFolderName )
	{
		this.vehicleFolderName = vehicleFolderName;
	}
	
	public final String getVehicleFolderName()
	{
		return ( vehicleFolderName );
	}
	
	public void setVehicleFilterClass( String vehicleFilterClass )
	{
		this.vehicleFilterClass = vehicleFilterClass;
	}
	
	public final String getVehicleFilterClass()
	{
		return ( vehicleFilterClass );
	}
	
	public void setParcFermeTires( int parcFermeTires )
	{
		this.parcFermeTires = parcFermeTires;
	}
	
	public final int getParcFermeTires()
	{
		return ( parcFermeTires );
	}
	
	public void setParcFermeSetup( boolean parcFermeSetup )
	{
		this.parcFermeSetup = parcFermeSetup;
	}
	
	public final boolean getParcFermeSetup()
	{
		return ( parcFermeSetup );
	}
	
	public void setAllowAllTireCompounds( boolean allowAllTireCompounds )
	{
		this.allowAllTireCompounds = allowAllTireCompounds;
	}
	
	public final boolean getAllowAllTireCompounds()
	{
		return ( allowAllTireCompounds );
	}
	
	public void setMaxOpponents( int maxOpponents )
	{
		this.maxOpponents = maxOpponents;
	}
	
	public final int getMaxOpponents()
	{
		return ( maxOpponents );
	}
	
	// ---[ Decide Centrals ]------------------------------------------------------------------------
	
	public void decideCentrals()
	{
	}
	
	// ---[ Setter and Getter: Engines ]-------------------------------------------------------------
	
	public boolean addCustomEngine( CustomEngine ce )
	{
		// put replaces any engine already stored under the same name. A false result means an
		// existing entry was overwritten, not that the add was refused.
		if ( customEngines.put( ce.getName(), ce ) == null )
			return ( true );
		return ( false );
	}
	
	public boolean removeCustomEngine( String name )
	{
		// Returns true only when an engine was stored under that name.
		if ( customEngines.remove( name ) != null )
			return ( true );
		return ( false );
	}
	
	public final CustomEngine getCustomEngine( String name )
	{
		return ( customEngines.get( name ) );
	}
	
	/**
	 * Appends to target without clearing it. The return value is the number of engines appended,
	 * not the final size of target.
	 */
	public int getCustomEngines( List<CustomEngine> target )
	{
		for ( CustomEngine ce : customEngines.values() )
			target.add( ce );
		return ( customEngines.size() );
	}
	
	public int getCustomEngineNames( List<String> target )
	{
		for ( CustomEngine ce : customEngines.values() )
			target.add( ce.getName() );
		return ( customEngines.size() );
	}
	
	public void dumpCustomEngines()
	{
		for ( CustomEngine ce : customEngines.values() )
			System.out.println( ce );
	}
	
	/**
	 * Copies the map values into an array and sorts them with the engines' natural ordering, which
	 * gives a stable order for display.
	 */
	public final CustomEngine[] getCustomEnginesSorted()
	{
		CustomEngine[] result = new CustomEngine[ customEngines.size() ];
		int i = 0;
		for ( CustomEngine ce : customEngines.values() )
			result[ i++ ] = ce;
		Arrays.sort( result );
		return ( result );
	}
	
	// ---[ Setter and Getter: Vehicle Physics ]-----------------------------------------------------
	
	public boolean addCustomVehiclePhysics( CustomVehiclePhysics cvp )
	{
		// Same replace-on-duplicate rule as addCustomEngine: a false result means a physics set
		// with that name was overwritten.
		if ( customVehiclePhysics.put( cvp.getName(), cvp ) == null )
			return ( true );
		return ( false );
	}
	
	public boolean removeCustomVehiclePhysics( String name )
	{
		if ( customVehiclePhysics.remove( name ) != null )
			return ( true );
		return ( false );
	}
	
	public final CustomVehiclePhysics getCustomVehiclePhysics( String name )
	{
		return ( customVehiclePhysics.get( name ) );
	}
	
	/**
	 * Appends without clearing target. CustomPhysicsListModel clears its own list before calling
	 * the names variant.
	 */
	public int getCustomVehiclePhysics( List<CustomVehiclePhysics> target )
	{
		for ( CustomVehiclePhysics cvp : customVehiclePhysics.values() )
			target.add( cvp );
		return ( customVehiclePhysics.size() );
	}
	
	public int getCustomVehiclePhysicsNames( List<String> target )
	{
		for ( CustomVehiclePhysics cvp : customVehiclePhysics.values() )
			target.add( cvp.getName() );
		return ( customVehiclePhysics.size() );
	}
	
	public void dumpCustomVehiclePhysics()
	{
		for ( CustomVehiclePhysics cvp : customVehiclePhysics.values() )
			System.out.println( cvp );
	}
	
	public final CustomVehiclePhysics[] getCustomVehiclePhysicsSorted()
	{
		CustomVehiclePhysics[] result = new CustomVehiclePhysics[ customVehiclePhysics.size() ];
		int i = 0;
		for ( CustomVehiclePhysics cvp : customVehiclePhysics.values() )
			result[ i++ ] = cvp;
		// Sorted by CustomVehiclePhysics.compareTo, which orders by name, then base, then the
		// optional fields.
		Arrays.sort( result );
		return ( result );
	}
	
	// ---[ Setter and Getter: Vehicle Derivations ]-------------------------------------------------
	
	public void sortVehicleDerivations()
	{
		// Ordering is by source vehicle name ignoring case, using
		// VehicleDerivation.NAME_COMPARATOR.
		Collections.sort( vehicleDerivations, VehicleDerivation.NAME_COMPARATOR );
	}
	
	public void addVehicleDerivation( VehicleDerivation vehDeriv )
	{
		vehicleDerivations.add( vehDeriv );
		// Re-sorting after each add keeps index-based access alphabetical. An index obtained
		// earlier may point at a different derivation after another add.
		sortVehicleDerivations();
	}
	
	public void removeVehicleDerivation( VehicleDerivation vehDeriv )
	{
		// VehicleDerivation does not override equals, so this removes the same instance only, not
		// another derivation with equal names.
		vehicleDerivations.remove( vehDeriv );
	}
	
	public final VehicleDerivation getVehicleDerivation( int index )
	{
		return ( vehicleDerivations.get( index ) );
	}
	
	public final VehicleDerivation getVehicleDerivation( String name )
	{
		// Matches the source vehicle name exactly and case-sensitively, even though the list is
		// sorted ignoring case. Returns the first match, or null when there is none.
		for ( VehicleDerivation vd : vehicleDerivations )
			if ( vd.getSourceVehicle().equals( name ) )
				return ( vd );
		return ( null );
	}
	
	public final int getVehicleDerivationIndex( VehicleDerivation vd )
	{
		int index = 0;
		for ( VehicleDerivation vd2 : vehicleDerivations )
		{
			// Compares by identity and returns -1 when the instance is not in the list.
			if ( vd2 == vd )
				return ( index );
			index++;
		}
		return ( -1 );
	}
	
	public final void getVehicleDerivationNames( Collection<String> target )
	{
		for ( VehicleDerivation vd : vehicleDerivations )
			target.add( vd.getSourceVehicle() );
	}
	
	public final List<String> getVehicleDerivationNames()
	{
		ArrayList<String> result = new ArrayList<String>();
		getVehicleDerivationNames( result );
		// Builds a new list on each call, so callers may change it freely without affecting the
		// stored derivations.
		Collections.sort( result, String.CASE_INSENSITIVE_ORDER );
		return ( result );
	}
	
	public final int getNumVehicleDerivations()
	{
		return ( vehicleDerivations.size() );
	}
}
