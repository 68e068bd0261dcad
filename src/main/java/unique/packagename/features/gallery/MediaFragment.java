/*
 * Media page of the gallery. It reloads the chat's messages from the message store on each resume,
 * turns them into attachment rows and rebuilds the grid through reload. onCreateView reads the
 * fetch values from the activity's intent. loadAttachments fills attachments and attachmentUris
 * before reload builds a MediaAdapter over them. deleteItem removes one message from the store and
 * reloads the whole list.
 */
package unique.packagename.features.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageStore;

import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInfoFragment;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.item.AttachmentRow;
import unique.packagename.messages.item.ChatContext;

public final class MediaFragment extends GalleryFragment {

    private MessageStore messenger;
    private Policy.FetchValues fetchValues;

    private List<AttachmentRow> attachments;
    /**
     * Package-visible so MediaAdapter can read it; rebuilt on every load from the same rows.
     */
    List<Uri> attachmentUris;

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        messenger = VippieApplication.getMessageDirectory();

        fetchValues = Policy.FetchValues.fromIntent(getActivity().getIntent());

        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only loads while attached, since loading needs the activity.
        if (isAdded()) {
            loadAttachments();
        }
    }

    @Override
    public final GalleryAdapter createAdapter() {
        // attachments is filled by loadAttachments before it calls reload; GalleryAdapter calls
        // size() on the list.
        return new MediaAdapter(this, attachments);
    }

    private void loadAttachments() {
        new StringBuilder("MediaGalleryFragment fetchAttachments() for address: ").append(fetchValues);
        Log2.debug();

        MessageStore messageDirectory = VippieApplication.getMessageDirectory();
        final ChatContext context = new ChatContext(getActivity(), handler, null);
        // Example: type 1 (group chat) sends mode 2 to getMessages; any other type sends 0.
        int mode = 0;
        switch (fetchValues.type) {
            case 1:
                mode = 2;
                break;
        }

        // Uses the store kept in onCreateView, so that method must have run first.
        attachments = ContactInfoFragment.convertMessages(messenger.getMessages(mode, fetchValues.identifier), context);

        attachmentUris = BaseMessagesFragment.collectUris(attachments);

        reload();
    }

    @Override
    public final void deleteItem(Object item) {
        AttachmentRow row = (AttachmentRow) item;
        Message message = row.message;
        long id = message.id;

        // A failed delete is logged and the list is reloaded anyway.
        try {
            MessageStore controller = VippieApplication.getMessageDirectory();
            controller.deleteMessage(message.type, id);
        } catch (Exception e) {
            Log2.info(e);
        }

        // Each call reloads the full list, so deleting several selected items reloads once per
        // item.
        loadAttachments();
    }

}
