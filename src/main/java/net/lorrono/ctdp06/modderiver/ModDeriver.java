/*
 * Derives a new mod from the installed base mod. It copies chosen vehicle folders into a new
 * vehicles folder and writes a renamed copy of the base RFM with its image files, rewriting the
 * settings a DerivationConfiguration asks for. deriveMod drives a run: it stores
 * targetVehiclesFolder, runs checkRFM and checkVehiclesFolder, calls deriveVehicle for each
 * VehicleDerivation in order and ends with deriveRFM. deriveVehicle hands each VEH file to
 * deriveVeh, which derives the HDV through deriveHDV (and deriveEngine for a custom engine) and
 * merges up to three upgrades files through deriveUpgrades, whose helpers read each file forward
 * once and track their place in an UpgradeCursor. Every file already written or replaced goes into
 * a shared filesDone set, so copyOtherFiles copies only the rest; deleteMod removes an earlier
 * result, and main picks headless or GUI mode.
 */
package net.lorrono.ctdp06.modderiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import net.lorrono.ctdp06.modderiver.commandline.BasicApplicationArguments;
import net.lorrono.ctdp06.modderiver.commandline.CTDPUPArgumentsHandler;
import net.lorrono.ctdp06.modderiver.commandline.CTDPUPArgumentsRegistry;
import net.lorrono.ctdp06.modderiver.config.ConfigurationLoader;
import net.lorrono.ctdp06.modderiver.config.CustomEngine;
import net.lorrono.ctdp06.modderiver.config.CustomVehiclePhysics;
import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;
import net.lorrono.ctdp06.modderiver.config.VehicleDerivation;
import net.lorrono.ctdp06.modderiver.gui.GUI;
import net.lorrono.ctdp06.modderiver.gui.LogWindow;

import org.jagatoo.commandline.ArgumentsRegistry;
import org.jagatoo.commandline.CommandlineParser;
import org.jagatoo.commandline.CommandlineParsingException;
import org.jagatoo.util.errorhandling.ParsingException;
import org.jagatoo.util.ini.AbstractIniParser;
import org.jagatoo.util.ini.IniWriter;

/**
 * An instance is bound to one root folder. The only field that changes during a run is
 * targetVehiclesFolder, which deriveMod sets before anything else and which checkVehiclesFolder,
 * deriveVeh and deriveHDV then read, so those methods rely on deriveMod having set it.
 */
public class ModDeriver
{
    public static final String VERSION = "1.0.1";
    
    /**
     * Gates both the RFM pre-check and the deriveRFM call in deriveMod; with false, only vehicle
     * folders would be derived.
     */
    private static final boolean DERIVE_RFM = true;
    private static final boolean COPY_OTHER_FILES = true;
    
    /**
     * Root folder given to the constructor; rfmFolder, originalVehiclesFolder and the target
     * vehicles folder are all resolved from it through Tools.
     */
    private final File rFactorFolder;
    private final File rfmFolder;
    private final File originalVehiclesFolder;
    /**
     * Null until deriveMod runs. Besides being the root of the derived vehicle folders, it is
     * where central HDV, engine and gears files go when centralHDV or a custom engine's central
     * flag is TRUE.
     */
    private File targetVehiclesFolder = null;
    
    public final File getRFactorFolder()
    {
        return ( rFactorFolder );
    }
    
    /**
     * Resolves the folder for dc freshly through Tools without storing it, so it can differ from
     * the stored field when called with another configuration; deleteMod uses this form.
     */
    public final File getTargetVehiclesFolder( DerivationConfiguration dc )
    {
        return ( Tools.getTargetVehiclesFolder( rFactorFolder, dc.getVehicleFolderName() ) );
    }
    
    /**
     * Returns the folder stored by the last deriveMod call, or null if deriveMod has not run yet.
     */
    public final File getTargetVehiclesFolder()
    {
        return ( targetVehiclesFolder );
    }
    
    /**
     * Log sink set from outside, e.g. by the GUI; while it is null, log and logln write to
     * standard output instead.
     */
    private LogWindow logWindow = null;
    
    public void setLogWindow( LogWindow logWindow )
    {
        this.logWindow = logWindow;
    }
    
    /**
     * Writes the values without a line end. A null array is ignored; with no log window the values
     * go to standard output separated by tabs, e.g. log("a", 3) prints a, a tab, then 3.
     */
    public void log( Object... data )
    {
        if ( data == null )
            return;
        
        if ( logWindow == null )
        {
            for ( int i = 0; i < data.length; i++ )
            {
                if ( i > 0 )
                    System.out.print( "\t" );
                System.out.print( data[i] );
            }
            return;
        }
        
        logWindow.log( data );
    }
    
    /**
     * Same as log but ends the line: on standard output it reuses log and then prints the newline,
     * otherwise it passes the array to the log window's own logln.
     */
    public void logln( Object... data )
    {
        if ( data == null )
            return;
        
        if ( logWindow == null )
        {
            log( data );
            System.out.println();
        }
        else
        {
            logWindow.logln( data );
        }
    }
    
    /**
     * Returns the value part of an ini line. equalPosAfterTrim is the index of '=' within the
     * trimmed line, or a negative number to search for it; callers that know the key pass its
     * position, e.g. 11 for "UpgradeType=". A value opening with a double quote is returned up to
     * the next quote or the end, so Key="a b" gives a b; otherwise the text after '=' is returned
     * with any leading spaces kept.
     */
    static final String parseValue( String iniLine, int equalPosAfterTrim )
    {
        iniLine = iniLine.trim();
        if ( equalPosAfterTrim < 0 )
            equalPosAfterTrim = iniLine.indexOf( '=' );
        
        // A missing '=' raises Error rather than an exception, so the IOException catch blocks in
        // the callers do not stop it; only the Throwable handlers in deriveMod and deleteMod do.
        if ( ( equalPosAfterTrim < 0 ) || ( equalPosAfterTrim >= iniLine.length() ) )
            throw new Error( "Invalid line" );
        
        // "Key=" gives an empty string here instead of failing on the charAt below.
        if ( equalPosAfterTrim == iniLine.length() - 1 )
            return ( "" );
        
        if ( iniLine.charAt( equalPosAfterTrim + 1 ) == '"' )
        {
            int endPos = iniLine.indexOf( '"', equalPosAfterTrim + 2 );
            if ( endPos < 0 )
                return ( iniLine.substring( equalPosAfterTrim + 2, iniLine.length() ) );
            
            return ( iniLine.substring( equalPosAfterTrim + 2, endPos ) );
        }
        
        // A value that only ends with a quote loses that quote, e.g. Key=abc" gives abc.
        if ( iniLine.charAt( iniLine.length() - 1 ) == '"' )
            return ( iniLine.substring( equalPosAfterTrim + 1, iniLine.length() - 1 ) );
        
        return ( iniLine.substring( equalPosAfterTrim + 1, iniLine.length() ) );
    }
    
    static final String parseValue( String iniLine )
    {
        return ( parseValue( iniLine, -1 ) );
    }
    
    /**
     * Splits a tuple value such as "(7000, 500)" into trimmed parts, here "7000" and "500".
     * Parentheses are removed only when both are present, and a value without commas gives a
     * one-element array.
     */
    private static final String[] parseTuple( String value )
    {
        if ( value.startsWith( "(" ) && value.endsWith( ")" ) )
            value = value.substring( 1, value.length() - 1 );
        
        String[] values = value.split( "," );
        for ( int i = 0; i < values.length; i++ )
        {
            values[i] = values[i].trim();
        }
        
        return ( values );
    }
    
    /**
     * Looks in every direct subfolder of the user data folder for a file named after the
     * configured RFM with a .cch extension; deeper folders are not searched.
     */
    public File[] getCCHFiles( DerivationConfiguration dc )
    {
        File userFolder = InformationGatherer.getUserDataFolder( rFactorFolder );
        
        ArrayList<File> files = new ArrayList<File>();
        
        File f;
        for ( File d : userFolder.listFiles() )
        {
            if ( d.isDirectory() )
            {
                f = new File( d, dc.getRFMName() + ".cch" );
                if ( f.exists() && f.isFile() )
                    files.add( f );
            }
        }
        
        // Returns null rather than an empty array when nothing is found, which is what deleteMod
        // tests for.
        if ( files.size() == 0 )
            return ( null );
        
        File[] ff = new File[ files.size() ];
        for ( int i = 0; i < files.size(); i++ )
        {
            ff[i] = files.get( i );
        }
        
        return ( ff );
    }
    
    /**
     * The base RFM always has this fixed name inside rfmFolder; deriveRFM opens the same name
     * directly.
     */
    private File getOriginalRFM()
    {
        return ( new File( rfmFolder, "F1CTDP06.rfm" ) );
    }
    
    public File getTargetRFM( DerivationConfiguration dc )
    {
        return ( new File( rfmFolder, dc.getRFMName() + ".rfm" ) );
    }
    
    /**
     * Both conditions are checked even when the first fails, so a missing base RFM and an existing
     * target are logged in one pass; false means the RFM must not be written.
     */
    private boolean checkRFM( DerivationConfiguration dc )
    {
        boolean result = true;
        
        if ( !getOriginalRFM().exists() )
        {
            logln( "ERROR: Original RFM doesn't exist." );
            result = false;
        }
        
        File targetRFM = getTargetRFM( dc );
        if ( targetRFM.exists() )
        {
            logln( "Target RFM already exists." );
            result = false;
        }
        
        return ( result );
    }
    
