package unique.packagename.contacts.a;

import unique.packagename.contacts.NullSafeStringHolder;
import com.jalvatra.account.AccountUri;

public final class AddHandlerFactory {
    /**
     * Returns an AccountAddHandler when any URI has type 6, otherwise a PhoneBookAddHandler; never
     * returns null.
     */
    public static AddContactHandler createHandler(NullSafeStringHolder contact) {
        AddContactHandler handler = null;

        /*
         * First we need to check if the contact entry has an account data (vippieid)
         */
        boolean hasAccountData = false;
        // Throws if contact.uris is null; an empty list yields PhoneBookAddHandler.
        for(AccountUri au: contact.uris) {
            if(au.type == 6) {
                hasAccountData = true;
                break;
            }
        }

        if(hasAccountData) {
            handler = new AccountAddHandler(contact);
        } else { // our last chance is Android phone book
            handler = new PhoneBookAddHandler(contact);
        }

        return handler;
    }

}
