/*
 * Parses an XML configuration into a DerivationConfiguration: it checks the root's version,
 * applies the first Parameters element, and then builds one custom engine, custom physics or
 * vehicle derivation per element, in document order. Optional attributes pass through the get
 * helpers, which turn a missing attribute into null so the field stays unset. Parser setup, XML
 * and number or name errors all arrive as IOException, and VersionException reaches the caller
 * unwrapped. The stream is closed in every case.
 */
package net.lorrono.ctdp06.modderiver.config;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorrono.ctdp06.modderiver.ModDeriver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a DerivationConfiguration from the XML that ConfigurationWriter writes. A missing
 * attribute leaves its field at the default, or unset.
 */
public class ConfigurationLoader
{
	/**
	 * Thrown for a file without a version or of a version newer than this program.
	 */
	public static class VersionException extends IOException
	{
		private static final long serialVersionUID = 1L;
		
		public VersionException( String message )
		{
			super( message );
		}
	}
	
	/**
	 * Compares dotted versions part by part as integers, with missing parts counting as 0 and
	 * blanks around a part trimmed. "1.0.10" against "1.0.9" is newer because 10 > 9, while "1.1"
	 * against "1.1.0" is equal and gives false. A non-numeric part throws NumberFormatException,
	 * which loadConfiguration wraps in an IOException.
	 */
	private static boolean isNewer( String version, String than )
	{
		String[] v1 = version.split( "\\." );
		String[] v2 = than.split( "\\." );
		
		for ( int i = 0; i < Math.max( v1.length, v2.length ); i++ )
		{
			int n1 = ( i < v1.length ) ? Integer.parseInt( v1[i].trim() ) : 0;
			int n2 = ( i < v2.length ) ? Integer.parseInt( v2[i].trim() ) : 0;
			if ( n1 != n2 )
				return ( n1 > n2 );
		}
		
		return ( false );
	}
	
	private static String getString( Element e, String name )
	{
		// A present attribute is converted, and a malformed number throws NumberFormatException.
		// Boolean.valueOf never throws and gives false for anything but "true" in any case.
		return ( e.hasAttribute( name ) ? e.getAttribute( name ) : null );
	}
	
	private static Float getFloat( Element e, String name )
	{
		return ( e.hasAttribute( name ) ? Float.valueOf( e.getAttribute( name ) ) : null );
	}
	
	private static Integer getInteger( Element e, String name )
	{
		return ( e.hasAttribute( name ) ? Integer.valueOf( e.getAttribute( name ) ) : null );
	}
	
	private static Boolean getBoolean( Element e, String name )
	{
		return ( e.hasAttribute( name ) ? Boolean.valueOf( e.getAttribute( name ) ) : null );
	}
	
	private static void loadParameters( Element e, DerivationConfiguration dc )
	{
		// Only attributes that are present overwrite the defaults of a new
		// DerivationConfiguration. parseBoolean reads any value other than "true" as false, while
		// parseInt throws on a malformed number.
		if ( e.hasAttribute( "modName" ) )
			dc.setModName( e.getAttribute( "modName" ) );
		if ( e.hasAttribute( "rfmName" ) )
			dc.setRFMName( e.getAttribute( "rfmName" ) );
		if ( e.hasAttribute( "vehicleFolderName" ) )
			dc.setVehicleFolderName( e.getAttribute( "vehicleFolderName" ) );
		if ( e.hasAttribute( "vehicleFilterClass" ) )
			dc.setVehicleFilterClass( e.getAttribute( "vehicleFilterClass" ) );
		if ( e.hasAttribute( "allowAllTireCompounds" ) )
			dc.setAllowAllTireCompounds( Boolean.parseBoolean( e.getAttribute( "allowAllTireCompounds" ) ) );
		if ( e.hasAttribute( "parcFermeSetup" ) )
			dc.setParcFermeSetup( Boolean.parseBoolean( e.getAttribute( "parcFermeSetup" ) ) );
		if ( e.hasAttribute( "parcFermeTires" ) )
			dc.setParcFermeTires( Integer.parseInt( e.getAttribute( "parcFermeTires" ) ) );
		if ( e.hasAttribute( "maxOpponents" ) )
			dc.setMaxOpponents( Integer.parseInt( e.getAttribute( "maxOpponents" ) ) );
	}
	
	/**
	 * The stream is closed at the end.
	 */
	public static DerivationConfiguration loadConfiguration( InputStream in ) throws IOException
	{
		try
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getDocumentElement();
			
			// getAttribute returns "" for an absent attribute, so the empty check catches a file
			// without a version.
			String version = root.getAttribute( "version" );
			if ( version.equals( "" ) || isNewer( version, ModDeriver.VERSION ) )
				throw new VersionException( "The configuration file's version \"" + version + "\" is not supported by this Mod Deriver version " + ModDeriver.VERSION + "." );
			
			DerivationConfiguration dc = new DerivationConfiguration();
			
			// getElementsByTagName searches all descendants, so elements are found at any depth.
			// Only the first Parameters element is read.
			NodeList nodes = root.getElementsByTagName( "Parameters" );
			if ( nodes.getLength() > 0 )
				loadParameters( (Element) nodes.item( 0 ), dc );
			
			nodes = root.getElementsByTagName( "CustomEngine" );
			for ( int i = 0; i < nodes.getLength(); i++ )
			{
				Element e = (Element) nodes.item( i );
				// CustomEngine's constructor throws IllegalArgumentException when name or base is
				// missing, and the RuntimeException handler turns that into an IOException.
				CustomEngine ce = new CustomEngine( getString( e, "name" ), getString( e, "base" ), getFloat( e, "lifetimeAverage" ), getFloat( e, "lifetimeVariance" ), getBoolean( e, "central" ) );
				ce.setLaunchEfficiency( getFloat( e, "launchEfficiency" ) );
				ce.setLifetimeRPMBase( getFloat( e, "lifetimeRPMBase" ) );
				ce.setLifetimeRPMHalf( getFloat( e, "lifetimeRPMHalf" ) );
				dc.addCustomEngine( ce );
			}
			
			nodes = root.getElementsByTagName( "CustomVehiclePhysics" );
			for ( int i = 0; i < nodes.getLength(); i++ )
			{
				Element e = (Element) nodes.item( i );
				CustomVehiclePhysics cvp = new CustomVehiclePhysics( getString( e, "name" ), getString( e, "base" ) );
				cvp.setTireBrand( getString( e, "tireBrand" ) );
				cvp.setFuelTankSize( getInteger( e, "fuelTankSize" ) );
				cvp.setDraftFactor( getFloat( e, "draftFactor" ) );
				cvp.setEngine( getString( e, "engine" ) );
				cvp.setCentral( getBoolean( e, "central" ) );
				dc.addCustomVehiclePhysics( cvp );
			}
			
			nodes = root.getElementsByTagName( "VehicleDerivation" );
			for ( int i = 0; i < nodes.getLength(); i++ )
			{
				Element e = (Element) nodes.item( i );
				// Derivations are added in document order, which is the order ConfigurationWriter
				// writes them by index.
				dc.addVehicleDerivation( new VehicleDerivation( getString( e, "sourceVehicle" ), getString( e, "physicsName" ) ) );
			}
			
			return ( dc );
		}
		catch ( ParserConfigurationException e )
		{
			throw new IOException( e );
		}
		catch ( SAXException e )
		{
			throw new IOException( e );
		}
		catch ( RuntimeException e )
		{
			// a number that does not parse, or a missing name
			throw new IOException( e );
		}
		finally
		{
			// Runs on success and on every failure, so the caller must not reuse the stream.
			in.close();
		}
	}
}