    /**
     * Writes a copy of the base RFM under the configured RFM name, rewriting mod name, vehicle
     * filter, opponent count and the two ParcFerme settings, then copies the base .bik, .tga and
     * _logo.tga images under the new name. It runs checkRFM again and returns false without
     * writing if the target exists; otherwise it returns true even when an image copy failed,
     * because those errors are only logged.
     */
    public boolean deriveRFM( final DerivationConfiguration dc ) throws IOException
    {
        File source = new File( rfmFolder, "F1CTDP06.rfm" );
        File target = new File( rfmFolder, dc.getRFMName() + ".rfm" );
        
        if ( !checkRFM( dc ) )
            return ( false );
        
        logln( "Deriving \"" + target.getName() + "\" from \"" + source.getName() + "\"..." );
        
        BufferedReader br = null;
        BufferedWriter bw = null;
        try
        {
            br = new BufferedReader( new FileReader( source ) );
            bw = new BufferedWriter( new FileWriter( target ) );
            
            String line;
            String tLine;
            
            // current section of the RFM and brace nesting depth
            int state = 0;
            int level = 0;
            
            // Lines are copied one to one; each branch below at most replaces the current line
            // before it is written. The first matching branch wins, so a section header or brace
            // line is never rewritten.
            while ( ( line = br.readLine() ) != null )
            {
                tLine = line.trim();
                
                // state is only set by these header lines and never reset on a closing brace, so
                // it keeps the last section seen until the next known header; only state 4 is read
                // below.
                if ( tLine.startsWith( "ConfigOverrides" ) )
                {
                    state = 1;
                }
                else if ( tLine.startsWith( "Season = Formula One 2006" ) )
                {
                    state = 2;
                }
                else if ( tLine.startsWith( "Season = Safety Car Special 2006" ) )
                {
                    state = 3;
                }
                else if ( tLine.startsWith( "DefaultScoring" ) )
                {
                    state = 4;
                }
                else if ( tLine.startsWith( "SeasonScoringInfo" ) )
                {
                    state = 5;
                }
                else if ( tLine.startsWith( "PitGroupOrder" ) )
                {
                    state = 6;
                }
                else if ( tLine.startsWith( "{" ) )
                {
                    level++;
                }
                else if ( tLine.startsWith( "}" ) )
                {
                    level--;
                }
                else if ( tLine.startsWith( "Mod Name =" ) )
                {
                    // Keeps the untrimmed text up to and including '=' so indentation survives,
                    // then appends a space and the new value; anything after the old value, such
                    // as a trailing comment, is dropped. This applies in every section, e.g. "
                    // Mod Name = Old // x" becomes "  Mod Name = " plus the configured mod name.
                    line = line.substring( 0, line.indexOf( '=' ) + 1 ) + " " + dc.getModName();
                }
                else if ( tLine.startsWith( "Vehicle Filter =" ) )
                {
                    // The new filter lists the configured vehicle filter class followed by a fixed
                    // second class name.
                    line = line.substring( 0, line.indexOf( '=' ) + 1 ) + " " + dc.getVehicleFilterClass() + ", CTDPF1_2006SC";
                }
                else if ( tLine.startsWith( "Max Opponents =" ) )
                {
                    line = line.substring( 0, line.indexOf( '=' ) + 1 ) + " " + dc.getMaxOpponents();
                }
                else if ( ( state == 4 ) && ( level == 1 ) && ( tLine.startsWith( "ParcFermeTires =" ) ) )
                {
                    line = line.substring( 0, line.indexOf( '=' ) + 1 ) + " " + dc.getParcFermeTires();
                }
                else if ( ( state == 4 ) && ( level == 1 ) && ( tLine.startsWith( "ParcFermeSetup =" ) ) )
                {
                    // The boolean setting is written as 1 or 0.
                    line = line.substring( 0, line.indexOf( '=' ) + 1 ) + " " + ( dc.getParcFermeSetup() ? "1" : "0" );
                }
                
                bw.write( line );
                bw.newLine();
            }
        }
        finally
        {
            if ( bw != null )
                bw.close();
            
            if ( br != null )
                br.close();
        }
        
        // The three images are optional: each is copied only if the base version exists, and an
        // existing target is deleted before copying.
        source = new File( rfmFolder, "F1CTDP06.bik" );
        
        if ( source.exists() )
        {
            target = new File( rfmFolder, dc.getRFMName() + ".bik" );
            try
            {
                if ( target.exists() )
                    target.delete();
                
                Tools.copyFile( source, target );
            }
            catch ( IOException e )
            {
                logln( e );
            }
        }
        
        source = new File( rfmFolder, "F1CTDP06.tga" );
        
        if ( source.exists() )
        {
            target = new File( rfmFolder, dc.getRFMName() + ".tga" );
            try
            {
                if ( target.exists() )
                    target.delete();
                
                Tools.copyFile( source, target );
            }
            catch ( IOException e )
            {
                logln( e );
            }
        }
        
        source = new File( rfmFolder, "F1CTDP06_logo.tga" );
        
        if ( source.exists() )
        {
            target = new File( rfmFolder, dc.getRFMName() + "_logo.tga" );
            try
            {
                if ( target.exists() )
                    target.delete();
                
                Tools.copyFile( source, target );
            }
            catch ( IOException e )
            {
                logln( e );
            }
        }
        
        return ( true );
    }
    
    /**
     * Writes targetEngineFile as a copy of the engine ini sourceEngineFile, with values from
     * customEngine replacing LaunchEfficiency, LifetimeEngineRPM, LifetimeAvg and LifetimeVar when
     * they are set. An anonymous AbstractIniParser forwards every group, empty line, comment and
     * setting to an IniWriter in file order, so the layout is kept. The target is created or
     * truncated even when it already exists.
     */
    private void deriveEngine( File sourceEngineFile, final File targetEngineFile, final CustomEngine customEngine )
            throws IOException, ParsingException
    {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        
        try
        {
            fi = new FileInputStream( sourceEngineFile );
            fo = new FileOutputStream( targetEngineFile );
            
            // Writer format shared with deriveHDV: a minimum comment position of 32, no spaces
            // around '=', and // for standalone comments.
            final IniWriter iw = new IniWriter( fo );
            iw.setMinCommentPosition( 32 );
            iw.setPutSpacesAroundEqualSign( false );
            iw.setSoloCommentIndicator( IniWriter.CommentIndicator.DOUBLE_SLASH );
            
            new AbstractIniParser()
            {
                // Rev limit computed from RevLimitRange; -1 marks that no RevLimitRange line has
                // been parsed yet, which the relative lifetime options check for.
                private float revLimit = -1f;
                
                @Override
                protected boolean onGroupParsed( int lineNr, String group ) throws ParsingException
                {
                    try
                    {
                        // The callbacks may only throw ParsingException, so an IOException from
                        // the writer is wrapped in Error, which ends the parse and reaches the
                        // caller.
                        iw.writeGroup( group );
                    }
                    catch ( IOException e )
                    {
                        throw new Error( e );
                    }
                    
                    return ( true );
                }
                
                @Override
                protected boolean onEmptyLineParsed( int lineNr, String group ) throws ParsingException
                {
                    try
                    {
                        iw.writeEmptyLine();
                    }
                    catch ( IOException e )
                    {
                        throw new Error( e );
                    }
                    
                    return ( true );
                }
                
                @Override
                protected boolean onCommentParsed( int lineNr, String group, String comment ) throws ParsingException
                {
                    try
                    {
                        iw.writeComment( comment );
                    }
                    catch ( IOException e )
                    {
                        throw new Error( e );
                    }
                    
                    return ( true );
                }
                
                // First element of the new LifetimeEngineRPM tuple. Without a custom base the
                // original value is kept; a custom value above 1 is used as is, a negative one is
                // added to the rev limit and one from 0 to 1 multiplies it. With revLimit 19000:
                // 17500 stays 17500, -500 gives 18500, 0.9 gives 17100, and exactly 1 takes the
                // factor branch and gives 19000.
                private float getLifetimeRPMBase( String value )
                {
                    if ( customEngine.getLifetimeRPMBase() == null )
                        return ( Float.parseFloat( parseTuple( value )[0] ) );
                    
                    float newValue = customEngine.getLifetimeRPMBase();
                    
                    // if > 1, use value literally
                    if ( newValue > 1f )
                        return ( newValue );
                    
                    // Relative values need RevLimitRange to come before LifetimeEngineRPM among
                    // the top-level settings, because the parser delivers settings in file order.
                    if ( revLimit < 0f )
                        throw new Error( "Relative LivetimeRPM selected, but base rev limit not found in the original ini prior to LivetimeRPM." );
                    
                    // if < 0, new rev limit = original rev limit + input value
                    // input value is negative, so it makes the rev limit smaller
                    if ( newValue < 0f )
                        return ( revLimit + newValue );
                    
                    // otherwise take it as % factor
                    return ( revLimit * newValue );
                }
                
                // Second element of the LifetimeEngineRPM tuple, handled like getLifetimeRPMBase
                // except that a negative custom value is rejected; with revLimit 19000, 0.1 gives
                // 1900. A negative value with no rev limit yet raises the Error above before the
                // IllegalArgumentException.
                private float getLifetimeRPMHalf( String value )
                {
                    if ( customEngine.getLifetimeRPMHalf() == null )
                        return ( Float.parseFloat( parseTuple( value )[1] ) );
                    
                    float newValue = customEngine.getLifetimeRPMHalf();
                    
                    // if > 1, use value literally
                    if ( newValue > 1f )
                        return ( newValue );
                    
                    if ( revLimit < 0f )
                        throw new Error( "Relative LivetimeRPM selected, but base rev limit not found in the original ini prior to LivetimeRPM." );
                    
                    // negative values are rejected
                    if ( newValue < 0f )
                        throw new IllegalArgumentException( "LivetimeRPMHalf must not be smaller than 0." );
                    
                    // otherwise take it as % factor
                    return ( revLimit * newValue );
                }
                
                @Override
                protected boolean onSettingParsed( int lineNr, String group, String key, String value, String comment ) throws ParsingException
                {
                    // Only settings outside any group are customized; settings inside groups are
                    // copied unchanged.
                    if ( ( group == null ) && ( customEngine != null ) )
                    {
                        if ( ( customEngine.getLaunchEfficiency() != null ) && ( key.equals( "LaunchEfficiency" ) ) )
                        {
                            value = String.valueOf( customEngine.getLaunchEfficiency() );
                        }
                        else if ( key.equals( "RevLimitRange" ) )
                        {
                            // Takes the top of the rev range as start + step * (count - 1), e.g.
                            // (17000, 250, 9) gives 17000 + 250 * 8 = 19000. The line itself is
                            // written unchanged.
                            String[] values = parseTuple( value );
                            revLimit = Float.parseFloat( values[0] ) + Float.parseFloat( values[1] ) * ( Float.parseFloat( values[2] ) - 1f );
                        }
                        else if ( ( ( customEngine.getLifetimeRPMBase() != null ) || ( customEngine.getLifetimeRPMHalf() != null ) ) && ( key.equals( "LifetimeEngineRPM" ) ) )
                        {
                            value = "(" + String.valueOf( getLifetimeRPMBase( value ) ) + ", " + String.valueOf( getLifetimeRPMHalf( value ) ) + ")";
                        }
                        else if ( ( customEngine.getLifetimeAverage() != null ) && ( key.equals( "LifetimeAvg" ) ) )
                        {
                            value = String.valueOf( customEngine.getLifetimeAverage() );
                        }
                        else if ( ( customEngine.getLifetimeVariance() != null ) && ( key.equals( "LifetimeVar" ) ) )
                        {
                            value = String.valueOf( customEngine.getLifetimeVariance() );
                        }
                    }
                    
                    try
                    {
                        // Values that Tools.getNumber accepts as a number go through the numeric
                        // writeSetting overload, all others through the string overload.
                        Number number = Tools.getNumber( value );
                        
                        if ( number != null )
                            iw.writeSetting( key, number, comment );
                        else
                            iw.writeSetting( key, value, false, comment );
                    }
                    catch ( IOException e )
                    {
                        throw new Error( e );
                    }
                    
                    return ( true );
                }
            }.parse( fi );
            // The stream references are cleared once parsing and closing have succeeded, so the
            // finally block closes them only when an exception left them set.
            fi = null;
            iw.close();
            fo = null;
        }
        finally
        {
            if ( fi != null )
                fi.close();
            
            if ( fo != null )
                fo.close();
        }
    }
    
