/*
 * Runs complete derivations against copies of the stubs/rfactor tree and checks the files they
 * produce. deriveExample builds two installations once for the whole class, one from EXAMPLE and
 * one from ENGINES, and most tests only read that output. Tests that derive or delete again work
 * on a fresh copy, except the refusal test, which must leave the example untouched. Console output
 * is captured because progress and errors such as an unknown physics show up only there. The last
 * line, Ready. or Interrupted., tells whether a run finished.
 */
package net.lorrono.ctdp06.modderiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import net.lorrono.ctdp06.modderiver.config.ConfigurationLoader;
import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModDeriverTest
{
    /**
     * One temporary folder serves the whole class and is removed after the last test, so the
     * static fields set in deriveExample stay valid across tests.
     */
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    
    // README's example: a copy, original physics of another vehicle, custom physics with an original
    // engine, central custom physics with a custom engine
    static final String EXAMPLE = "<ModDerivation version=\"1.0.1\">"
            + "<Parameters modName=\"Example Mod\" rfmName=\"ExampleMod\" vehicleFolderName=\"Example_Mod\" vehicleFilterClass=\"Example_Mod\" allowAllTireCompounds=\"true\" parcFermeSetup=\"false\" parcFermeTires=\"6\" maxOpponents=\"7\"/>"
            + "<CustomEngine name=\"ExampleEngine\" base=\"Renault_engine\" launchEfficiency=\"0.95\" lifetimeRPMBase=\"0.9\" lifetimeAverage=\"6000\" lifetimeVariance=\"1200\"/>"
            + "<CustomVehiclePhysics name=\"ExamplePhysics\" base=\"Mclaren\" tireBrand=\"Bridgestone2006\" fuelTankSize=\"95\" draftFactor=\"0.8\" engine=\"Ferrari_engine\"/>"
            + "<CustomVehiclePhysics name=\"ExampleCentral\" base=\"Renault\" engine=\"ExampleEngine\" central=\"true\"/>"
            + "<VehicleDerivation sourceVehicle=\"Ferrari\"/>"
            + "<VehicleDerivation sourceVehicle=\"Midland\" physicsName=\"Mclaren\"/>"
            + "<VehicleDerivation sourceVehicle=\"Mclaren\" physicsName=\"ExamplePhysics\"/>"
            + "<VehicleDerivation sourceVehicle=\"Renault\" physicsName=\"ExampleCentral\"/>"
            + "</ModDerivation>";
    
    // absolute, relative and negative lifetime RPM, an engine placed centrally by itself and an unknown
    // physics; tire compounds as they are
    static final String ENGINES = "<ModDerivation version=\"1.0.1\">"
            + "<Parameters rfmName=\"Engines\" vehicleFolderName=\"Engines_Mod\"/>"
            + "<CustomEngine name=\"Abs\" base=\"Ferrari_engine\" lifetimeRPMBase=\"16000\" lifetimeRPMHalf=\"0.02\"/>"
            + "<CustomEngine name=\"Neg\" base=\"Renault_engine\" lifetimeRPMBase=\"-500\" central=\"true\"/>"
            + "<CustomVehiclePhysics name=\"AbsPhysics\" base=\"Ferrari\" engine=\"Abs\"/>"
            + "<CustomVehiclePhysics name=\"NegPhysics\" base=\"Renault\" engine=\"Neg\"/>"
            + "<VehicleDerivation sourceVehicle=\"Ferrari\" physicsName=\"AbsPhysics\"/>"
            + "<VehicleDerivation sourceVehicle=\"Renault\" physicsName=\"NegPhysics\"/>"
            + "<VehicleDerivation sourceVehicle=\"Midland\" physicsName=\"Nothing\"/>"
            + "</ModDerivation>";
    
    /**
     * Set once in deriveExample. Tests only read these, except existingTargetsAreRefused, which
     * derives into example again and relies on that run being refused.
     */
    private static File example;
    private static File exampleMod;
    private static File enginesMod;
    private static String enginesLog;
    
    /**
     * Lets lambdas throw checked exceptions, which Runnable does not allow.
     */
    interface Action
    {
        void run() throws Throwable;
    }
    
    /**
     * Runs the action and returns what it printed to standard output.
     */
    static String captureOutput( Action action ) throws Throwable
    {
        // The original stream is kept so the finally block restores it even when the action
        // throws. Otherwise later output would land in a discarded buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut( new PrintStream( bytes, true ) );
        try
        {
            action.run();
        }
        finally
        {
            System.setOut( out );
        }
        
        // Decoded with the platform charset, which is also the one the capturing PrintStream
        // encodes with.
        return ( bytes.toString() );
    }
    
    /**
     * A new copy of stubs/rfactor in the given folder.
     */
    public static File copyStandIn( File folder ) throws IOException
    {
        // A relative path, so the tests must run from the project root where the stubs folder
        // lives.
        final Path source = Paths.get( "stubs", "rfactor" );
        // Naming by the number of entries already present gives each copy a fresh name. In an
        // empty root the two copies of deriveExample become rf0 and rf1, and each later copy or
        // newFile adds one more entry.
        final Path target = new File( folder, "rf" + folder.list().length ).toPath();
        try ( Stream<Path> paths = Files.walk( source ) )
        {
            // Files.walk visits a folder before its contents, so every directory is created before
            // files are copied into it. The root relativizes to an empty path, so the first copy
            // creates target itself.
            for ( Path p : (Iterable<Path>) paths::iterator )
                Files.copy( p, target.resolve( source.relativize( p ).toString() ) );
        }
        
        return ( target.toFile() );
    }
    
    static DerivationConfiguration load( String xml ) throws IOException
    {
        // No XML declaration is given, so the parser assumes UTF-8, which matches these bytes.
        return ( ConfigurationLoader.loadConfiguration( new ByteArrayInputStream( xml.getBytes( StandardCharsets.UTF_8 ) ) ) );
    }
    
    static String derive( final File rFactorFolder, String xml ) throws Throwable
    {
        final DerivationConfiguration dc = load( xml );
        
        // Each run uses a new ModDeriver and returns everything it printed.
        return ( captureOutput( () -> new ModDeriver( rFactorFolder ).deriveMod( dc ) ) );
    }
    
    static String read( File folder, String path ) throws IOException
    {
        // ISO-8859-1 maps every byte to one character, so any file decodes and assertEquals
        // compares files byte for byte.
        return ( new String( Files.readAllBytes( new File( folder, path ).toPath() ), StandardCharsets.ISO_8859_1 ) );
    }
    
    @BeforeClass
    public static void deriveExample() throws Throwable
    {
        example = copyStandIn( TMP.getRoot() );
        exampleMod = new File( example, "GameData/Vehicles/Example_Mod" );
        // println ends lines with the platform separator, so the expected ending includes it.
        assertTrue( derive( example, EXAMPLE ).endsWith( "Ready." + System.lineSeparator() ) );
        
        File engines = copyStandIn( TMP.getRoot() );
        enginesMod = new File( engines, "GameData/Vehicles/Engines_Mod" );
        // Not asserted here, since this configuration is expected to log an error and
        // customEnginesGetTheirValues checks it.
        enginesLog = derive( engines, ENGINES );
    }
    
    @Test
    public void mainDerivesWithoutAWindow() throws Throwable
    {
        File rf = copyStandIn( TMP.getRoot() );
        File config = TMP.newFile( "example.xml" );
        Files.write( config.toPath(), EXAMPLE.getBytes( StandardCharsets.UTF_8 ) );
        
        // Uses the short argument names of the registry. This run and deriveExample's in-process
        // run load the same configuration, so their RFM and upgrade files must match exactly.
        String log = captureOutput( () -> ModDeriver.main( new String[] { "-rf", rf.getPath(), "-i", config.getPath(), "-nogui" } ) );
        
        assertTrue( log, log.contains( "Copying vehicle(s) from \"Ferrari\"..." ) );
        assertTrue( log, log.endsWith( "Ready." + System.lineSeparator() ) );
        assertEquals( read( example, "rFm/ExampleMod.rfm" ), read( rf, "rFm/ExampleMod.rfm" ) );
        assertEquals( read( exampleMod, "Mclaren/Mclaren_Upgrades.ini" ), read( rf, "GameData/Vehicles/Example_Mod/Mclaren/Mclaren_Upgrades.ini" ) );
    }
    
    @Test
    public void rfmGetsTheNewSettingsAndParcFermeOnlyInDefaultScoring() throws IOException
    {
        String rfm = read( example, "rFm/ExampleMod.rfm" );
        // Lines are matched with "\n" on every platform. The filter gets the new class while
        // CTDPF1_2006SC is kept.
        assertTrue( rfm.contains( "\nMod Name = Example Mod\n" ) );
        assertTrue( rfm.contains( "\nVehicle Filter = Example_Mod, CTDPF1_2006SC\n" ) );
        assertTrue( rfm.contains( "\nMax Opponents = 7\n" ) );
        // false is written as 0, and only DefaultScoring gets the new parc fermé values, while the
        // season block keeps 4 and 1.
        assertTrue( rfm.contains( "DefaultScoring\n{\n  RaceLaps = 57\n  ParcFermeTires = 6\n  ParcFermeSetup = 0\n}" ) );
        assertTrue( rfm.contains( "SeasonScoringInfo\n{\n  RaceLaps = 57\n  ParcFermeTires = 4\n  ParcFermeSetup = 1\n}" ) );
        
        for ( String media : new String[] { "ExampleMod.bik", "ExampleMod.tga", "ExampleMod_logo.tga" } )
            assertTrue( media, new File( example, "rFm/" + media ).exists() );
    }
    
    @Test
    public void vehFilesNameTheNewClassAndPhysics() throws IOException
    {
        // Pairs each vehicle with the HDV its VEH files must name: the Ferrari copy keeps its own,
        // Midland takes Mclaren's original, Mclaren the custom physics and Renault the central
        // one. Each stub vehicle has two drivers.
        String[][] expected = { { "Ferrari", "Ferrari.hdv" }, { "Midland", "Mclaren.hdv" }, { "Mclaren", "ExamplePhysics.hdv" }, { "Renault", "ExampleCentral.hdv" } };
        for ( String[] e : expected )
        {
            for ( int driver = 1; driver <= 2; driver++ )
            {
                String veh = read( exampleMod, e[0] + "/" + e[0] + "_" + driver + ".veh" );
                assertTrue( veh, veh.contains( "\nHDVehicle=" + e[1] + "\n" ) );
                assertTrue( veh, veh.contains( "\nClasses=\"Example_Mod\"\n" ) );
                assertTrue( veh, veh.contains( "\nUpgrades=" + e[0] + "_Upgrades.ini\n" ) );
            }
        }
    }
    
    @Test
    public void customPhysicsSetsTireBrandFuelTankAndDraft() throws IOException
    {
        String hdv = read( exampleMod, "Mclaren/ExamplePhysics.hdv" );
        assertTrue( hdv, hdv.contains( "\nTireBrand=Bridgestone2006 " ) );
        // min 5 and step 1 reach a tank of 95 litres in 91 steps
        assertTrue( hdv, hdv.contains( "\nFuelRange=(5.0, 1.0, 91)\n" ) );
        // only the deviation from 1 is scaled
        assertTrue( hdv, hdv.contains( "\nFWDraftLiftMult=1.4\n" ) );
        // For example an original of 1.5 gives 1 + 0.8 × (1.5 − 1) = 1.4 with the draft factor
        // 0.8.
        assertTrue( hdv, hdv.contains( "\nBodyDraftLiftMult=1.48\n" ) );
        // The chosen engine fills both engine slots, and the gear file comes with the engine
        // rather than the base physics.
        assertTrue( hdv, hdv.contains( "\nNormal=Ferrari_engine\nRestrictorPlate=Ferrari_engine\n" ) );
        assertTrue( hdv, hdv.contains( "\nGearFile=Ferrari_Gears.ini\n" ) );
        
        String copy = read( exampleMod, "Ferrari/Ferrari.hdv" );
        // The copy keeps its original range, which reaches 5 + 145 × 1 = 150 litres.
        assertTrue( copy, copy.contains( "\nFuelRange=(5.0, 1.0, 146)\n" ) );
        assertTrue( copy, copy.contains( "\nFWDraftLiftMult=1.5\n" ) );
        assertTrue( copy, copy.contains( "\nNotes=\"\"\n" ) );
        assertTrue( copy, copy.contains( "\nNormal=Ferrari_engine\n" ) );
    }
    
    @Test
    public void filesStandWherePerVehicleOrCentralPlacementPutsThem() throws IOException
    {
        // Per-vehicle files stay in the vehicle's folder, while central ones such as
        // ExampleCentral.hdv, ExampleEngine.ini, its gears and Renault.pm sit at the mod's root.
        // Renault.gmt still stays per vehicle.
        String[] present = { "Ferrari/Ferrari_engine.ini", "Ferrari/Ferrari_Gears.ini", "Ferrari/Ferrari.pm", "Ferrari/Ferrari.gmt",
                "Midland/Mclaren.hdv", "Midland/Mclaren_engine.ini", "Midland/Mclaren_Gears.ini", "Midland/Mclaren.pm", "Midland/Midland.gmt",
                "Mclaren/Ferrari_engine.ini", "Mclaren/Ferrari_Gears.ini", "Mclaren/Mclaren.pm",
                "ExampleCentral.hdv", "ExampleEngine.ini", "ExampleEngine_Gears.ini", "Renault.pm", "Renault/Renault.gmt" };
        for ( String path : present )
            assertTrue( path, new File( exampleMod, path ).isFile() );
        
        // Vehicles that take other physics get none of their own HDV or engine, and central files
        // are not repeated in the vehicle folder.
        String[] absent = { "Midland/Midland.hdv", "Midland/Midland_engine.ini", "Mclaren/Mclaren.hdv", "Mclaren/Mclaren_engine.ini",
                "Renault/ExampleCentral.hdv", "Renault/ExampleEngine.ini", "Renault/Renault.hdv" };
        for ( String path : absent )
            assertFalse( path, new File( exampleMod, path ).exists() );
        
        File original = new File( example, "GameData/Vehicles/CTDPF1_2006" );
        assertEquals( read( original, "Ferrari/Ferrari_engine.ini" ), read( exampleMod, "Mclaren/Ferrari_engine.ini" ) );
        // A custom engine's gear file is the base vehicle's gear file under the engine's name.
        assertEquals( read( original, "Renault/Renault_Gears.ini" ), read( exampleMod, "ExampleEngine_Gears.ini" ) );
        // A derived VEH differs from the original only in the HDV name and the class.
        assertEquals( read( original, "Midland/Midland_1.veh" ).replace( "Midland.hdv", "Mclaren.hdv" ).replace( "\"CTDPF1_2006\"", "\"Example_Mod\"" ),
                read( exampleMod, "Midland/Midland_1.veh" ) );
    }
    
    @Test
    public void customEnginesGetTheirValues() throws IOException
    {
        String engine = read( exampleMod, "ExampleEngine.ini" );
        // highest rev limit of (18000, 250, 5) is 19000, times 0.9
        assertTrue( engine, engine.contains( "\nLifetimeEngineRPM=(17100.0, 300.0)\n" ) );
        assertTrue( engine, engine.contains( "\nLaunchEfficiency=0.95\n" ) );
        assertTrue( engine, engine.contains( "\nLifetimeAvg=6000.0\n" ) );
        assertTrue( engine, engine.contains( "\nLifetimeVar=1200.0\n" ) );
        assertTrue( engine, engine.contains( "\nRevLimitRange=(18000, 250, 5)   // min, step, count\n" ) );
        
        // An unknown physics is reported but does not stop the run, and that vehicle's folder is
        // never created.
        assertTrue( enginesLog, enginesLog.contains( "ERROR: Unable to find vehicle for physics with name \"Nothing\"." ) );
        assertTrue( enginesLog, enginesLog.endsWith( "Ready." + System.lineSeparator() ) );
        assertFalse( new File( enginesMod, "Midland" ).exists() );
        
        // a base above 1 is taken as it is, a half of 0.02 is relative to the highest rev limit 19000
        engine = read( enginesMod, "Ferrari/Abs.ini" );
        assertTrue( engine, engine.contains( "\nLifetimeEngineRPM=(16000.0, 380.0)\n" ) );
        assertTrue( engine, engine.contains( "\nLaunchEfficiency=0.95\n" ) );
        assertTrue( new File( enginesMod, "Ferrari/Abs_Gears.ini" ).isFile() );
        
        // a negative base lowers the highest rev limit; the engine's own central flag places it centrally
        engine = read( enginesMod, "Neg.ini" );
        // 19000 − 500 = 18500, while the half stays at 300 as for ExampleEngine, which is built on
        // the same Renault_engine.
        assertTrue( engine, engine.contains( "\nLifetimeEngineRPM=(18500.0, 300.0)\n" ) );
        // The physics is not central and lands in the vehicle folder, and so does the engine's
        // gear file, while the engine sits at the root.
        assertTrue( new File( enginesMod, "Renault/NegPhysics.hdv" ).isFile() );
        assertTrue( new File( enginesMod, "Renault/Neg_Gears.ini" ).isFile() );
    }
    
    @Test
    public void upgradesTakePhysicsAndEngineBlocksAndDropTheLeaguePack() throws IOException
    {
        // physics from Mclaren, engine from Ferrari
        String upgrades = read( exampleMod, "Mclaren/Mclaren_Upgrades.ini" );
        assertTrue( upgrades, upgrades.contains( "HDV=[ENGINE]\n        HDV=RevLimitSetting=5\n        HDV=[DRIVELINE]\n        HDV=FinalDriveSetting=510\n        HDV=[FRONTWING]\n        HDV=FWSetting=310\n    }" ) );
        assertTrue( upgrades, upgrades.contains( "HDV=TCOverrideAllowed=3\n" ) );
        assertTrue( upgrades, upgrades.contains( "HDV=ShiftLightRPM=18500\n" ) );
        assertTrue( upgrades, upgrades.contains( "HDV=RWDisplay=3\n" ) );
        
        // physics from Mclaren without an engine: the shift light comes with the physics
        String midland = read( exampleMod, "Midland/Midland_Upgrades.ini" );
        assertTrue( midland, midland.contains( "HDV=RevLimitSetting=3\n" ) );
        assertTrue( midland, midland.contains( "HDV=ShiftLightRPM=18300\n" ) );
        
        for ( String text : new String[] { upgrades, midland } )
        {
            assertFalse( text, text.contains( "League" ) );
            // With limit −1 the split keeps trailing empty strings, so n occurrences give n + 1
            // parts and equal lengths mean the braces balance.
            assertEquals( text.split( "\\{", -1 ).length, text.split( "\\}", -1 ).length );
            assertTrue( text, text.contains( "UpgradeType=\"Rear Wing Display\"\n{\n    UpgradeLevel=\"Angle\"\n" ) );
        }
    }
    
    @Test
    public void allCompoundsDropTheBrandSuffixAndOffsetTheSettingsByRound() throws IOException
    {
        String round1 = "HDV=TireBrand=%s\n        HDV=FrontTireCompoundSetting=%d\n        HDV=RearTireCompoundSetting=%d\n        HDV=[ENGINE]\n";
        // "%d10" turns a value such as 5 into FinalDriveSetting=510, as in the Mclaren block
        // above.
        String round10 = round1.replace( "[ENGINE]\n", "[ENGINE]\n        HDV=RevLimitSetting=%d\n        HDV=[DRIVELINE]\n        HDV=FinalDriveSetting=%d10\n" );
        
        // a copy of a Bridgestone vehicle: rounds 1 and 10 are offset by 6
        String upgrades = read( exampleMod, "Ferrari/Ferrari_Upgrades.ini" );
        assertTrue( upgrades, upgrades.contains( String.format( round1, "Bridgestone2006", 7, 8 ) ) );
        assertTrue( upgrades, upgrades.contains( String.format( round10, "Bridgestone2006", 8, 7, 5, 5 ) ) );
        
        // physics of a Michelin vehicle: round 10 is offset by 8, with the new brand or the old one
        upgrades = read( exampleMod, "Mclaren/Mclaren_Upgrades.ini" );
        assertTrue( upgrades, upgrades.contains( String.format( round1, "Bridgestone2006", 7, 8 ) ) );
        assertTrue( upgrades, upgrades.contains( String.format( round10, "Bridgestone2006", 10, 9, 5, 5 ) ) );
        upgrades = read( exampleMod, "Midland/Midland_Upgrades.ini" );
        assertTrue( upgrades, upgrades.contains( String.format( round10, "Michelin2006", 10, 9, 3, 3 ) ) );
        
        // without all compounds, brand and settings stay per round
        upgrades = read( enginesMod, "Ferrari/Ferrari_Upgrades.ini" );
        // Without all compounds the R10 brand suffix stays and no offset is added: 8 − 6 = 2 and 7
        // − 6 = 1 against the Ferrari copy above.
        assertTrue( upgrades, upgrades.contains( String.format( round10, "Bridgestone2006_R10", 2, 1, 5, 5 ) ) );
    }
    
    @Test
    public void existingTargetsAreRefused() throws Throwable
    {
        String rfm = read( example, "rFm/ExampleMod.rfm" );
        // Only the mod name changes, so the RFM name and the vehicle folder still collide with the
        // first run. The check against the RFM's content shows the refusal left it unchanged.
        String log = derive( example, EXAMPLE.replace( "modName=\"Example Mod\"", "modName=\"Other\"" ) );
        
        assertTrue( log, log.contains( "Target RFM already exists." ) );
        assertTrue( log, log.contains( "ERROR: target folder \"" + exampleMod.getAbsolutePath() + "\" already exist." ) );
        assertTrue( log, log.endsWith( "Interrupted." + System.lineSeparator() ) );
        assertEquals( rfm, read( example, "rFm/ExampleMod.rfm" ) );
    }
    
    @Test
    public void deleteModRemovesTheDerivedModAndRefusesTheOriginals() throws Throwable
    {
        File rf = copyStandIn( TMP.getRoot() );
        final DerivationConfiguration dc = load( EXAMPLE );
        final ModDeriver md = new ModDeriver( rf );
        captureOutput( () -> md.deriveMod( dc ) );
        // A second profile shows that CCH files are removed from every UserData sub-folder, not
        // only from player.
        File profile2 = new File( rf, "UserData/other" );
        profile2.mkdir();
        File[] cch = { new File( rf, "UserData/player/ExampleMod.cch" ), new File( profile2, "ExampleMod.cch" ) };
        for ( File f : cch )
            f.createNewFile();
        
        captureOutput( () -> md.deleteMod( dc, true, true, true ) );
        for ( String path : new String[] { "rFm/ExampleMod.rfm", "rFm/ExampleMod.bik", "rFm/ExampleMod.tga", "rFm/ExampleMod_logo.tga", "GameData/Vehicles/Example_Mod" } )
            assertFalse( path, new File( rf, path ).exists() );
        for ( File f : cch )
            assertFalse( f.getPath(), f.exists() );
        
        // Pointing the configuration at the original mod's names must only produce warnings, and
        // the originals must survive.
        dc.setRFMName( "F1CTDP06" );
        dc.setVehicleFolderName( "CTDPF1_2006" );
        File originalCCH = new File( rf, "UserData/player/F1CTDP06.cch" );
        originalCCH.createNewFile();
        String log = captureOutput( () -> md.deleteMod( dc, true, true, true ) );
        
        assertTrue( log, log.contains( "WARNING: Won't delete original RFM files. Change the name!" ) );
        assertTrue( log, log.contains( "WARNING: Won't delete original vehicles folder. Change the name!" ) );
        assertTrue( log, log.contains( "WARNING: Won't delete CCH files of original CTDP F1 06 mod. Change the name!" ) );
        for ( String path : new String[] { "rFm/F1CTDP06.rfm", "rFm/F1CTDP06.bik", "GameData/Vehicles/CTDPF1_2006/Ferrari/Ferrari_1.veh" } )
            assertTrue( path, new File( rf, path ).exists() );
        assertTrue( originalCCH.exists() );
    }
}
