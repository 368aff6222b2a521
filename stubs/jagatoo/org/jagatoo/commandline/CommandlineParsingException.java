// Stand-in for the JAGaToo library, which no registry serves: written from this project's calls only.
package org.jagatoo.commandline;

/**
 * Thrown for an unknown argument or a missing argument value.
 */
public class CommandlineParsingException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    public CommandlineParsingException( String message )
    {
        super( message );
    }
}
