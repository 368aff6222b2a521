// Stand-in for the JAGaToo library, which no registry serves: written from this project's calls only.
package org.jagatoo.util.ini;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jagatoo.util.errorhandling.ParsingException;

/**
 * Reads an ini stream line by line and hands each group, empty line, comment and setting to its
 * callback; a callback returning false stops the parse. The stream is closed at the end.
 */
public abstract class AbstractIniParser
{
    protected abstract boolean onGroupParsed( int lineNr, String group ) throws ParsingException;
    
    protected abstract boolean onEmptyLineParsed( int lineNr, String group ) throws ParsingException;
    
    protected abstract boolean onCommentParsed( int lineNr, String group, String comment ) throws ParsingException;
    
    protected abstract boolean onSettingParsed( int lineNr, String group, String key, String value, String comment ) throws ParsingException;
    
    public void parse( InputStream in ) throws IOException, ParsingException
    {
        BufferedReader br = new BufferedReader( new InputStreamReader( in, IniWriter.CHARSET ) );
        
        try
        {
            String group = null;
            String line;
            int lineNr = 0;
            boolean goOn = true;
            
            while ( goOn && ( ( line = br.readLine() ) != null ) )
            {
                lineNr++;
                line = line.trim();
                
                if ( line.length() == 0 )
                {
                    goOn = onEmptyLineParsed( lineNr, group );
                }
                else if ( line.startsWith( "//" ) )
                {
                    goOn = onCommentParsed( lineNr, group, line.substring( 2 ) );
                }
                else if ( line.startsWith( "[" ) && line.endsWith( "]" ) )
                {
                    group = line.substring( 1, line.length() - 1 ).trim();
                    goOn = onGroupParsed( lineNr, group );
                }
                else
                {
                    int equalPos = line.indexOf( '=' );
                    if ( equalPos < 0 )
                        throw new ParsingException( "Invalid ini line " + lineNr + ": " + line );
                    
                    String value = line.substring( equalPos + 1 );
                    String comment = null;
                    int commentPos = value.indexOf( "//" );
                    if ( commentPos >= 0 )
                    {
                        comment = value.substring( commentPos + 2 );
                        value = value.substring( 0, commentPos );
                    }
                    
                    value = value.trim();
                    if ( ( value.length() >= 2 ) && value.startsWith( "\"" ) && value.endsWith( "\"" ) )
                        value = value.substring( 1, value.length() - 1 );
                    
                    goOn = onSettingParsed( lineNr, group, line.substring( 0, equalPos ).trim(), value, comment );
                }
            }
        }
        finally
        {
            br.close();
        }
    }
}
