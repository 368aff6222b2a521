/*
 * Holds one named set of vehicle physics values: a required name and base, plus five optional
 * values that start as null and stay null until their setter is called. equals, compareTo and
 * toString each cover the same seven fields in the same order, name first and central last.
 * hashCode is taken from the toString text, so it is built from those same seven fields.
 */
package net.lorrono.ctdp06.modderiver.config;

import net.lorrono.ctdp06.modderiver.Tools;

public class CustomVehiclePhysics implements Comparable<CustomVehiclePhysics>
{
	// ---[ Configurable Stuff ]---------------------------------------------------------------------
	
	private String name;
	private String base;
	/**
	 * Each optional field may be set back to null through its setter. equals and compareTo pass
	 * these fields to the Tools helpers instead of calling methods on them.
	 */
	private String tireBrand = null;
	private Integer fuelTankSize = null;
	private Float draftFactor = null;
	private String engine = null;
	private Boolean central = null;
	
	// ---[ Setter and Getter ]----------------------------------------------------------------------
	
	public void setName( String name )
	{
		// name and base reject null here and in the constructor, because equals and compareTo call
		// equals and compareTo on them with no null check.
		if ( name == null )
			throw new IllegalArgumentException();
		this.name = name;
	}
	
	public final String getName()
	{
		return ( name );
	}
	
	public void setBase( String base )
	{
		if ( base == null )
			throw new IllegalArgumentException();
		this.base = base;
	}
	
	public final String getBase()
	{
		return ( base );
	}
	
	public void setTireBrand( String tireBrand )
	{
		this.tireBrand = tireBrand;
	}
	
	public final String getTireBrand()
	{
		return ( tireBrand );
	}
	
	public void setFuelTankSize( Integer tankSize )
	{
		this.fuelTankSize = tankSize;
	}
	
	public final Integer getFuelTankSize()
	{
		return ( fuelTankSize );
	}
	
	public void setDraftFactor( Float draftFactor )
	{
		this.draftFactor = draftFactor;
	}
	
	public final Float getDraftFactor()
	{
		return ( draftFactor );
	}
	
	public void setEngine( String engine )
	{
		this.engine = engine;
	}
	
	public final String getEngine()
	{
		return ( engine );
	}
	
	public void setCentral( Boolean central )
	{
		this.central = central;
	}
	
	public final Boolean getCentral()
	{
		return ( central );
	}
	
	// ---[ Misc ]-----------------------------------------------------------------------------------
	
	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
			return ( true );
		if ( !( o instanceof CustomVehiclePhysics ) )
			return ( false );
		CustomVehiclePhysics cvp = (CustomVehiclePhysics) o;
		// name and base can be dereferenced directly because the constructor and both setters keep
		// them non-null.
		if ( !name.equals( cvp.name ) )
			return ( false );
		if ( !base.equals( cvp.base ) )
			return ( false );
		if ( !Tools.objectsEqual( tireBrand, cvp.tireBrand ) )
			return ( false );
		if ( !Tools.objectsEqual( fuelTankSize, cvp.fuelTankSize ) )
			return ( false );
		if ( !Tools.objectsEqual( draftFactor, cvp.draftFactor ) )
			return ( false );
		if ( !Tools.objectsEqual( engine, cvp.engine ) )
			return ( false );
		if ( !Tools.objectsEqual( central, cvp.central ) )
			return ( false );
		return ( true );
	}
	
	public int compareTo( CustomVehiclePhysics o )
	{
		// A null argument ranks this object higher, returning +1, instead of being dereferenced
		// below.
		if ( o == null )
			return ( +1 );
		int c;
		// Fields are compared in a fixed priority, and the first non-zero result decides. For
		// example, names "A" and "B" give a negative result whatever the bases are, and base is
		// only looked at when the names are equal.
		c = name.compareTo( o.name );
		if ( c != 0 )
			return ( c );
		c = base.compareTo( o.base );
		if ( c != 0 )
			return ( c );
		c = Tools.compareObjects( tireBrand, o.tireBrand );
		if ( c != 0 )
			return ( c );
		c = Tools.compareObjects( fuelTankSize, o.fuelTankSize );
		if ( c != 0 )
			return ( c );
		c = Tools.compareObjects( draftFactor, o.draftFactor );
		if ( c != 0 )
			return ( c );
		c = Tools.compareObjects( engine, o.engine );
		if ( c != 0 )
			return ( c );
		c = Tools.compareObjects( central, o.central );
		if ( c != 0 )
			return ( c );
		return ( 0 );
	}
	
	public String toString()
	{
		// Unset optional fields print as "null". Name "X" and base "Y" with nothing else set give
		// "X-Y-null-null-null-null-null".
		return ( name + "-" + base + "-" + tireBrand + "-" + fuelTankSize + "-" + draftFactor + "-" + engine + "-" + central );
	}
	
	@Override
	public int hashCode()
	{
		// Hashing the toString text makes the hash depend on exactly the seven fields that equals
		// checks.
		return ( toString().hashCode() );
	}
	
	// ---[ Constructor ]----------------------------------------------------------------------------
	
	public CustomVehiclePhysics( String name, String base )
	{
		// Both required values are checked before either field is assigned, so a failed call
		// leaves no half-built object.
		if ( name == null || base == null )
			throw new IllegalArgumentException( "Neither name nor base musst be null." );
		this.name = name;
		this.base = base;
	}
}
