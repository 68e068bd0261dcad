/*
 * Fetches the country list over HTTP on the AsyncTask background thread, parses it as XML and
 * appends each country and its access number to the activity's parallel lists. UI work, both
 * toasts and spinner updates, is posted to the activity's handler so that it runs on the main
 * thread. A failed request and a failed parse each end in their own toast.
 */
package unique.packagename.settings;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

final class CountryListTask extends AsyncTask {

final CallthroughActivity activity;

CountryListTask(CallthroughActivity activity) {
 this.activity = activity;
}

@Override
protected final Object doInBackground(final Object[] params) {
 return fetchCountryList();
}

private HttpResponse fetchCountryList() {
 HttpClient httpClient = new DefaultHttpClient();
 HttpGet httpGet = new HttpGet("");
 HttpResponse response = null;
 try {
     response = httpClient.execute(httpGet);
     // parseCountryList catches its own exceptions, so the catch below sees only failures of the
     // request itself. The response is returned, or null when execute threw.
     parseCountryList(response);
 }
 catch (Exception e) {
     new StringBuilder("CallthroughActivity ").append(e);
     Log2.error();

     activity.handler.post(new Runnable() {
         public final void run() {
             Toast.makeText(activity.context, "Problem with internet connection", Toast.LENGTH_LONG).show();
         }
     });
     e.printStackTrace();
 }
 return response;
}

private void parseCountryList(HttpResponse response) {
 try {
     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
     try {
         // the country list needs no DOCTYPE; rejecting it keeps external entities out
         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
     } catch (ParserConfigurationException ignored) {
         // parser does not support the feature
     }
     DocumentBuilder builder = factory.newDocumentBuilder();
     Document doc = builder.parse(response.getEntity().getContent());

     NodeList nameNodes = doc.getElementsByTagName("Country");
     NodeList numberNodes = doc.getElementsByTagName("Number");

     // Pairs the i-th Country element with the i-th Number element. If there are fewer Number
     // elements, item returns null and the resulting NullPointerException lands in the catch
     // below; the lists keep the pairs already added.
     for (int i = 0; i < nameNodes.getLength(); i++) {
         activity.countryNames.add(nameNodes.item(i).getTextContent());
         activity.countryNumbers.add(numberNodes.item(i).getTextContent());
     }

     activity.handler.post(new Runnable() {
         public final void run() {
             // A new adapter is needed because CountryAdapter ignores observers. The saved access
             // number's index in countryNumbers is then selected, and the placeholder is swapped
             // for the spinner.
             activity.countrySpinner.setAdapter(activity.countryAdapter = new CountryAdapter(activity));
             if (!"-1".endsWith(CallthroughActivity.getAccessNumber()))
                 activity.countrySpinner.setSelection(activity.countryNumbers.indexOf(CallthroughActivity.getAccessNumber()));
             activity.findViewById(R.id.callthrough_spinner_text_container).setVisibility(View.GONE);
             activity.countrySpinner.setVisibility(View.VISIBLE);
         }
     });
 }
 catch (Exception e) {
     activity.handler.post(new Runnable() {
         public final void run() {
             Toast.makeText(activity.context, "Problem parsing the response", Toast.LENGTH_LONG).show();
         }
     });
     e.printStackTrace();
 }
}
}
