/*
 * Shows the current discovery filters and lets the user change each one in a dialog that calls
 * back into this fragment through its listener interfaces. Every change follows the same path.
 * GetFilter supplies the activity's FilterBase, or a fresh one, stamped with the user's id. A
 * Send* callback sets the field and, for age, gender, distance and the four community names,
 * mirrors it into the activity's filters object. SaveFilter then writes the row, asks the activity
 * to send that filter type, and redraws the labels. Start checks camera and microphone
 * permissions, posts the device coordinates through a loader when there are any, and opens the
 * full-screen mode chooser.
 */
package com.bravivel.instabang.view.fragment.main.discovery;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.AgeFilter;
import com.bravivel.instabang.interfase.AlertAction;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.interfase.GenderClick;
import com.bravivel.instabang.interfase.LocationFilter;
import com.bravivel.instabang.interfase.MainFilter;
import com.bravivel.instabang.interfase.SchoolChoose;
import com.bravivel.instabang.interfase.WorkChoose;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.FilterBase;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.dataBase.FiltersDataSource;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.bravivel.instabang.view.dialog.DialogAge;
import com.bravivel.instabang.view.dialog.DialogGender;
import com.bravivel.instabang.view.dialog.DialogLocation;
import com.bravivel.instabang.view.dialog.DialogMain;
import com.bravivel.instabang.view.dialog.FullScreenDialogFragment;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Discovery tab: shows the search filters (community, age, gender, distance), opens a dialog for
 * each, stores the choice and sends it to the server; Start opens the mode chooser (video profiles
 * or a real-time call).
 */
