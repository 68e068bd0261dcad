/*
 * Holds one named setting as a key, a type code, a default and a current value, all kept as
 * strings. Every constructor routes through init, which starts the value at the default.
 */
package unique.packagename.settings;

// type: 1 = string, 2 = boolean, 3 = integer
public final class Setting
{
	String defaultValue;
	String key;
	public String value;
	
	public int type;
	boolean persistent = true;
	
	/**
	 * The two-argument int constructor makes a non-persistent type 3 setting. The three-argument
	 * one keeps persistent true and lets the caller pick the type.
	 */
	Setting(String key, int aDefault) {
		init(key, 3, String.valueOf(aDefault));
		persistent = false;
	}
	
	Setting(String key, boolean aDefault) {
		init(key, 2, String.valueOf(aDefault));
	}
	
	Setting(String key, int type, int aDefault){
		init(key, type, String.valueOf(aDefault));
	}
	
	Setting(String key, String aDefault){
		init(key, 1, aDefault);
	}
	
	Setting(String key, String aDefault, byte dummy){
		init(key, 1, aDefault);
		persistent = false;
	}
	
	Setting(String key) {
		init(key, 2, String.valueOf(false));
		persistent = false;
	}

	private void init(String key, int type, String aDefault) {
		this.key = key;
		this.type = type;
		defaultValue = aDefault;
		value = defaultValue;
	}
	
	public final void setBoolean(boolean v){
		value = String.valueOf(v);
	}
	
	public final void setInt(int v){
		value = String.valueOf(v);
	}
}
