// Stand-in for Firebase's FirebaseInstanceId (Firebase is not available here): one push token per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		// Never null here, unlike Firebase before registration.
		return token;
	}
}
