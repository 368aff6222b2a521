/*
 * Answers questions about a vehicles folder laid out as one sub-folder per vehicle, each holding
 * VEH files: which vehicles exist, which VEH or HDV file belongs to a driver, and which engines
 * and tire brands are used. listFiles gives every scan the same case-insensitive name order, so
 * the driver numbering and the order of gathered names follow it. A VEH file names its HDV in its
 * HDVehicle line, and Tools.locateFile looks for that file from the VEH file's folder upward. The
 * HDV is then parsed as INI for one group and key. Nothing is cached, so every call rescans the
 * folders and rereads the files.
 */
package net.lorrono.ctdp06.modderiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jagatoo.util.errorhandling.ParsingException;
import org.jagatoo.util.ini.AbstractIniParser;

/**
 * Reads vehicle, engine and tire names from the VEH and HDV files of an rFactor installation.
 * Folders and files are visited in name order; a missing folder reads as empty.
 */
public class InformationGatherer
{
    public static File getUserDataFolder( File rFactorFolder )
    {
        return ( new File( rFactorFolder, "UserData" ) );
    }
    
    private static File[] listFiles( File folder )
    {
        // listFiles returns null for a missing folder, for a plain file or on an I/O error, and
        // every such case reads as an empty folder. Sorting by name with case ignored keeps
        // results independent of the platform's listing order. It is plain string order, so
        // "X_10.veh" sorts before "X_2.veh".
        File[] files = folder.listFiles();
        if ( files == null )
            return ( new File[ 0 ] );
        
        Arrays.sort( files, new Comparator<File>()
        {
            public int compare( File f1, File f2 )
            {
                return ( f1.getName().compareToIgnoreCase( f2.getName() ) );
            }
        } );
        
        return ( files );
    }
    
    private static List<File> getVEHFiles( File vehicleFolder )
    {
        ArrayList<File> vehFiles = new ArrayList<File>();
        
        for ( File f : listFiles( vehicleFolder ) )
        {
            // Only regular files ending in ".veh", in any case, count. A vehicle folder given as a
            // plain file yields an empty list through listFiles.
            if ( f.isFile() && f.getName().toLowerCase().endsWith( ".veh" ) )
                vehFiles.add( f );
        }
        
        return ( vehFiles );
    }
    
    private static List<File> getAllVEHFiles( File vehiclesFolder )
    {
        ArrayList<File> vehFiles = new ArrayList<File>();
        
        // Entries of the vehicles folder that are plain files contribute nothing, because
        // getVEHFiles finds no listing in them.
        for ( File vehicleFolder : listFiles( vehiclesFolder ) )
            vehFiles.addAll( getVEHFiles( vehicleFolder ) );
        
        return ( vehFiles );
    }
    
    /**
     * Adds the names of the sub-folders that hold a VEH file.
     */
    public static void getVehicleNames( File vehiclesFolder, Collection<String> target )
    {
        // A sub-folder counts as a vehicle only when it holds at least one VEH file, so folders of
        // shared data are left out.
        for ( File vehicleFolder : listFiles( vehiclesFolder ) )
        {
            if ( !getVEHFiles( vehicleFolder ).isEmpty() )
                target.add( vehicleFolder.getName() );
        }
    }
    
    public static Set<String> getVehicleNames( File vehiclesFolder )
    {
        // LinkedHashSet keeps the folder order and drops names the target already holds.
        Set<String> vehicleNames = new LinkedHashSet<String>();
        getVehicleNames( vehiclesFolder, vehicleNames );
        
        return ( vehicleNames );
    }
    
    /**
     * Returns the value of the first "key=" line of a VEH file.
     */
    private static String getVEHValue( File vehFile, String key ) throws IOException
    {
        BufferedReader br = new BufferedReader( new FileReader( vehFile ) );
        try
        {
            String line;
            while ( ( line = br.readLine() ) != null )
            {
                // The line is trimmed and lower-cased, so the key matches in any case and after
                // leading blanks. A space before "=" makes the line not match. The first matching
                // line wins, and the finally block closes the reader on that early return too.
                if ( line.trim().toLowerCase().startsWith( key.toLowerCase() + "=" ) )
                    return ( ModDeriver.parseValue( line ) );
            }
        }
        finally
        {
            br.close();
        }
        
        // Reached only when no line starts with the key, so a missing entry surfaces as an
        // IOException naming the file.
        throw new IOException( "No " + key + " entry in \"" + vehFile.getAbsolutePath() + "\"." );
    }
    
