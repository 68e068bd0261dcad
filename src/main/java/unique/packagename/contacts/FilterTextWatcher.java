package unique.packagename.contacts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class FilterTextWatcher implements TextWatcher {

	final ContactPicker fragment;

	/**
	 * {@inheritDoc} Does nothing. Unused.
	 */
	@Override
	public final void afterTextChanged(final Editable s) {}

	/**
	 * {@inheritDoc} Does nothing. Unused.
	 */
	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

	/**
	 * {@inheritDoc} Whenever text changes, updates the clear button and applies the text as the list filter.
	 */
	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// Empty text sets the filter to null instead of an empty string.
		if (s.length() == 0) {
			// We hide the 'clear' button and nullify the filter
			this.fragment.clearButton.setVisibility(View.INVISIBLE);
			this.fragment.filterText = null;
		} else {
			this.fragment.filterText = s.toString();
			// The visibility check avoids setting VISIBLE again on every keystroke.
			if (this.fragment.clearButton.getVisibility() != View.VISIBLE) {
				this.fragment.clearButton.setVisibility(View.VISIBLE);
			}
		}
		this.fragment.list.setFilter(this.fragment.filterText);
	}

	private FilterTextWatcher(final ContactPicker fragment) {
		this.fragment = fragment;
	}

	FilterTextWatcher(final ContactPicker fragment, final byte unused) {
		this(fragment);
	}
}
