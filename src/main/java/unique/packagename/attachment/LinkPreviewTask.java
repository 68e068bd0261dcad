/*
 * Fetches a page's title and meta description off the UI thread and writes them into a
 * LinkViewHolder. The constructor marks the holder's headline with this task, and onPostExecute
 * writes only while that mark is still this task, so a reused row shows only its latest result. If
 * the fetch fails, the headline shows the raw URL and the description is cleared.
 */
package unique.packagename.attachment;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import com.jalvatra.log.Log2;

final class LinkPreviewTask extends AsyncTask<String, Void, Pair<String, String>>{
	final LinkAttachment owner;
	private LinkViewHolder holder;
	private String url;

	@Override
	protected final Pair<String, String> doInBackground(final String... url) {
		return fetchMeta(url);
	}

	@Override
	protected final void onPostExecute(final Pair<String, String> result) {
		if(holder.headline.getTag() != this){
			return;
		}
		if(result != null){
			holder.headline.setText(result.first);
			holder.description.setText(result.second);
		}else{
			holder.headline.setText(url);
			holder.description.setText("");
		}
	}

	public LinkPreviewTask(LinkAttachment owner, LinkViewHolder holder, String url) {
		super();
		this.owner = owner;
		this.holder = holder;
		this.url = url;
		holder.headline.setTag(this);
	}
	
	private static Pair<String, String> fetchMeta(final String... inUrl) {
		try{
			String url = inUrl[0];
			if(!url.toLowerCase().startsWith("http")){
				url = "http://" + url;
			}

			final Document doc = Jsoup.connect(url).get();
			final Elements title = doc.select("title");
			final String headline = title.size() > 0 ? title.get(0).text() : "";
			
			final Elements desc = doc.select("meta[name=description]");
			final String description = desc.size() > 0 ? desc.get(0).attr("content") : "";
			
			return new Pair<String, String>(headline,description);
		}catch(IOException e){
			Log2.info(e);
		}
		return null;
	}
}
