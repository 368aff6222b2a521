package net.lorrono.ctdp06.modderiver;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Folder layout of an rFactor installation and small file and value helpers.
 */
public class Tools
{
    public static File getRFMFolder( File rFactorFolder )
    {
        return ( new File( rFactorFolder, "rFm" ) );
    }
    
    public static File getTargetVehiclesFolder( File rFactorFolder, String vehicleFolderName )
    {
        // E.g. ("rf", "Example_Mod") gives rf/GameData/Vehicles/Example_Mod.
        return ( new File( new File( new File( rFactorFolder, "GameData" ), "Vehicles" ), vehicleFolderName ) );
    }
    
    public static File getOriginalVehiclesFolder( File rFactorFolder )
    {
        return ( getTargetVehiclesFolder( rFactorFolder, "CTDPF1_2006" ) );
    }
    
    /**
     * The folder of the running jar, or the classes folder when not run from a jar.
     */
    public static File getApplicationFolder()
    {
        try
        {
            // toURI decodes escapes such as %20, which the raw URL path would keep.
            File location = new File( Tools.class.getProtectionDomain().getCodeSource().getLocation().toURI() );
            
            // A jar is a file, so its folder is taken; a classes folder is used as it is.
            return ( location.isFile() ? location.getParentFile() : location );
        }
        catch ( URISyntaxException e )
        {
            // Rethrown unchecked so callers need not declare it.
            throw new Error( e );
        }
    }
    
    /**
     * Returns the application folder or the first of its parents that holds rFactor.exe, or null.
     */
    public static File getRFactorFolder()
    {
        // Walks up to the file system root.
        for ( File folder = getApplicationFolder(); folder != null; folder = folder.getParentFile() )
        {
            if ( new File( folder, "rFactor.exe" ).exists() )
                return ( folder );
        }
        
        return ( null );
    }
    
    /**
     * Copies the bytes and the time stamp.
     */
    public static void copyFile( File source, File target ) throws IOException
    {
        // Without REPLACE_EXISTING an existing target would make the copy fail; COPY_ATTRIBUTES
        // carries the modification time.
        Files.copy( source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES );
    }
    
    public static void deleteFolderRecursively( File folder )
    {
        // null for a plain file or an unreadable folder; then only the entry itself is deleted.
        File[] files = folder.listFiles();
        if ( files != null )
        {
            for ( File f : files )
            {
                if ( f.isDirectory() )
                    deleteFolderRecursively( f );
                else
                    f.delete();
            }
        }
        
        // Failed deletions are not reported; a folder that still holds anything stays.
        folder.delete();
    }
    
    /**
     * Appends the extension ("ini" or ".ini") unless the name already ends in it, ignoring case.
     */
    public static String ensureFileExtension( String name, String extension )
    {
        // "ini" and ".ini" both become ".ini".
        if ( !extension.startsWith( "." ) )
            extension = "." + extension;
        
        // E.g. ("Ferrari_Gears.INI", "ini") stays as it is; ("Ferrari_Gears", "ini") becomes
        // "Ferrari_Gears.ini".
        if ( name.toLowerCase().endsWith( extension.toLowerCase() ) )
            return ( name );
        
        return ( name + extension );
    }
    
    /**
     * Finds the named file, ignoring case, in the folder or else in the nearest of its parents; a
     * file given as the folder starts the search in its own folder. Returns null when none holds it.
     */
    public static File locateFile( File folder, String name, String extension )
    {
        String filename = ensureFileExtension( name, extension );
        
        // The absolute form lets getParentFile walk a relative path up to the root.
        for ( File f = folder.getAbsoluteFile(); f != null; f = f.getParentFile() )
        {
            File[] files = f.listFiles();
            // A missing folder, or the file passed in, has no listing and is skipped.
            if ( files == null )
                continue;
            
            for ( File file : files )
            {
                // If names differ only in case, the first in listFiles' unspecified order wins.
                if ( file.isFile() && file.getName().equalsIgnoreCase( filename ) )
                    return ( file );
            }
        }
        
        return ( null );
    }
    
    /**
     * Returns an Integer for a whole number, a Float for a decimal one and null for anything else.
     */
    public static Number getNumber( String value )
    {
        // At most nine digits, so Integer.valueOf cannot overflow; "1234567890" and "1e3" give
        // null, "5." and "-.5" give a Float.
        if ( value.matches( "[-+]?\\d{1,9}" ) )
            return ( Integer.valueOf( value ) );
        
        if ( value.matches( "[-+]?(\\d+\\.\\d*|\\.\\d+)" ) )
            return ( Float.valueOf( value ) );
        
        return ( null );
    }
    
    /**
     * Pads the number on the left, e.g. padLeft( 3, 2, "0" ) gives "03".
     */
    public static String padLeft( int value, int length, String padding )
    {
        String result = String.valueOf( value );
        // A longer number comes back whole; a padding of two characters can overshoot, e.g.
        // padLeft( 3, 2, "00" ) gives "003".
        while ( result.length() < length )
            result = padding + result;
        
        return ( result );
    }
    
    public static boolean objectsEqual( Object o1, Object o2 )
    {
        if ( o1 == null )
            return ( o2 == null );
        
        return ( o1.equals( o2 ) );
    }
    
    /**
     * Compares two values of which either may be null; null comes first.
     */
    public static <T extends Comparable<T>> int compareObjects( T o1, T o2 )
    {
        if ( o1 == null )
            return ( ( o2 == null ) ? 0 : -1 );
        
        if ( o2 == null )
            return ( +1 );
        
        return ( o1.compareTo( o2 ) );
    }
}
