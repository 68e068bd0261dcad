/*
 * A button that centres a lone compound icon when it has no text, and gives vibration and sound
 * feedback through getters subclasses can override. The vibrator is static, shared by every
 * instance through setVibrator, and is cleared when any instance is detached, so it has to be set
 * again afterwards. Sound only plays when a subclass returns a SoundPool and an index has been set
 * with setSoundIndex.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;

import com.jalvatra.log.Log2;

public class Button extends android.widget.Button
{
	public Button(Context context)
	{
		super(context);
	}

	public Button(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Button(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		Drawable[] drawables = this.getCompoundDrawables();

		// With no text, the padding on the icon's side is half the spare width, so the icon sits
		// centred; e.g. width 200 and a 48 wide icon gives padding 76. The right icon is only
		// handled when there is no left icon.
		if (drawables[0] != null && length() <= 0)
		{
			setPadding((width - drawables[0].getIntrinsicWidth()) / 2, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		}
		else if (drawables[2] != null && length() <= 0)
		{
			setPadding(getPaddingLeft(), getPaddingTop(), (width - drawables[2].getIntrinsicWidth()) / 2, getPaddingBottom());
		}
	}

	/**
	 * Sound id passed to SoundPool.play; -1 means unset.
	 */
	private int soundIndex = -1;
	boolean busy;

	public void setSoundIndex(int index)
	{
		this.soundIndex = index;
	}


	public final void vibrate()
	{
		Vibrator vibrator = getVibrator();
		if (vibrator != null)
		{
			vibrator.vibrate(getVibrationTime());
		}
	}



	/*
		play vibration and sound feedback
	 */

	public void playSound()
	{
		// Playing feedback clears the busy flag before vibrating.
		busy = false;
		vibrate();

		SoundPool soundPool = getSoundPool();
		// With no pool (the default getSoundPool returns null) or no index set, no sound is
		// played.
		if (soundPool == null || soundIndex < 0)
		{
			new StringBuilder("Button error playing button sound ").append(soundPool).append(soundIndex);
			Log2.error();
		}
		else
		{
			// Full volume on both channels, priority 1, no loop, normal rate.
			soundPool.play(soundIndex, 1, 1, 1, 0, 1);
			Log2.error();
		}
	}

	/*
		handles button press

	*/

	public void onPress() {}

	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	public boolean isFeedbackEnabled()
	{
		return false;
	}


	private static Vibrator vibrator;

	public static void setVibrator(Vibrator vibrator)
	{
		Button.vibrator = vibrator;
	}


	public Vibrator getVibrator()
	{
		return vibrator;
	}


	public int getVibrationTime()
	{
		return 30;
	}


	public SoundPool getSoundPool()
	{
		return null;
	}


	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		setOnTouchListener(null);
		setOnClickListener(null);
		setOnLongClickListener(null);
		// Clears the static vibrator for every Button, not only this one.
		vibrator = null;
	}
}
