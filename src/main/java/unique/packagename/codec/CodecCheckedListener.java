/*
 * Copies a checkbox's checked state into the Codec it is bound to, and does nothing while no codec
 * is bound.
 */
package unique.packagename.codec;

import android.widget.CompoundButton;

final class CodecCheckedListener implements CompoundButton.OnCheckedChangeListener {
	Codec codec;

	CodecCheckedListener() {
		super();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final Codec codec = this.codec;
		if (codec != null) {
			codec.setEnable(isChecked);
		}
	}
	
	
}
