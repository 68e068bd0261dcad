/*
 * Holds the voicemail mode and e-mail exchanged with the server; equality over both tells
 * MainVoicemailActivity whether the form differs from the saved settings.
 */
package unique.packagename.features.voicemail;

/** Setting fields are not null.*/
public final class VoicemailSettings {
	/** Non-null. "0" when voicemail is enabled, "-1" when disabled. */
   public String mode;

   /** Non-null*/
   public String email;

    @Override
    public final boolean equals(Object o) {
        boolean result = false;
        if  ( o instanceof VoicemailSettings ) {
            if  ( o == this ) result = true;
            else {
                VoicemailSettings oo = (VoicemailSettings) o;
                // Both strings must match, so ("0", "") equals ("0", "") but not ("-1", "").
                if  ( oo.mode.equals(mode) 
                        && oo.email.equals(email))
                    result = true;
            }
        }
        return result;
    }
    
    @Override
    public final String toString() {
    	return String.format("mode(%s) email(%s)", mode, email);
    }   	
}