    /**
     * Returns the VEH file of the given driver, counted from 1 in name order.
     */
    public static File getVEHForDriver( File vehicleFolder, int driver ) throws IOException
    {
        List<File> vehFiles = getVEHFiles( vehicleFolder );
        // Drivers count from 1 in the sorted order. With Ferrari_1.veh and Ferrari_2.veh, driver 2
        // gives index 1 and so Ferrari_2.veh, while driver 3 is refused here.
        if ( driver > vehFiles.size() )
            throw new IOException( "No VEH file for driver " + driver + " in \"" + vehicleFolder.getAbsolutePath() + "\"." );
        
        return ( vehFiles.get( driver - 1 ) );
    }
    
    private static File getHDVForVEH( File vehFile ) throws IOException
    {
        // locateFile adds ".hdv" when the HDVehicle value lacks it and matches names ignoring
        // case. It returns null when neither the VEH file's folder nor any of its parents holds
        // the file.
        return ( Tools.locateFile( vehFile, getVEHValue( vehFile, "HDVehicle" ), "hdv" ) );
    }
    
    public static File getHDVForDriver( File vehicleFolder, int driver ) throws IOException
    {
        return ( getHDVForVEH( getVEHForDriver( vehicleFolder, driver ) ) );
    }
    
    public static String parseUpgradeFilenameFromVEH( File vehFile ) throws IOException
    {
        return ( getVEHValue( vehFile, "Upgrades" ) );
    }
    
    /**
     * Returns the value of a setting in a group of an HDV file, or null.
     */
    private static String getHDVValue( File hdvFile, final String group, final String key ) throws IOException
    {
        // The one-element array lets the anonymous parser hand its result back, because a captured
        // local must be final. It stays null when the group and key never occur, so callers can
        // get null.
        final String[] value = { null };
        
        new AbstractIniParser()
        {
            @Override
            protected boolean onGroupParsed( int lineNr, String group ) throws ParsingException
            {
                return ( true );
            }
            
            @Override
            protected boolean onEmptyLineParsed( int lineNr, String group ) throws ParsingException
            {
                return ( true );
            }
            
            @Override
            protected boolean onCommentParsed( int lineNr, String group, String comment ) throws ParsingException
            {
                return ( true );
            }
            
            @Override
            protected boolean onSettingParsed( int lineNr, String group2, String key2, String value2, String comment ) throws ParsingException
            {
                // Group and key are compared case-sensitively. The first match is stored and false
                // is returned, while every other line returns true.
                if ( group.equals( group2 ) && key.equals( key2 ) )
                {
                    value[0] = value2;
                    return ( false );
                }
                
                return ( true );
            }
        }.parse( new FileInputStream( hdvFile ) );
        
        return ( value[0] );
    }
    
    public static String getEngineFromHDV( File hdvFile ) throws IOException
    {
        return ( getHDVValue( hdvFile, "ENGINE", "Normal" ) );
    }
    
    public static String getGearsFilenameFromHDV( File hdvFile ) throws IOException
    {
        return ( getHDVValue( hdvFile, "DRIVELINE", "GearFile" ) );
    }
    
    /**
     * Adds each vehicle's engine once, in folder order.
     */
    public static void getEngineNames( File vehiclesFolder, List<String> target ) throws IOException
    {
        for ( File vehFile : getAllVEHFiles( vehiclesFolder ) )
        {
            String engine = getEngineFromHDV( getHDVForVEH( vehFile ) );
            // List.contains keeps each engine once in first-seen order. A vehicle whose HDV has no
            // Normal setting contributes null, also only once.
            if ( !target.contains( engine ) )
                target.add( engine );
        }
    }
    
    public static List<String> getEngineNames( File vehiclesFolder ) throws IOException
    {
        ArrayList<String> engines = new ArrayList<String>();
        getEngineNames( vehiclesFolder, engines );
        
        return ( engines );
    }
    
    public static void getTireBrands( File vehiclesFolder, List<String> target ) throws IOException
    {
        for ( File vehFile : getAllVEHFiles( vehiclesFolder ) )
        {
            // Same scan as getEngineNames, reading TireBrand from the GENERAL group.
            String tireBrand = getHDVValue( getHDVForVEH( vehFile ), "GENERAL", "TireBrand" );
            if ( !target.contains( tireBrand ) )
                target.add( tireBrand );
        }
    }
    
    /**
     * Returns the first VEH file whose HDV uses the engine.
     */
    public static File getVehicleForEngine( File vehiclesFolder, String engine ) throws IOException
    {
        for ( File vehFile : getAllVEHFiles( vehiclesFolder ) )
        {
            // The engine name must not be null, and comparison is exact. The VEH file is returned
            // rather than its folder, and the first match in folder order wins.
            if ( engine.equals( getEngineFromHDV( getHDVForVEH( vehFile ) ) ) )
                return ( vehFile );
        }
        
        throw new IOException( "No vehicle uses the engine \"" + engine + "\"." );
    }
}
