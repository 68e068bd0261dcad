/*
 * Keeps a shared table of number prefixes mapped to SIP server hosts, plus a TURN server, loaded
 * from a cached file or fetched over HTTP. startFetch launches ServerFetchTask, whose
 * fetchServerList downloads, parses and caches the JSON. On success the callback runs reregister,
 * which picks the server for the user's number, rewrites the TURN settings and reconnects or
 * reregisters as needed.
 */
package unique.packagename.sip;

import android.content.Context;

import com.jalvatra.log.Log2;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.sip.SipException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.net.ResultCallback;
import unique.packagename.settings.SettingsStore;
import unique.packagename.util.StringUtils2;

public final class SipServersManager {
	/**
	 * Static, so every instance and getServerForNumber share it; parseServers replaces its
	 * contents wholesale, and each entry pairs a number prefix with a host.
	 */
	public static ArrayList<ServerEntry> servers = new ArrayList<ServerEntry>();
	public String turnServer = "turn_disabled";
	Boolean fetchSucceeded;
	private int serverCounter = 0;
	/**
	 * Set while a fetch runs and cleared by the callback after reregister, so a second startFetch
	 * in that window returns without starting another thread.
	 */
	Boolean fetching = false;
	private Context context;

	public SipServersManager(final Context context) {
		this.context = context;
		serverCounter = 0;
	}

	/**
	 * With dofetch true only the cached file is parsed and no network call is made; otherwise a
	 * background fetch starts. The return value is always 0.
	 */
	public int init2(final Boolean dofetch) {
		new StringBuilder("SipServersManager called init(), serverCounter: ").append(serverCounter);
		Log2.info();
		if (dofetch) {
			String serverList = loadServerList();
			try {
				parseServers(serverList);
			} catch (JSONException e) {
				Log2.warning("SipServersManager: problem parsing servers for push", e);
			}
		} else {
			startFetch();
		}
		return 0;
	}

	private synchronized void startFetch() {
		serverCounter++;
		if (servers.size() == 0 || serverCounter > 0 || serverCounter == 0) {
			synchronized (fetching) {
				if (fetching) {
					Log2.error();
					return;
				}
				fetching = true;
			}
			final ResultCallback callback = new ResultCallback() {
				@Override
				public final void onComplete(final Boolean result) {
					SipServersManager.this.fetchSucceeded = result;
					if (SipServersManager.this.fetchSucceeded) {
						reregister();
					}
					synchronized (fetching) {
						fetching = false;
					}
				}
			};
			Log2.debug();
			final ServerFetchTask task = new ServerFetchTask(this);
			task.callback = callback;
			task.start();
		}
	}

	/**
	 * Called on the fetch thread after a successful fetch; applies the freshly parsed table and
	 * TURN server to the stored settings.
	 */
	synchronized void reregister() {
		Log2.debug();
		final AccountSettings settings = VippieApplication.getSettings();
		final String currentServer = settings.getSipServer();
		final String user = settings.getUsername();
		final String newServer = getServerForNumber(user);

		new StringBuilder("SipServersManager: server old: ").append(currentServer).append("new: ").append(newServer);
		Log2.debug();
		new StringBuilder("SipServersManager: turn server : ").append(turnServer);
		Log2.debug();

		// Transform settings.
		final String oldTurnServer = settings.getTurnServer();
		final SettingsStore settingsHelper = VippieApplication.getSettings().getPreferenceStore();
		settingsHelper.get("settings_key_enabled_turn").setBoolean(isTurnEnabled());
		settingsHelper.get("settings_key_turn_server").value = turnServer;
		// STUN mode 0 goes with TURN enabled, 1 with TURN disabled.
		settingsHelper.get("settings_key_stun_mode").setInt(isTurnEnabled() ? 0 : 1);
		settingsHelper.save();
		final boolean turnSettingsChanged = !turnServer.equals(oldTurnServer);

		// An empty newServer means no prefix matched the username, so the current server is kept.
		final boolean serverUpdated = !newServer.equals("") && !currentServer.equals(newServer);
		if (serverUpdated) {
			new StringBuilder("SipServersManager: server changed, will reregister, old: ").append(currentServer).append("new: ")
					.append(newServer);
			Log2.debug();
			// Update settings to reflect server change.
			settings.setSipServer(newServer);
		}
		// A TURN change needs a full disconnect and reinitialize; a server change alone needs only
		// a reregister.
		if (turnSettingsChanged) {
			VippieApplication.disconnectSip();
			try {
				VippieApplication.getSipManager().initialize(false);
				VippieApplication.startMonitoring();
			} catch (SipException e) {
				Log2.error();
			}
		} else if (serverUpdated) {
			VippieApplication.getSipManager().reregister();
		}
		serverCounter = 0;
	}

