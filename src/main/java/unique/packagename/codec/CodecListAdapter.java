/*
 * Adapts a CodecSection's codec list into rows that show each codec's name and an enabled
 * checkbox, and reorders that list when the drag-sort list reports a drop. After a drop moves a
 * codec, the section's stored priority values are handed out again by position. The codecs
 * therefore swap priorities while the set of values stays the same.
 */
package unique.packagename.codec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.widget.draglist.DropListener;

final class CodecListAdapter extends ArrayAdapter
implements DropListener {
	private Context context;
	private LayoutInflater inflater;
	private CodecSection section;

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getCodec(position);
	}
	
	// Codec section constructor
	public CodecListAdapter (Context context, CodecSection section) {
		super(context, R.layout.codecs_list_item);
		this.context = context;
		this.section = section;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* (non-Javadoc)
	 * @see unique.packagename.widget.draglist.DropListener#onDrop(int, int)
	 */
	@Override
	public void onDrop(int from, int to) {
		String log =  String.format("CodecsActivity drop %d->%d", from, to);
		if (from != to) {
			CodecSection section = this.section;
			// Example with six audio codecs at priorities 1 to 6: dropping index 2 at index 0
			// moves G722 to the top, and the loop then gives it 1, OPUS 2 and G729 3, leaving the
			// other three as they were.
			section.codecs.add(to, section.codecs.remove(from));
			
			for (int i = 0; i < section.priorities.length; i++) {
				section.codecs.get(i).setPriority(section.priorities[i]);
			}
			
			notifyDataSetChanged();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return section.codecs.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	private Codec getCodec(int position) {
		return section.codecs.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		final CodecViewHolder holder;
        if (view != null) {
        	holder = (CodecViewHolder)view.getTag();
        }
        else {
        	holder = new CodecViewHolder();
        	view = inflater.inflate(R.layout.codecs_list_item, parent, false);
        	holder.name = (TextView) view.findViewById(R.id.codec_name);
        	holder.enabledBox = (CheckBox) view.findViewById(R.id.codec_enabled);
        	holder.listener = new CodecCheckedListener();
        	holder.enabledBox.setOnCheckedChangeListener(holder.listener);
        	view.setTag(holder);
        }
        
        final Codec codec = getCodec(position);

        holder.name.setText(context.getString(codec.getTitleId()));
        // The listener is unbound before setChecked, so updating a reused checkbox cannot flip the
        // codec that the row showed before; it is bound to the new codec only afterwards.
        holder.listener.codec = null;
        holder.enabledBox.setChecked(codec.isEnable());
        holder.listener.codec = codec;

        return view;
    }

}
