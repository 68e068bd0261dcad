/*
 * Extracts attachment descriptors from message text by running the manager's attachment pattern
 * over it. parseAll collects every match into an array. parseFirst returns the first match, or a
 * fallback descriptor whose values equal the defaults returned by the manager's null-safe getters.
 */
package unique.packagename.features.attachment;

import java.util.ArrayList;
import java.util.regex.Matcher;

import com.jalvatra.log.Log2;

import unique.packagename.util.StringUtils2;

public final class Attachment
{
	public String rid;
	public int type;
	public String extension;
	int orId;
	public String caption = "";
	public String remainder;
	
	
	private Attachment( final String rid, final int type, final String extension, final int orId, final String caption, final String remainder )
	{
		this.rid = rid;
		this.type = type;
		this.extension = extension;
		this.orId = orId;
		this.caption = caption;
		this.remainder = remainder;
	}
	
	public static Attachment[] parseAll( final String input )
	{
		final Matcher matcher = AttachmentManager.ATTACHMENT_PATTERN.matcher( input );
		
		final ArrayList<Attachment> attachments = new ArrayList<Attachment>( 5 );
		
		while( matcher.find() )
		{
			// Because of the break at the end, this body runs once per match. Each match therefore
			// yields at most one Attachment, and a match whose number groups fail to parse is
			// logged and skipped.
			for( int i = 0; i <= matcher.groupCount(); i++ ) {
				
				try {
				
					final String rid = matcher.group( 1 );
					final int type = Integer.parseInt( matcher.group( 2 ) );
					final String extension = matcher.group( 3 );
					
					// The or group is optional in the pattern, so it may be null or empty, and
					// then orId falls back to 0.
					final String orString = matcher.group( 4 );
					final int orId;
					
					if( !StringUtils2.isEmpty( orString ) ) {
						orId = Integer.parseInt( orString );
					}
					else {
						orId = 0;
					}
	
					final String caption = matcher.group( 5 );
					final String remainder = matcher.group( 6 );
					
					attachments.add( new Attachment( rid, type, extension, orId, caption, remainder ) );
					
				}
				catch( final NumberFormatException ex ) {
					Log2.warning( "AttachmentManager error parsing attachments: " + input, ex );
				}
				break;
			}
		}
		
		final Attachment[] result = new Attachment[ attachments.size() ];
		
		attachments.toArray( result );
		
		return result;
		
	}
	
	public static Attachment parseFirst( final String input )
	{
		final Attachment[] attachments = parseAll( input );
		
		if( attachments.length > 0 ) { return attachments[ 0 ]; }
		
		// The fallback uses rid "-1", type -1, an empty extension and orId 0, so callers can test
		// the type or rid instead of checking for null.
		return new Attachment( "-1", -1, "", 0, "", "" );
		
	}
	
}
