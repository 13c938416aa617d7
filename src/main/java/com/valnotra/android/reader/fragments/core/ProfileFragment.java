/*
 * Shows the user's profile, with account, privacy and connection tabs on one side and name,
 * avatar, reading time and counts on the other. initUI runs once the view fields are bound. It
 * builds the tabs and hooks the back key, and when the network is up it shows a wait dialog and
 * starts a profile-data request and a profile-settings request. Each request sets its loaded flag,
 * then passes its result or error to a display method, and the dialog is closed by the call that
 * finds both flags set. A bus listener created in initUI rebinds the connection tab between resume
 * and pause.
 */
package com.valnotra.android.reader.fragments.core;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.RefreshConnectTabEvent;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.model.response.payment.PaymentInfoEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileSettingsResponseEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.ProfileReadingTimeTextView;
import com.valnotra.android.reader.views.ReadingTimeTextView;
import com.valnotra.android.reader.views.TwoLinesTextView;
import com.valnotra.android.reader.views.profile.tabs.ProfileAccountTab;
import com.valnotra.android.reader.views.profile.tabs.ProfileConnectionTab;
import com.valnotra.android.reader.views.profile.tabs.ProfilePrivacyTab;

import com.squareup.otto.Subscribe;

public class ProfileFragment extends Fragment {

	public static final String TAG = ProfileFragment.class.getSimpleName();

	/**
	 * Static, so the id from the latest profile-data load outlives this instance and can be read
	 * without a reference to it.
	 */
	public static String userId = "";

	TabHost tabHost;

	ScrollView leftLayout;

	LinearLayout rightLayout;

	ProfileAccountTab accountTab;

	ProfilePrivacyTab privacyTab;

	ProfileConnectionTab connectionsTab;

	ImageView userAvatar;

	GothamFontTextView userName;

	GothamFontTextView userBio;

	LinearLayout totalReadingTime;

	TwoLinesTextView followingCount;

	TwoLinesTextView followersCount;

	TwoLinesTextView ownedCount;

	TwoLinesTextView borrowedCount;

	TwoLinesTextView lentCount;

	TwoLinesTextView commentsCount;

	TwoLinesTextView bookmarksCount;

	ValnotraPrefs_ prefs;

	ValnotraRestClient restClient;

	private Object refreshConnectTabListener;
	/**
	 * Both flags start false. Each request method sets its flag on success and on failure, and
	 * every dismissal check below waits for both.
	 */
	private boolean isProfileDataLoaded = false;
	private boolean isProfileSettingsLoaded = false;
	private ExtendedWaitDialogWrapper progressDialog;

	void initUI() {

		// In portrait the profile side takes the whole area and the settings side is hidden.
		// onConfigurationChanged repeats this after a rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			leftLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
		}

		// setup must be called before addTab when the TabHost comes from a layout rather than a
		// TabActivity. Each tab's content is an existing child view given by its id.
		tabHost.setup();
		TabHost.TabSpec spec = tabHost.newTabSpec("First Tab");
		spec.setIndicator(getTabIndicator(getActivity(), "ACCOUNT"));
		spec.setContent(R.id.tab1);
		tabHost.addTab(spec);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("Second Tab");
		spec2.setIndicator(getTabIndicator(getActivity(), "PRIVACY"));
		spec2.setContent(R.id.tab2);
		tabHost.addTab(spec2);

		TabHost.TabSpec spec3 = tabHost.newTabSpec("Third tab");
		spec3.setIndicator(getTabIndicator(getActivity(), "CONNECTION"));
		spec3.setContent(R.id.tab3);
		tabHost.addTab(spec3);

		// Both requests reuse this single entity, which is built from the device id and the stored
		// access token.
		String token = prefs.valnotraAccessToken().get();
		final BaseRequestEntity request = new BaseRequestEntity(
				ValnotraUtils.getDeviceID(getActivity()),
				token);

