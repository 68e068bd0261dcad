/*
 * Wraps the title text and icon views found in a root view, hiding the icon at construction.
 */
package unique.packagename.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

public class TitleBar {

    private ImageView icon;
    public TextView title;

    public TitleBar (View rootView) {
        // With a null root neither view is looked up and both fields stay null.
        if(rootView != null){
            this.icon = (ImageView) rootView.findViewById(R.id.activity_title_icon);
            this.title = (TextView) rootView.findViewById(R.id.activity_title);
            this.setIconVisible(false);
        }
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setIconVisible(boolean visible) {
        if (visible) {
            this.icon.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
            this.icon.setVisibility(View.GONE);
	}
    }
}
