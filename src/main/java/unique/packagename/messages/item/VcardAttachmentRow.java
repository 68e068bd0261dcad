/*
 * Message row for a shared contact card. The constructor parses a vCard from the message and keeps
 * its PhotoProperty, which decides whether the row is clickable and which attachment id it
 * reports. getFile writes the card text into attachments/ as a .vcf file.
 */
package unique.packagename.messages.item;

import android.view.View;
import android.widget.ImageView;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;

import ezvcard.VCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang.NotImplementedException;

import unique.packagename.contacts.vcard.PhotoProperty;
import unique.packagename.contacts.vcard.ShareMode;
import unique.packagename.attachment.VcardMessageView;
import unique.packagename.util.StorageUtils;

public final class VcardAttachmentRow extends AttachmentRow
{
    private final VCard vcard;
    /**
     * Null when the message holds no parsable vCard or the card has no such property; the click
     * check and getAttachmentId then both fall back.
     */
    private final PhotoProperty vcardField;

    protected VcardAttachmentRow(Message message, ChatContext chatcontext)
    {
        super(message, chatcontext);
        vcard = VcardMessageView.parseVcard(message);
        if (vcard != null)
        {
            vcardField = vcard.getProperty(PhotoProperty.class);
            return;
        } else
        {
            vcardField = null;
            return;
        }
    }

    @Override
    public final int getAvatarOffset()
    {
        // No avatar offset, so computeImageSize subtracts only one avatar size.
        return 0;
    }

    @Override
    public final void setPlaceholder(ImageView imageview) {}

    @Override
    public final void configureLayout(View view)
    {
        throw new NotImplementedException();
    }

    @Override
    public final void bindHolder(MessageViewHolder vh)
    {
        throw new NotImplementedException();
    }

    @Override
    public final void togglePlayback() {}

    @Override
    public final int getRowType()
    {
        return 5;
    }

    @Override
    public final File getFile()
    {
        // The card's text, written out as a .vcf file named by the message id.
        File file = new File(StorageUtils.getStoragePath("attachments/"), "contact_" + message.id + ".vcf");
        // Each call rewrites the file from attachment.remainder encoded as UTF-8. Any write error
        // is logged and yields null, so callers must check the result. try-with-resources closes
        // the stream either way.
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(attachment.remainder.getBytes("UTF-8"));
        } catch (IOException e)
        {
            Log2.info(e);
            return null;
        }
        return file;
    }

    @Override
    public final boolean isClickable()
    {
        // Clickable only when the property's type equals ShareMode.ATT_ID, the same test
        // getAttachmentId uses.
        return vcardField != null ? ShareMode.ATT_ID.equals(vcardField.type) : false;
    }

    @Override
    public final void adjustLayout(MessageViewHolder vh)
    {
        throw new NotImplementedException();
    }

    @Override
    public final String getAttachmentId()
    {
        // For an ATT_ID property the id is the property value; otherwise it is the fixed string
        // "0" rather than null.
        if (vcardField != null && ShareMode.ATT_ID.equals(vcardField.type))
        {
            return vcardField.value;
        } else
        {
            return "0";
        }
    }
}
