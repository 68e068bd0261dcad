/*
 * A LinearLayout fed by an Adapter: setAdapter moves the AdapterDataObserver from the old adapter
 * to the new one and triggers it once so the current data is shown.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout
{
	public LinearListView(Context context)
	{
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	Adapter adapter;

	public void setAdapter(Adapter adapter)
	{
		if(this.adapter != null)
		{
			this.adapter.unregisterDataSetObserver(observer);
		}

		this.adapter = adapter;
		// The new adapter must not be null, since it is used here without a check.
		this.adapter.registerDataSetObserver(observer);
		observer.onChanged();
	}

	public Adapter getAdapter()
	{
		return adapter;
	}

	AdapterDataObserver observer = new AdapterDataObserver(this, this);
}
