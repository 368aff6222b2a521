/*
 * Holds the settings of one engine variant keyed by name and derived from an original engine. The
 * constructors and the setters of name and base reject null, so those two are always set.
 * compareTo orders engines by name alone.
 */
package net.lorrono.ctdp06.modderiver.config;

/**
 * Engine variant keyed by name and built on an original engine. Name and base are never null; every
 * other setting may be null, meaning "keep the original".
 */
public class CustomEngine implements Comparable<CustomEngine>
{
	// ---[ Configurable Stuff ]---------------------------------------------------------------------
	
	private String name;
	private String base;
	private Float launchEfficiency = null;
	private Float lifetimeRPMBase = null;
	private Float lifetimeRPMHalf = null;
	private Float lifetimeAverage = null;
	private Float lifetimeVariance = null;
	private Boolean central = null;
	
	// ---[ Setter and Getter ]----------------------------------------------------------------------
	
	public void setName( String name )
	{
		// Keeps the constructor's rule that the name is never null, which compareTo relies on.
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
	
	public void setLaunchEfficiency( Float launchEfficiency )
	{
		this.launchEfficiency = launchEfficiency;
	}
	
	public final Float getLaunchEfficiency()
	{
		return ( launchEfficiency );
	}
	
	/**
	 * Above 1 the value is taken literally, below 0 it is added to the highest rev limit and
	 * otherwise it is a factor of it.
	 */
	public void setLifetimeRPMBase( Float lifetimeRPMBase )
	{
		this.lifetimeRPMBase = lifetimeRPMBase;
	}
	
	public final Float getLifetimeRPMBase()
	{
		return ( lifetimeRPMBase );
	}
	
	public void setLifetimeRPMHalf( Float lifetimeRPMHalf )
	{
		// In the tests a half of 0.02 against a highest rev limit of 19000 comes out as 380.
		this.lifetimeRPMHalf = lifetimeRPMHalf;
	}
	
	public final Float getLifetimeRPMHalf()
	{
		return ( lifetimeRPMHalf );
	}
	
	public void setLifetimeAverage( Float lifetimeAverage )
	{
		this.lifetimeAverage = lifetimeAverage;
	}
	
	public final Float getLifetimeAverage()
	{
		return ( lifetimeAverage );
	}
	
	public void setLifetimeVariance( Float lifetimeVariance )
	{
		this.lifetimeVariance = lifetimeVariance;
	}
	
	public final Float getLifetimeVariance()
	{
		return ( lifetimeVariance );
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
	
	public int compareTo( CustomEngine o )
	{
		// Only names are compared, so two engines with the same name compare equal even when their
		// settings differ.
		return ( name.compareTo( o.name ) );
	}
	
	public String toString()
	{
		// Fields are joined with "-", and unset ones print as null.
		return ( name + "-" + base + "-" + launchEfficiency + "-" + lifetimeRPMBase + "-" + lifetimeRPMHalf + "-" + lifetimeAverage + "-" + lifetimeVariance + "-" + central );
	}
	
	// ---[ Constructor ]----------------------------------------------------------------------------
	
	public CustomEngine( String name, String base )
	{
		if ( name == null || base == null )
			throw new IllegalArgumentException( "Neither name nor base must be null." );
		this.name = name;
		this.base = base;
	}
	
	/**
	 * Launch efficiency and the two lifetime RPM values stay null here and must be set separately,
	 * as ConfigurationLoader does.
	 */
	public CustomEngine( String name, String base, Float lifetimeAverage, Float lifetimeVariance, Boolean central )
	{
		this( name, base );
		this.lifetimeAverage = lifetimeAverage;
		this.lifetimeVariance = lifetimeVariance;
		this.central = central;
	}
}