    /**
     * Rewrites a FuelRange tuple (minimum, step, count) so that its last step reaches tankSize,
     * keeping minimum and step. Example: (1.0, 1.0, 150) with tankSize 100 gives round((100 - 1) /
     * 1 + 1) = 100, written as "(1.0, 1.0, 100)". A value that does not split into exactly three
     * parts is logged and returned unchanged.
     */
    private final String adjustFuelTankSize( String value, int tankSize )
    {
        String value0 = value;
        
        // An opening parenthesis is taken to be the first character and a closing one the last;
        // with both present, both ends are cut.
        if ( value.indexOf( '(' ) >= 0 )
        {
            if ( value.indexOf( ')' ) >= 0 )
                value = value.substring( 1, value.length() - 1 );
            else
                value = value.substring( 1, value.length() );
        }
        else if ( value.indexOf( ')' ) >= 0 )
        {
            value = value.substring( 0, value.length() - 1 );
        }
        
        String[] parts = value.split( "," );
        if ( parts.length != 3 )
        {
            logln( "Warning: Unable to adjust fuel tank size. Ini value = \"" + value0 + "\"" );
            return ( value0 );
        }
        
        float minValue = Float.parseFloat( parts[0].trim() );
        float stepSize = Float.parseFloat( parts[1].trim() );
        // The old count is still parsed, so a non-integer third part raises NumberFormatException
        // here.
        int numSteps = Integer.parseInt( parts[2].trim() );
        
        // The count is rounded to the nearest whole step, e.g. minimum 0, step 3 and tank 100 give
        // round(34.33) = 34, whose last step is 99.
        numSteps = Math.round( ( tankSize - minValue ) / stepSize + 1f );
        
        return (
            "(" + String.valueOf( minValue ) + ", " + String.valueOf( stepSize ) + ", " + String.valueOf( numSteps ) + ")"
        );
    }
    
    /**
     * Scales a draft multiplier's distance from 1 by factor: (draft - 1) * factor + 1. E.g. 1.2
     * with 0.8 gives 1.16, 0.5 with 0.8 gives 0.6, and factor 0 always gives 1.
     */
    private static final float adjustDraft( float draft, float factor )
    {
        draft -= 1f;
        draft *= factor;
        draft += 1f;
        
        return ( draft );
    }
    
    /**
     * Writes targetHDVFile as an ini copy of sourceHDVFile, rewriting tire brand, fuel range and
     * draft multipliers and pointing the engine, restrictor and gear entries at the chosen engine.
     * On the way it copies the physical model, engine and gears files the HDV names into the
     * target vehicle folder, or into targetVehiclesFolder for central HDVs, and records handled
     * files in filesDone so that copyOtherFiles skips them later.
     */
    private void deriveHDV( File sourceHDVFile, final File targetHDVFile, final File targetFolder, final String tireBrand, final Integer fuelTankSize, final Float draftFactor, final String engineName, final CustomEngine customEngine, final Boolean centralHDV, final HashSet<File> filesDone ) throws IOException
    {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        
        try
        {
            fi = new FileInputStream( sourceHDVFile );
            fo = new FileOutputStream( targetHDVFile );
            
            final IniWriter iw = new IniWriter( fo );
            iw.setMinCommentPosition( 32 );
            iw.setPutSpacesAroundEqualSign( false );
            iw.setSoloCommentIndicator( IniWriter.CommentIndicator.DOUBLE_SLASH );
            
            new AbstractIniParser()
            {
                @Override
                protected boolean onGroupParsed( int lineNr, String group ) throws ParsingException
                {
                    try
                    {
                        iw.writeGroup( group );
                    }
                    catch ( IOException e )
                    {
                        throw new Error( e );
                    }
                    
                    return ( true );
                }
                
                @Override
                protected boolean onEmptyLineParsed( int lineNr, String group ) throws ParsingException
                {
                    try
                    {
                        iw.writeEmptyLine();
                    }
                    catch ( IOException e )
                    {
                        throw new Error( e );
                    }
                    
                    return ( true );
                }
                
                @Override
                protected boolean onCommentParsed( int lineNr, String group, String comment ) throws ParsingException
                {
                    try
                    {
                        iw.writeComment( comment );
                    }
                    catch ( IOException e )
                    {
                        throw new Error( e );
                    }
                    
                    return ( true );
                }
                
                @Override
                protected boolean onSettingParsed( int lineNr, String group, String key, String value, String comment ) throws ParsingException
                {
                    // Settings outside any group are copied unchanged.
                    if ( group != null )
                    {
                        if ( group.equals( "GENERAL" ) )
                        {
                            if ( ( tireBrand != null ) && ( key.equals( "TireBrand" ) ) )
                            {
                                value = tireBrand;
                            }
                            else if ( ( fuelTankSize != null ) && ( key.equals( "FuelRange" ) ) )
                            {
                                value = adjustFuelTankSize( value, fuelTankSize );
                            }
                        }
                        else if ( group.equals( "SUSPENSION" ) )
                        {
                            if ( key.equals( "PhysicalModelFile" ) )
                            {
                                // The .pm file is searched next to the source HDV and copied under
                                // its own name beside the target HDV unless already handled or
                                // present; the value in the HDV is written unchanged.
                                final File src = Tools.locateFile( sourceHDVFile.getParentFile(), value, "pm" );
                                
                                if ( src != null )
                                {
                                    final File trg = new File( targetHDVFile.getParentFile(), src.getName() );
                                    
                                    try
                                    {
                                        if ( !filesDone.contains( trg.getAbsoluteFile() ) && !trg.exists() )
                                            Tools.copyFile( src, trg );
                                        
                                        filesDone.add( trg.getParentFile() );
                                    }
                                    catch ( IOException e )
                                    {
                                        logln( e );
                                    }
                                }
                            }
                        }
                        else if ( group.equals( "FRONTWING" ) )
                        {
                            // Each draft multiplier, in its own group, is parsed as a float and
                            // passed through adjustDraft; a non-numeric value raises
                            // NumberFormatException.
                            if ( ( draftFactor != null ) && ( key.equals( "FWDraftLiftMult" ) ) )
                            {
                                value = String.valueOf( adjustDraft( Float.parseFloat( value ), draftFactor ) );
                            }
                        }
                        else if ( group.equals( "REARWING" ) )
                        {
                            if ( ( draftFactor != null ) && ( key.equals( "RWDraftLiftMult" ) ) )
                            {
                                value = String.valueOf( adjustDraft( Float.parseFloat( value ), draftFactor ) );
                            }
                        }
                        else if ( ( group.equals( "LEFTFENDER" ) ) || ( group.equals( "RIGHTFENDER" ) ) )
                        {
                            if ( ( draftFactor != null ) && ( key.equals( "FenderDraftLiftMult" ) ) )
                            {
                                value = String.valueOf( adjustDraft( Float.parseFloat( value ), draftFactor ) );
                            }
                        }
                        else if ( group.equals( "BODYAERO" ) )
                        {
                            if ( ( draftFactor != null ) && ( key.equals( "BodyDraftLiftMult" ) ) )
                            {
                                value = String.valueOf( adjustDraft( Float.parseFloat( value ), draftFactor ) );
                            }
                        }
                        else if ( group.equals( "DIFFUSER" ) )
                        {
                            if ( ( draftFactor != null ) && ( key.equals( "DiffuserDraftLiftMult" ) ) )
                            {
                                value = String.valueOf( adjustDraft( Float.parseFloat( value ), draftFactor ) );
                            }
                        }
                        else if ( group.equals( "ENGINE" ) )
                        {
                            if ( key.equals( "Normal" ) )
                            {
                                // The original engine ini is found next to the source HDV; it is
                                // marked done at the end in every case, so copyOtherFiles never
                                // copies it from the source folder.
                                File originalEngineFile = Tools.locateFile( sourceHDVFile.getParentFile(), value, "ini" );
                                File engineFile = originalEngineFile;
                                
                                // Without a new engine the HDV keeps its engine name and the
                                // original engine ini is copied once into the target vehicle
                                // folder, or into targetVehiclesFolder when centralHDV is TRUE;
                                // null counts as not central.
                                if ( engineName == null )
                                {
                                    final File targetEngineFileInFolder = new File( targetFolder, Tools.ensureFileExtension( value, ".ini" ) );
                                    final File targetEngineFileCentral = new File( targetVehiclesFolder, Tools.ensureFileExtension( value, ".ini" ) );
                                    File targetEngineFile = ( centralHDV == Boolean.TRUE ) ? targetEngineFileCentral : targetEngineFileInFolder;
                                    
                                    try
                                    {
                                        if ( !filesDone.contains( targetEngineFile.getAbsoluteFile() ) && !targetEngineFile.exists() )
                                            Tools.copyFile( engineFile, targetEngineFile );
                                    }
                                    catch ( IOException e )
                                    {
                                        throw new Error( e );
                                    }
                                    
                                    // Both possible target paths are recorded, so a central copy
                                    // also keeps the per-folder path marked as handled.
                                    filesDone.add( targetEngineFileInFolder.getAbsoluteFile() );
                                    filesDone.add( targetEngineFile.getAbsoluteFile() );
                                }
                                else
                                {
                                    // With a new engine the HDV entry is renamed to engineName. An
                                    // original engine is copied from the vehicle it belongs to; a
                                    // custom engine is derived from its base engine, going to
                                    // targetVehiclesFolder when either the HDV or the custom
                                    // engine is central.
                                    value = engineName;
                                    try
                                    {
                                        if ( customEngine == null )
                                        {
                                            File vehicleFolder = InformationGatherer.getVehicleForEngine( originalVehiclesFolder, engineName );
                                            engineFile = Tools.locateFile( vehicleFolder, engineName, "ini" );
                                            File targetEngineFile = new File( ( centralHDV == Boolean.TRUE ) ? targetVehiclesFolder : targetFolder, Tools.ensureFileExtension( value, ".ini" ) );
                                            
                                            if ( !filesDone.contains( targetEngineFile.getAbsoluteFile() ) && !targetEngineFile.exists() )
                                                Tools.copyFile( engineFile, targetEngineFile );
                                            
                                            filesDone.add( targetEngineFile.getAbsoluteFile() );
                                        }
                                        else
                                        {
                                            File vehicleFolder = InformationGatherer.getVehicleForEngine( originalVehiclesFolder, customEngine.getBase() );
                                            engineFile = Tools.locateFile( vehicleFolder, customEngine.getBase(), "ini" );
                                            
                                            File targetEngineFile = null;
                                            if ( ( centralHDV == Boolean.TRUE ) || ( customEngine.getCentral() == Boolean.TRUE ) )
                                                targetEngineFile = new File( targetVehiclesFolder, Tools.ensureFileExtension( value, ".ini" ) );
                                            else
                                                targetEngineFile = new File( targetFolder, Tools.ensureFileExtension( value, ".ini" ) );
                                            
                                            // deriveEngine rewrites the target even if it exists,
                                            // unlike the copies above, which keep an existing
                                            // file.
                                            deriveEngine( engineFile, targetEngineFile, customEngine );
                                        }
                                    }
                                    catch ( IOException e )
                                    {
                                        throw new Error( e );
                                    }
                                }
                                
                                filesDone.add( engineFile.getAbsoluteFile() );
                                filesDone.add( originalEngineFile.getAbsoluteFile() );
                            }
                            else if ( key.equals( "RestrictorPlate" ) )
                            {
                                // RestrictorPlate follows the new engine name too; without one it
                                // is kept.
                                if ( engineName != null )
                                    value = engineName;
                            }
                        }
                        else if ( group.equals( "DRIVELINE" ) )
                        {
                            // GearFile follows the same choice: without a new engine the original
                            // gears ini is copied if the target does not exist yet; with one, the
                            // entry is renamed after the engine and the gears file of that
                            // engine's vehicle is copied.
                            if ( key.equals( "GearFile" ) )
                            {
                                File originalGearsFile = Tools.locateFile( sourceHDVFile.getParentFile(), value, "ini" );
                                File gearsFile = originalGearsFile;
                                
                                if ( engineName == null )
                                {
                                    File targetGearsFile = null;
                                    if ( centralHDV == Boolean.TRUE )
                                        targetGearsFile = new File( targetVehiclesFolder, Tools.ensureFileExtension( value, ".ini" ) );
                                    else
                                        targetGearsFile = new File( targetFolder, Tools.ensureFileExtension( value, ".ini" ) );
                                    
                                    if ( !targetGearsFile.exists() )
                                    {
                                        try
                                        {
                                            Tools.copyFile( originalGearsFile, targetGearsFile );
                                        }
                                        catch ( IOException e )
                                        {
                                            throw new Error( e );
                                        }
                                    }
                                }
                                else
                                {
                                    // Gear file name from the engine name: a trailing _engine in
                                    // any case is replaced by _Gears, otherwise _Gears is
                                    // appended, then .ini; e.g. "Abc_Engine" and "Abc" both give
                                    // "Abc_Gears.ini".
                                    value = engineName;
                                    if ( value.toLowerCase().endsWith( "_engine" ) )
                                        value = value.substring( 0, value.length() - 7 ) + "_Gears";
                                    else
                                        value = value + "_Gears";
                                    value = value + ".ini";
                                    
                                    try
                                    {
                                        // For a custom engine the base engine's vehicle is used;
                                        // the source gears file is whatever the HDV of driver 1 in
                                        // that folder names.
                                        File vehicleFolder = InformationGatherer.getVehicleForEngine( originalVehiclesFolder, ( customEngine == null ) ? engineName : customEngine.getBase() ).getParentFile();
                                        File hdvFile = InformationGatherer.getHDVForDriver( vehicleFolder, 1 );
                                        String sourceGears = InformationGatherer.getGearsFilenameFromHDV( hdvFile );
                                        gearsFile = Tools.locateFile( vehicleFolder, sourceGears, "ini" );
                                        
                                        File targetGearsFile = null;
                                        if ( centralHDV == Boolean.TRUE )
                                            targetGearsFile = new File( targetVehiclesFolder, Tools.ensureFileExtension( value, ".ini" ) );
                                        else
                                            targetGearsFile = new File( targetFolder, Tools.ensureFileExtension( value, ".ini" ) );
                                        
                                        if ( !targetGearsFile.exists() )
                                            Tools.copyFile( gearsFile, targetGearsFile );
                                    }
                                    catch ( IOException e )
                                    {
                                        throw new Error( e );
                                    }
                                }
                            }
                        }
                    }
                    
                    // Numbers go through the numeric overload; empty values are passed with the
                    // flag true and other text with false.
                    try
                    {
                        Number number = Tools.getNumber( value );
                        
                        if ( number != null )
                            iw.writeSetting( key, number, comment );
                        else if ( value.equals( "" ) )
                            iw.writeSetting( key, value, true, comment );
                        else
                            iw.writeSetting( key, value, false, comment );
                    }
                    catch ( IOException e )
                    {
                        throw new Error( e );
                    }
                    
                    return ( true );
                }
            }.parse( fi );
            fi = null;
            iw.close();
            fo = null;
        }
        finally
        {
            if ( fi != null )
                fi.close();
            
            if ( fo != null )
                fo.close();
        }
    }
    
