/*
 * Drives the last sign-in step: it shows the name, birthday and gender passed in as arguments,
 * reveals only the one section (school, work, faith or organization) that the numeric type
 * argument picks, and lets the user choose a profile picture from the camera or gallery. Choice
 * lists come from caches on the hosting SignInActivity, or from GET loaders whose results are
 * stored back on the activity before the list adapters are rebuilt. The shared Filters object and
 * the activity's User collect the choices from text watchers and list clicks. On finish, validate
 * gates two POST loaders, the avatar upload through Volley and the switch to the main activity.
 */
package com.bravivel.instabang.view.fragment.signin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravivel.instabang.R;
import com.bravivel.instabang.SignInActivity;
import com.bravivel.instabang.interfase.CameraInterface;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.GETAsyncLoader;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.tasks.VolleyMultipartByteRequest;
import com.bravivel.instabang.tasks.VolleyMultipartRequest;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.FacebookHelpers;
import com.bravivel.instabang.utils.FileUtils;
import com.bravivel.instabang.utils.ImageHelp;
import com.bravivel.instabang.utils.POJO.FilterBase;
import com.bravivel.instabang.utils.POJO.Filters;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.dataBase.FiltersDataSource;
import com.bravivel.instabang.view.adapters.LoginChoosesAdapter;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.bravivel.instabang.view.dialog.Dialog_camera;
import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, list-item and loader callback, so each handler below switches on the
 * view, list or loader id to tell its sources apart; it implements CameraInterface through
 * openGallery and openCamera and passes itself to Dialog_camera.
 */
public class SignInFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants, CameraInterface {

    ListView organizationlist;
    User user;
    FrameLayout schoolEmaiFr;
    FrameLayout workEmailFr;
    FrameLayout faithFr;
    FrameLayout organizationFr;
    ListView religionlist;
    ListView genderlist;
    ImageView cameraIm;
    CircleImageView profile_image;
    LinearLayout organizationLl;
    ImageView genderIm;
    FrameLayout finSignInFr;
    LinearLayout faithLl;
    LinearLayout genderLl;
    TextView nameTv;
    TextView ageTv;
    TextView genderTv;
    LinearLayout ageLl;
    LinearLayout schoolEmailLl;
    LinearLayout workEmailLl;
    LinearLayout nameLl;

    LoginChoosesAdapter schoolAdapter;
    AutoCompleteTextView schoolEmailEd;
    Button finSignInBt;

    TextView selYouFaithTv;
    LoginChoosesAdapter religionAdapter;
    ImageView selYouFaithIm;
    ImageView selYouOrgIm;
    LoginChoosesAdapter organizationAdapter;
    LoginChoosesAdapter genderAdapter;
    TextView selYouOrgTv;
    FiltersDataSource filterDS;

    /**
     * Selects which one of the four sections is used: 0 school, 1 work, 2 religion, 3
     * organization, as showTypeData, validate and the filterSetId loader all read it; it comes
     * from the arguments and is also copied into filter.
     */
    int type;
    Typeface fontSemi;
    static String selectedImagePath = null;
    /**
     * Collects the user's answers: its type is set from the arguments, school and work follow the
     * text fields through their listeners, and religion and organization are set by list clicks;
     * validate and the filterSetId loader read it.
     */
    Filters filter = new Filters();
    ScrollView scrollView;
    private String fbId;
    private String name;
    private String gender;
    private String birthday;
    private String work;
    ProgressBar imagePb;
    ImageLoader imageLoader;
    EditText workEmailEd;


    /**
     * Request code for the camera capture started in openCamera; onActivityResult compares against
     * it to route the result to getPhotoImage.
     */
    int TAKE_PHOTO_CODE = 100;
    /**
     * Request code for the gallery chooser from openGallery; matching results go to
     * getSelectedImage.
     */
    int SELECT_IMAGE = 200;
    /**
     * Path of the picture to upload, written by openCamera, getPhotoImage and getSelectedImage and
     * read by uploadImage; being static it is shared by every instance and outlives a recreated
     * fragment, so a path picked earlier is still uploaded unless replaced. It may hold a web
     * address, detected by a contains("http") check.
     */
    static String currentPicturePath;

    /**
     * Decoded gallery image; in the web-address case it is assigned on a worker thread and then
     * read on the UI thread, and the IOException handler in getSelectedImage writes it out as a
     * JPEG.
     */
    Bitmap bitmap = null;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity's shared ImageLoader is kept for loading the profile picture in
        // onViewCreated; this cast means the fragment only works inside SignInActivity.
        imageLoader = ((SignInActivity) getActivity()).getImageLoader();

