/*
 * Builds a vCard to share from a device contact and returns it to the calling activity as the
 * "contact_vcard" result. onCreateView reads the contact's vCard through the lookup key in the
 * intent and parses it. It shows an avatar, taken from the contact directory, else from the
 * vCard's photo, else a default icon. It then lists phones followed by emails, and
 * onActivityCreated checks every row. Choosing send builds a new card from the formatted name and
 * the checked rows, plus an X-ID property. When a photo exists it also adds an X-PHOTO property
 * that references the photo either by the contact's login or by the id of an uploaded attachment.
 * The fields set in onCreateView (vcard, contact, adapter, photo) are the state that the send path
 * relies on.
 */
package unique.packagename.contacts.vcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.sip.SipUri;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.io.chain.ChainingTextWriter;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;
import ezvcard.property.VCardProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.BaseScreenListFragment;
import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.messages.outgoing.SendCallback;
import unique.packagename.util.StorageUtils;

public final class ContactShareFragment extends BaseScreenListFragment
{
	private Account2 contact;
	private VCard vcard;
	private ContactShareAdapter adapter;
	/**
	 * The avatar bitmap. At send time it decides whether an X-PHOTO reference is built at all.
	 */
	private Bitmap photo;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View ret = inflater.inflate(R.layout.contact_details_share, container, false);
		setHasOptionsMenu(true);
		String lookupKey = getActivity().getIntent().getStringExtra("contact_lookup_key");
		// With no lookup key, or when the vCard text is empty, no adapter is set and the screen
		// shows only the layout.
		if (TextUtils.isEmpty(lookupKey))
		{
			Toast.makeText(getActivity(), "Missing contact lookup key", Toast.LENGTH_LONG).show();
		}
		else
		{
			String vcardString = readVcard(lookupKey);
			if (!TextUtils.isEmpty(vcardString))
			{
				VCardReader parser = new VCardReader(vcardString);
				try
				{
					// Only the first card in the text is read.
					vcard = parser.readNext();

					// display image
					ImageView avatar = (ImageView) ret.findViewById(R.id.avatar_image);
					AvatarLoader av = AvatarLoader.getRenderer();
					Intent i = getActivity().getIntent();
					// A missing "contact_id" extra is passed on as -1 to the directory lookup.
					long contactId = i.getLongExtra("contact_id", -1);
					contact = VippieApplication.getContactDirectory().findAccountById(contactId, true);
					photo = VippieApplication.getContactDirectory().loadAvatar(contact, null);
					if (photo != null)
					{
						av.setAvatar(avatar, photo);
					}
					else
					{
						if (vcard.getProperties(Photo.class).size() > 0)
						{
							byte[] photo = vcard.getProperties(Photo.class).get(0).getData();
							this.photo = BitmapFactory.decodeByteArray(photo, 0, photo.length);
							av.setAvatar(avatar, this.photo);
						}
						else
						{
							avatar.setImageResource(R.drawable.ic_list_contact);
						}
					}

					// display data
					List contactData = new ArrayList();
					List<Telephone> numbers = vcard.getTelephoneNumbers();
					TextView name = (TextView) ret.findViewById(R.id.name);
					if (vcard.getFormattedName() != null)
					{
						name.setText(vcard.getFormattedName().getValue());
					}
					if (numbers != null && numbers.size() > 0)
					{
						contactData.addAll(numbers);
						// The displayed name falls back from the formatted name to the first phone
						// and then to the first email.
						if (TextUtils.isEmpty(name.getText()))
						{
							name.setText(numbers.get(0).getText());
						}
					}
					List<Email> emails = vcard.getEmails();
					if (emails != null && emails.size() > 0)
					{
						contactData.addAll(emails);
						if (TextUtils.isEmpty(name.getText()))
						{
							name.setText(emails.get(0).getValue());
						}
					}
					adapter = new ContactShareAdapter(this, getActivity(), contactData);
					setListAdapter(adapter);
					parser.close();
				}
				catch (IOException e)
				{
					Log2.info(e);
				}
			}
		}
		return ret;
	}

	@Override
	public final void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Every row is checked at the start, so sending without changes shares all listed
		// properties.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ListView list = getListView();

		// no adapter is set when the contact could not be read
		for (int i = 0, count = getListAdapter() != null ? getListAdapter().getCount() : 0; i < count; i++)
		{
			list.setItemChecked(i, true);
		}
	}

	private String readVcard(String lookupKey)
	{
		String ret = null;
		try
		{
			// Asks the contacts provider to export the contact named by its lookup key as vCard
			// text.
			Uri i = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
			AssetFileDescriptor fd = getActivity().getContentResolver().openAssetFileDescriptor(i, "r");

			FileInputStream fis = fd.createInputStream();
			// The buffer is sized to the declared length. The loop reads until the buffer is full
			// or read returns no more bytes, and off counts the bytes actually read, so the string
			// covers only those bytes.
			byte[] bytes = new byte[(int) fd.getDeclaredLength()];
			int off = 0;
			int n;
			while (off < bytes.length && (n = fis.read(bytes, off, bytes.length - off)) > 0)
			{
				off += n;
			}
			ret = new String(bytes, 0, off);
		}
		catch (IOException e)
		{
			Log2.info(e);
		}
		// Returns null after an IOException; onCreateView treats that like empty text.
		return ret;
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.share_contact, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.send:
			{
				// Without a photo the card is sent with no X-PHOTO. With a photo, a contact that
				// resolves to a login is referenced by that login; otherwise the photo is uploaded
				// first and referenced by the attachment id.
				if (photo != null)
				{
					String wizzId = VippieApplication.getSipManager().getContactsSync().resolveNumber(contact);
					if (wizzId != null)
					{
						shareContact(ShareMode.LOGIN, wizzId);
					}
					else
					{
						SendCallback listener = new SendCallback() {
							@Override
							public final void onSuccess(String[] messages, Message result)
							{
								// messages[0] is used as the attachment id; ShareContactTask
								// returns the upload's id as the only element of its result.
								shareContact(ShareMode.ATT_ID, messages[0]);
							}

							@Override
							public final void onError(String[] messages)
							{
								Toast.makeText(getActivity(), R.string.send_contact_fail, Toast.LENGTH_LONG).show();
							}
						};
						ShareContactTask sendTask = new ShareContactTask(this, listener);
						File tempFile = new File(StorageUtils.getStoragePath("attachments/"),
								AttachmentManager.createTimestamp() + ".jpg");
						String photoPath = tempFile.getPath();
						// The bitmap is saved as a timestamped JPEG under attachments, then
						// uploaded to the login of the receiver given in the intent, as attachments are.
						StorageUtils.saveBitmap(photo, photoPath);
						SipUri destination = getActivity().getIntent().getParcelableExtra("contact_receiver");
						// The two arguments become doInBackground's params[0] (the file to upload)
						// and params[1] (the receiver's display name).
						sendTask.execute(photoPath, destination.displayName);
					}
				}
				else
				{
					shareContact(null, null);
				}
				break;
			}
		}
		// Every item, send included, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	final void shareContact(ShareMode mode, String linkToPhoto)
	{
		VCard newVcard = new VCard();
		// copy full name
		newVcard.setFormattedName(vcard.getFormattedName());

		// choose selected properties only
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		VCardProperty property;
		// The array holds positions that were ever toggled, so valueAt filters out rows that are
		// now unchecked. keyAt gives the adapter position to copy.
		for (int i = 0; i < checked.size(); i++)
		{
			if (checked.valueAt(i))
			{
				property = adapter.getItem(checked.keyAt(i));
				newVcard.addProperty(property);
			}
		}
		ChainingTextWriter writer = Ezvcard.write(newVcard);
		// add contact id property
		writer.register(new ContactIdPropertyScribe());
		String wizzId = VippieApplication.getSipManager().getContactsSync().resolveNumber(contact);
		// A null login from resolveNumber is left out by ContactIdPropertyScribe, which then
		// writes only the id.
		newVcard.addProperty(ContactIdProperty.create(contact.id, wizzId));
		if (mode != null)
		{
			// add photo property
			writer.register(new PhotoPropertyScribe());
			// mode is LOGIN with the resolved login, or ATT_ID with the uploaded attachment id.
			newVcard.addProperty(PhotoProperty.create(mode, linkToPhoto));
		}

		// pass card as fragment result
		Intent result = new Intent();
		// The custom scribes were registered above so that writer.go() can serialize X-ID and
		// X-PHOTO into the returned text.
		result.putExtra("contact_vcard", writer.go());
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}

	@Override
	public final String getTitle(Context context)
	{
		return context.getString(R.string.send_contact);
	}
}
