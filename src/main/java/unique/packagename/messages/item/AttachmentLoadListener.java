/*
 * Filters image-loader callbacks for recycled list rows. Each callback is passed to the matching
 * abstract hook only when the view's Integer tag still equals the position this listener was
 * created with. A late result for a row that has since been rebound to another position is
 * therefore dropped. Subclasses supply the four hooks, and the view's tag must hold an Integer or
 * the unboxing fails.
 */
package unique.packagename.messages.item;

import android.view.View;

import com.jalvatra.log.Log2;

public abstract class AttachmentLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
{

	private int position;

	public AttachmentLoadListener(int position)
	{
		this.position = position;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason)
	{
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
	public void onLoadingCancelled(String imageUri, View view)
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
	public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage)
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
	public void onLoadingStarted(String imageUri, View view)
	{
		if ((Integer)view.getTag() == position)
			onLoadStarted(view);
	}
}
