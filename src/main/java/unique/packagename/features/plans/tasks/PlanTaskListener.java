/*
 * Receives plan task responses in onPostExecute, as either a result or an empty response.
 */
package unique.packagename.features.plans.tasks;

public interface PlanTaskListener {

	void onResult(String result);

	void onEmpty(String result);
}
