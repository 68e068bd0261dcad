/*
 * Fills the whole view with cornerColor, then clips drawing to a rounded rectangle of the view's
 * size with an 11 dp radius before the image is drawn, so only the corners outside the clip keep
 * the fill colour.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import unique.packagename.ui.DimensionUtils;

/**
 * An image with rounded corners; the cut-off corners are painted in the colour of the bubble
 * around it.
 */
public class RoundedImageView extends ImageView
{
	private final Path path = new Path();
	/**
	 * 0, fully transparent, until setRoundedCorners is called, so the corners show whatever lies
	 * behind the view until then.
	 */
	private int cornerColor;

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setRoundedCorners(int colorResId)
	{
		cornerColor = getResources().getColor(colorResId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float radius = DimensionUtils.dpToPx(getContext(), 11F);
		canvas.drawColor(cornerColor);
		// The path is reset and rebuilt on every draw because the view's size can change between
		// draws.
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
