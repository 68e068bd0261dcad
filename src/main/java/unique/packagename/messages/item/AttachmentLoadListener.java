package unique.packagename.messages.item;

import android.view.View;

import com.jalvatra.log.Log2;

/**
 * Forwards image loader callbacks only when the view's tag equals the position given at creation;
 * a recycled view with another tag gets nothing.
 */
public abstract class AttachmentLoadListener extends com.a.a.b.a.m
{

	private int position;

	public AttachmentLoadListener(int position)
	{
		this.position = position;
	}

	@Override
	public void b(View view)
	{
		// Tag must be an Integer; another tag type fails the cast.
		if ((Integer)view.getTag() == position)
		{
			new StringBuilder("zzz not blocked for pos: ").append(position);
			Log2.debug();
			onLoadFailed(view);
		} else
		{

			Log2.debug();
		}
	}


	@Override
	public void c(View view)
	{
		if ((Integer)view.getTag() == position)
		{
			onLoadCancelled(view);
		}
	}

	public abstract void onLoadStarted(View view);

	public abstract void onLoadSucceeded(View view);

	public abstract void onLoadFailed(View view);

	public abstract void onLoadCancelled(View view);

	@Override
	public void a(View view)
	{
		if ((Integer)view.getTag() == position)
		{
			Log2.debug();
			onLoadSucceeded(view);
		} else{

			Log2.debug();	
		}
			
	}



	@Override
	public void a(View view, com.a.a.b.a.b loadedfrom)
	{
		if ((Integer)view.getTag() == position)
			onLoadStarted(view);
	}
}
