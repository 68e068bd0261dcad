/*
 * Side panel for a group chat that shows its members, participant count, creation date and
 * creator, subject and avatar, and offers add, leave, delete and per-member actions. Construction
 * inflates the layout, wires each button to forward to a GroupChatListener, and attaches a
 * MemberListAdapter whose callbacks open a member options dialog and refresh the count. setData
 * then fills everything from a GroupChatInfo: it picks admin or user mode from the member list,
 * counts members, resolves the creator, formats the date, sets the subject and builds the options
 * panel. Most clicks are ignored until setDrawerListener supplies a listener, but the kick, admin
 * and wallpaper paths call it directly, so one must be set before those can run.
 */
package unique.packagename.messages.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import java.text.ParseException;
import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactInfoPanel;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.AccountSession;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.MemberStatus;
import unique.packagename.messages.groupchat.adapter.MemberActionListener;
import unique.packagename.messages.groupchat.adapter.MemberListAdapter;
import unique.packagename.messages.groupchat.dialog.SetSubjectDialog;
import unique.packagename.util.DateUtils2;
import org.apache.commons.lang.StringUtils;

public class GroupChatDrawer extends RelativeLayout {

	private ImageView addMemberIcon;
	private LinearLayout actionButtonContainer;
	private TextView actionButtonText;
	private ImageView actionIcon;
	private ImageView avatarImage;
	private LinearLayout leaveButton;
	private LinearLayout deleteButtonContainer;
	
	private TextView groupDateText;
	private TextView participantsText;
    /**
     * Shows the subject or a placeholder; setMode makes it the tap target that opens the subject
     * dialog for admins.
     */
    TextView subjectEdit;
	private View emptySpace;
    private ImageView drawerClose;
	private RecyclerView drawerList;
	/**
	 * Target of the click handlers; while it is null, the null-checked buttons do nothing.
	 */
	GroupChatListener drawerListener;

    private MemberListAdapter membersAdapter;
    private LinearLayout optionsPanel;
	
	/**
	 * Cast from the constructor context, so the drawer must be created with an Activity context or
	 * init fails on the cast.
	 */
	Activity activity;
	private String creatorName;
	/**
	 * Stays -1 until setData calls setMode, so isAdmin is false before data arrives; afterwards it
	 * holds MODE_ADMIN or MODE_USER.
	 */
	public int mode = -1;
	
    /**
     * Replaced by a new panel on each setupOptions call.
     */
    private ContactInfoPanel optionsTask;

	public GroupChatDrawer(Context context) {
		super(context);
        init(context);
	}