    /**
     * Structural line kinds of an upgrades file; a cursor's lineType holds the kind of the last
     * structural line read.
     */
    private static enum UpgradeLineType
    {
        UPGRADE_TYPE,
        UPGRADE_LEVEL,
        BRACE_OPEN,
        BRACE_CLOSE,
        SETTING,
        EMPTY,
        UNKNOWN;
    }
    
    /**
     * Reading position in one upgrades file. Blocks nest as UpgradeType, braces (depth 1),
     * UpgradeLevel, braces (depth 2); upgradeType and upgradeLevel name the blocks the reader is
     * in, group the current HDV=[...] group, and upgradeLevelOverwritten whether the HDV lines of
     * the current level were already replaced. deriveUpgrades keeps one cursor per input file,
     * since each file is read forward once.
     */
    private static class UpgradeCursor
    {
        UpgradeLineType lineType = null;
        String upgradeType = null;
        String upgradeLevel = null;
        int level = 0;
        boolean upgradeLevelOverwritten = false;
        String group = null;
        // tire brand and round of the last TireBrand line, for the compound settings after it
        String oldTireBrand = null;
        Integer round = null;
    }
    
    /**
     * Updates the cursor for a structural line and returns true; any other line returns false and
     * leaves the cursor, lineType included, unchanged. Only trimmed lines starting with a brace or
     * with the exact key and '=' count, so "UpgradeType = X" with spaces is not recognized.
     */
    private boolean parseUpgradeLine( String line, UpgradeCursor cursor )
    {
        String tLine = line.trim();
        
        if ( tLine.startsWith( "{" ) )
        {
            cursor.lineType = UpgradeLineType.BRACE_OPEN;
            // An opening brace clears the HDV group, so a group name never carries over into a new
            // block.
            cursor.level++;
            cursor.group = null;
            return ( true );
        }
        else if ( tLine.startsWith( "}" ) )
        {
            cursor.lineType = UpgradeLineType.BRACE_CLOSE;
            cursor.level--;
            // Closing back to depth 1 leaves an UpgradeLevel block and back to depth 0 leaves the
            // UpgradeType block; the names are cleared so later lines no longer match them.
            if ( cursor.level == 1 )
                cursor.upgradeLevel = null;
            else if ( cursor.level == 0 )
                cursor.upgradeType = null;
            return ( true );
        }
        else if ( tLine.startsWith( "UpgradeType=" ) )
        {
            cursor.lineType = UpgradeLineType.UPGRADE_TYPE;
            // 11 and 12 are the positions of '=' in the trimmed keys UpgradeType= and
            // UpgradeLevel=; each new level starts with its HDV lines not yet overwritten.
            cursor.upgradeType = parseValue( tLine, 11 );
            return ( true );
        }
        else if ( tLine.startsWith( "UpgradeLevel=" ) )
        {
            cursor.lineType = UpgradeLineType.UPGRADE_LEVEL;
            cursor.upgradeLevel = parseValue( tLine, 12 );
            cursor.upgradeLevelOverwritten = false;
            return ( true );
        }
        
        return ( false );
    }
    
    /**
     * Returns the group name of a trimmed line starting with HDV=[, e.g. "HDV=[ ENGINE ]" gives
     * "ENGINE"; without a closing bracket the rest of the line is used, and HDV=[] gives an empty
     * name.
     */
    private static String parseUpgradeHDVGroup( String tLine )
    {
        int close = tLine.indexOf( ']', 5 );
        if ( close == -1 )
            return ( tLine.substring( 5 ).trim() );
        if ( close == 5 )
            return ( "" );
        
        return ( tLine.substring( 5, close ).trim() );
    }
    
    /**
     * Reads and drops lines of the current HDV group and returns the line that ends it: a closing
     * brace, after which the cursor has left that block, or the next HDV=[ header, whose group
     * becomes current. Returns null at end of file. Opening braces inside the group are dropped
     * without changing the depth.
     */
    private String skipCurrentUpgradeHDVGroup( BufferedReader br, UpgradeCursor cursor ) throws IOException
    {
        String line;
        String tLine;
        while ( true )
        {
            if ( ( line = br.readLine() ) == null )
                return ( line );
            
            tLine = line.trim();
            if ( tLine.startsWith( "}" ) )
            {
                cursor.level--;
                if ( cursor.level == 1 )
                    cursor.upgradeLevel = null;
                else if ( cursor.level == 0 )
                    cursor.upgradeType = null;
                cursor.group = null;
                
                return ( line );
            }
            
            if ( tLine.startsWith( "HDV=[" ) )
            {
                cursor.group = parseUpgradeHDVGroup( tLine );
                
                return ( line );
            }
        }
    }
    
    /**
     * Consumes the rest of the UpgradeType block whose header was just read, stopping after the
     * line that brings the depth back to 0. The depth is checked after every line, so the block's
     * opening brace must be the very next line, otherwise only that one line is consumed.
     */
    private void skipCurrentUpgradeType( BufferedReader br, UpgradeCursor cursor ) throws IOException
    {
        String line;
        while ( true )
        {
            if ( ( line = br.readLine() ) == null )
                break;
            
            parseUpgradeLine( line, cursor );
            
            if ( cursor.level == 0 )
                break;
        }
    }
    
