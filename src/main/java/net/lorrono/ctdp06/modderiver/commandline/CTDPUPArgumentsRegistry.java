/*
 * Declares the four command-line arguments as shared constants and builds a registry holding them.
 * CTDPUPArgumentsHandler recognises arguments by comparing against these same instances, so an
 * argument added here also needs a branch there.
 */
package net.lorrono.ctdp06.modderiver.commandline;

import org.jagatoo.commandline.Argument;
import org.jagatoo.commandline.ArgumentsRegistry;

/**
 * The arguments the Mod Deriver understands.
 */
public class CTDPUPArgumentsRegistry
{
    public static final Argument RFACTOR_FOLDER = new Argument( "rf", "rfactor-folder", "folder", "the rFactor root folder (auto-detected from the program's folder when left out)" );
    public static final Argument INPUT_FILE = new Argument( "i", "input", "config.xml", "the derivation configuration to load" );
    public static final Argument NO_GUI = new Argument( "nogui", "no-gui", null, "derive the mod from the input configuration without a window" );
    public static final Argument HELP = new Argument( "h", "help", null, "print these arguments and quit" );
    
    public static ArgumentsRegistry createStandardArgumentsRegistry()
    {
        ArgumentsRegistry argReg = new ArgumentsRegistry();
        
        argReg.add( RFACTOR_FOLDER );
        argReg.add( INPUT_FILE );
        argReg.add( NO_GUI );
        argReg.add( HELP );
        
        return ( argReg );
    }
}
