/*
 * Shows a full-screen profile card for either the signed-in user or a friend, filling name,
 * gender, age, country flag, avatar and up to four filter lines from whichever object is non-null,
 * with user checked first. The constructor builds every view once through ProfileDialog, then
 * DialogsHelper sizes the window. Clicks go back to MainActivity: the send and remove rows call
 * its SendMessage and RemoveFrend callbacks, and the sync row reloads the avatar from the user's
 * FbId and calls RemovePictureUser. For a user, filter text is read from FiltersDataSource, and
 * each missing field falls back to MainActivity's current filters.
 */
package com.bravivel.instabang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.interfase.RemoveFrend;
import com.bravivel.instabang.interfase.SendMessage;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.ImageHelp;
import com.bravivel.instabang.utils.LocaleDetecter;
import com.bravivel.instabang.utils.POJO.FilterBase;
import com.bravivel.instabang.utils.POJO.Filters;
import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.dataBase.FiltersDataSource;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;

public class DialogProfile extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener, Constants {
	ImageLoader imageloader;
	CircleImageView profileAvatar;
	User user;
	Friend friend;
	Typeface font, sfui_text_regular;
	String currentLocationFilterData, currentSchool, currentWork,
			currentReligion, currentOrganization;
	Context con;
	MainActivity mainAc;
	String gender=null;
	SendMessage closeSendMessage;
	RemoveFrend closeRemoveFrend;

	/**
	 * mainAC also serves as the SendMessage and RemoveFrend callbacks; MainActivity implements
	 * both.
	 */
	public DialogProfile(MainActivity mainAC, Context context, User user,
			Friend friend, ImageLoader imageloader) {
		super(context);
		this.con = context;
		mainAc = mainAC;
		// Window features must be requested before setContentView, which ProfileDialog calls next;
		// requesting one afterwards makes Android throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		closeSendMessage=mainAC;
		closeRemoveFrend=mainAC;
		this.user = user;
		this.friend = friend;
		this.imageloader = imageloader;
		font = DialogsHelper.getRegular(con);
		sfui_text_regular = DialogsHelper.getRegular(con);
		// Views are filled before showInMatchScreen, so the dialog is complete when it is sized
		// and shown.
		ProfileDialog();
		DialogsHelper.showInMatchScreen(this);
	}

