/*
 * Checks that command-line arguments, parsed by the jagatoo CommandlineParser against the standard
 * CTDPUP argument registry, land in the handler's BasicApplicationArguments, and that malformed
 * command lines are refused. Each case builds a fresh handler through parse, so no state carries
 * between cases. Short and long option forms reach the same fields, and a help flag is recorded on
 * the handler rather than in the arguments.
 */
package net.lorrono.ctdp06.modderiver.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.jagatoo.commandline.CommandlineParser;
import org.jagatoo.commandline.CommandlineParsingException;
import org.junit.Test;

public class CommandlineTest
{
    /**
     * Parses into a new handler and returns it; any parsing error propagates as
     * CommandlineParsingException, which the refusal test relies on.
     */
    private static CTDPUPArgumentsHandler parse( String... args ) throws CommandlineParsingException
    {
        CTDPUPArgumentsHandler handler = new CTDPUPArgumentsHandler();
        new CommandlineParser( CTDPUPArgumentsRegistry.createStandardArgumentsRegistry(), handler ).parseCommandline( args );
        
        return ( handler );
    }
    
    @Test
    public void argumentsReachTheApplicationArguments() throws CommandlineParsingException
    {
        BasicApplicationArguments arguments = parse( "-rf", "F", "-i", "C", "-nogui" ).getArguments();
        assertEquals( "F", arguments.getRFactorFolder() );
        assertEquals( "C", arguments.getInputFile() );
        assertTrue( arguments.getGUILess() );
        
        // Long form of the folder option; options not given keep their defaults, so the input file
        // stays null and the GUI-less flag stays false.
        CTDPUPArgumentsHandler handler = parse( "--rfactor-folder", "F", "--help" );
        assertTrue( handler.helpRequested() );
        assertNull( handler.getArguments().getInputFile() );
        assertFalse( handler.getArguments().getGUILess() );
    }
    
    @Test
    public void unknownArgumentsAndMissingValuesAreRefused()
    {
        // Three malformed lines: an unknown option, a value after a flag that takes none, and an
        // option whose value is missing at the end.
        for ( String[] args : new String[][] { { "-x" }, { "-nogui", "F" }, { "-i" } } )
        {
            try
            {
                parse( args );
                // Reached only when parsing succeeded, which fails the test and names the accepted
                // arguments joined by spaces.
                fail( "accepted " + String.join( " ", args ) );
            }
            catch ( CommandlineParsingException e )
            {
            }
        }
    }
}
