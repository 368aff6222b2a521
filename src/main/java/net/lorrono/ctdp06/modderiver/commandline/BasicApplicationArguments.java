package net.lorrono.ctdp06.modderiver.commandline;

/**
 * The values given on the command line; a folder or file left out is null.
 */
public class BasicApplicationArguments
{
    private final String rFactorFolder;
    private final String inputFile;
    /**
     * True when the no-gui switch was given.
     */
    private final boolean guiLess;
    
    public final String getRFactorFolder()
    {
        return ( rFactorFolder );
    }
    
    public final String getInputFile()
    {
        return ( inputFile );
    }
    
    public final boolean getGUILess()
    {
        return ( guiLess );
    }
    
    /**
     * Values are kept as given; nothing is checked or converted here.
     */
    public BasicApplicationArguments( String rFactorFolder, String inputFile, boolean guiLess )
    {
        this.rFactorFolder = rFactorFolder;
        this.inputFile = inputFile;
        this.guiLess = guiLess;
    }
}
