/*
 * Caches one voicemail row's child views, which are found once when the row is inflated and reused
 * on each rebind, together with the adapter that created them.
 */
package unique.packagename.callslog;

import android.widget.ImageView;
import android.widget.TextView;

final class VoicemailViewHolder 
{
    TextView voicemailFrom;
    TextView voicemailDate;
    TextView voicemailDuration;
    
    ImageView voicemailCall;
    ImageView voicemailRemove;
        
    ImageView avatar;
    ImageView avatarStatusIcon;

    final VoicemailListAdapter adapter;
    VoicemailViewHolder(final VoicemailListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