		View view = getView();
		// The root view must be focusable and hold focus, or its key listener receives no back-key
		// events.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener( new android.view.View.OnKeyListener() {
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					// On a phone with the settings side showing, back is consumed and handed to
					// the activity instead of popping the fragment. Only ACTION_DOWN is handled,
					// so the matching ACTION_UP falls through and returns false.
					if (!ValnotraUtils.isTablet(getActivity())
							&& rightLayout.getVisibility() == View.VISIBLE) {
						((HomeActivity_)getActivity()).onProfileExtrsBackBtnClick();
						return true;
					} else {
						return ((HomeActivity_)getActivity()).popUpFragment();
					}
				}
				return false;
			}
		} );

		if (HttpUtils.isNetworkAvailable(getActivity())) {
			// Without a network connection no dialog is shown and neither request starts, so the
			// account, privacy and connection tabs are never bound.
			progressDialog = ValnotraUtils.getWaitDialog(getActivity(), false, 1131);
			progressDialog.show();
			sendGetProfileDataRequest(request);
			sendGetProfileSettingsRequest(request);
			connectionsTab.bindViews();
		} else {
			Toast.makeText(getActivity(),
					"No Internet connection.",
					Toast.LENGTH_SHORT).show();
		}

		// onResume registers this object with the bus. That relies on initUI having already run,
		// which holds because onViewCreated precedes onResume.
		refreshConnectTabListener = new Object() {
			@Subscribe
			public void onRefreshConnnectTab(RefreshConnectTabEvent event) {
				if (connectionsTab != null) {
					connectionsTab.bindViews();
				}
			}
		};
	}

	public ProfileFragment() {
		// Required empty public constructor
	}

	private View getTabIndicator(Context context, String title) {

		// Inflated with no parent, so the tab's root view gets default layout params instead of
		// the layout_ attributes in its XML.
		View view = LayoutInflater.from(context).inflate(R.layout.profile_dialog_tab_layout, null);

		TextView tv = (TextView) view.findViewById(R.id.tab_title);
		tv.setText(title);

		return view;
	}

	void sendGetProfileDataRequest (final BaseRequestEntity requestEntity) {
		try {
			// The flag is set before display so that display's dismissal check sees it. A failure
			// sets it too, so that the error check sees this load as done.
			final ProfileDataResponseEntity response = restClient.getProfileData(requestEntity.getDevice(), requestEntity.getToken());
			// The sender email from the response is stored in the Preferences singleton before the
			// display call. It is therefore kept even when the fragment has left its activity by
			// the time display runs.
			Preferences.getInstance().setSendToKindleSenderEmail(response.getSendToKindleSenderEmail());
			isProfileDataLoaded = true;
			displayProfileAccountData(response);
		} catch (Exception exception) {
			isProfileDataLoaded = true;
			showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, exception));
			return;
		}
	}

	void displayProfileAccountData(final ProfileDataResponseEntity response) {
		// The result can arrive after the fragment has left its activity. Returning here skips
		// both the binding and the dismissal check below.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		try {

			accountTab.bindViews(response, getActivity());
			connectionsTab.bindViews(response);

			userId = response.getId();

			userName.setText(response.getFullName());
			if (userBio != null) {
				userBio.setText(response.getBio());
			}

			ValnoTraApplication.setProfileAvatarImageWithRoundedCornersPicasso(getActivity(), response.getAvatar(), userAvatar);

			// totalReadingTime is declared as a LinearLayout. The casts rely on the tablet layout
			// holding a ReadingTimeTextView at that id and the phone layout holding a
			// ProfileReadingTimeTextView. The total is converted from seconds before display.
			if (ValnotraUtils.isTablet(getActivity())) {
				((ReadingTimeTextView)totalReadingTime).setTexts(ValnotraUtils.getReadingTimeFromSeconds(response.getTotalReadingTime()));
			} else {
				((ProfileReadingTimeTextView)totalReadingTime).setTexts(ValnotraUtils.getReadingTimeFromSeconds(response.getTotalReadingTime()));
			}

			// Following, followers and bio are null-checked because a layout may lack them. The
			// book, comment and bookmark counts are used without a check.
			if (followingCount != null) {
				followingCount.setTexts(response.getFollowingCount());
			}
			if (followersCount != null) {
				followersCount.setTexts(response.getFollowersCount());
			}
			ownedCount.setTexts(response.getBooksOwnedCount());
			borrowedCount.setTexts(response.getBooksBorrowedCount());
			lentCount.setTexts(response.getBooksLentCount());
			commentsCount.setTexts(response.getCommentsCount());
			bookmarksCount.setTexts(response.getBookmarksCount());

			// The other request may still be pending. In that case its own display or error call,
			// arriving later, performs the dismissal.
			if (isProfileDataLoaded && isProfileSettingsLoaded) {
				progressDialog.dismiss();
			}

		} catch (Exception e) {
			// An exception from any binding step ends the method here, which skips the remaining
			// fields and the dismissal.
			e.getMessage();
		}
	}

	void sendGetProfileSettingsRequest (final BaseRequestEntity requestEntity) {
		try {
			final ProfileSettingsResponseEntity response = restClient.getProfileSettings(requestEntity.getDevice(), requestEntity.getToken());
			// As in the data request, the flag is set before display and also on failure, so the
			// display and error paths both treat this load as finished.
			isProfileSettingsLoaded = true;
			displayProfilePrivacyData(response);
		} catch (Exception exception) {
			isProfileSettingsLoaded = true;
			showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, exception));
			return;
		}
	}

	void displayProfilePrivacyData(final ProfileSettingsResponseEntity response) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		privacyTab.bindViews(response);
		if (isProfileDataLoaded && isProfileSettingsLoaded) {
			progressDialog.dismiss();
		}
	}

	void showErrorNotification(String error) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Does nothing unless both loads have finished, loaded or failed.
		if (isProfileDataLoaded && isProfileSettingsLoaded) {
			// For example, if the settings load fails while profile data is still pending, this
			// call returns without a toast. The later displayProfileAccountData then dismisses the
			// dialog.
			progressDialog.dismiss();
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration lasts only from resume to pause, so refresh events posted while the
		// fragment is paused do not reach this listener.
		BusProvider.getInstance().register(refreshConnectTabListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Otto's unregister throws IllegalArgumentException for an object that is not registered,
		// and that exception is ignored here.
		try {
			BusProvider.getInstance().unregister(refreshConnectTabListener);
		} catch (IllegalArgumentException iae) {
			iae.getMessage();
		}
	}

	public void openSetting() {
		// Acts only while the profile side is showing. It then stretches the settings side to full
		// size, shows it and hides the profile side.
		if (leftLayout.getVisibility() == View.VISIBLE) {
			rightLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rightLayout.setVisibility(View.VISIBLE);
			leftLayout.setVisibility(View.GONE);
		}
	}

	public boolean closeSettingsIfOpened() {
		// Returns false when the profile side already shows, leaving back handling to the caller.
		// Otherwise it switches back to the profile and returns true.
		if (leftLayout.getVisibility() == View.VISIBLE) {
			return false;
		} else {
			openProfile();
			return true;
		}
	}

	public void openProfile() {
		if (leftLayout.getVisibility() != View.VISIBLE) {
			leftLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape both halves share the width by weights 3 and 5, so the profile side
			// gets 3/8 and settings 5/8. The zero width lets the weights decide.
			leftLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 3));
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 5));
			rightLayout.setVisibility(View.VISIBLE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			leftLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
		}
	}

	public void showNoPaymentMethodContainer() {
		// Delegates to accountTab, which is null until the views are bound.
		accountTab.showNoPaymentMethodContainer();
	}

	public void showExistingPaymentMethodContainer(PaymentInfoEntity paymentInfo) {
		accountTab.showExistingPaymentMethodContainer(paymentInfo);
	}
}