	/**
	 * Inflates and styles the layout and wires the four click rows, then fills one of two
	 * branches; if both user and friend are null, only the layout defaults remain.
	 */
	private void ProfileDialog() {
		setContentView(R.layout.dialog_profile);
		FrameLayout toolbarFL = (FrameLayout) findViewById(R.id.toolbar);
		toolbarFL.setAlpha((float) 0.9);
		ImageView close = (ImageView) findViewById(R.id.close_ic_Profile);
		close.setColorFilter(Color.parseColor("#a3a4a4"));
		profileAvatar = (CircleImageView) findViewById(R.id.profile_image);
		TextView name = (TextView) findViewById(R.id.name);
		TextView filterS = (TextView) findViewById(R.id.filterS);
		TextView filterW = (TextView) findViewById(R.id.filterW);
		TextView filterO = (TextView) findViewById(R.id.filterO);
		TextView filterR = (TextView) findViewById(R.id.filterR);
		ImageView flag_ic = (ImageView) findViewById(R.id.flag_ic);
		TextView country = (TextView) findViewById(R.id.country);
		TextView sendMessage = (TextView) findViewById(R.id.sendMes);
		TextView removeFrend = (TextView) findViewById(R.id.removeFrend);
		TextView fbSyncTV = (TextView) findViewById(R.id.fbSyncTV);
		fbSyncTV.setTypeface(sfui_text_regular);
		name.setTypeface(font);
		country.setTypeface(sfui_text_regular);
		sendMessage.setTypeface(sfui_text_regular);
		removeFrend.setTypeface(sfui_text_regular);
		filterS.setTypeface(sfui_text_regular);
		filterW.setTypeface(sfui_text_regular);
		filterO.setTypeface(sfui_text_regular);
		filterR.setTypeface(sfui_text_regular);
		LinearLayout sendLin = (LinearLayout) findViewById(R.id.sendLin);
		LinearLayout remLin = (LinearLayout) findViewById(R.id.remLin);
		LinearLayout fbSyncLayout = (LinearLayout) findViewById(R.id.fbSyncLayout);
		sendLin.setOnClickListener(this);
		remLin.setOnClickListener(this);
		fbSyncLayout.setOnClickListener(this);
		close.setOnClickListener(this);
		// Viewing one's own profile: the message and remove rows are hidden, while the sync row
		// stays visible.
		if (user!=null) {
			sendLin.setVisibility(View.GONE);
			remLin.setVisibility(View.GONE);
			if (user.getCountry() != null && user.getCountry().length() > 0) {
				country.setText(user.getCountry());
				LocaleDetecter lD = new LocaleDetecter(mainAc,
						user.getCountry());
				// A zero resource means LocaleDetecter found no flag, so the layout's default
				// image is kept.
				if (lD.getImageResorce() != 0) {
					flag_ic.setImageResource(lD.getImageResorce());
				}
			}
			// A parse failure leaves age empty, giving text such as "Ann, female, " with a
			// trailing separator.
			String age = "";
			try {
				age = user.getAgeFromBirthsDay();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			name.setText(user.getName() + ", " + user.getGender() + ", " + age);
			if (user.getPictureAvatar() != null) {
				ImageHelp.LoadUserAvatar(imageloader, profileAvatar,
						user.getPictureAvatar());
			} else {
				String link = user.getFbId();
				ImageHelp.LoadImageFromFb(imageloader, profileAvatar, link);
			}
			// The source is opened and closed around a single read. A null result is replaced by
			// an empty FilterBase, so every helper below falls through to mainAc.filters.
			FiltersDataSource filterDS = new FiltersDataSource(mainAc);
			filterDS.open();
			FilterBase fb = filterDS.getAllFiltersData(user.getId());
			filterDS.close();
			if (fb == null) {
				fb = new FilterBase();
			}
			// A filter line is shown only when its helper returns non-null; otherwise it keeps the
			// visibility set in the layout.
			if (getMainDataSchoolFilter(fb) != null) {
				String school = getMainDataSchoolFilter(fb);
				filterS.setText(Html.fromHtml("<b>School : </b> " + school));
				filterS.setVisibility(View.VISIBLE);
			}
			if (getMainDataWorkFilter(fb) != null) {
				String work = getMainDataWorkFilter(fb);
				filterW.setText(Html.fromHtml("<b>Work: </b> " + work));
				filterW.setVisibility(View.VISIBLE);
			}
			if (getMainDataReligionFilter(fb) != null) {
				String religion = getMainDataReligionFilter(fb);
				filterR.setText(Html.fromHtml("<b>Religion: </b> " + religion));
				filterR.setVisibility(View.VISIBLE);
			}
			if (getMainDataOrganizationFilter(fb) != null) {
				String organization = getMainDataOrganizationFilter(fb);
				filterO.setText(Html.fromHtml("<b>Organization: </b> "
						+ organization));
				filterO.setVisibility(View.VISIBLE);
			}
		} else if (friend!=null){
			// Friends flagged by getFbFriend cannot be removed from here, but the message row
			// stays.
			if (friend.getFbFriend()){
				remLin.setVisibility(View.GONE);
			}
			if (friend.getCountry()!=null && friend.getCountry().length() > 0) {
				country.setText(friend.getCountry());
				LocaleDetecter lD = new LocaleDetecter(mainAc,
						friend.getCountry());
				if (lD.getImageResorce() != 0) {
					flag_ic.setImageResource(lD.getImageResorce());
				}
			}
			// The sync row applies only to the user's own profile.
			fbSyncLayout.setVisibility(View.GONE);
			String age = "";
			// Either exception leaves age as the empty string, and the name line is still written.
			try {
				age = friend.getAge();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			name.setText(friend.getName() + ", " + friend.getGender() + ", "
					+ age);
			// Without an image loader or an id, the avatar keeps the layout's default picture.
			if (imageloader != null && friend.getId() != null) {
				if (friend.getPictureAvatar() != null) {
					ImageHelp.LoadUserAvatar(imageloader, profileAvatar,
							friend.getPictureAvatar());
				} else {
					// The id must contain a "-"; the piece after the first one becomes the Fb
					// link, so "x-12345" gives "12345".
					String link = friend.getId().split("-")[1];
					ImageHelp.LoadImageFromFb(imageloader, profileAvatar, link);
				}
			}
			// Friend filters are shown as stored: no underscore replacement and no fallback to
			// MainActivity's filters.
			if (friend.getfilters() != null) {
				Filters filters = friend.getfilters();
				if (filters.getSchool() != null) {
					filterS.setText(Html.fromHtml("<b>School : </b> "
							+ filters.getSchool()));
					filterS.setVisibility(View.VISIBLE);
				}
				if (filters.getWork() != null) {
					filterW.setText(Html.fromHtml("<b>Work: </b> "
							+ filters.getWork()));
					filterW.setVisibility(View.VISIBLE);
				}
				if (filters.getReligion() != null) {
					filterR.setText(Html.fromHtml("<b>Religion: </b> "
							+ filters.getReligion()));
					filterR.setVisibility(View.VISIBLE);
				}
				if (filters.getOrganization() != null) {
					filterO.setText(Html.fromHtml("<b>Organization: </b> "
							+ filters.getOrganization()));
					filterO.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_ic_Profile:
			this.dismiss();
			break;
		case R.id.sendLin:
			if (friend!=null){
				closeSendMessage.SendMessageToUser(friend.getId(),
						friend.getName());
			}
			this.dismiss();
			break;
		case R.id.remLin:
			if (friend!=null){
				closeRemoveFrend.RemoveFrend(friend.getId());
				this.dismiss();
			}
			break;
		// This row is hidden in the friend branch, so it is reached when the dialog was opened
		// with a user.
		case R.id.fbSyncLayout:
			String link = user.getFbId();
			ImageHelp.LoadImageFromFb(imageloader, profileAvatar, link);
			// The reload starts first, then MainActivity is told to drop its stored user picture.
			mainAc.RemovePictureUser();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int clickedID = parent.getId();

		switch (clickedID) {
		default:
			break;
		}
	}

	/**
	 * Returns School Filter name
	 * 
	 * @param fb
	 * @return String School if not null, NULL otherwise
	 */
	private String getMainDataSchoolFilter(FilterBase fb) {
		// Priority is the stored FilterBase value, then mainAc.filters, then null, with
		// underscores shown as spaces, e.g. "high_school" becomes "high school". mainAc.filters
		// must be non-null whenever fb lacks the field.
		return ((fb != null) && (fb.getSchool() != null)) ? fb.getSchool()
				.replace("_", " ") : ((mainAc.filters.getSchool() != null) ? this.mainAc.filters
				.getSchool().replace("_", " ") : null);
	}

	/**
	 * Returns Work Filter name
	 * 
	 * @param fb
	 * @return String work if not null, NULL otherwise
	 */
	private String getMainDataWorkFilter(FilterBase fb) {
		// Same lookup order and underscore replacement as the school helper, applied to work.
		return ((fb != null) && (fb.getWork() != null)) ? fb.getWork()
				.replace("_", " ") : ((mainAc.filters.getWork() != null) ? this.mainAc.filters
				.getWork().replace("_", " ") : null);
	}

	/**
	 * Returns Religion Filter name
	 * 
	 * @param fb
	 * @return String religion if not null, NULL otherwise
	 */
	private String getMainDataReligionFilter(FilterBase fb) {
		// Unlike school and work, religion is returned as stored, without underscore replacement.
		return ((fb != null) && (fb.getReligion() != null)) ? fb.getReligion()
				: ((mainAc.filters.getReligion() != null) ? this.mainAc.filters
						.getReligion() : null);
	}

	/**
	 * Returns Organization filter name
	 * 
	 * @param fb
	 * @return String organization if not null, NULL otherwise
	 */
	private String getMainDataOrganizationFilter(FilterBase fb) {
		// Organization is also returned unchanged, after the same two-level lookup.
		return ((fb != null) && (fb.getOrganization() != null)) ? fb
				.getOrganization() : ((mainAc.filters.getOrganization() != null) ? this.mainAc.filters
				.getOrganization() : null);
	}
}
