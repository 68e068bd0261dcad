/*
 * Holds the bottom call panel and its chat, dialpad, add-call and transfer buttons, which the
 * calling fragment fills and wires.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.ImageView;

final class BottomPanelViews {
	final CallingFragment fragment;

	BottomPanelViews(CallingFragment fragment)
	{
		this.fragment = fragment;
	}

	public View panel;
	public ImageView chatButton;
	public ImageView dialpadButton;
	public ImageView addCallButton;
	public ImageView transferButton;
}
