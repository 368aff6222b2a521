// Stand-in for the JAGaToo library, which no registry serves: written from this project's calls only.
package org.jagatoo.commandline;

/**
 * A command line argument, given as -shortName or --longName; one with a value name takes the
 * next word as its value.
 */
public class Argument
{
    final String shortName;
    final String longName;
    final String valueName;
    final String description;
    
    public Argument( String shortName, String longName, String valueName, String description )
    {
        this.shortName = shortName;
        this.longName = longName;
        this.valueName = valueName;
        this.description = description;
    }
}