	public GroupChatDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	public GroupChatDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
	}

    private void init(Context ctx) {
		// Inflated with this view as root, so the layout's children are attached here and
		// findViewById on the drawer finds them.
		View layout = LayoutInflater.from(getContext()).inflate(getContentLayoutId(), this);

        optionsPanel = (LinearLayout) this.findViewById(R.id.contact_info_options_panel);
        optionsPanel.setVisibility(VISIBLE);
        activity = (Activity) ctx;

        drawerList = (RecyclerView) layout.findViewById(R.id.gc_drawer_list);

        // A one-column vertical grid lays the members out as a plain list.
        int columns = 1;
        GridLayoutManager glm = new GridLayoutManager(activity, columns);
        glm.setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(glm);

        drawerList.setHasFixedSize(false);

        // The host activity gets the context-menu callbacks for long presses on the member list.
        activity.registerForContextMenu(drawerList);

		addMemberIcon = (ImageView) findViewById(R.id.gc_add_member_icon);
		
		actionButtonContainer = (LinearLayout) findViewById(R.id.gc_action_btn_container);
		actionButtonText = (TextView) findViewById(R.id.gc_action_btn_text);
		actionIcon = (ImageView) findViewById(R.id.gc_action_icon);
		
		groupDateText = (TextView) findViewById(R.id.gc_group_date);
		participantsText = (TextView) findViewById(R.id.gc_participants_text);
        subjectEdit = (TextView) findViewById(R.id.gc_subject_edit);
		emptySpace = findViewById(R.id.empty_space_for_conference_bar);
		avatarImage = (ImageView) findViewById(R.id.avatar_image);
        avatarImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(drawerListener != null) {
					drawerListener.onAvatarClicked();
				}
				
			}
		});
		
		drawerClose = (ImageView) findViewById(R.id.drawer_close);
		drawerClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(drawerListener != null) {
					drawerListener.onCloseDrawer();
				}
				
			}
		});
		OnClickListener addMemberListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(drawerListener != null) {
					drawerListener.onAddMemberClicked();
				}
				
			}
		};
		OnClickListener actionListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(drawerListener != null) {
					drawerListener.onLeaveGroup();
				}
				
			}
		};

        // Asks the listener for a rename, then asks it to close the drawer.
        View.OnClickListener renameListener =  new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(drawerListener != null) {
                    drawerListener.onRenameClicked();
                    if(drawerListener != null) {
                        drawerListener.onCloseDrawer();
                    }
                }

            }
        };

        addMemberIcon.setOnClickListener(addMemberListener);
		// The action button and its icon share one listener, so either reports onLeaveGroup, the
		// same event as the leave button below.
		actionButtonContainer.setOnClickListener(actionListener);
		actionIcon.setOnClickListener(actionListener);
        leaveButton = (LinearLayout) findViewById(R.id.group_chat_leave);
        leaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(drawerListener != null) {
                    drawerListener.onLeaveGroup();

                }

            }
        });
        deleteButtonContainer = (LinearLayout) findViewById(R.id.gc_delete_btn_container);
        deleteButtonContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (drawerListener != null) {
                    drawerListener.onDeleteGroup();
                }

            }
        });

        Activity act = (Activity) getContext();
        // The adapter reports member taps and count changes back through the listener built in
        // getAdapterListener.
        membersAdapter = new MemberListAdapter(act);
        membersAdapter.adminListener = getAdapterListener();
        drawerList.setAdapter(membersAdapter);
	}

	private int getContentLayoutId() {
		return R.layout.group_chat_drawer_new;
	}


	/**
	 * True only for MODE_ADMIN; the initial -1 counts as not admin.
	 */
	public final boolean isAdmin() {
		return mode == 1;
	}
	
	private MemberActionListener getAdapterListener() {
		return new MemberActionListener() {
			
			@Override
			public void onMemberSelected(GroupChatMember member) {
				// The cast requires the adapter to hand over GroupChatContact instances. The
				// options list is built with the admin state at tap time, and each row's item is a
				// string resource id that the switch below dispatches on.
				final GroupChatContact contact = (GroupChatContact) member;
				final GroupChatOptionsAdapter adapter = new GroupChatOptionsAdapter(GroupChatDrawer.this, activity, isAdmin(), contact);
				
				AlertDialog.Builder groupChatSettingsDialog = new AlertDialog.Builder(activity);

				groupChatSettingsDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int id) {
						// The member login fills both parts of the URI; it is used by the message
						// option.
						SipUri uri = SipUri.create(contact.memberLogin, "", contact.memberLogin, "");
						switch((Integer)adapter.getItem(id)) {
                            case R.string.gc_view_profile:
                                // Looks up an account by the member login and opens the contact
                                // screen with its id, no call log, and the login as the number to
                                // show for a non-contact.
                                Account2 account = (VippieApplication.getContactDirectory()).findAccountByKey(contact.memberLogin, true);
                                Intent iview = new Intent(activity, ContactInfoActivity.class);
                                iview.putExtra("EXTRA_CONTACT_ID", account.id);
                                iview.putExtra("extra_show_call_log", false);
                                iview.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", contact.memberLogin);
                                activity.startActivity(iview);
                                break;
                            case R.string.gc_add_to_contacts:
                                // Opens the system new-contact screen prefilled with displayName2
                                // as the phone; if no app handles it, only a warning is logged.
                                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.displayName2);
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Log2.warning("AddContactActivity ", ex);
                                }
                                break;
							case R.string.gc_message:
								VippieApplication.openMessages(activity, uri);
								break;
							case R.string.gc_call:
								CallActivity.startCall(activity, SipUri.create(contact.memberLogin, "", contact.memberLogin, ""), false);
								break;
							case R.string.gc_kick:
								// The kick and admin choices call the listener without a null
								// check, so a listener must be set.
								drawerListener.onRemoveMember(contact);
								break;
							case R.string.gc_make_admin:
								drawerListener.onMakeAdmin(contact);
								break;
                            case R.string.gc_remove_admin:
                                drawerListener.onRemoveAdmin(contact);
                                break;
							default:
								break;
						}
						
					}
				});
				
				groupChatSettingsDialog.show();
			}

            @Override
            public void onCountChanged(int count) {
                // Count changes from the adapter go straight to the participants label.
                setParticipantsCount(count);
            }
        };
	}
	/**
	 * Kept so the OK handler can read the entered text and dismiss the dialog.
	 */
	private SetSubjectDialog subjectDialog;
	/**
	 * True after setSubject gets a non-empty subject; false means subjectEdit shows a placeholder
	 * that must not be offered as the initial value.
	 */
	boolean hasSubject;
    private View.OnClickListener getSubjectContainerListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only admins get the dialog; taps from other members do nothing.
                if(isAdmin()) {
                    String initValue = "";
                    if(hasSubject) {
                        initValue = subjectEdit.getText().toString();
                    }
                    subjectDialog = new SetSubjectDialog(activity, initValue);
                    subjectDialog.okButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The text is trimmed; it updates the label and is reported only when
                            // a listener is set, while the dialog is dismissed either way.
                            String str = subjectDialog.subjectEdit.getText().toString().trim();
                            if (drawerListener != null) {
                                setSubject(str);
                                drawerListener.onSubjectEdited(str);
                            }
                            subjectDialog.dismiss();
                        }
                    });
                    subjectDialog.show();
                }
            }
        };
    }
	private void setMode(int mode) {
        if (mode == 1) {
            deleteButtonContainer.setVisibility(View.VISIBLE);
        }
		this.mode = mode;
		subjectEdit.setVisibility(View.VISIBLE);
		// The listener is attached in every mode; isAdmin is checked on each tap, so it follows
		// later mode changes.
		subjectEdit.setOnClickListener(getSubjectContainerListener());

		if(isAdmin()) {
			addMemberIcon.setVisibility(View.VISIBLE);
		}
		else {
			addMemberIcon.setVisibility(View.INVISIBLE);
		}

        actionButtonText.setText(R.string.button_delete_gc);
        // Set here, before setData passes the group info to the adapter.
        membersAdapter.adminTxtVisible = isAdmin();
	}
	
	final void setParticipantsCount(int count) {
		// The count is formatted as text into the resource's pattern, e.g. 4 fills its placeholder
		// with "4".
		String countString = String.format(getContext().getString(R.string.gc_settings_participants), String.valueOf(count));
		participantsText.setText(countString);
	}
	
	/**
	 * Relies on creatorName having been set by setData's owner lookup before this runs.
	 */
	private void setGroupDate(String dateString) {
		String dateText = String.format(getContext().getString(R.string.gc_settings_date), dateString);
		

		// Names longer than four characters get a leading "+": "int4812345" becomes "+4812345" and
		// "123456" becomes "+123456", while "1234" is left as is.
		if(creatorName.length() > 4) {
			if(creatorName.startsWith("int")) {
				creatorName = creatorName.replaceFirst("int", "+");
			} else if (creatorName.matches("[0-9]+") && creatorName.length() > 4) {
				creatorName = "+" + creatorName;
			}
		}
		String createdText;
		// When the name equals the own username, the localized "me" text is shown instead.
		if(creatorName.equals(VippieApplication.getSettings().getUsername())){
			createdText = String.format(getContext().getString(R.string.gc_created_by), dateText, getContext().getString(R.string.gc_me_text));
		}
		else {
			createdText = String.format(getContext().getString(R.string.gc_created_by), dateText, creatorName);
		}
		groupDateText.setText(createdText);
	}

	
	public void setDrawerListener(GroupChatListener listener) {
		this.drawerListener = listener;
	}

	
	public void setData(GroupChatInfo info) {

		// The user is admin only if a member with the own settings username also has isAdmin set.
		boolean isAdminMember = false;
		for(GroupChatMember m : info.members){
			if(m.memberLogin.equals(VippieApplication.getSettings().getUsername()) && m.isAdmin) {
				isAdminMember = true;
				break;
			}
		}
		// Mode is set before setSubject below, whose placeholder depends on isAdmin.
		setMode(isAdminMember ? MODE_ADMIN : MODE_USER);
		
		membersAdapter.setGroupInfo(info);
		
		// Members with status DELETED are not counted, e.g. five members with one deleted give 4.
		int count = 0;
		for(GroupChatMember contact : info.members) {
			if(contact.status != MemberStatus.DELETED)
				count++;
		}
		setParticipantsCount(count);
		// The member whose login equals info.owner becomes the creator, shown as the "me" text
		// when it is the session's own login; if no member matches, creatorName keeps its previous
		// value.
		for(GroupChatMember contact : info.members) {
			if(contact.memberLogin.equals(info.owner)) {
				GroupChatContact ptp = new GroupChatContact(contact);
				if(ptp.memberLogin.equals(AccountSession.getLogin())) {
					creatorName = this.getResources().getString(R.string.gc_me_text);
				}
				else{
					creatorName = ptp.displayName2;
				}
			}
		}
		
		String timestamp = info.timestamp;
        Date parse = null;
        try {
            // The "T" between date and time is replaced by a space before parsing; on a
            // ParseException the error is logged and parse stays null when passed to formatDate.
            parse = DateUtils2.parseDate(timestamp.replace("T", " "));
        } catch (ParseException e) {
            Log2.error();
        }
        String dateString = DateUtils2.formatDate(getContext(), parse);
		setGroupDate(dateString);

        setSubject(info.subject);
        setupOptions(info);
	}

    public void setSubject(String subject) {
        // A null or empty subject shows a placeholder: a setup prompt for admins, a no-subject
        // text for others.
        if(!StringUtils.isEmpty(subject)) {
            hasSubject = true;
            setSubjectText(subject);
        }
        else {
            hasSubject = false;
            int resId = isAdmin() ? R.string.gc_settings_setup_subject : R.string.gc_settings_no_subject;
            setSubjectText(getContext().getString(resId));
        }
    }

    private void setSubjectText(String s) {
        subjectEdit.setText(s);
    }

    public void setAvatar(Bitmap bitmap) {
        // Drawing goes through AvatarLoader's renderer, unlike the resource-id overload below,
        // which sets the image directly.
        AvatarLoader.getRenderer().setAvatar(avatarImage, bitmap);
    }
	public void setAvatar(int id) {
		avatarImage.setImageResource(id);
	}
	

	/**
	 * Sets the spacer's height in pixels, leaving room for the call bar.
	 */
	public void setMeasuredEmptySpaceForCallBar(int height) {
		ViewGroup.LayoutParams params = emptySpace.getLayoutParams();
		params.height = height;
		emptySpace.setLayoutParams(params);
	}

    private void setupOptions(final GroupChatInfo info) {
        // Each call builds a new panel for this chat that fetches policy values with the chat id
        // and 1, reports the contact as not visible, and forwards wallpaper changes to the
        // listener without a null check.
        optionsTask = new ContactInfoPanel((AppCompatActivity) activity) {
            @Override
            public Policy.FetchValues getFetchValues() {
                return new Policy.FetchValues(String.valueOf(info.chatId), 1);
            }
            @Override
            public boolean isContactVisible() {
                return false;
            }

            @Override
            public void onWallpaperChanged() {
                drawerListener.onWallpaperChanged();
            }
        };
        optionsTask.bindViews();
        optionsTask.bindListeners();
    }

    public MemberListAdapter getmSlidingMenuAdapter() {
        return membersAdapter;
    }

    /**
     * Values stored in mode; isAdmin compares against 1.
     */
    public static final int MODE_ADMIN = 1;
	public static final int MODE_USER = 0;
}
