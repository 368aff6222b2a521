// Stand-in for the JAGaToo library, which no registry serves: written from this project's calls only.
package org.jagatoo.commandline;

/**
 * Receives each parsed argument with its value, or null for an argument without one.
 */
public interface ArgumentsHandler
{
    public void handleArgument( Argument argument, String value );
}
