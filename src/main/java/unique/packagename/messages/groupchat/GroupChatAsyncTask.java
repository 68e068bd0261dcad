/*
 * Base for group-chat server calls. doInBackground posts the subclass's buildParams, with an
 * authenticated request, to the URL the startup helper resolves for the group-chat path.
 * onPostExecute then runs on the main thread and hands a non-blank response to onResult, or calls
 * onError otherwise.
 */
package unique.packagename.messages.groupchat;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.net.AuthenticatedHttpRequest;
import unique.packagename.util.StringUtils2;
import com.jalvatra.log.Log2;

public abstract class GroupChatAsyncTask extends AsyncTask
{
	private static final String URL_PATH = "/gch.ashx";

	@Override
	protected Object doInBackground(final Object[] params)
	{
		return performRequest();
	}

	@Override
	protected void onPostExecute(final Object result)
	{
		String json = (String) result;
		if (!StringUtils2.isBlank(json))
		{
			onResult(json);
		}
		else
		{
			onError();
		}
	}

	private String performRequest()
	{
		AuthenticatedHttpRequest request = new AuthenticatedHttpRequest();
		String response = "";

		try
		{
			// Any exception leaves response empty, which onPostExecute treats as an error.
			response = request.executePost(buildParams(), VippieApplication.getStartupHelper().resolveUrl(URL_PATH));
		}
		catch (Exception e)
		{
			Log2.warning("GroupChatAsyncTask request error", e);
		}

		return response;
	}

	/**
	 * These abstract methods are package-private, so subclasses must live in this package.
	 */
	abstract List<NameValuePair> buildParams();

	abstract void onResult(String json);

	abstract void onError();
}