    /**
     * Reads the engine upgrades file forward and writes the lines of HDV group groupName inside
     * the block with the given type and level, header line included; structural lines are never
     * written. Copying ends at the first non-structural line of that block outside the group once
     * the group was found, or at end of file. Lines passed on the way are consumed, so requests
     * must come in file order.
     */
    private void copyUpgradeEngineData( String groupName, BufferedReader br, UpgradeCursor cursor, String upgradeType, String upgradeLevel, BufferedWriter bw ) throws IOException
    {
        String line;
        String tLine;
        boolean blockFound = false;
        
        while ( true )
        {
            if ( ( line = br.readLine() ) == null )
                break;
            
            tLine = line.trim();
            
            if ( parseUpgradeLine( line, cursor ) )
                continue;
            
            // Outside the requested type and level, lines are read past without effect.
            if ( upgradeType.equals( cursor.upgradeType ) && upgradeLevel.equals( cursor.upgradeLevel ) )
            {
                if ( tLine.startsWith( "HDV=[" ) )
                    cursor.group = parseUpgradeHDVGroup( tLine );
                
                if ( groupName.equals( cursor.group ) )
                {
                    blockFound = true;
                    bw.write( line );
                    bw.newLine();
                }
                else if ( blockFound )
                {
                    break;
                }
            }
        }
    }
    
    /**
     * Reads the physics upgrades file forward to the block with the same type and level and writes
     * its HDV lines in place of the original ones, with tire lines adjusted as in the original.
     * Lines before its first HDV= line and all structural lines are left out, because
     * deriveUpgrades writes the original's own structure. With an engine file, ENGINE and
     * DRIVELINE groups come from it instead. Reading stops at the first non-structural line after
     * the block, which is consumed.
     */
    private void copyUpgradeHDVLines( BufferedReader br, UpgradeCursor cursor, String upgradeType, String upgradeLevel, BufferedReader br_engine, UpgradeCursor cursor_engine, String tireBrand, boolean allowAllCompounds, BufferedWriter bw ) throws IOException
    {
        String line;
        String tLine;
        boolean blockFound = false;
        boolean hdvFound = false;
        
        // reset the group
        cursor.group = null;
        
        while ( true )
        {
            if ( ( line = br.readLine() ) == null )
                break;
            
            tLine = line.trim();
            
            if ( parseUpgradeLine( line, cursor ) )
                continue;
            
            if ( upgradeType.equals( cursor.upgradeType ) && upgradeLevel.equals( cursor.upgradeLevel ) )
            {
                blockFound = true;
                
                // Any HDV= line starts the written part; only HDV=[...] lines change the group, so
                // setting lines keep the group of the last header.
                if ( tLine.startsWith( "HDV=" ) )
                {
                    hdvFound = true;
                    if ( ( tLine.length() >= 5 ) && ( tLine.charAt( 4 ) == '[' ) )
                        cursor.group = parseUpgradeHDVGroup( tLine );
                }
                
                // Tire lines get the same brand and compound treatment as in the original file,
                // using this cursor's own recorded brand and round.
                line = adjustUpgradeTireLine( line, tireBrand, allowAllCompounds, cursor );
                tLine = line.trim();
                
                if ( ( cursor.group != null ) && ( "ENGINE".equals( cursor.group ) || "DRIVELINE".equals( cursor.group ) ) && ( br_engine != null ) )
                {
                    // dump custom engine data
                    String group2 = cursor.group;
                    
                    // The physics lines of this group are skipped, the engine file's lines for the
                    // same group, type and level written instead, and the line that ended the
                    // skipped group is written after them.
                    String line2 = skipCurrentUpgradeHDVGroup( br, cursor );
                    copyUpgradeEngineData( group2, br_engine, cursor_engine, upgradeType, upgradeLevel, bw );
                    bw.write( line2 );
                    bw.newLine();
                    continue;
                }
                
                if ( hdvFound )
                {
                    bw.write( line );
                    bw.newLine();
                }
            }
            else if ( blockFound )
            {
                break;
            }
        }
    }
    
    /**
     * Copies one whole UpgradeType block from a replacement upgrades file: lines before the block
     * are consumed and dropped, then everything from the UpgradeType= line to the brace that
     * closes it is written. The closing brace is matched by the second condition, because parsing
     * it has already cleared upgradeType.
     */
    private void copyUpgradeType( BufferedReader br, UpgradeCursor cursor, String upgradeType, BufferedWriter bw ) throws IOException
    {
        String line;
        boolean blockFound = false;
        
        while ( true )
        {
            if ( ( line = br.readLine() ) == null )
                break;
            
            parseUpgradeLine( line, cursor );
            
            if ( upgradeType.equals( cursor.upgradeType ) || ( blockFound && ( cursor.lineType == UpgradeLineType.BRACE_CLOSE ) && ( cursor.level == 0 ) ) )
            {
                blockFound = true;
                bw.write( line );
                bw.newLine();
            }
            
            // Stops once the block was found and depth is back to 0, except on the UpgradeType=
            // line itself, also at depth 0. Since lineType keeps the last structural kind, lines
            // between the header and the opening brace still count as UPGRADE_TYPE and do not end
            // the copy.
            if ( blockFound && ( cursor.lineType != UpgradeLineType.UPGRADE_TYPE ) && ( cursor.level == 0 ) )
                break;
        }
    }
    
    // maps a compound setting of the given season round onto the combined compound list
    private static int transcodeTireCompound( String oldTireBrand, int round, int setting )
    {
        // Rounds not listed in the switch, including 0 and anything above 18, keep
        // offset 0 and so return the setting unchanged.
        int offset = 0;
        
        // Adds a per-round offset to the compound index, e.g. round 2 with setting 3 gives 10 + 3
        // = 13, while round 7 with setting 3 gives 3.
        switch ( round )
        {
        case 1:
            offset = 6;
            break;
        case 2:
            offset = 10;
            break;
        case 3:
            offset = 4;
            break;
        case 4:
            offset = 6;
            break;
        case 5:
            offset = 6;
            break;
        case 6:
            offset = 14;
            break;
        case 7:
            offset = 0;
            break;
        case 8:
            offset = 14;
            break;
        case 9:
            offset = 4;
            break;
        case 10:
            // Round 10 is the only round whose offset depends on the old tire brand: a brand
            // starting with the literal below gets 8, any other brand or null gets 6.
            if ( ( oldTireBrand != null ) && oldTireBrand.startsWith( "Michelin" ) )
                offset = 8;
            else
                offset = 6;
            break;
        case 11:
            offset = 8;
            break;
        case 12:
            offset = 6;
            break;
        case 13:
            offset = 4;
            break;
        case 14:
            offset = 8;
            break;
        case 15:
            offset = 8;
            break;
        case 16:
            offset = 10;
            break;
        case 17:
            offset = 12;
            break;
        case 18:
            offset = 4;
            break;
        }
        
        return ( offset + setting );
    }
    
    /**
     * Rewrites a Track Configuration line of an upgrades file: a TireBrand line gets the new tire
     * brand and, with all compounds allowed, loses its per-round suffix; the compound settings that
     * follow it are then remapped by round. Other lines are returned unchanged.
     */
    private String adjustUpgradeTireLine( String line, String tireBrand, boolean allowAllCompounds, UpgradeCursor cursor )
    {
        String tLine = line.trim();
        
        // Only lines whose trimmed text starts with HDV=TireBrand= are touched here; the cursor
        // records the old brand and its round so that compound lines read later in the same cursor
        // can be remapped.
        if ( tLine.startsWith( "HDV=TireBrand=" ) )
        {
            // With no new tire brand and all compounds allowed, everything
            // from the first '_' on is removed, keeping only the base brand
            // name, and the compound settings that follow are remapped by
            // round as below.
            if ( tireBrand == null )
            {
                if ( allowAllCompounds )
                {
                    // pos is just past the second '=', and pos - 10 starts at TireBrand=, whose
                    // '=' is at index 9. The round is the number starting two characters after the
                    // first '_' of the brand, e.g. Abc_x12 gives 12, and a non-numeric rest raises
                    // NumberFormatException; without '_' round becomes null, which stops
                    // remapping. Cutting at the '_' drops the suffix and everything after it.
                    int pos = line.indexOf( "HDV=TireBrand=" ) + 14;
                    int pos2 = line.indexOf( '_', pos );
                    cursor.oldTireBrand = parseValue( line.substring( pos - 10 ), 9 );
                    cursor.round = ( pos2 >= 0 ) ? Integer.valueOf( cursor.oldTireBrand.substring( cursor.oldTireBrand.indexOf( '_' ) + 2 ), 10 ) : null;
                    if ( pos2 >= 0 )
                        line = line.substring( 0, pos2 );
                }
            }
            else
            {
                // overwrite tire brand
                int pos = line.indexOf( "HDV=TireBrand=" );
                if ( allowAllCompounds )
                {
                    // The old brand and round are recorded as above, and the whole value, suffix
                    // included, is replaced by tireBrand.
                    cursor.oldTireBrand = parseValue( line.substring( pos + 4 ), 9 );
                    int pos2 = cursor.oldTireBrand.indexOf( '_' );
                    if ( pos2 >= 0 )
                        cursor.round = Integer.valueOf( cursor.oldTireBrand.substring( pos2 + 2 ), 10 );
                    else
                        cursor.round = null;
                    line = line.substring( 0, pos + 14 ) + tireBrand;
                }
                else
                {
                    // Without all compounds only the text before the first '_' is replaced, e.g.
                    // HDV=TireBrand=Old_x3 with tireBrand New gives HDV=TireBrand=New_x3.
                    pos = pos + 14;
                    int pos2 = line.indexOf( '_', pos );
                    if ( pos2 >= 0 )
                        line = line.substring( 0, pos ) + tireBrand + line.substring( pos2 );
                    else
                        line = line.substring( 0, pos ) + tireBrand;
                }
            }
        }
        else if ( allowAllCompounds && ( cursor.round != null ) && ( tLine.startsWith( "HDV=FrontTireCompoundSetting=" ) || tLine.startsWith( "HDV=RearTireCompoundSetting=" ) ) )
        {
            // Compound lines are remapped only after a TireBrand line with a round was seen
            // through the same cursor; the cursor's round is not cleared when a block ends.
            int pos = line.indexOf( "HDV=FrontTireCompoundSetting=" );
            if ( pos >= 0 )
                pos = pos + 29;
            else
                pos = line.indexOf( "HDV=RearTireCompoundSetting=" ) + 28;
            
            // The setting is parsed from the text after HDV=, and the line is rebuilt from the
            // original prefix plus the new number, so a trailing comment is dropped; e.g.
            // HDV=RearTireCompoundSetting=2 in round 6 becomes HDV=RearTireCompoundSetting=16.
            int setting = Integer.parseInt( parseValue( line.substring( line.indexOf( "HDV=" ) + 4 ) ) );
            
            setting = transcodeTireCompound( cursor.oldTireBrand, cursor.round, setting );
            
            line = line.substring( 0, pos ) + String.valueOf( setting );
        }
        
        return ( line );
    }
    
