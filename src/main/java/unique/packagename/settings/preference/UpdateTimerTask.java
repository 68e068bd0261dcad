/*
 * Posted to the preference's Handler; each run calls updateRecordingTime, which decides whether to
 * post the next tick.
 */
package unique.packagename.settings.preference;

final class UpdateTimerTask implements Runnable 
{ 
	final PreferenceGreetingVoicemail owner;
	public UpdateTimerTask(final PreferenceGreetingVoicemail owner, final GreetingViewHolder holder){ 
		this.owner = owner;
		this.holder = holder;
	}
	@Override public final void run(){ 
		owner.updateRecordingTime(holder);
	} 
	GreetingViewHolder holder;
}
