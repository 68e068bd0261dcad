/*
 * A Runnable posted on the view cycles state 1, 2, 3, 1, loads the matching arrow bitmap and
 * invalidates, and onDraw centres that bitmap. start first cancels any pending step so repeated
 * calls never stack, and stop removes the step. Nothing is drawn until the first step has loaded a
 * bitmap.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.northeastvoip.ocy.R;

/**
 * Animated indicator: between start() and stop() it steps its state through 1, 2, 3 (first after
 * delay ms, then every period ms) and draws the bitmap loadArrowBitmap picks for the state.
 */
public class SendingIndicator extends View
{
	private static final int[] ARROWS = {R.drawable.ic_arrow_1, R.drawable.ic_arrow_2, R.drawable.ic_arrow_3};
	protected Context context;
	protected int state = 1;
	protected Bitmap bitmap;
	protected int delay = 0;
	protected int period = 500;

	private final Runnable step = new Runnable()
	{
		@Override
		public void run()
		{
			// state % 3 + 1 maps 1 to 2, 2 to 3 and 3 to 1, keeping state in 1..3 for the ARROWS
			// index state - 1.
			state = state % 3 + 1;
			loadArrowBitmap();
			invalidate();
			// Posts itself again, so the animation runs until stop removes it.
			postDelayed(this, period);
		}
	};

	public SendingIndicator(Context context)
	{
		super(context);
		this.context = context;
	}

	public SendingIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public SendingIndicator(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	protected void loadArrowBitmap()
	{
		// The bitmap is decoded anew on every step.
		bitmap = BitmapFactory.decodeResource(context.getResources(), ARROWS[state - 1]);
	}

	public void start()
	{
		stop();
		postDelayed(step, delay);
	}

	public void stop()
	{
		removeCallbacks(step);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (bitmap != null)
		{
			// A bitmap larger than the view gets negative offsets and is cut off equally on both
			// sides.
			canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f, null);
		}
	}
}
