/*
 * Pairs a required source vehicle name with the name of a physics set to apply to it. The physics
 * name may be left null through the constructor, but setPhysicsName refuses null. NAME_COMPARATOR
 * gives the case-insensitive ordering that DerivationConfiguration uses to keep its derivation
 * list sorted.
 */
package net.lorrono.ctdp06.modderiver.config;

import java.util.Comparator;

public class VehicleDerivation
{
	// ---[ Configurable Stuff ]---------------------------------------------------------------------
	
	private String sourceVehicle;
	private String physicsName;
	
	// ---[ Setter and Getter ]----------------------------------------------------------------------
	
	public void setSourceVehicle( String sourceVehicle )
	{
		if ( sourceVehicle == null )
			throw new IllegalArgumentException();
		this.sourceVehicle = sourceVehicle;
	}
	
	public final String getSourceVehicle()
	{
		return ( sourceVehicle );
	}
	
	public void setPhysicsName( String name )
	{
		if ( name == null )
			throw new IllegalArgumentException();
		this.physicsName = name;
	}
	
	public final String getPhysicsName()
	{
		return ( physicsName );
	}
	
	// ---[ Constructor ]----------------------------------------------------------------------------
	
	public VehicleDerivation( String sourceVehicle, String physicsName )
	{
		if ( sourceVehicle == null )
			throw new IllegalArgumentException( "sourceVehicle must not be null." );
		this.sourceVehicle = sourceVehicle;
		// physicsName is not checked here, so the one-argument constructor can pass null.
		this.physicsName = physicsName;
	}
	
	public VehicleDerivation( String sourceVehicle )
	{
		this( sourceVehicle, null );
	}
	
	// ---[ Comparators ]----------------------------------------------------------------------------
	
	public static Comparator<VehicleDerivation> NAME_COMPARATOR = new Comparator<VehicleDerivation>()
	{
		public int compare( VehicleDerivation o1, VehicleDerivation o2 )
		{
			// Both names are lowercased before comparing. That puts "alpha" before "Beta", whereas
			// a plain compareTo would put "Beta" first because 'B' (66) is less than 'a' (97).
			return ( o1.getSourceVehicle().toLowerCase().compareTo( o2.getSourceVehicle().toLowerCase() ) );
		}
	};
}
