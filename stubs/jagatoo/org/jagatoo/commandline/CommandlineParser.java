// Stand-in for the JAGaToo library, which no registry serves: written from this project's calls only.
package org.jagatoo.commandline;

/**
 * Looks each word of a command line up in the registry and hands it, with its value where it
 * takes one, to the handler.
 */
public class CommandlineParser
{
    private final ArgumentsRegistry registry;
    private final ArgumentsHandler handler;
    
    public void parseCommandline( String[] args ) throws CommandlineParsingException
    {
        for ( int i = 0; i < args.length; i++ )
        {
            Argument argument = registry.getArgument( args[i] );
            if ( argument == null )
                throw new CommandlineParsingException( "Unknown argument \"" + args[i] + "\"." );
            
            String value = null;
            if ( argument.valueName != null )
            {
                if ( i + 1 >= args.length )
                    throw new CommandlineParsingException( "Argument \"" + args[i] + "\" needs a value <" + argument.valueName + ">." );
                value = args[++i];
            }
            
            handler.handleArgument( argument, value );
        }
    }
    
    public CommandlineParser( ArgumentsRegistry registry, ArgumentsHandler handler )
    {
        this.registry = registry;
        this.handler = handler;
    }
}
