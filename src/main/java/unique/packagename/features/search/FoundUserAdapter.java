/*
 * Feeds a list of search results: each row shows a first and second line of text plus an avatar
 * for one FoundUser, laid out according to viewMode. Rows are recycled through a RowHolder kept in
 * the view tag, so findViewById runs only when a row is first inflated. Avatars come from
 * thumbnail files already in the temp storage folder when the user has fileExist set; otherwise a
 * default contact drawable is used, and nothing is downloaded here.
 */
package unique.packagename.features.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

public final class FoundUserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Set from outside this class. getCount reports 0 while it is null, but getItem and getView
     * index it directly, so it must be non-null whenever the count is above zero.
     */
    ArrayList<FoundUser> users;
    private Context context;
    /** modes:<br>
     * 1 = user name first<br>
     * 2 = phone number first<br>
     * other = full name first, email below */
    private int viewMode = 1;

    public FoundUserAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public final int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public final Object getItem(int pos) {
        return users.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public final View getView(int pos, View row, ViewGroup parent) {

        RowHolder holder = null;
        // A null row means there is nothing to recycle: the layout is inflated, its three views
        // are looked up once and the holder is stored in the tag; a recycled row reuses that
        // holder.
        if (row == null) {
            row = inflater.inflate(R.layout.search_list_row, null);
            holder = new RowHolder();
            holder.avatarView = (ImageView) row.findViewById(R.id.search_row_avatar);
            holder.nameView = (TextView) row.findViewById(R.id.search_first_row);
            holder.detailView = (TextView) row.findViewById(R.id.search_second_row);
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }

        final FoundUser user = users.get(pos);

        switch (viewMode) {
            case 1:
                final FoundUser foundUser = users.get(pos);
                holder.nameView.setText(foundUser.userName);
                holder.nameView.setVisibility(View.VISIBLE);
                // The first and last names are joined with a space, so two empty parts give " "
                // rather than an empty string. When that name is blank, the detail line falls back
                // to phone number, then email, then country, and in each case it is made visible.
                final String fullName = foundUser.firstName + " " + foundUser.lastName;
                if (!StringUtils2.isBlank(fullName)) {
                    holder.detailView.setText(fullName);
                    holder.detailView.setVisibility(View.VISIBLE);
                } else if (!StringUtils2.isEmpty(foundUser.phoneNumber)) {
                    holder.detailView.setText(foundUser.phoneNumber);
                    holder.detailView.setVisibility(View.VISIBLE);
                } else if (!StringUtils2.isEmpty(foundUser.email)) {
                    holder.detailView.setText(foundUser.email);
                    holder.detailView.setVisibility(View.VISIBLE);
                } else {
                    holder.detailView.setText(foundUser.country);
                    holder.detailView.setVisibility(View.VISIBLE);
                }
                // Thumbnail files are keyed by login, so a user without fileExist gets the default
                // icon at once instead of a failed file open.
                if (foundUser.fileExist) {
                    loadThumbnail(String.valueOf(foundUser.login), holder.avatarView);
                } else {
                    setDefaultAvatar(holder.avatarView);
                }
                break;
            case 2:
                holder.nameView.setText(user.phoneNumber);
                final String fullName2 = user.firstName + " " + user.lastName;
                if (!StringUtils2.isBlank(fullName2)) {
                    holder.detailView.setText(fullName2);
                    holder.detailView.setVisibility(View.VISIBLE);
                } else if (!StringUtils2.isEmpty(user.phoneNumber)) {
                    holder.detailView.setText(user.phoneNumber);
                    holder.detailView.setVisibility(View.VISIBLE);
                } else if (!StringUtils2.isEmpty(user.email)) {
                    holder.detailView.setText(user.email);
                    holder.detailView.setVisibility(View.VISIBLE);
                } else {
                    holder.detailView.setText(user.country);
                    holder.detailView.setVisibility(View.VISIBLE);
                }
                if (user.fileExist) {
                    loadThumbnail(String.valueOf(user.login), holder.avatarView);
                } else {
                    setDefaultAvatar(holder.avatarView);
                }
                break;
            case 3:
                bindRow(user, row, holder);
                break;
            default:
                bindRow(user, row, holder);
                break;
        }
        return row;
    }

    /**
     * Email is written to the second line first. A non-blank full name then fills the first line;
     * otherwise the second line is overwritten with the first non-empty value among phone number,
     * email and country.
     */
    private View bindRow(final FoundUser user, View row, RowHolder holder) {
        holder.detailView.setText(user.email);
        final String fullName3 = user.firstName + " " + user.lastName;
        if (!StringUtils2.isBlank(fullName3)) {
            holder.nameView.setText(fullName3);
            holder.nameView.setVisibility(View.VISIBLE);
        } else if (!StringUtils2.isEmpty(user.phoneNumber)) {
            holder.detailView.setText(user.phoneNumber);
            holder.detailView.setVisibility(View.VISIBLE);
        } else if (!StringUtils2.isEmpty(user.email)) {
            holder.detailView.setText(user.email);
            holder.detailView.setVisibility(View.VISIBLE);
        } else {
            holder.detailView.setText(user.country);
            holder.detailView.setVisibility(View.VISIBLE);
        }
        if (user.fileExist) {
            loadThumbnail(String.valueOf(user.login), holder.avatarView);
        } else {
            setDefaultAvatar(holder.avatarView);
        }
        return row;
    }

    /**
     * this only loads avatar thumbnails present in the temp folder
     * 
     * @param userId
     * @param imageView
     */
    private void loadThumbnail(final String userId, ImageView imageView) {
        // An empty id skips loading entirely and leaves the view as it was.
        if (!StringUtils2.isEmpty(userId)) {
            BufferedInputStream in = null;
            try {
                // The path is the temp/ storage folder plus the login and "_thumbnail.jpg"; for
                // login 1234 that is temp/1234_thumbnail.jpg under StorageUtils' storage path.
                String fileName = StorageUtils.getStoragePath("temp/") + userId + "_thumbnail.jpg";
                in = new BufferedInputStream(new FileInputStream(fileName));
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // If decoding yields null, the view keeps its current image rather than falling
                // back to the default icon.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } catch (FileNotFoundException e) {
                // Only a file that cannot be opened switches the view to the default avatar; the
                // stack trace goes to standard error.
                setDefaultAvatar(imageView);
                e.printStackTrace();
            } finally {
                // The stream is closed in finally whether decoding succeeded or not; in stays null
                // when opening the file failed, so there is nothing to close then.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void setDefaultAvatar(ImageView imageView) {
        // Shared fallback for rows without a usable thumbnail; it uses the list contact drawable,
        // not the round one that FoundUser.loadAvatar uses.
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_list_contact));

    }
}
