/*
 * Declares account-store operations: listing, adding and removing Account2 objects, finding one by
 * id or key with an optional deep search, building Android Intents, and loading avatars as Bitmaps
 * with a BitmapCallback. It also registers AccountListener objects.
 */
package com.jalvatra.account;

import android.content.Intent;
import android.graphics.Bitmap;

import unique.packagename.util.BitmapCallback;

public interface AccountManager2 {
	Account2[] getAccounts();
	Bitmap loadAvatar(Account2 a,BitmapCallback<Account2>callback);
	Bitmap loadUriAvatar(AccountUri uri,BitmapCallback<AccountUri>callback);
	Intent createIntent();
	Intent createAccountIntent(Account2 a);
	Account2 getDefaultAccount();
	boolean hasAccount(String cali);
	Account2 findAccountById(long accountId, boolean deepSearch);
	void addAccount(Account2 a);
	boolean removeAccount(Account2 a);
	void addListener(AccountListener l);
	void removeListener(AccountListener l);
	String normalizeKey(String number);
	Account2 findAccountByKey(String string, boolean deepSearch);
	Intent createPickIntent();
}
