/*
 * Lets the user edit one profile or filter setting, picked by the "type" argument: 1 gender, 2
 * organization, 3 religion, 4 school. Types 1 to 3 show a pick list built from the activity's
 * arrays, while type 4 shows a text field whose edits start a Facebook search for the list.
 * Organization, religion and school choices are written to the local filter store as soon as they
 * are made, and gender is held in the bundle b and on the user object. The toolbar's done button
 * reads the store back, pushes changed values to the activity's filters or starts the gender POST
 * loader, then goes back. onAttach must run before the view callbacks, because user and mActivity
 * are used there.
 */
package com.bravivel.instabang.view.fragment.main.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.FacebookHelpers;
import com.bravivel.instabang.utils.POJO.FilterBase;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.dataBase.FiltersDataSource;
import com.bravivel.instabang.view.adapters.LoginChoosesAdapter;
import com.facebook.AccessToken;

import java.util.HashMap;

public class ChangeParamsFragment extends Fragment  implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants, TextWatcher {

    /**
     * Set in onAttach; its user, filters and option arrays are read and written throughout.
     */
    MainActivity mActivity;
    /**
     * User returned by getUser_2 at attach; its id keys every read and write of the filter store.
     */
    User user;
    /**
     * Setting being edited, parsed from the "type" argument; it stays 0 when there are no
     * arguments, so no switch case matches.
     */
    int type;
    EditText schooltype;
    LoginChoosesAdapter genderAdapter, orgAdapter, schoolAdapter, relAdapter;
    ListView listViewCh;
    Typeface font, sfui_text_regular;
    /**
     * Collects the picked gender under "gender"; done starts the loader only once this key exists,
     * and passes this bundle as the loader's args.
     */
    Bundle b=new Bundle();
    /**
     * Static, so one store handle is shared by every instance and is replaced on each
     * onCreateView; each use is wrapped in open and close.
     */
    static FiltersDataSource filterDS;
    /**
     * Value from the "value" argument; it marks the preselected row, and for types 2 and 3 it is
     * compared on done with the stored value to decide whether to send.
     */
    String currentValue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) getActivity();
        user = mActivity.getUser_2();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts back the hidden, resizing input mode, since onCreateView switched the window to pan
        // while this screen was shown.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        font = DialogsHelper.getRegular(getActivity());
        sfui_text_regular=DialogsHelper.getRegular(getActivity());
        filterDS=new FiltersDataSource(mActivity);
        // Pan mode shifts the window so the focused school field stays above the keyboard instead
        // of resizing the layout.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.fragment_change_param, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar tb = (Toolbar) view.findViewById(R.id.toolbar);
        TextView toolBarText = (TextView) tb.findViewById(R.id.tolbarTv);
        final TextView done = (TextView) tb.findViewById(R.id.doneTv);
        listViewCh = (ListView) view.findViewById(R.id.listViewCh);
        final FrameLayout divider = (FrameLayout) view.findViewById(R.id.divider);
        final FrameLayout dividerselecta = (FrameLayout) view.findViewById(R.id.dividerselecta);
        schooltype = (EditText) view.findViewById(R.id.schooltype);
        schooltype.setTypeface(sfui_text_regular);
        toolBarText.setTypeface(sfui_text_regular);
        done.setTypeface(sfui_text_regular);


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard from whichever view has focus, because the school field may
                // still hold it.
                View view = mActivity.getCurrentFocus();
                if (view != null) {

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Re-reads the stored filter row, since onItemClick and afterTextChanged save
                // choices there rather than in fields.
                filterDS.open();
                FilterBase ffB=filterDS.getAllFiltersData(user.getId());
                filterDS.close();
                switch (type) {
                    case 1:
                        // Gender is sent only after a row was tapped; the user already carries the
                        // new gender from onItemClick, so it is pushed to the activity before the
                        // POST loader starts with b.
                        if(b.containsKey("gender")) {
                            mActivity.setUser(user);
                            getLoaderManager().initLoader(setgenderUserId, b, ChangeParamsFragment.this);
                        }
                        break;
                    case 2:
                        // Sent only when the stored value differs from the one the screen opened
                        // with: opened with "A", tapped "B", so "B" differs from "A" and the
                        // filters get "B" before sendFilterData(4) runs.
                        if(ffB!=null&&currentValue!=null&&!(ffB.getOrganization()==null)) {
                            if (!currentValue.equals(ffB.getOrganization())) {
                                mActivity.filters.setOrganization(ffB.getOrganization());
                                mActivity.sendFilterData(4);
                            }
                        }
                        break;
                    case 3:
                        if(ffB!=null&&currentValue!=null&&!(ffB.getReligion()==null)) {
                            if (!currentValue.equals(ffB.getReligion())) {
                                mActivity.filters.setReligion(ffB.getReligion());
                                mActivity.sendFilterData(3);
                            }
                        }
                        break;
                    case 4:
                        if(ffB!=null){
                            // School is sent whenever one is stored, without comparing it to the
                            // starting value.
                            if(!(ffB.getSchool()==null)){
                                Log.e("NEW","start send school back "+ffB.getSchool());
                                mActivity.filters.setSchool(ffB.getSchool());
                                mActivity.sendFilterData(1);
                            }
                        }

                        break;
                }

                // Goes back in every case, even when nothing was sent.
                mActivity.onBackPressed();
            }
        });
        final TextView selectText = (TextView) view.findViewById(R.id.selectText);
        selectText.setTypeface(sfui_text_regular);


        if (getArguments() != null) {
            // The type arrives as a string, so a non-numeric value throws NumberFormatException
            // here.
            type = Integer.parseInt(getArguments().getString("type"));
            currentValue = getArguments().getString("value");

            switch (type) {
                case 1:
                    toolBarText.setText("Gender");
                    // The adapter gets currentValue as the selected entry among the activity's
                    // gender options.
                    genderAdapter = new LoginChoosesAdapter(((MainActivity) getActivity()).getGenderArray(), currentValue, getActivity(), R.layout.item_change_params);
                    if (genderAdapter != null) {
                        this.listViewCh.setAdapter(genderAdapter);
                        this.listViewCh.setOnItemClickListener(this);

                        dividerselecta.setVisibility(View.VISIBLE);
                        selectText.setVisibility(View.VISIBLE);
                        selectText.setText("Select your gender from list");
                    }

                    break;
                case 2:
                    toolBarText.setText("Organization");
                    orgAdapter = new LoginChoosesAdapter(((MainActivity) getActivity()).getOrganizationArray(), currentValue, getActivity(), R.layout.item_change_params);
                    if (orgAdapter != null) {
                        this.listViewCh.setAdapter(orgAdapter);
                        this.listViewCh.setOnItemClickListener(this);

                        dividerselecta.setVisibility(View.VISIBLE);
                        selectText.setVisibility(View.VISIBLE);
                        selectText.setText("Select your organization from list");
                    }
                    break;
                case 3:
                    toolBarText.setText("Religion");
                    relAdapter = new LoginChoosesAdapter(((MainActivity) getActivity()).getReligionArray(), currentValue, getActivity(), R.layout.item_change_params );
                    if (relAdapter != null) {
                        this.listViewCh.setAdapter(relAdapter);
                        this.listViewCh.setOnItemClickListener(this);

                        dividerselecta.setVisibility(View.VISIBLE);
                        selectText.setVisibility(View.VISIBLE);
                        selectText.setText("Select your religion from list");
                    }
                    break;
                case 4:
                    toolBarText.setText("School");

                    // School has no fixed list; results come from the search started by the text
                    // watcher registered here.
                    divider.setVisibility(View.VISIBLE);
                    schooltype.setVisibility(View.VISIBLE);
                    schooltype.addTextChangedListener(this);
                    break;
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        filterDS.open();

        FilterBase filterBase=filterDS.getAllFiltersData(user.getId());
        if(filterBase==null)
            filterBase=new FilterBase();


        switch (type) {
            case 1:
                b.putString("gender",genderAdapter.getItem(position));
                user.setGender(genderAdapter.getItem(position));
                // The tapped item is read from the old adapter before the field is reassigned; the
                // new adapter takes it as the selected value, which moves the check mark.
                genderAdapter = new LoginChoosesAdapter(((MainActivity) getActivity()).getGenderArray(), genderAdapter.getItem(position), getActivity(), R.layout.item_change_params);
                if (genderAdapter != null) {
                    this.listViewCh.setAdapter(genderAdapter);
                    this.listViewCh.setOnItemClickListener(this);
                }
                break;
            case 2:

                filterBase.setOrganization(orgAdapter.getItem(position));
                orgAdapter = new LoginChoosesAdapter(((MainActivity) getActivity()).getOrganizationArray(), orgAdapter.getItem(position),getActivity(), R.layout.item_change_params);
                if (orgAdapter != null) {
                    this.listViewCh.setAdapter(orgAdapter);
                    this.listViewCh.setOnItemClickListener(this);
                }
                break;
            case 3:
                filterBase.setReligion(relAdapter.getItem(position));
                relAdapter = new LoginChoosesAdapter(((MainActivity) getActivity()).getReligionArray(), relAdapter.getItem(position),getActivity(), R.layout.item_change_params);
                if (relAdapter != null) {
                    this.listViewCh.setAdapter(relAdapter);
                    this.listViewCh.setOnItemClickListener(this);
                }
                break;
            case 4:

                // Swap the text without re-triggering the search watcher
                schooltype.removeTextChangedListener(this);
                schooltype.setText(schoolAdapter.getItem(position).toString());
                schooltype.addTextChangedListener(this);

                // Unlike the other types, school keeps the same adapter and only moves the check
                // mark to the tapped row.
                filterBase.setSchool(schoolAdapter.getItem(position).toString());

                schoolAdapter.removeAllChekedItems();
                schoolAdapter.addChekedItem(position);
                schoolAdapter.notifyDataSetChanged();

                break;
        }


        // Setting the user id on every save ties a newly created row to the user before the insert
        // or update.
        filterBase.setUserId(user.getId());
        filterDS.addUpdateFilters(filterBase);
        filterDS.close();


    }

    /**
     * Toggles between GONE and VISIBLE; an INVISIBLE view counts as shown and becomes GONE.
     */
    private void AnimationAccordion(View v) {
        if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        Loader<HashMap<String, String>> loaderTask = null;
        HashMap<String, String> send = new HashMap<String, String>();
        Log.e("NEW", "starting send to " + id + " with data : " + args);
        switch (id) {
            case setgenderUserId:
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                send.put("gender", args.getString("gender"));

                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(), Constants.setgenderUser, send);
                // Starts the request as soon as the loader is created.
                loaderTask.forceLoad();
                break;

        }

        return loaderTask;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {

        // The server's answer is only logged; nothing on screen reacts to it.
        Log.e("NEW", "ChangeParams onLoadFinished data from filterSetId =" + loader.getId() + " with data : " + data);
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        Log.e("NEW","onTextChanged");
        schoolAdapter= new LoginChoosesAdapter(null, "", getActivity(), R.layout.item_change_params );
        listViewCh.setOnItemClickListener(this);

        FacebookHelpers.SendSearchRequest(AccessToken.getCurrentAccessToken(), schooltype, listViewCh, schoolAdapter );
    }



    @Override
    public void afterTextChanged(Editable s) {
        Log.e("NEW","afterTextChanged "+s.toString());
        // Stores the typed text as the school only if it is non-empty and has a word character, so
        // "  " is skipped and "a b" is stored. The store is opened twice, once to read and once to
        // write.
        if(s.toString().length()>0&&s.toString().matches(".*\\w.*")){
        filterDS.open();
        FilterBase filterBase=filterDS.getAllFiltersData(user.getId());
        filterDS.close();
        if(filterBase==null)
            filterBase=new FilterBase();

        filterBase.setSchool(s.toString());
        filterBase.setUserId(user.getId());
        filterDS.open();
        filterDS.addUpdateFilters(filterBase);
        filterDS.close();
        }
    }
}
