/*
 * Attachment registry for DocumentsFragment's MessageCursorAdapter, mapping only key 6 to a
 * GalleryFileAttachment row. Lookup by name parses the name as an integer key, and the per-message
 * lookups return null and 0.
 */
package unique.packagename.features.gallery;

import com.jalvatra.messages.Message;

import java.util.LinkedHashMap;

import unique.packagename.attachment.AttachmentRegistry;
import unique.packagename.attachment.GalleryFileAttachment;
import unique.packagename.attachment.MessageRowBase;

final class MessageTypeRegistry implements AttachmentRegistry {

    /**
     * Static, so all instances share one map, filled once when the class loads.
     */
    static final LinkedHashMap<Integer, MessageRowBase> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put(6, new GalleryFileAttachment());
    }

    @Override
    public final LinkedHashMap<Integer, MessageRowBase> getRegisteredTypes() {
        return TYPES;
    }

    @Override
    public final int count() {
        return TYPES.size();
    }

    @Override
    public final MessageRowBase getTypeByName(String name) {
        // Example: "6" returns the GalleryFileAttachment, other numbers return null, and a
        // non-numeric name throws NumberFormatException.
        return TYPES.get(Integer.parseInt(name));
    }

    @Override
    public final MessageRowBase getTypeForMessage(Message m) {
        return null;
    }

    @Override
    public final int getTypeIdForMessage(Message m) {
        return 0;
    }
}
