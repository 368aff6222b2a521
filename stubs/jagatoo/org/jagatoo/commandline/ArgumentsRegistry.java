// Stand-in for the JAGaToo library, which no registry serves: written from this project's calls only.
package org.jagatoo.commandline;

import java.util.ArrayList;

/**
 * Holds the arguments a command line may contain.
 */
public class ArgumentsRegistry
{
    private final ArrayList<Argument> arguments = new ArrayList<Argument>();
    
    public void add( Argument argument )
    {
        arguments.add( argument );
    }
    
    Argument getArgument( String word )
    {
        for ( Argument argument : arguments )
        {
            if ( word.equals( "-" + argument.shortName ) || word.equals( "--" + argument.longName ) )
                return ( argument );
        }
        
        return ( null );
    }
    
    /**
     * Prints each argument with its description to standard output.
     */
    public void dump()
    {
        for ( Argument argument : arguments )
        {
            String value = ( argument.valueName == null ) ? "" : " <" + argument.valueName + ">";
            System.out.println( "-" + argument.shortName + ", --" + argument.longName + value );
            System.out.println( "        " + argument.description );
        }
    }
}
