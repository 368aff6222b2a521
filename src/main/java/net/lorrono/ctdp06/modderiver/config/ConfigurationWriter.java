/*
 * Builds a DOM tree and serialises it through an identity Transformer into the given writer. The
 * root carries ModDeriver.VERSION, which is the value ConfigurationLoader compares against its own
 * version. Null fields are skipped rather than written empty, so on loading they remain unset
 * instead of failing to parse. Any parser or transformer failure surfaces as IOException, and the
 * writer is closed in every case.
 */
package net.lorrono.ctdp06.modderiver.config;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.lorrono.ctdp06.modderiver.ModDeriver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a DerivationConfiguration as XML: the mod properties as attributes of one Parameters
 * element, then one element per custom engine, custom physics and vehicle derivation, whose unset
 * fields are left out.
 */
public class ConfigurationWriter
{
	private static void setAttribute( Element element, String name, Object value )
	{
		// String.valueOf writes a Float as in 0.9 and a Boolean as true or false, which are forms
		// the loader's valueOf calls read back.
		if ( value != null )
			element.setAttribute( name, String.valueOf( value ) );
	}
	
	/**
	 * The writer is closed at the end.
	 */
	public static void writeConfiguration( DerivationConfiguration dc, Writer writer ) throws IOException
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement( "ModDerivation" );
			// The loader refuses a file whose version is newer than its own, so a file written
			// here loads in this version and later ones.
			root.setAttribute( "version", ModDeriver.VERSION );
			doc.appendChild( root );
			
			Element e = doc.createElement( "Parameters" );
			setAttribute( e, "modName", dc.getModName() );
			setAttribute( e, "rfmName", dc.getRFMName() );
			setAttribute( e, "vehicleFolderName", dc.getVehicleFolderName() );
			setAttribute( e, "vehicleFilterClass", dc.getVehicleFilterClass() );
			setAttribute( e, "allowAllTireCompounds", dc.getAllowAllTireCompounds() );
			setAttribute( e, "parcFermeSetup", dc.getParcFermeSetup() );
			setAttribute( e, "parcFermeTires", dc.getParcFermeTires() );
			setAttribute( e, "maxOpponents", dc.getMaxOpponents() );
			root.appendChild( e );
			
			for ( CustomEngine ce : dc.getCustomEnginesSorted() )
			{
				e = doc.createElement( "CustomEngine" );
				setAttribute( e, "name", ce.getName() );
				setAttribute( e, "base", ce.getBase() );
				setAttribute( e, "launchEfficiency", ce.getLaunchEfficiency() );
				setAttribute( e, "lifetimeRPMBase", ce.getLifetimeRPMBase() );
				setAttribute( e, "lifetimeRPMHalf", ce.getLifetimeRPMHalf() );
				setAttribute( e, "lifetimeAverage", ce.getLifetimeAverage() );
				setAttribute( e, "lifetimeVariance", ce.getLifetimeVariance() );
				setAttribute( e, "central", ce.getCentral() );
				root.appendChild( e );
			}
			
			for ( CustomVehiclePhysics cvp : dc.getCustomVehiclePhysicsSorted() )
			{
				e = doc.createElement( "CustomVehiclePhysics" );
				setAttribute( e, "name", cvp.getName() );
				setAttribute( e, "base", cvp.getBase() );
				setAttribute( e, "tireBrand", cvp.getTireBrand() );
				setAttribute( e, "fuelTankSize", cvp.getFuelTankSize() );
				setAttribute( e, "draftFactor", cvp.getDraftFactor() );
				setAttribute( e, "engine", cvp.getEngine() );
				setAttribute( e, "central", cvp.getCentral() );
				root.appendChild( e );
			}
			
			// Written by index, so the derivations keep their list order through a save and load.
			for ( int i = 0; i < dc.getNumVehicleDerivations(); i++ )
			{
				e = doc.createElement( "VehicleDerivation" );
				setAttribute( e, "sourceVehicle", dc.getVehicleDerivation( i ).getSourceVehicle() );
				setAttribute( e, "physicsName", dc.getVehicleDerivation( i ).getPhysicsName() );
				root.appendChild( e );
			}
			
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// A FileWriter encodes in the platform's charset, which the XML declaration must name.
			if ( writer instanceof OutputStreamWriter )
				t.setOutputProperty( OutputKeys.ENCODING, Charset.forName( ( (OutputStreamWriter) writer ).getEncoding() ).name() );
			// INDENT only adds line breaks, and the indent-amount property sets the width to four
			// spaces.
			t.setOutputProperty( OutputKeys.INDENT, "yes" );
			t.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "4" );
			t.transform( new DOMSource( doc ), new StreamResult( writer ) );
		}
		catch ( ParserConfigurationException e )
		{
			throw new IOException( e );
		}
		catch ( TransformerException e )
		{
			throw new IOException( e );
		}
		finally
		{
			// Runs on success and on failure, so the writer cannot be reused afterwards.
			writer.close();
		}
	}
}