        // checkListPermission itself asks for any missing camera or storage permission with
        // request code 143, so calling it here is what shows the system prompt as the screen is
        // first built.
        if (checkListPermission() == null || checkListPermission().isEmpty()) {

        } else {
            ActivityCompat.requestPermissions(this.getActivity(),
                    checkListPermission().toArray(new String[checkListPermission().size()]),
                    143);

        }

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_signin, container, false);
    }

    /**
     * Checks the camera, write-storage and read-storage permissions. If any is missing it requests
     * exactly the missing ones with code 143 and returns null; if all are granted it returns an
     * empty list, so a caller never sees a non-empty result. Example: camera granted, storage not,
     * so it asks for WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE and returns null.
     */
    public List<String> checkListPermission() {

        int permissionCameraMessage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int writePermission = ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int reedPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionCameraMessage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        if (reedPermission != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        }

        // Null rather than the list signals that a request is now pending and the user's answer is
        // not known yet; onClick relies on this to skip the camera dialog.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    143);

            listPermissionsNeeded = null;
        }
        return listPermissionsNeeded;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments carry type, name, gender, birthday, work and fbId; user is only fetched
        // here, yet initComponents reads user without a check, so the fragment has to be created
        // with arguments.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            filter.setType(type);
            name = getArguments().getString("name");
            gender = getArguments().getString("gender");
            birthday = getArguments().getString("birthday");
            work = getArguments().getString("work");
            // The gender argument is passed through User.getFirstBigLetter before it is displayed
            // and copied into user, so the value validate sees is the same one genderTv shows.
            gender = new User().getFirstBigLetter(gender);
            fbId = getArguments().getString("fbId");
            user = ((SignInActivity) getActivity()).getUser_2();
        }

        filterDS = new FiltersDataSource(getActivity());
        // Runs after the arguments are read because it fills the text views from name, birthday
        // and gender and calls showTypeData, which depends on type.
        initComponents(view);
        ((SignInActivity) getActivity()).appbLay.setVisibility(View.VISIBLE);
        // Loads the profile picture for fbId at 300 by 300 into profile_image, with imagePb passed
        // along as the progress indicator; initComponents must have run first since both views are
        // found there.
        ImageHelp.LoadImageFromFb(imageLoader, profile_image, fbId, 300, 300, imagePb);

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("NEW", "onPause signinfragment");
    }


    /**
     * Finds every view, wires listeners, applies the font, fills in the argument values and the
     * user's stored school and work, then hides the sections that type does not use.
     */
    private void initComponents(View rootView) {

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        genderIm = (ImageView) rootView.findViewById(R.id.genderIm);
        selYouFaithIm = (ImageView) rootView.findViewById(R.id.selYouFaithIm);
        selYouOrgIm = (ImageView) rootView.findViewById(R.id.selYouOrgIm);
        cameraIm = (ImageView) rootView.findViewById(R.id.cameraIm);
        cameraIm.setOnClickListener(this);
        nameTv = (TextView) rootView.findViewById(R.id.nameTv);
        ageTv = (TextView) rootView.findViewById(R.id.ageTv);
        genderTv = (TextView) rootView.findViewById(R.id.genderTv);
        selYouFaithTv = (TextView) rootView.findViewById(R.id.selYouFaithTv);
        selYouOrgTv = (TextView) rootView.findViewById(R.id.selYouOrgTv);
        schoolEmailEd = (AutoCompleteTextView) rootView.findViewById(R.id.schoolEmailEd);
        finSignInBt = (Button) rootView.findViewById(R.id.finSignInBt);
        // The title view belongs to the activity's toolbar, not to this layout, so it is found
        // through SignInActivity.
        TextView tolbarText = (TextView) ((SignInActivity) getActivity()).toolbar.findViewById(R.id.tolbarTv);


        workEmailEd = (EditText) rootView.findViewById(R.id.workEmailEd);
        imagePb = (ProgressBar) rootView.findViewById(R.id.imagePb);
        // On the keyboard's Done action a non-empty work entry is copied into filter; returning
        // false leaves the event unconsumed so the default Done handling still runs.
        workEmailEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = workEmailEd.getText().toString();
                    // Empty text is skipped, so clearing the field keeps the last value in filter;
                    // validate and the filterSetId loader read the EditText itself for school and
                    // work, not filter.
                    if (text.length() > 0) {
                        filter.setWork(workEmailEd.getText().toString());
                    }
                }
                return false;
            }
        });

        // Same Done handling as the work field, feeding filter.setSchool instead.
        schoolEmailEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = schoolEmailEd.getText().toString();
                    if (text.length() > 0) {
                        filter.setSchool(schoolEmailEd.getText().toString());
                    }
                }
                return false;
            }
        });

        // Keeps filter's work value in step with every edit, not just Done; it is registered
        // before the field is prefilled, so the setText later in this method fires it too.
        workEmailEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("NEW", "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.length() > 0) {
                    filter.setWork(workEmailEd.getText().toString());
                }
            }
        });
        schoolEmailEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("NEW", "onTextChanged");
                // Every change to the school field, including the prefill below and the clearing
                // after sign-in, sends a search through FacebookHelpers.SendSearchRequest with the
                // current access token and this field.
                FacebookHelpers.SendSearchRequest(AccessToken.getCurrentAccessToken(), getActivity(), schoolEmailEd);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text reaches filter, as with the work watcher.
                String text = s.toString();
                if (text.length() > 0) {
                    filter.setSchool(schoolEmailEd.getText().toString());
                }
            }
        });


        organizationLl = (LinearLayout) rootView.findViewById(R.id.organizationLl);
        faithLl = (LinearLayout) rootView.findViewById(R.id.faithLl);
        schoolEmailLl = (LinearLayout) rootView.findViewById(R.id.schoolEmailLl);
        workEmailLl = (LinearLayout) rootView.findViewById(R.id.workEmailLl);
        genderLl = (LinearLayout) rootView.findViewById(R.id.genderLl);
        organizationlist = (ListView) rootView.findViewById(R.id.organizationlist);
        religionlist = (ListView) rootView.findViewById(R.id.religionlist);
        ageLl = (LinearLayout) rootView.findViewById(R.id.ageLl);
        nameLl = (LinearLayout) rootView.findViewById(R.id.nameLl);
        finSignInFr = (FrameLayout) rootView.findViewById(R.id.finSignInFr);
        workEmailFr = (FrameLayout) rootView.findViewById(R.id.workEmailFr);
        organizationFr = (FrameLayout) rootView.findViewById(R.id.organizationFr);
        faithFr = (FrameLayout) rootView.findViewById(R.id.faithFr);
        schoolEmaiFr = (FrameLayout) rootView.findViewById(R.id.schoolEmaiFr);
        profile_image = (CircleImageView) rootView.findViewById(R.id.profile_image);
        genderlist = (ListView) rootView.findViewById(R.id.genderlist);
        genderLl = (LinearLayout) rootView.findViewById(R.id.genderLl);

        // The row views, not their lists, receive taps that open a list; the three lists report
        // selections through onItemClick.
        schoolEmailLl.setOnClickListener(this);
        organizationlist.setOnItemClickListener(this);

        religionlist.setOnItemClickListener(this);
        genderlist.setOnItemClickListener(this);
        finSignInBt.setOnClickListener(this);
        genderLl.setOnClickListener(this);
        faithLl.setOnClickListener(this);
        organizationLl.setOnClickListener(this);

        // Both fonts come from DialogsHelper.getRegular; fontSemi is applied to the form's texts
        // and fontReg to the toolbar title.
        fontSemi = DialogsHelper.getRegular(getActivity());
        nameTv.setTypeface(fontSemi);
        ageTv.setTypeface(fontSemi);
        genderTv.setTypeface(fontSemi);
        selYouFaithTv.setTypeface(fontSemi);
        selYouOrgTv.setTypeface(fontSemi);
        finSignInBt.setTypeface(fontSemi);
        schoolEmailEd.setTypeface(fontSemi);
        workEmailEd.setTypeface(fontSemi);
        Typeface fontReg = DialogsHelper.getRegular(getActivity());
        tolbarText.setTypeface(fontReg);
        nameTv.setText(name);
        ageTv.setText(birthday);
        genderTv.setText(gender);
        // A school or work name already on user prefills the field; setText also triggers the
        // watcher, and filter is set here as well so it holds the value either way.
        if (user.getSchoolName() != null) {
            schoolEmailEd.setText(user.getSchoolName());
            filter.setSchool(schoolEmailEd.getText().toString());

        }
        if (user.getWorkName() != null) {
            workEmailEd.setText(user.getWorkName());
            filter.setWork(workEmailEd.getText().toString());

        }
        // Seeding user's gender from the argument lets validate pass without the user opening the
        // gender list.
        user.setGender(gender);
        // Must come after all layout rows and frames are found, since it changes their visibility.
        showTypeData();
    }

    /**
     * The three lists are refilled on every resume, each from the activity's cache or, if that is
     * empty, by a fresh loader request.
     */
    @Override
    public void onResume() {
        super.onResume();

             fillOrganizationValue();
             fillReligionValue();
             fillGenderValue();

    }

    /**
     * Builds the organization adapter from the list cached on SignInActivity, passing the
     * currently shown choice text to the adapter. A null or empty cache starts the
     * dataOrganizationId loader instead; onLoadFinished stores the result on the activity and
     * calls this method again, which then takes the first branch.
     */
    private void fillOrganizationValue() {
        List<String> org = ((SignInActivity) getActivity()).getOrganizations();
        if (org != null && !org.isEmpty()) {
            String[] organizationArray = org.toArray(new String[org.size()]);
            organizationAdapter = new LoginChoosesAdapter(organizationArray, selYouOrgTv.getText().toString(), getActivity(), R.layout.item_change_params);
            organizationlist.setAdapter(organizationAdapter);
            Log.e("SETADAPTER", "organizationAdapter" + organizationAdapter.getCount());
        } else {
            // restartLoader, unlike initLoader, drops any earlier loader with this id, so a new
            // request is made each time.
            getLoaderManager().restartLoader(dataOrganizationId, null, this);
        }

    }

    /**
     * Same cache-or-load pattern as fillOrganizationValue, for the religion list with
     * dataReligionId and selYouFaithTv's text.
     */
    private void fillReligionValue() {

        List<String> rel = ((SignInActivity) getActivity()).getReligions();
        if (rel != null && !rel.isEmpty()) {
            String[] religionArray = rel.toArray(new String[rel.size()]);
            religionAdapter = new LoginChoosesAdapter(religionArray, selYouFaithTv.getText().toString(), getActivity(), R.layout.item_change_params);
            religionlist.setAdapter(religionAdapter);
            Log.e("SETADAPTER", "religionAdapter" + religionAdapter.getCount());


        }else {
            getLoaderManager().restartLoader(dataReligionId, null, this);
        }
    }

    /**
     * Same cache-or-load pattern for the gender list with dataGenderId; the selected text comes
     * from genderTv.
     */
    private void fillGenderValue() {
        List<String> gen = ((SignInActivity) getActivity()).getGender();
        if (gen != null && !gen.isEmpty()) {
            String[] genderArray = gen.toArray(new String[gen.size()]);
            genderAdapter = new LoginChoosesAdapter(genderArray, genderTv.getText().toString(), getActivity(), R.layout.item_change_params);
            genderlist.setAdapter(genderAdapter);
            Log.e("SETADAPTER", "genderAdapter" + genderAdapter.getCount());


        }else {
            getLoaderManager().restartLoader(dataGenderId, null, this);
        }
    }

    /**
     * Creates the loader for each id and calls forceLoad at once so the request starts without
     * waiting for the manager. The three list ids issue GETs with no parameters; filterSetId and
     * setgenderUserId issue POSTs carrying the access token. Any other id returns null.
     */
    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        Loader<HashMap<String, String>> loaderTask = null;
        HashMap<String, String> send = new HashMap<>();
        Log.e("NEW", "starting send to " + id + " with data : " + args);
        switch (id) {
            case dataReligionId:
                loaderTask = new GETAsyncLoader(getActivity().getApplicationContext(), Constants.dataReligion, null);
                loaderTask.forceLoad();
                break;
            case dataGenderId:
                loaderTask = new GETAsyncLoader(getActivity().getApplicationContext(), Constants.dataGenders, null);
                loaderTask.forceLoad();
                break;
            case dataOrganizationId:
                loaderTask = new GETAsyncLoader(getActivity().getApplicationContext(), Constants.dataOrganizaions, null);
                loaderTask.forceLoad();
                break;
            // Saves the chosen filter locally through FiltersDataSource, opened and closed around
            // the single write, and then builds the POST body. Only the field matching the filter
            // type is sent, under a key such as filters[school]; a type outside 0 to 3 sends just
            // the token.
            case filterSetId:
                filterDS.open();
                FilterBase fb = new FilterBase();
                fb.setUserId(user.getId());
                switch (filter.getType()) {
                    case 0:
                        // School and work are read from the fields, not from filter, so the fields
                        // must not be cleared before this loader is created.
                        fb.setSchool(schoolEmailEd.getText().toString());
                        send.put("filters[school]", schoolEmailEd.getText().toString());
                        break;
                    case 1:
                        fb.setWork(workEmailEd.getText().toString());
                        send.put("filters[work]", workEmailEd.getText().toString());
                        break;
                    case 2:
                        fb.setReligion(filter.getReligion());
                        send.put("filters[religion]", filter.getReligion());
                        break;
                    case 3:
                        fb.setOrganization(filter.getOrganization());
                        send.put("filters[organization]", filter.getOrganization());
                        break;
                }
                filterDS.addUpdateFilters(fb);
                filterDS.close();
                // The current Facebook access token is dereferenced directly, so a signed-in
                // session is a precondition here and in the gender POST.
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(), Constants.filterSet, send);
                loaderTask.forceLoad();
                break;
            case setgenderUserId:
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                // Gender is sent lower-cased, so a chosen Female is sent as female.
                send.put("gender", user.getGender().toLowerCase());
                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(), Constants.setgenderUser, send);
                loaderTask.forceLoad();
                break;
            default:
                break;
        }
        return loaderTask;
    }

    /**
     * Only the three list loaders are handled; the POST results and a null result are ignored.
     * Each response map holds one list item per entry plus a code entry, which is skipped.
     */
    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        if (data != null) {
            switch (loader.getId()) {
                case dataOrganizationId:
                    ((SignInActivity) getActivity()).organizations = new ArrayList<>();
                    // Entries are added in the HashMap's iteration order, which need not match the
                    // server's order, and each is removed after reading, emptying the loader's
                    // map. If only code came back the cached list stays empty and
                    // fillOrganizationValue restarts the same loader.
                    Iterator it = data.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        if (!pair.getKey().equals("code")) {
                            ((SignInActivity) getActivity()).organizations.add(pair.getValue().toString());
                        }
                        it.remove();
                    }
                    fillOrganizationValue();
                    break;
                case dataReligionId:
                    ((SignInActivity) getActivity()).religions = new ArrayList<>();
                    Iterator it_r = data.entrySet().iterator();
                    while (it_r.hasNext()) {
                        Map.Entry pair = (Map.Entry) it_r.next();
                        if (!pair.getKey().equals("code")) {
                            ((SignInActivity) getActivity()).religions.add(pair.getValue().toString());
                        }
                        it_r.remove();
                    }
                    fillReligionValue();
                    break;
                case dataGenderId:
                    ((SignInActivity) getActivity()).gender = new ArrayList<>();
                    Iterator it_g = data.entrySet().iterator();
                    while (it_g.hasNext()) {
                        Map.Entry pair = (Map.Entry) it_g.next();
                        if (!pair.getKey().equals("code")) {
                            // Only the values Male and Female are kept; for a response of code,
                            // Male, Female and Other the cached list ends up holding Male and
                            // Female.
                            if (pair.getValue().equals("Male") || pair.getValue().equals("Female")) {
                                ((SignInActivity) getActivity()).gender.add(pair.getValue().toString());
                            }
                        }
                        it_g.remove();
                    }
                    fillGenderValue();
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }

    /**
     * The parent list's id picks the branch. Each pick collapses the open list, shows the chosen
     * text and records it: religion and organization in filter, gender in user. The checkbox is
     * looked up only for the log line.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox box = (CheckBox) view.findViewById(R.id.checkBox);
        Log.e("click", "click is " + view.getId() + " " + box);

        switch (parent.getId()) {
            case R.id.religionlist:
                AnimationAccordion(religionlist);
                selYouFaithTv.setText(religionAdapter.getItem(position));
                filter.setReligion(religionAdapter.getItem(position));
                // Clearing all checks before adding the tapped position keeps a single item
                // checked in the adapter.
                religionAdapter.removeAllChekedItems();
                religionAdapter.addChekedItem(position);
                religionAdapter.notifyDataSetChanged();
                break;
            case R.id.organizationlist:
                AnimationAccordion(organizationlist);
                selYouOrgTv.setText(organizationAdapter.getItem(position));
                filter.setOrganization(organizationAdapter.getItem(position));
                organizationAdapter.removeAllChekedItems();
                organizationAdapter.addChekedItem(position);
                organizationAdapter.notifyDataSetChanged();
                break;
            case R.id.genderlist:
                AnimationAccordion(genderlist);
                genderTv.setText(genderAdapter.getItem(position));
                // For gender the adapter is rebuilt with the new genderTv text instead of updating
                // checks, so it receives the new selection through its constructor.
                user.setGender(genderAdapter.getItem(position));
                List<String> gen = ((SignInActivity) getActivity()).getGender();
                if (gen != null) {
                    String[] genderArray = gen.toArray(new String[gen.size()]);
                    genderAdapter = new LoginChoosesAdapter(genderArray, genderTv.getText().toString(), getActivity(), R.layout.item_change_params);
                    genderlist.setAdapter(genderAdapter);
                    Log.e("SETADAPTER", "genderAdapter" + genderAdapter.getCount());
                }
                break;
        }

    }

    /**
     * Handles the camera icon, the three row headers and the finish button, telling them apart by
     * view id.
     */
    @Override
    public void onClick(View v) {
        Log.e("NEW", "v get id clocked " + v.getId());
        switch (v.getId()) {
            case R.id.cameraIm:
                // On API 23 and later the dialog opens only when checkListPermission returns an
                // empty list, meaning all three permissions are granted; a null means it has just
                // asked, so this tap only shows the prompt and the user taps again after granting.
                // Earlier versions grant permissions at install time.
                if (Build.VERSION.SDK_INT >= 23) {
                    List<String> list = checkListPermission();
                    Log.e("TAG", "permission answer " + list);
                    if (list == null || !list.isEmpty()) {
                        return;
                    } else {
                        new Dialog_camera(SignInFragment.this, getActivity()).show();
                    }

                } else {
                    new Dialog_camera(SignInFragment.this, getActivity()).show();
                }
                break;
            case R.id.organizationLl:
                // If the activity already has organizations the adapter is rebuilt from them
                // before the list is toggled open or shut; the gender and faith rows work the same
                // way.
                if (!((SignInActivity) getActivity()).getOrganizations().isEmpty()) {
                    fillOrganizationValue();
                }
                AnimationAccordion(organizationlist);
                break;
            case R.id.genderLl:
                if (!((SignInActivity) getActivity()).getGender().isEmpty()) {
                    fillGenderValue();
                }
                AnimationAccordion(genderlist);
                break;
            case R.id.faithLl:
                if (!((SignInActivity) getActivity()).getReligions().isEmpty()) {
                fillReligionValue();
                }
                AnimationAccordion(religionlist);
                break;
            case R.id.finSignInBt:

                // Order matters: the filterSetId loader is created, and reads the school and work
                // fields, before those fields are cleared below. initLoader reuses an existing
                // loader with the same id rather than creating a new one.
                if (validate()) {
                    Log.e("NEW", "onclick " + user.getGender().toLowerCase() + " / " + selectedImagePath);
                    getLoaderManager().initLoader(filterSetId, null, this);
                    // uploadImage works from currentPicturePath; with no picture chosen it sends
                    // nothing.
                    uploadImage(selectedImagePath);

                    getLoaderManager().initLoader(setgenderUserId, null, this);

                    // Clearing the fields runs their watchers, but the empty text leaves filter
                    // unchanged.
                    schoolEmailEd.setText("");
                    workEmailEd.setText("");
                    ((SignInActivity) getActivity()).startMainActivity();
                    // The keyboard is hidden using the tapped button's window token.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                } else {
                    Log.e("NEW", "onclick validation false");
                }
                break;

        }
    }

    /**
     * Uploads the avatar from the static currentPicturePath; null means nothing was picked. A path
     * containing http is treated as a web address and handed to uploadImageByts on a new thread;
     * anything else is sent as a local file in a multipart request with the access token. Each
     * upload gets a new RequestQueue.
     */
    private void uploadImage(String selectedImagePath) {
        if (currentPicturePath != null) {
            if (currentPicturePath.contains("http")) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            uploadImageByts(currentPicturePath);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();

            } else {
                VolleyMultipartRequest m = new VolleyMultipartRequest(Constants.setAvatar,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("NEW", "volley onErrorResponse " + error.toString());
                                String statusCode = error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : null;
                                String message = null;
                                // On failure the response body, if any, is decoded as UTF-8 and
                                // shown in an AlertDialogCastom; with no network response nothing
                                // is shown beyond the log.
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    try {
                                        message = new String(error.networkResponse.data, "UTF-8");
                                    } catch (UnsupportedEncodingException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                if (message != null) {
                                    AlertDialogCastom aa = new AlertDialogCastom(getActivity(), "Error sending file", message);
                                    aa.show();
                                }
                            }
                        }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("NEW", "volley " + response);
                    }
                }
                        , new File(currentPicturePath),
                        AccessToken.getCurrentAccessToken().getToken());
                RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                requestQueue.add(m);
            }
        }
    }

    /**
     * Sends the image at a web address to the same avatar endpoint through
     * VolleyMultipartByteRequest, which takes the URL instead of a file and whose constructor can
     * throw IOException. A malformed address throws from here into the catch in uploadImage's
     * thread.
     */
    private void uploadImageByts(String selectedImagePath) throws MalformedURLException {
        if (selectedImagePath != null) {

            URL url = new URL(selectedImagePath);

            VolleyMultipartByteRequest m = null;
            try {
                m = new VolleyMultipartByteRequest(Constants.setAvatar,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("NEW", "volley onErrorResponse " + error.toString());
                                String statusCode = error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : null;
                                String message = null;
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    try {
                                        message = new String(error.networkResponse.data, "UTF-8");
                                    } catch (UnsupportedEncodingException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // The error message is shown and logged; Volley delivers listener
                                // callbacks on the main thread, so the dialog is created there
                                // even though the request was queued from a worker thread.
                                if (message != null) {
                                    AlertDialogCastom aa = new AlertDialogCastom(getActivity(), "Error sending file", message);
                                    aa.show();
                                    Log.e("NEW", message);
                                }
                            }
                        }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("NEW", "volley " + response);
                    }
                }
                        , url,
                        AccessToken.getCurrentAccessToken().getToken());
            } catch (IOException e) {
                e.printStackTrace();
            }


            // The queue is created on the worker thread started by uploadImage, so the fragment
            // must still be attached to its activity at that point.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(m);

        }
    }

    /**
     * Hides the row and frame of every section except the one type selects; for example type 2
     * hides organization, work and school and leaves faith visible. Name, age and gender rows are
     * never touched, and a type outside 0 to 3 hides nothing.
     */
    private void showTypeData() {
        switch (type) {
            case 0:
                organizationLl.setVisibility(View.GONE);
                faithLl.setVisibility(View.GONE);
                workEmailLl.setVisibility(View.GONE);
                workEmailFr.setVisibility(View.GONE);
                organizationFr.setVisibility(View.GONE);
                faithFr.setVisibility(View.GONE);

                break;
            case 1:
                organizationLl.setVisibility(View.GONE);
                faithLl.setVisibility(View.GONE);
                schoolEmailLl.setVisibility(View.GONE);
                organizationFr.setVisibility(View.GONE);
                faithFr.setVisibility(View.GONE);
                schoolEmaiFr.setVisibility(View.GONE);
                break;
            case 2:
                organizationLl.setVisibility(View.GONE);
                workEmailLl.setVisibility(View.GONE);
                schoolEmailLl.setVisibility(View.GONE);
                workEmailFr.setVisibility(View.GONE);
                organizationFr.setVisibility(View.GONE);
                schoolEmaiFr.setVisibility(View.GONE);
                break;
            case 3:
                faithLl.setVisibility(View.GONE);
                workEmailLl.setVisibility(View.GONE);
                schoolEmailLl.setVisibility(View.GONE);
                workEmailFr.setVisibility(View.GONE);
                faithFr.setVisibility(View.GONE);
                schoolEmaiFr.setVisibility(View.GONE);

        }
    }

    /**
     * Toggles one list: opening it first hides all three so at most one list is open, and closing
     * hides only the given one.
     */
    private void AnimationAccordion(View v) {
        if (v.getVisibility() == View.GONE) {
            // show only the tapped list, hide the others
            organizationlist.setVisibility(View.GONE);
            genderlist.setVisibility(View.GONE);
            religionlist.setVisibility(View.GONE);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        // The scroll is posted so it runs after the visibility change has been laid out; scrolling
        // at once would use the old height.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });
    }

    /**
     * Checks the section that type requires, then gender, stopping at the first failure so only
     * one toast appears. School and work count as missing when their fields are empty; religion
     * and organization when no item was tapped. Example: type 2 with no faith chosen shows Choose
     * your faith and gender is not checked.
     */
    private boolean validate() {

        String school = filter.getSchool();
        boolean result = true;
        if (filter.getType() == 0 && (schoolEmailEd.getText() == null || schoolEmailEd.getText().length() == 0)) {
            result = false;
            Toast.makeText(getActivity(), "You have not specified school", Toast.LENGTH_LONG).show();
        } else if (filter.getType() == 1 && (workEmailEd.getText() == null || workEmailEd.getText().length() == 0)) {
            result = false;
            Toast.makeText(getActivity(), "You have not specified work", Toast.LENGTH_LONG).show();
        } else if (filter.getType() == 2 && (filter.getReligion() == null)) {
            result = false;
            Toast.makeText(getActivity(), "Choose your faith", Toast.LENGTH_LONG).show();
        } else if (filter.getType() == 3 && (filter.getOrganization() == null)) {
            result = false;
            Toast.makeText(getActivity(), "Choose your organization", Toast.LENGTH_LONG).show();
        } else if ((user.getGender() == null) || user.getGender().length() == 0) {
            result = false;
            Toast.makeText(getActivity(), "You gender is wrong", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Cancelled results are dropped. The camera result needs no Intent because the picture was
     * written to the file given in openCamera; a gallery result needs its Intent for the picked
     * Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("NEW", "signt fragonactivityResult");

        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();

        if (resultCode != Activity.RESULT_CANCELED) {

            if (requestCode == TAKE_PHOTO_CODE) {

                getPhotoImage(data);
            } else if (requestCode == SELECT_IMAGE) {

                if (data != null) {
                    getSelectedImage(data);
                }
            }
        }
    }

    /**
     * The log prints the path from openCamera before it is reassigned from
     * ImageHelp.getCacheFilename, the same call openCamera used for the capture target. The
     * photo's orientation is read and the bitmap rotated if needed before it is shown.
     */
    private void getPhotoImage(Intent data) {
        Log.e("CameraDemo", "Pic saved " + currentPicturePath);
        currentPicturePath = ImageHelp.getCacheFilename();
        int rotate = ImageHelp.getCameraPhotoOrientation(getActivity(), null, currentPicturePath);
        Bitmap b = ImageHelp.rotateImageIfNeed(rotate, currentPicturePath);
        Log.e("NEW", "ROTATE is " + rotate);
        profile_image.setImageBitmap(b);
    }

    /**
     * Turns the gallery Uri into a path in currentPicturePath and shows the image. A web address
     * is downloaded and decoded on a worker thread; a local file is rotated, shrunk and, if it is
     * not a .jpg, copied to the cache path so the upload uses that copy.
     */
    private void getSelectedImage(Intent data) {
        try {

            Uri selectedImageUri = data.getData();

            Log.e("NEW", "getSelectedImage selectedImageUri is " + selectedImageUri);
            currentPicturePath = FileUtils.getPath(getActivity(), selectedImageUri);


            Log.e("NEW", "currentPicturePath is " + currentPicturePath);
            // A null path means FileUtils.getPath found no file for the Uri, so the content is
            // read through the ContentResolver into the cache file and that file is used instead.
            if (currentPicturePath == null) {

                InputStream is = getActivity().getContentResolver().openInputStream(selectedImageUri);
                FileUtils.copyInputStreamToFile(is, new File(ImageHelp.getCacheFilename()));
                currentPicturePath = ImageHelp.getCacheFilename();

            }
            Log.e("NEW", "currentPicturePath after fix is " + currentPicturePath);
            if (currentPicturePath != null) {
                if (currentPicturePath.contains("http")) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                URL url = new URL(currentPicturePath);
                                byte[] bitmapbytes = FileUtils.convertTobyte(url);
                                bitmap = BitmapFactory.decodeByteArray(bitmapbytes, 0, bitmapbytes.length);
                                // The bitmap is decoded on the worker thread but views may only be
                                // changed on the UI thread, hence runOnUiThread.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        profile_image.setImageBitmap(bitmap);
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();

                } else {
                    Log.e("NEW", "ROTATE is " + ImageHelp.getCameraPhotoOrientation(getActivity(), null, currentPicturePath));
                    int rotate = ImageHelp.getCameraPhotoOrientation(getActivity(), null, currentPicturePath);
                    bitmap = ImageHelp.rotateImageIfNeed(rotate, currentPicturePath);

                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    // Images over 1280 pixels on either side are scaled so the longer side becomes
                    // 1280 and the aspect ratio is kept: 4000 by 3000 becomes 4000*1280/4000 =
                    // 1280 by 3000*1280/4000 = 960. The original is recycled once the scaled copy
                    // exists.
                    if (height > 1280 || width > 1280) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width * 1280 / Math.max(width, height), height * 1280 / Math.max(width, height), true);
                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }

                    profile_image.setImageBitmap(bitmap);

                    // Non-.jpg files are copied to the cache path, and currentPicturePath then
                    // points at the copy.
                    if (!currentPicturePath.endsWith(".jpg")) {

                        Log.e("NEW", "trying copy file currentPicturePath " + currentPicturePath);
                        Log.e("NEW", "saved cash path " + ImageHelp.getCacheFilename());
                        ImageHelp.copyFileUsingFileStreams(new File(currentPicturePath), new File(ImageHelp.getCacheFilename()));
                        currentPicturePath = ImageHelp.getCacheFilename();
                    }
                }

            } else {
                Toast.makeText(getActivity(), "Error, unable to upload selected image", Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(), "Error, unable to upload selected image", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(ImageHelp.getCacheFilename());
            } catch (FileNotFoundException e11) {
                e11.printStackTrace();
            }
            if (bitmap != null && stream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                currentPicturePath = ImageHelp.getCacheFilename();
            }
        }
    }


    /**
     * The chosen image arrives in onActivityResult under SELECT_IMAGE.
     */
    @Override
    public void openGallery() {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
// Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);

    }

    /**
     * The cache path is stored before launching so getPhotoImage and uploadImage can find the
     * captured file; the camera app is asked to write into it through EXTRA_OUTPUT. The result
     * comes back under TAKE_PHOTO_CODE.
     */
    @Override
    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        currentPicturePath = ImageHelp.getCacheFilename();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currentPicturePath)));
        Log.e("CameraDemo", "Pic path " + currentPicturePath);

        // If getCacheFilename gives no path the camera is not started and a toast is shown
        // instead.
        if (currentPicturePath != null)
            startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
        else {

            Toast.makeText(getActivity(), "Can`t get camera,try later", Toast.LENGTH_LONG).show();
        }
    }

}
