// Stand-in for the JAGaToo library, which no registry serves: written from this project's calls only.
package org.jagatoo.util.errorhandling;

import java.io.IOException;

/**
 * Thrown when a line of a parsed file has no known form.
 */
public class ParsingException extends IOException
{
    private static final long serialVersionUID = 1L;
    
    public ParsingException( String message )
    {
        super( message );
    }
}
