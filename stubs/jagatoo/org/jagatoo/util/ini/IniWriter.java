// Stand-in for the JAGaToo library, which no registry serves: written from this project's calls only.
package org.jagatoo.util.ini;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;

/**
 * Writes ini groups, settings and comments line by line; trailing comments are padded out to the
 * minimum comment position.
 */
public class IniWriter
{
    // ini files are read and written byte for byte
    static final Charset CHARSET = Charset.forName( "ISO-8859-1" );
    
    public static enum CommentIndicator
    {
        DOUBLE_SLASH( "//" );
        
        private final String text;
        
        private CommentIndicator( String text )
        {
            this.text = text;
        }
    }
    
    private final BufferedWriter bw;
    private int minCommentPosition = 0;
    private boolean spacesAroundEqualSign = true;
    private CommentIndicator soloCommentIndicator = CommentIndicator.DOUBLE_SLASH;
    
    public void setMinCommentPosition( int position )
    {
        this.minCommentPosition = position;
    }
    
    public void setPutSpacesAroundEqualSign( boolean spaces )
    {
        this.spacesAroundEqualSign = spaces;
    }
    
    public void setSoloCommentIndicator( CommentIndicator indicator )
    {
        this.soloCommentIndicator = indicator;
    }
    
    private void writeLine( String line ) throws IOException
    {
        bw.write( line );
        bw.newLine();
    }
    
    public void writeGroup( String group ) throws IOException
    {
        writeLine( "[" + group + "]" );
    }
    
    public void writeEmptyLine() throws IOException
    {
        writeLine( "" );
    }
    
    public void writeComment( String comment ) throws IOException
    {
        writeLine( soloCommentIndicator.text + comment );
    }
    
    public void writeSetting( String key, Number value, String comment ) throws IOException
    {
        // plain digits, as in the files the values came from: 0.0005 rather than 5.0E-4
        writeSetting( key, new BigDecimal( value.toString() ).toPlainString(), false, comment );
    }
    
    public void writeSetting( String key, String value, boolean quote, String comment ) throws IOException
    {
        StringBuilder sb = new StringBuilder( key );
        sb.append( spacesAroundEqualSign ? " = " : "=" );
        sb.append( quote ? "\"" + value + "\"" : value );
        
        if ( comment != null )
        {
            do
            {
                sb.append( ' ' );
            }
            while ( sb.length() < minCommentPosition );
            
            sb.append( "//" ).append( comment );
        }
        
        writeLine( sb.toString() );
    }
    
    public void close() throws IOException
    {
        bw.close();
    }
    
    public IniWriter( OutputStream out )
    {
        this.bw = new BufferedWriter( new OutputStreamWriter( out, CHARSET ) );
    }
}
