package unique.packagename.features.recharge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.features.balance.CurrencyFormatter;

/**
 * Renders each recharge amount as a list row and starts a purchase for that row's position when
 * tapped. Rows with an amount show a fixed label, the currency-formatted value and a rotating
 * background image. Rows with only a description show that text, and other rows stay blank. The
 * array is kept alongside the parent's copy so rows can be indexed directly.
 */
final class RechargeAmountAdapter extends ArrayAdapter<RechargeAmount> {
	final AccountFragmentActivity activity;
    private final RechargeAmount[] amounts;

	public RechargeAmountAdapter(AccountFragmentActivity activity,
			Context context, RechargeAmount[] objects) {
		super(context, R.layout.recharge_list_row, objects);
		this.activity = activity;
		// Rows are read from this array by position, so it must match the count given to the
		// parent.
		amounts = objects;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View itemV = convertView;

		// Recycled rows are reused; only a null convertView is inflated.
		if (itemV == null) {
			LayoutInflater lfl = LayoutInflater.from(getContext());
			itemV = lfl.inflate(R.layout.recharge_list_row, null);
		}

		if(amounts != null) {
			RechargeAmount ra = amounts[position];
			if (ra != null) {
			TextView tvDesc = (TextView) itemV
					.findViewById(R.id.recharge_row_desc);
			TextView tvValue = (TextView) itemV
					.findViewById(R.id.recharge_row_value);
			ImageView tvbg = (ImageView)itemV.findViewById(R.id.row_value_bg);
			if (ra.amount != null) {
				tvDesc.setText(activity.getText(R.string.recharge_entry_text));
                // The amount is formatted with the activity's integer format and then given the
                // currency symbol.
                tvValue.setText(CurrencyFormatter.applySymbol(AccountFragmentActivity.integerFormat.format(ra.amount)));
                final Drawable image;
                // The row background cycles through five drawables
                switch (position % 5) {
                    // For example, position 7 gives 7 % 5 = 2 and shows buy2; the default branch
                    // cannot be reached for non-negative positions.
                    case 0:
                        image = this.activity.getResources().getDrawable(R.drawable.buy);
                        break;
                    case 1:
                        image = this.activity.getResources().getDrawable(R.drawable.buy1);
                        break;
                    case 2:
                        image = this.activity.getResources().getDrawable(R.drawable.buy2);
                        break;
                    case 3:
                        image = this.activity.getResources().getDrawable(R.drawable.buy3);
                        break;
                    case 4:
                        image = this.activity.getResources().getDrawable(R.drawable.buy4);
                        break;
                    default:
                        image = this.activity.getResources().getDrawable(R.drawable.buy);
                        break;
                }
                tvbg.setImageDrawable(image);
			} else if (ra.description != null) {
				tvDesc.setText(ra.description);
				tvValue.setText("");
			} else {
				tvDesc.setText("");
				tvValue.setText("");
			}
			}
			// The listener is attached even when the entry is null and passes the row position,
			// not the amount, to purchaseItem.
			itemV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.purchaseItem(position);
				}
			});
		}
		return itemV;
	}

}
