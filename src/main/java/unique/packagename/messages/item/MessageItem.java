/*
 * Contract for chat rows: layout setup, text binding, layout adjustment, summary text and click
 * handling.
 */
package unique.packagename.messages.item;

import android.view.View;

public interface MessageItem {

    boolean handleClick();

    boolean isClickable();

    void bindText(View view);

    void configureLayout(View view);

    String getSummary();

    void adjustLayout(MessageViewHolder holder);
}
