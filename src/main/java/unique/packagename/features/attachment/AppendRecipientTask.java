/*
 * Asynchronously adds one recipient to an already uploaded attachment by sending a form field "r"
 * with the recipient to the attachment URL built from the rid. The constructor only stores its
 * inputs, and all network work happens in run on whatever thread executes the task.
 */
package unique.packagename.features.attachment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPutRequest;
import com.jalvatra.log.Log2;

public final class AppendRecipientTask implements Runnable
{
	final AttachmentManager manager;
	final String recipient;
	final String rid;
	
	public AppendRecipientTask( final AttachmentManager manager, final String recipient, final String rid )
	{
		this.manager = manager;
		this.recipient = recipient;
		this.rid = rid;
	}	
    
    @Override
    public final void run()
    {
        final List<NameValuePair> postParams = new ArrayList<NameValuePair>( 1 );
        
    	postParams.add( new BasicNameValuePair( "r", recipient ) );

    	final HttpPutRequest putRequest = new HttpPutRequest();
    	
    	try {    

    		// The full URL comes from the startup helper, which resolves the relative path. Any
    		// exception is caught below and only logged, so the caller never learns whether the
    		// recipient was added.
    		putRequest.executePost( postParams, VippieApplication.getStartupHelper().resolveUrl( "/attachment/" + rid ) );

    		Log2.error();
    		
    	} catch( final Exception ex ) {
    		Log2.warning( "AttachmentManager: problem appending recipient", ex );
    	}
    }	
}
