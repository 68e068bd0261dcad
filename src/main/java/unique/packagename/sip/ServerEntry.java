/*
 * Immutable pair; both strings are set once in the constructor.
 */
package unique.packagename.sip;

/** A SIP server of the balancing list: numbers starting with prefix go to dns. */
public final class ServerEntry {

	public final String prefix;
	public final String dns;

	public ServerEntry(String prefix, String dns) {
		this.prefix = prefix;
		this.dns = dns;
	}
}