	private boolean isTurnEnabled() {
		return !"turn_disabled".equals(turnServer);
	}

	/**
	 * Longest-prefix match: for 48221234 with prefixes 48 and 4822, bestprio climbs from -1 to 2
	 * then 4 and the 4822 host wins. The strict comparison lets the earlier of two equal-length
	 * prefixes win, and an empty prefix matches every number. Returns an empty string for an empty
	 * number or no match.
	 */
	public static String getServerForNumber(String eNumber) {
		VippieApplication.getSettings();
		int bestprio = -1;
		ServerEntry bestServer = null;
		if (!StringUtils2.isEmpty(eNumber) && eNumber.length() > 0) {
			for (int i = 0; i < servers.size(); i++) {
				if (eNumber.startsWith(servers.get(i).prefix) && bestprio < servers.get(i).prefix.length()) {
					bestServer = servers.get(i);
					bestprio = servers.get(i).prefix.length();
				}
			}
			if (bestServer != null) {
				return bestServer.dns;
			}
		}
		return "";
	}

	/**
	 * Prefixes + unless the number starts with a letter, + or int; for example 48123 becomes
	 * +48123, while +48123 is unchanged.
	 */
	public static String getNumberCanonic(final String number) {
		if (!SipContactsSync.startsWithLetter(number) && !number.startsWith("+") && !number.startsWith("int")) {
			return "+" + number;
		}
		return number;
	}

	/**
	 * Any request failure returns false with the table untouched. Whatever text parses is written
	 * back to the cache, so a successful fetch always leaves a parseable file.
	 */
	final boolean fetchServerList() {
		Log2.info();

		final String urlName;
		final String serverList;
		final HttpPostRequest req = new HttpPostRequest();
		try {
			final String longName = VippieApplication.getStartupHelper().resolveUrl("/balancing.ashx");
			serverList = req.executePost(null, longName);
			Log2.debug();
		} catch (Exception e) {
			Log2.info(e);
			return false;
		}
		// Fall back to the cached list when the response is too short to be valid.
		if (serverList.length() < 10) {
			urlName = loadServerList();
		} else {
			urlName = serverList;
		}
		try {
			parseServers(urlName);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		saveServerList(urlName);
		Log2.info();
		return true;
	}

	private void parseServers(final String serverList) throws JSONException {
		final JSONObject servers = new JSONObject(serverList);
		final JSONArray serversArray = servers.getJSONArray("servers");
		int i = 0;
		// Entries are built into a new list first, so a missing prefix or dns key throws before
		// the shared table is cleared and leaves it intact.
		ArrayList<ServerEntry> newServers = new ArrayList<ServerEntry>(serversArray.length());
		while (i < serversArray.length()) {
			final String prefix = serversArray.getJSONObject(i).getString("prefix");
			final String server2 = serversArray.getJSONObject(i).getString("dns");
			newServers.add(new ServerEntry(prefix, server2));
			i++;
		}
		SipServersManager.servers.clear();
		SipServersManager.servers.addAll(newServers);
		// The forced TURN setting overrides whatever host the list supplied.
		turnServer = parseTurnServer(serverList);
		if (VippieApplication.getSettings().isTurnForced()) {
			turnServer = "turn.service.example:3478";
		}
	}

	/**
	 * A missing turn key yields the disabled marker; otherwise the port is appended, so host
	 * becomes host:3478.
	 */
	private static String parseTurnServer(final String serverList) {
		String server = "turn_disabled";
		try {
			final JSONObject servers = new JSONObject(serverList);
			server = servers.getString("turn") + ":3478";
		} catch (JSONException ignore) {
		}
		return server;
	}

	/**
	 * Writes to app-private storage, replacing any earlier copy; errors are only printed and the
	 * return value is always 0.
	 */
	private int saveServerList(final String serverList) {

		FileOutputStream openFileOutput;

		try {
			openFileOutput = context.openFileOutput("vservlist", Context.MODE_PRIVATE);
			openFileOutput.write(serverList.getBytes());
			openFileOutput.close();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns an empty string when the file is missing or unreadable, which parseServers then
	 * rejects with a JSONException.
	 */
	private String loadServerList() {
		FileInputStream openFileInput;
		String result = "";

		try {
			openFileInput = context.openFileInput("vservlist");
			final InputStreamReader fr = new InputStreamReader(openFileInput);

			final char[] inputBuffer = new char[openFileInput.available()];

			fr.read(inputBuffer);

			result = new String(inputBuffer);
			fr.close();
			openFileInput.close();

		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
