/*
 * An arrow indicator built on SendingIndicator: each constructor sets the inherited delay to 700
 * and period to 1000, and loadArrowBitmap decodes one of three arrow drawables from the inherited
 * state, then rotates it when a rotation has been set.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.northeastvoip.ocy.R;

public class AnsweringArrow extends SendingIndicator
{
	public AnsweringArrow(Context context)
	{
		super(context);
		this.delay = 700;
		this.period = 1000;
	}

	public AnsweringArrow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.delay = 700;
		this.period = 1000;
	}

	public AnsweringArrow(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.delay = 700;
		this.period = 1000;
	}

	private int rotation = 0;

	@Override
	protected final void loadArrowBitmap()
	{
		Resources resources = context.getResources();

		// States 1, 2 and 3 each pick their own arrow frame; any other state, including 0 or a
		// negative value, falls back to the third frame.
		switch (this.state)
		{
		case 1:
			this.bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_1);

			break;
		case 2:
			this.bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_2);

			break;
		case 3:
			this.bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_3);

			break;
		default:
			this.bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_3);

			break;
		}

		// Only a positive rotation is applied, and the filtered, rotated copy replaces the field,
		// so a 90 degree turn swaps width and height.
		if (rotation > 0)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);

			this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
		}
	}

	/**
	 * Takes effect on the next loadArrowBitmap call, not on the bitmap already held.
	 */
	public void setRotation(int rotation)
	{
		this.rotation = rotation;
	}
}
