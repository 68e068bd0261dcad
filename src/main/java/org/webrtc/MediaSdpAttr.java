/*
 * Holds one SDP line as key, name and value. parseAttr reads text like "a=rtpmap:111 opus/48000/2"
 * into key 'a', name "rtpmap" and value "111 opus/48000/2", and getFullLine writes it back as
 * key=name:value, or key=name when the value is empty.
 */
package org.webrtc;

import android.text.TextUtils;

public class MediaSdpAttr
{
    /**
     * Defaults to 'a', so attributes built with the no-argument constructor and setters print as a
     * lines.
     */
    private char key = "a".charAt(0);

	@Override
	public String toString() {
		return TextUtils.isEmpty(value) ? name : name + ":" + value;
	}
	
	public String getFullLine(){
		return key + "=" + toString();
	}
	
    public static MediaSdpAttr parseAttr(String argStr){
        MediaSdpAttr me = new MediaSdpAttr();
        me.key = argStr.charAt(0);
        int i = argStr.indexOf(":");
        if (i > 0) {
            // The split is at the first colon. Only the name is lowercased; the value keeps its
            // case and any later colons.
            me.name = argStr.substring(2, i).toLowerCase();
            me.value = argStr.substring(i + 1);
		}else {
            // Lines with no colon, such as "v=0" or "a=sendrecv", keep the whole rest as the name,
            // so they round-trip unchanged.
            me.name = argStr.substring(2);
            me.value = "";
		}
        return me;
    }
    
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Returns the key character's code, for example 97 for 'a' and 111 for 'o'.
     */
    public int getKey(){
    	return key;
    }

    private String value;
}
