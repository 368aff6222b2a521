/*
 * Records each argument that the command-line parser reports against CTDPUPArgumentsRegistry in
 * plain fields, which getArguments packs into a BasicApplicationArguments. The help request is
 * reported only through helpRequested.
 */
package net.lorrono.ctdp06.modderiver.commandline;

import org.jagatoo.commandline.Argument;
import org.jagatoo.commandline.ArgumentsHandler;

/**
 * Collects the parsed arguments of CTDPUPArgumentsRegistry.
 */
public class CTDPUPArgumentsHandler implements ArgumentsHandler
{
    private String rFactorFolder = null;
    private String inputFile = null;
    private boolean guiLess = false;
    private boolean helpRequested = false;
    
    public void handleArgument( Argument argument, String value )
    {
        // Arguments are matched by identity with the registry's constants, and any other argument
        // is ignored. The two switches ignore their value.
        if ( argument == CTDPUPArgumentsRegistry.RFACTOR_FOLDER )
            rFactorFolder = value;
        else if ( argument == CTDPUPArgumentsRegistry.INPUT_FILE )
            inputFile = value;
        else if ( argument == CTDPUPArgumentsRegistry.NO_GUI )
            guiLess = true;
        else if ( argument == CTDPUPArgumentsRegistry.HELP )
            helpRequested = true;
    }
    
    public final boolean helpRequested()
    {
        return ( helpRequested );
    }
    
    public BasicApplicationArguments getArguments()
    {
        return ( new BasicApplicationArguments( rFactorFolder, inputFile, guiLess ) );
    }
}