    /**
     * Writes targetUpgradesFile from the original upgrades file, filling parts from the physics
     * and engine source files when given; either may be null. Whole UpgradeType blocks are swapped
     * for Traction Control, Rear Wing Display and HUD Shift Light/Auto Shift, League Pack is
     * dropped, and inside Track Configuration and Track Conditions levels the HDV lines are
     * adjusted or replaced. All three readers only move forward, so the blocks must appear in the
     * same order in every file.
     */
    private void deriveUpgrades( File sourceUpgradesFile_original, File sourceUpgradesFile_physics, File sourceUpgradesFile_engine, File targetUpgradesFile, String tireBrand, boolean allowAllCompounds ) throws IOException
    {
        BufferedReader br_original = null;
        BufferedReader br_physics = null;
        BufferedReader br_engine = null;
        BufferedWriter bw = null;
        try
        {
            br_original = new BufferedReader( new FileReader( sourceUpgradesFile_original ) );
            if ( sourceUpgradesFile_physics != null )
                br_physics = new BufferedReader( new FileReader( sourceUpgradesFile_physics ) );
            if ( sourceUpgradesFile_engine != null )
                br_engine = new BufferedReader( new FileReader( sourceUpgradesFile_engine ) );
            bw = new BufferedWriter( new FileWriter( targetUpgradesFile ) );
            
            UpgradeCursor cursor_original = new UpgradeCursor();
            UpgradeCursor cursor_physics = new UpgradeCursor();
            UpgradeCursor cursor_engine = new UpgradeCursor();
            String line;
            String tLine;
            
            while ( true )
            {
                if ( ( line = br_original.readLine() ) == null )
                    break;
                
                tLine = line.trim();
                
                // Structural lines of the original decide block replacement; those not replaced
                // fall through and are written.
                if ( parseUpgradeLine( line, cursor_original ) )
                {
                    // Traction Control and Rear Wing Display come from the physics file when it
                    // exists: the original block is consumed and the physics block of the same
                    // type written instead.
                    if ( "Traction Control".equals( cursor_original.upgradeType ) && ( br_physics != null ) )
                    {
                        String upgradeType = cursor_original.upgradeType;
                        skipCurrentUpgradeType( br_original, cursor_original );
                        copyUpgradeType( br_physics, cursor_physics, upgradeType, bw );
                        continue;
                    }
                    else if ( "HUD Shift Light/Auto Shift".equals( cursor_original.upgradeType ) )
                    {
                        // HUD Shift Light/Auto Shift comes from the engine file when there is one,
                        // else from the physics file, else the original block is kept.
                        String upgradeType = cursor_original.upgradeType;
                        if ( br_engine != null )
                        {
                            skipCurrentUpgradeType( br_original, cursor_original );
                            copyUpgradeType( br_engine, cursor_engine, upgradeType, bw );
                            continue;
                        }
                        else if ( br_physics != null )
                        {
                            skipCurrentUpgradeType( br_original, cursor_original );
                            copyUpgradeType( br_physics, cursor_physics, upgradeType, bw );
                            continue;
                        }
                    }
                    else if ( "Rear Wing Display".equals( cursor_original.upgradeType ) && ( br_physics != null ) )
                    {
                        String upgradeType = cursor_original.upgradeType;
                        skipCurrentUpgradeType( br_original, cursor_original );
                        copyUpgradeType( br_physics, cursor_physics, upgradeType, bw );
                        continue;
                    }
                    else if ( "League Pack".equals( cursor_original.upgradeType ) )
                    {
                        // always skipped
                        skipCurrentUpgradeType( br_original, cursor_original );
                        continue;
                    }
                }
                else if ( cursor_original.level == 2 )
                {
                    if ( "Track Configuration".equals( cursor_original.upgradeType ) || "Track Conditions".equals( cursor_original.upgradeType ) )
                    {
                        if ( tLine.startsWith( "HDV=" ) )
                        {
                            line = adjustUpgradeTireLine( line, tireBrand, allowAllCompounds, cursor_original );
                            tLine = line.trim();
                            
                            // With a physics file, the first HDV= line of a level pulls in all the
                            // physics HDV lines for that type and level and every original HDV=
                            // line of the level is dropped; other lines of the level are still
                            // written.
                            if ( br_physics != null )
                            {
                                if ( !cursor_original.upgradeLevelOverwritten )
                                {
                                    copyUpgradeHDVLines( br_physics, cursor_physics, cursor_original.upgradeType, cursor_original.upgradeLevel, br_engine, cursor_engine, tireBrand, allowAllCompounds, bw );
                                    cursor_original.upgradeLevelOverwritten = true;
                                }
                                
                                continue;
                            }
                            else if ( ( tLine.length() >= 5 ) && ( tLine.charAt( 4 ) == '[' ) )
                            {
                                cursor_original.group = tLine.substring( 5, tLine.length() - 1 );
                            }
                        }
                        
                        // With an engine file, an original ENGINE or DRIVELINE group is skipped
                        // and the engine file's version written in its place; the line that ended
                        // the skipped group is written below.
                        if ( ( cursor_original.group != null ) && ( "ENGINE".equals( cursor_original.group ) || "DRIVELINE".equals( cursor_original.group ) ) && ( br_engine != null ) )
                        {
                            // dump custom engine data
                            String group2 = cursor_original.group;
                            line = skipCurrentUpgradeHDVGroup( br_original, cursor_original );
                            copyUpgradeEngineData( group2, br_engine, cursor_engine, cursor_original.upgradeType, cursor_original.upgradeLevel, bw );
                        }
                    }
                }
                
                // line is null only when skipping reached the end of the original file.
                if ( line != null )
                {
                    bw.write( line );
                    bw.newLine();
                }
            }
        }
        finally
        {
            if ( br_original != null )
                br_original.close();
            
            if ( br_physics != null )
                br_physics.close();
            
            if ( br_engine != null )
                br_engine.close();
            
            if ( bw != null )
                bw.close();
        }
    }
    
    /**
     * Writes a copy of one VEH file into targetFolder under its own name, pointing HDVehicle at a
     * derived HDV, deriving the named upgrades file through deriveUpgrades and replacing the base
     * class in Classes. Other lines are copied unchanged, and keys are matched case-insensitively
     * on the trimmed line.
     */
    private void deriveVeh( File sourceVEHFile, File targetFolder, File physicsSourceVehicleFolder, String targetPhysicsName, String vehicleFilterClass, String tireBrand, Integer fuelTankSize, Float draftFactor, boolean allowAllCompounds, Boolean centralHDV, String engineName, CustomEngine customEngine, HashSet<File> filesDone ) throws IOException
    {
        BufferedReader br = null;
        BufferedWriter bw = null;
        
        try
        {
            br = new BufferedReader( new FileReader( sourceVEHFile ) );
            bw = new BufferedWriter( new FileWriter( new File( targetFolder, sourceVEHFile.getName() ) ) );
            
            String line;
            String tLine;
            
            File originalSourceHDVFile;
            File sourceHDVFile;
            File targetHDVFile;
            
            File originalSourceUpgradesFile;
            File targetUpgradesFile;
            File physicsSourceUpgradesFile;
            File engineSourceUpgradesFile;
            
            while ( ( line = br.readLine() ) != null )
            {
                tLine = line.trim();
                
                if ( tLine.toLowerCase().startsWith( "hdvehicle=" ) )
                {
                    // 9 here and 8 below are the positions of '=' in HDVehicle= and Upgrades=; the
                    // source files are located next to the VEH file.
                    originalSourceHDVFile = Tools.locateFile( sourceVEHFile.getParentFile(), parseValue( line, 9 ), "hdv" );
                    sourceHDVFile = originalSourceHDVFile;
                    // The target HDV keeps the source name unless the custom physics has a name;
                    // central physics go to targetVehiclesFolder, and with a physics source
                    // vehicle its driver 1 HDV becomes the source while the chosen target folder
                    // stays.
                    targetHDVFile = new File( targetFolder, ( targetPhysicsName == null ) ? sourceHDVFile.getName() : Tools.ensureFileExtension( targetPhysicsName, "hdv" ) );
                    
                    if ( centralHDV == Boolean.TRUE )
                        targetHDVFile = new File( targetVehiclesFolder, ( targetPhysicsName == null ) ? sourceHDVFile.getName() : Tools.ensureFileExtension( targetPhysicsName, "hdv" ) );
                    
                    if ( physicsSourceVehicleFolder != null )
                    {
                        sourceHDVFile = InformationGatherer.getHDVForDriver( physicsSourceVehicleFolder, 1 );
                        targetHDVFile = new File( targetHDVFile.getParentFile(), ( targetPhysicsName == null ) ? sourceHDVFile.getName() : Tools.ensureFileExtension( targetPhysicsName, "hdv" ) );
                    }
                    
                    // The entry now holds only the target HDV file name, without folder, quotes or
                    // trailing text of the old value.
                    line = line.substring( 0, line.indexOf( '=' ) + 1 ) + targetHDVFile.getName();
                    
                    // If the HDV source is already in filesDone, it is not derived again and the
                    // entry just points at the existing target.
                    if ( !filesDone.contains( sourceHDVFile ) )
                    {
                        deriveHDV( sourceHDVFile, targetHDVFile, targetFolder, tireBrand, fuelTankSize, draftFactor, engineName, customEngine, centralHDV, filesDone );
                        
                        filesDone.add( sourceHDVFile.getAbsoluteFile() );
                    }
                    
                    // When physics come from another vehicle, the original HDV and the engine and
                    // gears ini it names are marked done so copyOtherFiles does not copy them into
                    // the target folder.
                    if ( !sourceHDVFile.equals( originalSourceHDVFile ) )
                    {
                        filesDone.add( originalSourceHDVFile.getAbsoluteFile() );
                        
                        File originalEngine = new File( sourceVEHFile.getParentFile(), Tools.ensureFileExtension( InformationGatherer.getEngineFromHDV( originalSourceHDVFile ), ".ini" ) );
                        filesDone.add( originalEngine.getAbsoluteFile() );
                        
                        File originalGears = new File( sourceVEHFile.getParentFile(), Tools.ensureFileExtension( InformationGatherer.getGearsFilenameFromHDV( originalSourceHDVFile ), ".ini" ) );
                        filesDone.add( originalGears.getAbsoluteFile() );
                    }
                }
                else if ( tLine.toLowerCase().startsWith( "upgrades=" ) )
                {
                    // The target keeps the original upgrades file name; the physics source is the
                    // upgrades file named by driver 1's VEH in the physics vehicle, and the engine
                    // source that of the vehicle owning engineName or the custom engine's base.
                    originalSourceUpgradesFile = Tools.locateFile( sourceVEHFile.getParentFile(), parseValue( line, 8 ), "ini" );
                    targetUpgradesFile = new File( targetFolder, originalSourceUpgradesFile.getName() );
                    
                    physicsSourceUpgradesFile = null;
                    if ( physicsSourceVehicleFolder != null )
                    {
                        File veh = InformationGatherer.getVEHForDriver( physicsSourceVehicleFolder, 1 );
                        physicsSourceUpgradesFile = Tools.locateFile( physicsSourceVehicleFolder, InformationGatherer.parseUpgradeFilenameFromVEH( veh ), "ini" );
                    }
                    
                    engineSourceUpgradesFile = null;
                    String en = engineName;
                    if ( customEngine != null )
                        en = customEngine.getBase();
                    if ( en != null )
                    {
                        File veh = InformationGatherer.getVehicleForEngine( originalVehiclesFolder, en );
                        engineSourceUpgradesFile = Tools.locateFile( veh.getParentFile(), InformationGatherer.parseUpgradeFilenameFromVEH( veh ), "ini" );
                    }
                    
                    deriveUpgrades( originalSourceUpgradesFile, physicsSourceUpgradesFile, engineSourceUpgradesFile, targetUpgradesFile, tireBrand, allowAllCompounds );
                    
                    // Marks the original upgrades file done; the derived file already exists in
                    // the target folder, and copyOtherFiles never overwrites existing files
                    // anyway.
                    filesDone.add( originalSourceUpgradesFile.getAbsoluteFile() );
                }
                else
                {
                    if ( vehicleFilterClass != null )
                    {
                        // Classes tokens equal to the base class, ignoring case and spaces, become
                        // vehicleFilterClass; others keep their spacing. E.g.
                        // Classes="CTDPF1_2006, X" with class F gives Classes="F, X", and the
                        // rebuilt line loses its indentation.
                        if ( tLine.toLowerCase().startsWith( "classes=" ) )
                        {
                            String value = parseValue( tLine );
                            String[] values = value.split( "," );
                            value = "";
                            
                            for ( String v : values )
                            {
                                if ( value.length() > 0 )
                                    value += ",";
                                if ( v.trim().toUpperCase().equals( "CTDPF1_2006" ) )
                                    value += vehicleFilterClass;
                                else
                                    value += v;
                            }
                            line = "Classes=\"" + value + "\"";
                            tLine = line.trim();
                        }
                    }
                }
                
                bw.write( line );
                bw.newLine();
            }
        }
        finally
        {
            if ( br != null )
                br.close();
            
            if ( bw != null )
                bw.close();
        }
    }
    
