/*
 * Shows a drag-sortable list of the codecs of one type, audio or video, so the user can reorder
 * them and turn them on or off. onCreate loads every codec from CodecPreferences in priority
 * order, keeps those of the requested type, and hands them as a CodecSection to a
 * CodecListAdapter. The adapter's edits change the shared Codec constants directly. onDestroy then
 * writes the state of all codecs back to preferences, not only the codecs of the type shown.
 */
package unique.packagename.codec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unique.packagename.SingleFragmentActivity;
import unique.packagename.widget.draglist.DragSortListView;

public class CodecActivity extends SingleFragmentActivity {
	
	private static final String CODECS_TYPE = "codecs_type";
	
	private CodecPreferences mPreferences;

    /**
     * The type travels as its enum name and is read back with valueOf in onCreate, so the activity
     * must be started with this extra set.
     */
    public static void launch (Context context, CodecType type) {
    	final Intent intent = new Intent (context, CodecActivity.class);
    	intent.putExtra(CODECS_TYPE, type.name());
        context.startActivity(intent);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codecs_list);
		
		DragSortListView listView = getListView();
		CodecDragController dc = new CodecDragController(this, listView); 
	    dc.dragHandleId = R.id.codec_drag_handle;
	    listView.setFloatViewManager(dc);
	    listView.setOnTouchListener(dc);
	    
	    mPreferences = new CodecPreferences();
	    CodecActivityRef activity = new CodecActivityRef(this);
	    
	    CodecType type = CodecType.valueOf(getIntent().getStringExtra(CODECS_TYPE)); 
	    List<Codec> codecs = activity.activity.mPreferences.loadCodecs(activity.activity);
	    List<Codec>filteredCodecs = new ArrayList<Codec>(codecs.size());
	    
	    // Filtering keeps the priority order that loadCodecs returns, so the rows shown start out
	    // sorted.
	    for (Codec codec : codecs) {
	    	if (codec.getType() == type) {
	    		filteredCodecs.add(codec);
	    	}
	    }
	    
	    CodecSection section = new CodecSection(filteredCodecs);
	    
	    listView = activity.activity.getListView();
	    listView.setAdapter(new CodecListAdapter(activity.activity, section));
	    
	    switch (type) {
	    case AUDIO:
	    	setTitle(R.string.settings_key_audio_codecs);
	    	break;
	    case VIDEO:
	    	setTitle(R.string.settings_key_video_codecs);
	    	break;
	    }

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Save codecs
		CodecPreferences cp = mPreferences;
		
		final SharedPreferences prefs = getSharedPreferences(CodecPreferences.preferencesName(this), MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Clearing first and then writing every codec leaves the file with exactly one entry per
		// codec; a disabled codec is stored as its negated priority, so a disabled codec at
		// priority 3 is saved as -3.
		editor.clear();
		for (Codec codec : Codec.values()) {
			if (codec.isEnable()) {
				editor.putInt(codec.name(), codec.getPriority());
			}
			else {
				editor.putInt(codec.name(), codec.getPriority() * -1);
			}
		}
		editor.commit();
		
		// The in-memory sorted list is refreshed to match the priorities just saved.
		cp.sortedCodecs = Arrays.asList(Codec.values());
		Collections.sort(cp.sortedCodecs, new CodecPriorityComparator());
		
		super.onDestroy();
	}
	
	private DragSortListView getListView() {
    	return (DragSortListView)findViewById(android.R.id.list);
    }

	/* (non-Javadoc)
	 * @see unique.packagename.SingleFragmentActivity#createFragment()
	 */
	@Override
	public final Fragment createFragment() {		
		return null;
	}

}
