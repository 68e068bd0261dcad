/*
 * Sets message_state once in the constructor; setState only changes the image level, and the
 * drawable shows the frame for that number.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.northeastvoip.ocy.R;

/**
 * Shows a message's state (2 confirmed, 4 archived, 8 starred) as the level of the message_state
 * level-list image.
 */
public class SendingProgressImageView extends ImageView
{
	public SendingProgressImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setImageResource(R.drawable.message_state);
	}

	public void setState(int state)
	{
		setImageLevel(state);
	}
}
