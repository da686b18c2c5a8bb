/*
 * Shows the sign-in step where the user picks one of four categories: school, work, faith or
 * organization, each drawn as an oval image above a text label. Clicking an oval tells the host
 * SignInActivity to switch fragments, passing the category as an index from 0 to 3, while pressing
 * a label tints its oval darker until the finger lifts. The fragment is also the loader callback
 * that fills the activity's religions, gender and organizations lists from GET requests. Each
 * result starts the next request, and a shared progress dialog closes when the organizations list
 * arrives or a load fails.
 */
package com.bravivel.instabang.view.fragment.signin;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.SignInActivity;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.GETAsyncLoader;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.FragmentDIalogHelper;
import com.bravivel.instabang.view.dialog.SimpleProgressDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChooseFragment extends Fragment
        implements View.OnClickListener, View.OnTouchListener, LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants {
    /**
     * Tag under which the loading dialog is added to the child fragment manager, so
     * StopLoadingData can find and close that same dialog.
     */
    public static final String TAG_DOWNLOAD_DATA = "download_progress_data_dialog";
    ImageView imageOvalSchool, imageOvalWork, imageOvalFaith, imageOvalOrg;
    TextView chooseText, tvOvalWork, tvOvalOrganiz, tvOvalSchool, tvOvalFaith;
    /**
     * Color strings are parsed on each use by Color.parseColor. white is the resting tint of the
     * ovals, and the slightly darker whiteDark is the tint while a label is held down.
     */
    String white = "#ffffff";
    String whiteDark = "#eeeeee";

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("NEW", "choose faragm onCreateView");
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view. The host is then cast to SignInActivity to hide its app
        // bar, so this fragment expects that activity as its host.
        View rootView = inflater.inflate(R.layout.fragment_chosse, container, false);

        ((SignInActivity) getActivity()).appbLay.setVisibility(View.GONE);
        imageOvalSchool = (ImageView) rootView.findViewById(R.id.imageOvalSchool);
        imageOvalWork = (ImageView) rootView.findViewById(R.id.imageOvalWork);
        imageOvalFaith = (ImageView) rootView.findViewById(R.id.imageOvalFaith);
        imageOvalOrg = (ImageView) rootView.findViewById(R.id.imageOvalOrganiz);
        // Every oval starts with the white tint, which is the same value onTouch restores on
        // ACTION_UP.
        imageOvalSchool.setColorFilter(Color.parseColor(white));
        imageOvalWork.setColorFilter(Color.parseColor(white));
        imageOvalFaith.setColorFilter(Color.parseColor(white));
        imageOvalOrg.setColorFilter(Color.parseColor(white));

        chooseText = (TextView) rootView.findViewById(R.id.chooseText);
        tvOvalOrganiz = (TextView) rootView.findViewById(R.id.tvOvalOrganiz);
        tvOvalSchool = (TextView) rootView.findViewById(R.id.tvOvalSchool);
        tvOvalWork = (TextView) rootView.findViewById(R.id.tvOvalWork);
        tvOvalFaith = (TextView) rootView.findViewById(R.id.tvOvalFaith);
        // One regular typeface is shared by the prompt and all four labels.
        Typeface font = DialogsHelper.getRegular(getActivity());

        chooseText.setTypeface(font);
        tvOvalOrganiz.setTypeface(font);
        tvOvalSchool.setTypeface(font);
        tvOvalWork.setTypeface(font);
        tvOvalFaith.setTypeface(font);

        // Labels get only touch listeners, for the pressed tint. The clicks that change the screen
        // are set on the oval images below.
        tvOvalOrganiz.setOnTouchListener(this);
        tvOvalSchool.setOnTouchListener(this);
        tvOvalWork.setOnTouchListener(this);
        tvOvalFaith.setOnTouchListener(this);

        imageOvalSchool.setOnClickListener(this);
        imageOvalWork.setOnClickListener(this);
        imageOvalFaith.setOnClickListener(this);
        imageOvalOrg.setOnClickListener(this);
        return rootView;
    }

    /**
     * Loading runs only when at least one of the three lists is empty. The progress dialog shown
     * here is closed by StopLoadingData, after an organizations result or a failed load arrives.
     */
    private void StartLoadUserData() {
        // Only the religion and organization loaders are started here; the gender loader follows
        // from the religion result in onLoadFinished. restartLoader makes a fresh request even if
        // a loader with that id already holds a result.
        if (((SignInActivity) getActivity()).religions.isEmpty() || ((SignInActivity) getActivity()).organizations.isEmpty() || ((SignInActivity) getActivity()).gender.isEmpty()) {
            SimpleProgressDialogFragment progressDialogFragment = SimpleProgressDialogFragment
                    .New(R.string.dialog_loading_info_progress);
            progressDialogFragment.show(getChildFragmentManager(), TAG_DOWNLOAD_DATA);
            getLoaderManager().restartLoader(dataReligionId, null, this);
            getLoaderManager().restartLoader(dataOrganizationId, null, this);
        }
    }

    private void StopLoadingData() {
        // Closes the dialog by the same tag it was shown with in StartLoadUserData, passing this
        // fragment to the helper.
        FragmentDIalogHelper.closeDownloadProgressDialog(TAG_DOWNLOAD_DATA, this);
    }

    @Override
    public void onClick(View v) {
        // The first three arguments are the same for every oval. Only the last one differs: 0 for
        // school, 1 for work, 2 for faith and 3 for organization.
        switch (v.getId()) {
            case R.id.imageOvalSchool:
                ((SignInActivity) getActivity()).SetCurentFragment(1, 0, false, 0);
                break;
            case R.id.imageOvalWork:
                ((SignInActivity) getActivity()).SetCurentFragment(1, 0, false, 1);
                break;
            case R.id.imageOvalFaith:
                ((SignInActivity) getActivity()).SetCurentFragment(1, 0, false, 2);
                break;
            case R.id.imageOvalOrganiz:
                ((SignInActivity) getActivity()).SetCurentFragment(1, 0, false, 3);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView imageView = null;
        // Maps the touched label to its oval. Here the ids are those of the TextViews, whereas
        // onClick matches the ImageView ids.
        switch (v.getId()) {
            case R.id.tvOvalSchool:
                imageView = imageOvalSchool;
                break;
            case R.id.tvOvalWork:
                imageView = imageOvalWork;
                break;
            case R.id.tvOvalFaith:
                imageView = imageOvalFaith;
                break;
            case R.id.tvOvalOrganiz:
                imageView = imageOvalOrg;
                break;
        }
        // Only DOWN and UP change the tint; other actions, such as MOVE, leave it as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                imageView.setColorFilter(Color.parseColor(whiteDark));
                break;
            case MotionEvent.ACTION_UP:
                imageView.setColorFilter(Color.parseColor(white));
                break;
        }
        // Returning false leaves the event unconsumed, so the label's own touch handling still
        // runs.
        return false;
    }

    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        // Each known id gets its own GETAsyncLoader aimed at one Constants endpoint with no
        // parameters, and forceLoad starts the request right away. An id that matches none of the
        // three leaves the returned loader null.
        Loader<HashMap<String, String>> loaderTask = null;
        Log.e("NEW", "starting send to " + id + " with data : " + args);
        if (id == dataReligionId) {
            loaderTask = new GETAsyncLoader(getActivity().getApplicationContext(), Constants.dataReligion, null);
            loaderTask.forceLoad();
        } else if (id == dataOrganizationId) {
            loaderTask = new GETAsyncLoader(getActivity().getApplicationContext(), Constants.dataOrganizaions, null);
            loaderTask.forceLoad();
        } else if (id == dataGenderId) {
            loaderTask = new GETAsyncLoader(getActivity().getApplicationContext(), Constants.dataGenders, null);
            loaderTask.forceLoad();
        }
        return loaderTask;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        Log.e("NEW", "gettingg data from " + loader.getId() + " with data : " + data);
        // A null result stops the chain at that step: no further loader is started and the dialog
        // is closed.
        if (data != null) {
            // Every branch replaces the host list with a new ArrayList, so earlier values are
            // dropped, not merged. Entries with the key "code" are skipped, and remove empties the
            // passed map as it is read. Because data is a HashMap, the list order follows its
            // iteration order, not the order of the server's reply.
            switch (loader.getId()) {
                case dataReligionId:
                    ((SignInActivity) getActivity()).religions = new ArrayList<>();
                    Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        if (!pair.getKey().equals("code")) {
                            ((SignInActivity) getActivity()).religions.add(pair.getValue().toString());
                        }
                        it.remove();
                    }
                    // The religion result triggers the gender request, and that result in turn
                    // restarts the organization request. The dialog stays open until that last
                    // result arrives.
                    getLoaderManager().restartLoader(dataGenderId, null, this);
                    break;
                case dataOrganizationId:
                    ((SignInActivity) getActivity()).organizations = new ArrayList<>();
                    Iterator<Map.Entry<String, String>> it0 = data.entrySet().iterator();
                    while (it0.hasNext()) {
                        Map.Entry pair = (Map.Entry) it0.next();
                        if (!pair.getKey().equals("code")) {
                            ((SignInActivity) getActivity()).organizations.add(pair.getValue().toString());
                        }
                        it0.remove();
                    }
                    StopLoadingData();
                    break;
                case dataGenderId:
                    ((SignInActivity) getActivity()).gender = new ArrayList<>();
                    Iterator<Map.Entry<String, String>> it1 = data.entrySet().iterator();
                    while (it1.hasNext()) {
                        Map.Entry pair = (Map.Entry) it1.next();
                        if (!pair.getKey().equals("code")) {
                            // Only values exactly equal to "Male" or "Female" are kept. Any other
                            // value, or a different case such as "male", is dropped.
                            if (pair.getValue().equals("Male") || pair.getValue().equals("Female")) {
                                ((SignInActivity) getActivity()).gender.add(pair.getValue().toString());
                            }
                        }
                        it1.remove();
                    }
                    getLoaderManager().restartLoader(dataOrganizationId, null, this);
                    break;
            }
        } else {
            StopLoadingData();
        }
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }
}
