package unique.packagename.features.recommendation;

import com.jalvatra.log.Log2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Sends a recommendation request on a separate thread and checks the response.
 */
public final class RecommenderThread extends Thread{
	
	final String label;
	final Recommender recommender;
	final ArrayList requests;

	public RecommenderThread(Recommender reccomender, ArrayList request, String label) {
		super();
		this.recommender = reccomender;
		this.requests = request;
		this.label = label;
	}

	@Override
	public void run() {
		String response = Recommender.sendRequest(requests);

		Log2.debug();

		// a longer response is JSON, a short one is a numeric status
		if (response.length() > 3) {

			try {
				new JSONObject(response);

			} catch (JSONException e) {
				Log2.warning("Problem parsing recomenderSet response: ", e);
			}
		} else {
			try {
				Integer.parseInt(response);
			} catch (Exception e) {
				Log2.warning("RecomendationProvider: recomender set, p[roblem parsing response", e);
			}

		}
	}

}