    /**
     * Recursively copies everything under source into targetFolder except paths in ignoredFiles,
     * compared as absolute files, and directories named .svn in any case. Existing target files
     * are kept, so files derived earlier are not overwritten; a newly created directory gets the
     * source directory's modification time. A failed copy is logged by its message and the rest
     * continues.
     */
    private void copyOtherFiles( File source, File targetFolder, HashSet<File> ignoredFiles )
    {
        for ( File f : source.listFiles() )
        {
            if ( ( ignoredFiles != null ) && ignoredFiles.contains( f.getAbsoluteFile() ) )
                continue;
            
            File target = new File( targetFolder, f.getName() );
            
            try
            {
                if ( f.isDirectory() )
                {
                    if ( f.getName().toLowerCase().equals( ".svn" ) )
                        continue;
                    
                    if ( target.mkdir() )
                        target.setLastModified( f.lastModified() );
                    
                    copyOtherFiles( f, target, ignoredFiles );
                }
                else
                {
                    if ( !target.exists() )
                        Tools.copyFile( f, target );
                }
            }
            catch ( IOException e )
            {
                logln( e.getMessage() );
            }
        }
    }
    
    /**
     * All three checks run so every problem is logged at once; targetVehiclesFolder must already
     * be set by deriveMod.
     */
    private boolean checkVehiclesFolder()
    {
        boolean result = true;
        
        if ( originalVehiclesFolder.equals( targetVehiclesFolder ) )
        {
            logln( "ERROR: target folder \"" + originalVehiclesFolder.getAbsolutePath() + "\" is the same as source folder. Change the vehicle folder name." );
            result = false;
        }
        
        if ( !originalVehiclesFolder.exists() )
        {
            logln( "ERROR: source folder \"" + originalVehiclesFolder.getAbsolutePath() + "\" doesn't exist." );
            result = false;
        }
        
        if ( targetVehiclesFolder.exists() )
        {
            logln( "ERROR: target folder \"" + targetVehiclesFolder.getAbsolutePath() + "\" already exist." );
            result = false;
        }
        
        return ( result );
    }
    
    /**
     * Derives one vehicle folder from vd: the source folder is copied into targetVehiclesFolder
     * under the same name, with physics from an original vehicle or a custom physics entry of dc,
     * and the engine from an original or custom engine. A missing physics vehicle or engine is
     * logged and the method returns before writing; a missing source folder or an existing target
     * folder throws IOException.
     */
    public void deriveVehicle( Set<String> originalVehicles, Set<String> originalEngines, DerivationConfiguration dc, VehicleDerivation vd ) throws IOException
    {
        CustomVehiclePhysics cvp = null;
        CustomEngine ce = null;
        
        // A physics name that is null or equal to the source vehicle means a plain copy with no
        // physics changes.
        if ( ( vd.getPhysicsName() != null ) && ( !vd.getPhysicsName().equals( vd.getSourceVehicle() ) ) )
        {
            cvp = dc.getCustomVehiclePhysics( vd.getPhysicsName() );
            
            if ( cvp == null )
            {
                // Without a custom physics entry, the name must be one of the original vehicles.
                if ( !originalVehicles.contains( vd.getPhysicsName() ) )
                {
                    logln( "ERROR: Unable to find vehicle for physics with name \"" + vd.getPhysicsName() + "\"." );
                    return;
                }
                
                logln( "Deriving vehicle(s) from \"" + vd.getSourceVehicle() + "\" using original physics from \"" + vd.getPhysicsName() + "\"..." );
            }
            else
            {
                if ( cvp.getEngine() == null )
                {
                    logln( "Deriving vehicle(s) from \"" + vd.getSourceVehicle() + "\" using custom physics \"" + cvp.getName() + "\" (no custom engine)..." );
                }
                else
                {
                    // A custom engine wins over an original engine of the same name; ce stays null
                    // for original engines, which deriveHDV then copies instead of deriving.
                    if ( dc.getCustomEngine( cvp.getEngine() ) == null )
                    {
                        if ( !originalEngines.contains( cvp.getEngine() ) )
                        {
                            logln( "ERROR: Unable to find engine with name \"" + cvp.getEngine() + "\"." );
                            return;
                        }
                        
                        logln( "Deriving vehicle(s) from \"" + vd.getSourceVehicle() + "\" using custom physics \"" + cvp.getName() + "\" and original engine \"" + cvp.getEngine() + "\"..." );
                    }
                    else
                    {
                        ce = dc.getCustomEngine( cvp.getEngine() );
                        logln( "Deriving vehicle(s) from \"" + vd.getSourceVehicle() + "\" using custom physics \"" + cvp.getName() + "\" and custom engine \"" + cvp.getEngine() + "\"..." );
                    }
                }
            }
        }
        else
            logln( "Copying vehicle(s) from \"" + vd.getSourceVehicle() + "\"..." );
        
        File sourceFolder = new File( originalVehiclesFolder, vd.getSourceVehicle() );
        File targetFolder = new File( targetVehiclesFolder, vd.getSourceVehicle() );
        
        // Folder the physics are read from: the named original vehicle, or the base vehicle of the
        // custom physics; null for a plain copy.
        File physicsSourceFolder = ( ( vd.getPhysicsName() == null ) || vd.getPhysicsName().equals( vd.getSourceVehicle() ) ) ? null : new File( originalVehiclesFolder, ( cvp == null ) ? vd.getPhysicsName() : cvp.getBase() );
        
        if ( !sourceFolder.exists() )
            throw new IOException( "source folder \"" + sourceFolder.getAbsolutePath() + "\" doesn't exist." );
        if ( targetFolder.exists() )
            throw new IOException( "target folder \"" + targetFolder.getAbsolutePath() + "\" already exist." );
        
        // Created before any file is written, so after a later failure the partly filled folder
        // stays and a new run fails the existence checks until it is removed.
        targetFolder.mkdirs();
        
        // Shared by every VEH derivation of this vehicle and finally by copyOtherFiles; files
        // added here are not copied again from the source folder.
        HashSet<File> filesDone = new HashSet<File>();
        
        // With original physics or a plain copy all these values are null, which turns off the
        // matching rewrites in deriveHDV.
        String targetPhysicsName = ( cvp == null ) ? null : cvp.getName();
        String tireBrand = ( cvp == null ) ? null : cvp.getTireBrand();
        Integer fuelTankSize = ( cvp == null ) ? null : cvp.getFuelTankSize();
        Float draftFactor = ( cvp == null ) ? null : cvp.getDraftFactor();
        Boolean centralHDV = ( cvp == null ) ? null : cvp.getCentral();
        String engineName = ( cvp == null ) ? null : cvp.getEngine();
        
        for ( File f : sourceFolder.listFiles() )
        {
            if ( f.isFile() && f.getName().toLowerCase().endsWith( ".veh" ) )
            {
                if ( filesDone.contains( f ) )
                    continue;
                
                deriveVeh( f, targetFolder, physicsSourceFolder, targetPhysicsName, dc.getVehicleFilterClass(), tireBrand, fuelTankSize, draftFactor, dc.getAllowAllTireCompounds(), centralHDV, engineName, ce, filesDone );
                
                filesDone.add( f.getAbsoluteFile() );
            }
        }
        
        // Copies everything left, subfolders included; derived files already written are kept
        // because copyOtherFiles never overwrites.
        copyOtherFiles( sourceFolder, targetFolder, filesDone );
    }
    
    /**
     * Runs a full derivation for derivConfig. The target vehicles folder is stored first because
     * the checks and every derive step read it. Both checks run before any writing, vehicles are
     * derived in configuration order and the RFM comes last. Any Throwable, including Errors
     * wrapping IOExceptions from the ini callbacks, is logged and followed by Interrupted.; files
     * written before the failure stay.
     */
    public void deriveMod( DerivationConfiguration derivConfig )
    {
        targetVehiclesFolder = getTargetVehiclesFolder( derivConfig );
        
        boolean result = true;
        
        try
        {
            if ( DERIVE_RFM && !checkRFM( derivConfig ) )
                result = false;
            
            if ( !checkVehiclesFolder() )
                result = false;
            
            if ( result )
            {
                Set<String> originalVehicles = InformationGatherer.getVehicleNames( originalVehiclesFolder );
                // Engine names are copied into a HashSet for the contains checks in deriveVehicle.
                Set<String> originalEngines = new HashSet<String>( InformationGatherer.getEngineNames( originalVehiclesFolder ) );
                
                for ( int i = 0; i < derivConfig.getNumVehicleDerivations(); i++ )
                {
                    VehicleDerivation vd = derivConfig.getVehicleDerivation( i );
                    deriveVehicle( originalVehicles, originalEngines, derivConfig, vd );
                }
                
                if ( DERIVE_RFM )
                    deriveRFM( derivConfig );
                
                logln( "Ready." );
            }
        }
        catch ( Throwable t )
        {
            logln( t );
            result = false;
        }
        
        if ( !result )
            logln( "Interrupted." );
    }
    
