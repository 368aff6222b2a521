/*
 * Round-trips a DerivationConfiguration through ConfigurationWriter and ConfigurationLoader, and
 * checks the loader's version gate. The first test fills every parameter, two custom engines, two
 * custom physics entries and two vehicle derivations. It writes them through a writer that is not
 * UTF-8 and compares what reads back, including XML-special and non-ASCII characters in the mod
 * name. The second test feeds hand-written XML to show which version attributes the loader refuses
 * with VersionException and what the message must name. Non-XML input must fail with a plain
 * IOException instead.
 */
package net.lorrono.ctdp06.modderiver.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class ConfigurationTest
{
    /**
     * Loads from the UTF-8 bytes of the string, so tests can supply XML text directly.
     */
    private static DerivationConfiguration load( String xml ) throws IOException
    {
        return ( ConfigurationLoader.loadConfiguration( new ByteArrayInputStream( xml.getBytes( StandardCharsets.UTF_8 ) ) ) );
    }
    
    @Test
    public void writtenConfigurationReadsBackWithEveryField() throws IOException
    {
        DerivationConfiguration dc = new DerivationConfiguration();
        // A quote, an ampersand, angle brackets and an accented letter must all survive escaping
        // and the charset round trip.
        dc.setModName( "Mod \"A\" & <B> \u00e9" );
        dc.setRFMName( "ModA" );
        dc.setVehicleFolderName( "Mod_A" );
        dc.setVehicleFilterClass( "Class_A" );
        dc.setAllowAllTireCompounds( true );
        dc.setParcFermeSetup( false );
        dc.setParcFermeTires( 3 );
        dc.setMaxOpponents( 9 );
        CustomEngine ce = new CustomEngine( "E1", "Ferrari_engine", 6000f, 1200f, true );
        ce.setLaunchEfficiency( 0.95f );
        // A negative value and a small fraction check that signed floats are written and parsed
        // unchanged.
        ce.setLifetimeRPMBase( -500f );
        ce.setLifetimeRPMHalf( 0.02f );
        dc.addCustomEngine( ce );
        // An engine given only a name and a base keeps its other values null, which the string
        // check below expects as six nulls.
        dc.addCustomEngine( new CustomEngine( "E0", "Renault_engine" ) );
        CustomVehiclePhysics cvp = new CustomVehiclePhysics( "P1", "Mclaren" );
        cvp.setTireBrand( "Bridgestone2006" );
        cvp.setFuelTankSize( 95 );
        cvp.setDraftFactor( 0.8f );
        cvp.setEngine( "E1" );
        cvp.setCentral( false );
        dc.addCustomVehiclePhysics( cvp );
        dc.addCustomVehiclePhysics( new CustomVehiclePhysics( "P0", "Ferrari" ) );
        // One derivation names a physics entry and one does not, so a null physics name must
        // survive the round trip.
        dc.addVehicleDerivation( new VehicleDerivation( "Renault", "P1" ) );
        dc.addVehicleDerivation( new VehicleDerivation( "Ferrari" ) );
        
        // as GUI.save writes it: a FileWriter, here in a charset other than UTF-8
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConfigurationWriter.writeConfiguration( dc, new OutputStreamWriter( bytes, "windows-1252" ) );
        // The loader gets only raw bytes with no charset, so the mod name comparison below passes
        // only if the accented letter written in windows-1252 decodes back.
        DerivationConfiguration read = ConfigurationLoader.loadConfiguration( new ByteArrayInputStream( bytes.toByteArray() ) );
        
        assertEquals( dc.getModName(), read.getModName() );
        assertEquals( "ModA", read.getRFMName() );
        assertEquals( "Mod_A", read.getVehicleFolderName() );
        assertEquals( "Class_A", read.getVehicleFilterClass() );
        assertTrue( read.getAllowAllTireCompounds() );
        assertFalse( read.getParcFermeSetup() );
        assertEquals( 3, read.getParcFermeTires() );
        assertEquals( 9, read.getMaxOpponents() );
        // Both sides are sorted, so adding E1 before E0 does not affect the comparison.
        assertEquals( Arrays.toString( dc.getCustomEnginesSorted() ), Arrays.toString( read.getCustomEnginesSorted() ) );
        assertEquals( "E0-Renault_engine-null-null-null-null-null-null", read.getCustomEngine( "E0" ).toString() );
        // assertArrayEquals compares the physics entries element by element with equals.
        assertArrayEquals( dc.getCustomVehiclePhysicsSorted(), read.getCustomVehiclePhysicsSorted() );
        assertEquals( 2, read.getNumVehicleDerivations() );
        // Index 0 holds Ferrari even though Renault was added first, while lookup by source name
        // still finds Renault.
        assertEquals( "Ferrari", read.getVehicleDerivation( 0 ).getSourceVehicle() );
        assertNull( read.getVehicleDerivation( 0 ).getPhysicsName() );
        assertEquals( "P1", read.getVehicleDerivation( "Renault" ).getPhysicsName() );
    }
    
    @Test
    public void newerOrMissingVersionsAndNonXMLAreRefused()
    {
        // 1.0.2 and 2.0 are newer than the supported 1.0.1; the empty string leaves out the
        // attribute altogether.
        for ( String version : new String[] { " version=\"1.0.2\"", " version=\"2.0\"", "" } )
        {
            try
            {
                load( "<ModDerivation" + version + "><Parameters rfmName=\"X\"/></ModDerivation>" );
                fail( version );
            }
            catch ( ConfigurationLoader.VersionException e )
            {
                // The message must name the supported version.
                assertTrue( e.getMessage(), e.getMessage().contains( "1.0.1" ) );
                // The regex strips everything up to =" and any remaining quote; for example '
                // version="2.0"' becomes 2.0, so the message must contain "2.0" in quotes. For the
                // missing attribute the message must contain an empty quoted pair.
                assertTrue( e.getMessage(), e.getMessage().contains( "\"" + version.replaceAll( ".*=\"|\"", "" ) + "\"" ) );
            }
            catch ( IOException e )
            {
                fail( e.toString() );
            }
        }
        
        try
        {
            // Version 1.0 is older than 1.0.1 and is accepted.
            assertEquals( "X", load( "<ModDerivation version=\"1.0\"><Parameters rfmName=\"X\"/></ModDerivation>" ).getRFMName() );
            // Non-XML input must then fail with IOException rather than VersionException.
            load( "not xml" );
            fail();
        }
        catch ( ConfigurationLoader.VersionException e )
        {
            // Reached if 1.0 was refused, or if the non-XML text failed the version check instead
            // of the parse.
            fail( e.toString() );
        }
        catch ( IOException e )
        {
        }
    }
}
