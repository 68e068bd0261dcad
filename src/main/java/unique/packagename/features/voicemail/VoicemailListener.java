package unique.packagename.features.voicemail;

/**
 * 
 *	Handle interface for listening
 * 
 */
public interface VoicemailListener {
	
	/**
	 * 
	 * Handle onChangedVoicemailListener view will be registered as listener
	 * 
	 */
	public void onChanged();
}