public class DiscoveryMainFragment extends Fragment implements View.OnClickListener, MainFilter, AgeFilter,
        GenderClick, LocationFilter, SchoolChoose, WorkChoose, AlertAction,
        LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants {
    private static final String TAG = "DiscoveryMainFragment";
    // sendFilterData types of the choices beside the community one (see Filters)
    private static final int AGE_FILTER = 5;
    private static final int GENDER_FILTER = 6;
    private static final int LOCATION_FILTER = 7;

    /**
     * Set in onAttach; every handler reads filters, option arrays and share values through it, so
     * the host must be MainActivity or the cast throws ClassCastException.
     */
    MainActivity mActivity;
    /**
     * Taken once on attach; GetFilter stamps its id on every FilterBase before it is shown or
     * saved.
     */
    User user;
    Typeface font;
    LinearLayout mainFilterLl, ageLl, genderLl, locationLl;
    TextView titleTv, mainFilterTitleTv, mainFilterTv, ageTitleTv, ageTv, genderTitleTv, genderTv,
            locationTitleTv, locationTv, startTv;
    FrameLayout startFr;

    public DiscoveryMainFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) getActivity();
        user = mActivity.getUser_2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded before inflation so onViewCreated can apply the same typeface to all ten text
        // views.
        font = DialogsHelper.getRegular(getActivity());
        return inflater.inflate(R.layout.fragment_discovery_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTv = (TextView) view.findViewById(R.id.titleTv);
        mainFilterTitleTv = (TextView) view.findViewById(R.id.mainFilterTitleTv);
        mainFilterTv = (TextView) view.findViewById(R.id.mainFilterTv);
        ageTitleTv = (TextView) view.findViewById(R.id.ageTitleTv);
        ageTv = (TextView) view.findViewById(R.id.ageTv);
        genderTitleTv = (TextView) view.findViewById(R.id.genderTitleTv);
        genderTv = (TextView) view.findViewById(R.id.genderTv);
        locationTitleTv = (TextView) view.findViewById(R.id.locationTitleTv);
        locationTv = (TextView) view.findViewById(R.id.locationTv);
        startTv = (TextView) view.findViewById(R.id.startTv);

        titleTv.setTypeface(font);
        mainFilterTitleTv.setTypeface(font);
        mainFilterTv.setTypeface(font);
        ageTitleTv.setTypeface(font);
        ageTv.setTypeface(font);
        genderTitleTv.setTypeface(font);
        genderTv.setTypeface(font);
        locationTitleTv.setTypeface(font);
        locationTv.setTypeface(font);
        startTv.setTypeface(font);

        mainFilterLl = (LinearLayout) view.findViewById(R.id.mainFilterLl);
        ageLl = (LinearLayout) view.findViewById(R.id.ageLl);
        genderLl = (LinearLayout) view.findViewById(R.id.genderLl);
        locationLl = (LinearLayout) view.findViewById(R.id.locationLl);
        startFr = (FrameLayout) view.findViewById(R.id.startFr);
        // The four filter rows and Start share this fragment as listener; onClick tells them apart
        // by view id.
        mainFilterLl.setOnClickListener(this);
        ageLl.setOnClickListener(this);
        genderLl.setOnClickListener(this);
        locationLl.setOnClickListener(this);
        startFr.setOnClickListener(this);

        // Labels are filled before any dialog opens, so they show the saved values even if the
        // user cancels that dialog.
        ShowFilters();

        // The Home case takes priority over the first-time hint. The hint reappears on every view
        // creation until AlertActionClick stores the share value.
        if (mActivity.prewHomeScreen) {
            // A community was picked on Home: its value must be set before the search starts
            OpenMainFilter(false);
        } else if (mActivity.getShareValue(sPDiscMainFirstTime) == null) {
            // The fragment is passed as the dialog's AlertAction, which is how AlertActionClick
            // gets called.
            AlertDialogCastom hint = new AlertDialogCastom(this, getActivity(), getString(R.string.disc_hint_title),
                    getString(R.string.disc_hint_text), getString(R.string.disc_ok));
            hint.show();
        }
    }

    @Override
    public void AlertActionClick() {
        // the first-time hint was read
        mActivity.setShareValue(sPDiscMainFirstTime, "1");
    }

    @Override
    public void onClick(View v) {
        // Built once per click, even for Start and the community row, because the age, gender and
        // location cases need its saved values as the fallback to the activity's filters.
        FilterBase fb = GetFilter();
        switch (v.getId()) {
            case R.id.mainFilterLl:
                OpenMainFilter(true);
                break;
            case R.id.ageLl:
                int from = 0;
                int to = 0;
                String age = CurrentValue(mActivity.filters.getAge(), fb.getAge());
                if (age != null) {
                    // A saved age is "min,max": "18,30" splits into from 18 and to 30. The "0,0"
                    // saved for no filter gives 0 and 0, the same as when there is no value.
                    String[] ages = age.split(",");
                    from = Integer.parseInt(ages[0]);
                    to = Integer.parseInt(ages[1]);
                }
                // the filter dialogs show themselves
                new DialogAge(this, getActivity(), from, to);
                break;
            case R.id.genderLl:
                // The gender dialog gets the current gender id, or null, together with the
                // activity's list of genders.
                new DialogGender(this, getActivity(), CurrentValue(mActivity.filters.getGender(), fb.getGender()),
                        mActivity.getGenderArray());
                break;
            case R.id.locationLl:
                new DialogLocation(this, getActivity(), CurrentValue(mActivity.filters.getLocation(), fb.getLocation()));
                break;
            case R.id.startFr:
                StartSearch();
                break;
        }
    }

    /**
     * Returns null after asking the system for whichever of camera and microphone is not yet
     * granted, and an empty list when both are granted. Because the request goes through the
     * activity, the answer arrives there under REQUEST_VIDEO_AUDIO_MULTIPLE_PERMISSIONS, not in
     * this fragment.
     */
    public List<String> checkListPermission() {
        String camera_permission = Manifest.permission.CAMERA;
        String audio_permission = Manifest.permission.RECORD_AUDIO;

        int permissionCamera = ContextCompat.checkSelfPermission(getActivity(), camera_permission);
        int permissionAudio = ContextCompat.checkSelfPermission(getActivity(), audio_permission);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(camera_permission);
        }
        if (permissionAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(audio_permission);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(),
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    MainActivity.REQUEST_VIDEO_AUDIO_MULTIPLE_PERMISSIONS);
            return null;
        }
        return listPermissionsNeeded;
    }

    private void StartSearch() {
        // Runtime permissions exist only from API 23; below it they come with the install, so the
        // check is skipped.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> list = checkListPermission();
            // Null means the permission dialog was just opened, so this tap ends without
            // searching.
            if (list == null || !list.isEmpty())
                return;
        }
        // the mode chooser reads the matching video list a second after a tap; with a position,
        // the list is asked for once the server has it (onLoadFinished), for the distance filter
        if (mActivity.getCoordinates() != null)
            getLoaderManager().restartLoader(setCoordinatesId, null, this);
        else
            mActivity.StartFindMatchingVideos();
        // The chooser opens at once in both branches; it does not wait for the coordinates upload
        // to finish.
        FullScreenDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(),
                FullScreenDialogFragment.class.getSimpleName());
    }

    /**
     * canHide is false only on the Home path from onViewCreated; DialogMain hands it back to
     * SendCurrentMainFilter. Here each community name prefers the saved FilterBase and falls back
     * to the activity's filters, which is the reverse of CurrentValue.
     */
    private void OpenMainFilter(boolean canHide) {
        FilterBase fb = GetFilter();
        String organization = fb.getOrganization() != null ? fb.getOrganization() : mActivity.filters.getOrganization();
        String religion = fb.getReligion() != null ? fb.getReligion() : mActivity.filters.getReligion();
        String school = fb.getSchool() != null ? fb.getSchool() : mActivity.filters.getSchool();
        String work = fb.getWork() != null ? fb.getWork() : mActivity.filters.getWork();
        DialogMain dialogMain = new DialogMain(this, getActivity(), organization, religion, school, work,
                mActivity.getOrganizationArray(), mActivity.getReligionArray(), canHide, fb.getType());
        dialogMain.show();
    }

    /**
     * Never returns null: when the activity has no FilterBase, an empty one is made. The user's id
     * is set in both cases.
     */
    private FilterBase GetFilter() {
        FilterBase fb = mActivity.getFilterBase();
        if (fb == null)
            fb = new FilterBase();
        fb.setUserId(user.getId());
        return fb;
    }

    /**
     * Writes the row, has the activity send filter type sendedType, then redraws the labels. The
     * data source is opened and closed around each single write.
     */
    private void SaveFilter(FilterBase fb, int sendedType) {
        FiltersDataSource filterDS = new FiltersDataSource(mActivity);
        filterDS.open();
        filterDS.addUpdateFilters(fb);
        filterDS.close();
        mActivity.sendFilterData(sendedType);
        ShowFilters();
    }

    /**
     * Community label: the Any text when the type has no name, "name: value" with underscores
     * shown as spaces when there is a value (value "big_city" under type name T shows "T: big
     * city"), or the type name alone.
     */
    private void ShowFilters() {
        FilterBase fb = GetFilter();
        String type = mActivity.getStringType(fb.getType());
        String value = mActivity.getfilterValue(fb);
        if (type == null)
            mainFilterTv.setText(R.string.disc_any);
        else if (value != null)
            mainFilterTv.setText(type + ": " + value.replace("_", " "));
        else
            mainFilterTv.setText(type);
        // An age "18,30" shows as "18 - 30". FilterText has already turned null, "0" and "0,0"
        // into the Any text, so the comma replacement only affects real ranges.
        ageTv.setText(FilterText(CurrentValue(mActivity.filters.getAge(), fb.getAge())).replace(",", " - "));
        genderTv.setText(FilterText(CurrentValue(mActivity.filters.getGender(), fb.getGender())));
        locationTv.setText(FilterText(CurrentValue(mActivity.filters.getLocation(), fb.getLocation())));
    }

    /**
     * The age, gender and distance choices are kept in MainActivity.filters first (as /filters/get
     * fills them), then in the stored FilterBase.
     */
    private String CurrentValue(String inFilters, String stored) {
        return inFilters != null ? inFilters : stored;
    }

    /**
     * null, "0" and "0,0" are the three forms of "no filter". null means nothing is set, "0" is
     * the reset written by SendGender and SendLocation, and "0,0" is the reset written by SendAge.
     */
    private String FilterText(String value) {
        if (value == null || value.equals("0") || value.equals("0,0"))
            return getString(R.string.disc_any);
        return value;
    }

    @Override
    public void SendCurrentMainFilter(boolean chechValue, Integer FilterId, String FilterName, boolean canHide) {
        Log.e(TAG, "SendCurrentMainFilter " + chechValue + " / " + FilterId + " / " + FilterName);
        FilterBase fb = GetFilter();
        // chechValue is the "any" choice: type 0 clears the community filter but leaves the saved
        // school, work, religion and organization names in place.
        if (chechValue) {
            fb.setType(0);
        } else {
            fb.setType(FilterId);
            // FilterId selects which name field receives FilterName and is also the type that
            // SaveFilter sends. It must not be null here, since setType unboxes it. Ids outside 1
            // to 4 change only the type.
            switch (FilterId) {
                case 1:
                    fb.setSchool(FilterName);
                    mActivity.filters.setSchool(FilterName);
                    break;
                case 2:
                    fb.setWork(FilterName);
                    mActivity.filters.setWork(FilterName);
                    break;
                case 3:
                    fb.setReligion(FilterName);
                    mActivity.filters.setReligion(FilterName);
                    break;
                case 4:
                    fb.setOrganization(FilterName);
                    mActivity.filters.setOrganization(FilterName);
                    break;
                // 8 "any work" and 9 "any school" keep the user's own work and school
            }
        }
        // Saving comes before StartSearch, so the search starts after the new community choice has
        // been stored and handed to sendFilterData.
        SaveFilter(fb, fb.getType());
        // the dialog could not be closed without a value (opened from Home): go on to the search
        if (!canHide)
            StartSearch();
    }

    @Override
    public void SendCurrentSchoolFilter(int SchooldId) {
        FilterBase fb = GetFilter();
        // School and work choices only switch the type to the given id; the saved name fields stay
        // as they are.
        fb.setType(SchooldId);
        SaveFilter(fb, SchooldId);
    }

    @Override
    public void SendCurrentWorkFilter(int workDId) {
        FilterBase fb = GetFilter();
        fb.setType(workDId);
        SaveFilter(fb, workDId);
    }

    @Override
    public void SendAge(boolean chechValue, int MinAge, int MaxAge) {
        FilterBase fb = GetFilter();
        // "0,0" is the stored "no age filter"
        String age = chechValue ? "0,0" : MinAge + "," + MaxAge;
        fb.setAge(age);
        mActivity.filters.setAge(age);
        SaveFilter(fb, AGE_FILTER);
    }

    @Override
    public void SendGender(boolean chechValue, String idGender) {
        FilterBase fb = GetFilter();
        // "0" is the no-gender value, which FilterText shows as Any.
        String gender = chechValue ? "0" : idGender;
        fb.setGender(gender);
        mActivity.filters.setGender(gender);
        SaveFilter(fb, GENDER_FILTER);
    }

    @Override
    public void SendLocation(boolean chechValue, String location) {
        FilterBase fb = GetFilter();
        // The distance is kept as the dialog's text; "0" means no limit and is shown as Any.
        String miles = chechValue ? "0" : location;
        fb.setLocation(miles);
        mActivity.filters.setLocation(miles);
        SaveFilter(fb, LOCATION_FILTER);
    }

    /**
     * Only setCoordinatesId builds a loader. It posts the activity's coordinates and the current
     * Facebook access token to setCoordinates and forces the load to start right away. Any other
     * id returns null. A current access token is expected here.
     */
    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        HashMap<String, String> send = new HashMap<String, String>();
        Loader<HashMap<String, String>> loaderTask = null;
        switch (id) {
            case setCoordinatesId:
                send.put("coords", mActivity.getCoordinates());
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(), setCoordinates, send);
                loaderTask.forceLoad();
                break;
        }
        return loaderTask;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        Log.e(TAG, "onLoadFinished " + loader.getId() + " " + data);
        if (loader.getId() == setCoordinatesId)
            mActivity.StartFindMatchingVideos();
    }

    /**
     * This fragment keeps no loader data, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }
}