    /**
     * Deletes the parts of a derived mod chosen by the three flags: the RFM with its image files,
     * the whole target vehicles folder, and the matching .cch files. Each part refuses to touch
     * the base mod's files. Errors are logged, and the result of File.delete is not checked, so ok
     * is printed either way.
     */
    public void deleteMod( DerivationConfiguration derivConfig, boolean bRFM, boolean bVehFolder, boolean bCCH )
    {
        try
        {
            logln( "Deleting previously derived mod..." );
            
            if ( bRFM )
            {
                File rfm = getTargetRFM( derivConfig );
                if ( rfm.equals( getOriginalRFM() ) )
                {
                    logln( "WARNING: Won't delete original RFM files. Change the name!" );
                }
                else
                {
                    log( "    Deleting RFM \"" + rfm.getAbsolutePath() + "\"..." );
                    rfm.delete();
                    logln( "ok" );
                    
                    // Image names drop the last four characters (.rfm) and add their own suffix,
                    // e.g. TestMod.rfm gives TestMod.bik, TestMod.tga and TestMod_logo.tga.
                    File bik = new File( rfm.getParentFile(), rfm.getName().substring( 0, rfm.getName().length() - 4 ) + ".bik" );
                    log( "    Deleting BIK \"" + bik.getAbsolutePath() + "\"..." );
                    bik.delete();
                    logln( "ok" );
                    
                    File tga = new File( rfm.getParentFile(), rfm.getName().substring( 0, rfm.getName().length() - 4 ) + ".tga" );
                    log( "    Deleting TGA \"" + tga.getAbsolutePath() + "\"..." );
                    tga.delete();
                    logln( "ok" );
                    
                    File logo_tga = new File( rfm.getParentFile(), rfm.getName().substring( 0, rfm.getName().length() - 4 ) + "_logo.tga" );
                    log( "    Deleting Logo TGA \"" + logo_tga.getAbsolutePath() + "\"..." );
                    logo_tga.delete();
                    logln( "ok" );
                }
            }
            
            if ( bVehFolder )
            {
                File targetVehiclesFolder = getTargetVehiclesFolder( derivConfig );
                
                if ( targetVehiclesFolder.equals( originalVehiclesFolder ) )
                {
                    logln( "WARNING: Won't delete original vehicles folder. Change the name!" );
                }
                else
                {
                    log( "    Deleting vehicle folder \"" + targetVehiclesFolder.getAbsolutePath() + "\"..." );
                    Tools.deleteFolderRecursively( targetVehiclesFolder );
                    logln( "ok" );
                }
            }
            
            if ( bCCH )
            {
                File rfm = getTargetRFM( derivConfig );
                // This guard compares RFM file names ignoring case, so only the configured name
                // decides it.
                if ( rfm.getName().toLowerCase().equals( getOriginalRFM().getName().toLowerCase() ) )
                {
                    logln( "WARNING: Won't delete CCH files of original CTDP F1 06 mod. Change the name!" );
                }
                else
                {
                    File[] cchFiles = getCCHFiles( derivConfig );
                    if ( cchFiles != null )
                    {
                        logln( "    Deleting CCH files..." );
                        
                        for ( File cchFile : cchFiles )
                        {
                            log( "        Deleting CCH file \"" + cchFile.getAbsolutePath() + "\"..." );
                            cchFile.delete();
                            logln( "ok" );
                        }
                        
                        logln( "    Finished deleting CCH files." );
                    }
                }
            }
            
            logln( "Finished deleting previously derived mod." );
        }
        catch ( Throwable t )
        {
            logln( t );
        }
    }
    
    /**
     * Resolves the RFM folder and the source vehicles folder from the root through Tools; the
     * target folder is left for deriveMod.
     */
    public ModDeriver( File rFactorFolder )
    {
        this.rFactorFolder = rFactorFolder;
        this.rfmFolder = Tools.getRFMFolder( rFactorFolder );
        this.originalVehiclesFolder = Tools.getOriginalVehiclesFolder( rFactorFolder );
    }
    
    /**
     * Builds a fixed sample configuration: one custom engine, two custom physics variants on the
     * same base vehicle (one central with draft factor, tire brand and custom engine, one changing
     * only the tire brand), and four vehicle derivations, one naming its own source vehicle and
     * one given only a source name.
     */
    private static DerivationConfiguration createTestDerivation()
    {
        DerivationConfiguration dc = new DerivationConfiguration();
        dc.setAllowAllTireCompounds( false );
        dc.setModName( "Test Mod" );
        dc.setParcFermeSetup( true );
        dc.setParcFermeTires( 3 );
        dc.setRFMName( "TestMod" );
        dc.setVehicleFolderName( "Test_Mod" );
        dc.setVehicleFilterClass( "Test_Mod" );
        
        CustomEngine ce = new CustomEngine( "NewEngine", "RenaultRS26_engine", 6000f, 1200f, true );
        dc.addCustomEngine( ce );
        
        CustomVehiclePhysics cvp = new CustomVehiclePhysics( "MclarenM", "Mclaren" );
        cvp.setDraftFactor( 0.8f );
        cvp.setTireBrand( "Michelin2006" );
        cvp.setEngine( "NewEngine" );
        cvp.setCentral( true );
        dc.addCustomVehiclePhysics( cvp );
        
        cvp = new CustomVehiclePhysics( "MclarenB", "Mclaren" );
        cvp.setTireBrand( "Bridgestone2006" );
        dc.addCustomVehiclePhysics( cvp );
        
        dc.addVehicleDerivation( new VehicleDerivation( "BMW Sauber", "MclarenM" ) );
        dc.addVehicleDerivation( new VehicleDerivation( "Ferrari", "MclarenB" ) );
        dc.addVehicleDerivation( new VehicleDerivation( "Redbull", "Redbull" ) );
        dc.addVehicleDerivation( new VehicleDerivation( "Midland" ) );
        
        return ( dc );
    }
    
    /**
     * Parses args into BasicApplicationArguments; a help request prints the registry's arguments
     * and exits with status 0.
     */
    private static BasicApplicationArguments parseCommandline( String[] args ) throws CommandlineParsingException
    {
        CTDPUPArgumentsHandler handler = new CTDPUPArgumentsHandler();
        ArgumentsRegistry argReg = CTDPUPArgumentsRegistry.createStandardArgumentsRegistry();
        CommandlineParser parser = new CommandlineParser( argReg, handler );
        
        parser.parseCommandline( args );
        
        if ( handler.helpRequested() )
        {
            argReg.dump();
            System.exit( 0 );
        }
        
        return ( handler.getArguments() );
    }
    
    /**
     * Finds the root folder, given on the command line or auto-detected, loads the optional
     * configuration file and then either derives headlessly or opens the GUI. Each fatal problem
     * is shown as an error dialog and exits with status 1, in headless mode too.
     */
    public static void main( String[] args ) throws Throwable
    {
        BasicApplicationArguments arguments = parseCommandline( args );
        
        File rFactorFolder = null;
        if ( arguments.getRFactorFolder() == null )
        {
            rFactorFolder = Tools.getRFactorFolder();
            // An auto-detected folder is accepted only if it is an existing directory holding the
            // expected executable; a folder given on the command line is only checked below for
            // being an existing directory.
            if ( ( rFactorFolder == null ) || ( !rFactorFolder.exists() ) || ( !rFactorFolder.isDirectory() ) || ( !new File( rFactorFolder, "rFactor.exe" ).exists() ) )
            {
                JOptionPane.showMessageDialog( null, "Couldn't auto-detect rFactor root folder.", "CTDP F1 06 Mod Deriver error", JOptionPane.ERROR_MESSAGE );
                System.exit( 1 );
                return;
            }
        }
        else
        {
            rFactorFolder = new File( arguments.getRFactorFolder() );
        }
        
        if ( ( !rFactorFolder.exists() ) || ( !rFactorFolder.isDirectory() ) )
        {
            JOptionPane.showMessageDialog( null, "rFactor root folder \"" + rFactorFolder.getAbsolutePath() + "\" is invalid or not a directory.", "CTDP F1 06 Mod Deriver error", JOptionPane.ERROR_MESSAGE );
            System.exit( 1 );
            return;
        }
        
        DerivationConfiguration dc = null;
        
        File configFile = null;
        if ( arguments.getInputFile() != null )
        {
            configFile = new File( arguments.getInputFile() );
            
            if ( ( !configFile.exists() ) || ( !configFile.isFile() ) )
            {
                JOptionPane.showMessageDialog( null, "configuration file \"" + configFile.getAbsolutePath() + "\" is invalid or not a file.", "CTDP F1 06 Mod Deriver error", JOptionPane.ERROR_MESSAGE );
                System.exit( 1 );
                return;
            }
            
            try
            {
                dc = ConfigurationLoader.loadConfiguration( new FileInputStream( configFile ) );
            }
            catch ( ConfigurationLoader.VersionException e )
            {
                JOptionPane.showMessageDialog( null, e.getMessage(), "CTDP F1 06 Mod Deriver error", JOptionPane.ERROR_MESSAGE );
                System.exit( 1 );
                return;
            }
            catch ( Throwable t )
            {
                t.printStackTrace();
                
                JOptionPane.showMessageDialog( null, "Error loading configuration", "CTDP F1 06 Mod Deriver error", JOptionPane.ERROR_MESSAGE );
                System.exit( 1 );
                return;
            }
        }
        
        // Headless mode needs the configuration given with -i and runs deriveMod once; its log
        // goes to standard output because no log window is set.
        if ( arguments.getGUILess() )
        {
            if ( dc == null )
            {
                JOptionPane.showMessageDialog( null, "No configuration file given (-i).", "CTDP F1 06 Mod Deriver error", JOptionPane.ERROR_MESSAGE );
                System.exit( 1 );
                return;
            }
            
            new ModDeriver( rFactorFolder ).deriveMod( dc );
        }
        else
        {
            // The GUI gets the deriver, the configuration file and the loaded configuration, both
            // null when no file was given.
            ModDeriver md = new ModDeriver( rFactorFolder );
            GUI gui = new GUI( md, configFile, dc );
            gui.setVisible( true );
        }
    }
}
