/*
 * Builds and parses a three-key JSON object for a document; the uri is never serialized, so a copy
 * read back has a null uri.
 */
package unique.packagename.util;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared document: its content uri, file name, size and mime type. getFileName() gives the JSON
 * that travels after the attachment tag (key "filename", as the documents search reads it) and that
 * the receiver reads back with the JSON constructor.
 */
public class AttachmentInfo {
	public Uri uri;
	public String fileName;
	public long size;
	public String mimeType;

	public AttachmentInfo(Uri uri, String fileName, long size, String mimeType) {
		this.uri = uri;
		this.fileName = fileName;
		this.size = size;
		this.mimeType = mimeType;
	}

	public AttachmentInfo(JSONObject json) {
		// Missing keys read as empty strings or 0.
		this(null, json.optString("filename"), json.optLong("size"), json.optString("mime"));
	}

	public String getFileName() {
		try {
			// "a.pdf", 1200, "application/pdf" gives
			// {"filename":"a.pdf","size":1200,"mime":"application/pdf"}; a null name or mime drops
			// that key, and a JSONException yields an empty string.
			return new JSONObject().put("filename", fileName).put("size", size).put("mime", mimeType).toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
