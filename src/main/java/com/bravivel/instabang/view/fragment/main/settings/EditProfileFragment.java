/*
 * Lets the user edit their profile: avatar picture, gender, school, organization, religion, work,
 * and the profile video entry. The screen is filled from the user held by the host MainActivity,
 * the activity's current filters and the locally stored FilterBase row. Facebook Graph is asked
 * only for a school or work value that neither source has. Tapping a row sends the user to another
 * screen with a type code. A new avatar comes from the camera or the gallery, is previewed at once
 * and is then uploaded with Volley as a multipart request carrying the Facebook access token. The
 * startUploading flag is true while an avatar result is being handled and goes back to false when
 * the upload answers.
 */
package com.bravivel.instabang.view.fragment.main.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.CameraInterface;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.VolleyMultipartByteRequest;
import com.bravivel.instabang.tasks.VolleyMultipartRequest;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.FileUtils;
import com.bravivel.instabang.utils.ImageHelp;
import com.bravivel.instabang.utils.POJO.FilterBase;
import com.bravivel.instabang.utils.POJO.Filters;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.dataBase.FiltersDataSource;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.bravivel.instabang.view.dialog.Dialog_camera;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements View.OnClickListener, CameraInterface, Constants {
    /**
     * Tag used by most of this class's Log calls; the Facebook and filter paths log under "NEW"
     * instead.
     */
    private static final String LOG = "EditProfileFragment";
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a camera result
     * (1000) from a gallery result (2000).
     */
    int TAKE_PHOTO_CODE = 1000;
    int SELECT_IMAGE = 2000;

    CircleImageView profile_image;
    EditText workEmailEd;
    LinearLayout genderLi, schoolLl, organizationLl, religionLl, editVideoL;
    TextView genderTv, schoolTv, selYouOrgTv, religionTv, editVideoTv;
    ProgressBar imagePb;
    /**
     * Set to true as soon as an image result arrives or an upload starts, and set back to false in
     * every Volley listener; getProgresBarVisibility exposes it.
     */
    boolean startUploading;
    /**
     * Static, so every instance of this fragment shares it and it outlives a single instance; it
     * holds the file path of the image being captured or uploaded.
     */
    static String currentPicturePath;
    Typeface sfui_text_regular, font;
    /**
     * Taken from the host activity in onAttach; clicks, uploads and the work editor all read and
     * change this same object.
     */
    User user;
    MainActivity mActivity;
    /**
     * Snapshot of mActivity.filters taken in ShowUserImageAndData; checkUserSchool and
     * checkUserWork read it, so it must be assigned before they run.
     */
    Filters f;
    /**
     * Last preview bitmap, kept so onSaveInstanceState can put it in the bundle; it is null until
     * a camera photo is shown.
     */
    private Bitmap globalBitmap;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("access", com.facebook.AccessToken.getCurrentAccessToken() != null ? com.facebook.AccessToken.getCurrentAccessToken().getToken() : null);
        outState.putBoolean("loadingAva", startUploading);
        outState.putParcelable("changedImage", globalBitmap);
        Log.e(LOG, "onSaveInstanceState");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Log.e(LOG, "onActivityCreated");
            // containsKey is checked first so that getBoolean is only read when the key was saved,
            // rather than falling back to its default of false.
            boolean loadingAva = savedInstanceState.containsKey("loadingAva");
            Bitmap bitmap = null;
            if (savedInstanceState.containsKey("changedImage")) {
                bitmap = savedInstanceState.getParcelable("changedImage");
            }
            if (loadingAva) {
                boolean loading = savedInstanceState.getBoolean("loadingAva");
                Log.e(LOG, "savedInstanceState " + loading);
            }
            Log.e(LOG, "savedInstanceState bitmap" + bitmap);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) getActivity();
        user = mActivity.getUser_2();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("NEW", "on detach and close klava");


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        font = DialogsHelper.getRegular(getActivity());
        sfui_text_regular = DialogsHelper.getRegular(getActivity());

        // checkListPermission issues the permission request itself when anything is missing, and
        // then returns null; when everything is granted it returns an empty list, so this branch
        // adds no second request.
        if (checkListPermission() != null && !checkListPermission().isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), checkListPermission().toArray(new String[checkListPermission().size()]), MainActivity.REQUEST_IMAGE_CHANGE_MUL_PERMISSIOMS);
        }
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    /**
     * Checks the camera, write-storage and read-storage permissions. When one or more is missing,
     * it requests the missing ones through the activity and returns null; the answer goes to the
     * activity under REQUEST_IMAGE_CHANGE_MUL_PERMISSIOMS. An empty list means all three are
     * granted. For example, with only the camera granted, it requests the two storage permissions
     * and returns null.
     */
    public List<String> checkListPermission() {
        String camera_permission = Manifest.permission.CAMERA;
        String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

        int permissionCameraMessage = ContextCompat.checkSelfPermission(getActivity(), camera_permission);
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int reedPermission = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionCameraMessage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(camera_permission);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(WRITE_EXTERNAL_STORAGE);
        }
        if (reedPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(),
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MainActivity.REQUEST_IMAGE_CHANGE_MUL_PERMISSIOMS);
            return null;
        }
        return listPermissionsNeeded;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView tbText = (TextView) mToolbar.findViewById(R.id.tolbarTv);
        tbText.setTypeface(DialogsHelper.getRegular(getActivity()));


        ImageView cameraIm = (ImageView) view.findViewById(R.id.cameraIm);
        cameraIm.setOnClickListener(this);
        profile_image = (CircleImageView) view.findViewById(R.id.profile_image);
        genderLi = (LinearLayout) view.findViewById(R.id.genderLi);
        schoolLl = (LinearLayout) view.findViewById(R.id.schoolLl);
        organizationLl = (LinearLayout) view.findViewById(R.id.organizationLl);
        religionLl = (LinearLayout) view.findViewById(R.id.religionLl);

        genderTv = (TextView) view.findViewById(R.id.genderTv);
        schoolTv = (TextView) view.findViewById(R.id.schoolTv);
        selYouOrgTv = (TextView) view.findViewById(R.id.selYouOrgTv);
        religionTv = (TextView) view.findViewById(R.id.religionTv);
        workEmailEd = (EditText) view.findViewById(R.id.workEmailEd);


        editVideoL = (LinearLayout) view.findViewById(R.id.editVideoL);
        editVideoTv = (TextView) view.findViewById(R.id.editVideoTv);
        imagePb = (ProgressBar) view.findViewById(R.id.imagePb);

        editVideoTv.setTypeface(font);

        genderTv.setTypeface(font);
        schoolTv.setTypeface(font);
        selYouOrgTv.setTypeface(font);
        religionTv.setTypeface(font);
        workEmailEd.setTypeface(font);

        editVideoL.setOnClickListener(this);
        genderLi.setOnClickListener(this);
        schoolLl.setOnClickListener(this);
        organizationLl.setOnClickListener(this);
        religionLl.setOnClickListener(this);
        workEmailEd.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's Done action saves; typing alone changes nothing in the
                // database.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String getValue = workEmailEd.getText().toString();
                    Log.e(LOG, " whitespace " + (getValue.length() > 0) + " / " + getValue.matches(".*\\w.*"));
                    // The value needs at least one word character: "   " is rejected, while " a "
                    // is accepted and stored as typed, spaces included.
                    if (getValue.length() > 0 && getValue.matches(".*\\w.*")) {
                        // The per-user filter row is read, created when it is missing, updated
                        // with the work text and written back; the activity is then told to send
                        // the filter data, and only after that is the database closed.
                        FiltersDataSource filterDS = new FiltersDataSource(mActivity);
                        filterDS.open();

                        FilterBase f = filterDS.getAllFiltersData(user.getId());
                        if (f == null)
                            f = new FilterBase();

                        f.setWork(getValue);
                        f.setUserId(user.getId());

                        filterDS.addUpdateFilters(f);
                        mActivity.sendFilterData(2);
                        filterDS.close();
                    }
                }

                // Returning false leaves the event unconsumed, so the default handling of the Done
                // action still runs.
                return false;
            }
        });


        ShowUserImageAndData();
    }

    /**
     * Loads the avatar, then fills each field from two sources. School, organization and religion
     * prefer the activity's filters over the stored row. Work prefers the stored row. Fields with
     * no value keep their text but are greyed as a placeholder. It runs at view creation and again
     * after each successful avatar upload.
     */
    private void ShowUserImageAndData() {
        try {
            if (user != null && mActivity.getImageLoader() != null && user.getId() != null) {
                // A stored avatar name is loaded through the image loader; without one, the
                // Facebook picture is used instead.
                if (user.getPictureAvatar() != null) {
                    ImageHelp.LoadUserAvatar(mActivity.getImageLoader(), profile_image, user.getPictureAvatar(), imagePb);
                } else {
                    String id = user.getId();
                    // The user id must contain a hyphen: the part after the first hyphen is used
                    // as the Facebook picture id. For example, "x-123" gives "123". An id with no
                    // hyphen throws ArrayIndexOutOfBoundsException, which the catch below does not
                    // handle.
                    String picID = id.split("-")[1];
                    ImageHelp.LoadImageFromFb(mActivity.getImageLoader(), profile_image, picID, 300, 300, imagePb);
                }
            }
            f = mActivity.filters;
            FiltersDataSource filterDS = new FiltersDataSource(mActivity);
            filterDS.open();
            // The database is opened only for this one read and closed at once; a missing row is
            // replaced by an empty FilterBase, so later null checks are made on fields, not on the
            // object.
            FilterBase curentFilter = filterDS.getAllFiltersData(user.getId());
            filterDS.close();
            if (curentFilter == null)
                curentFilter = new FilterBase();

            // These run before the text views are set, so a Facebook lookup is only started when
            // both sources lack the value; its async callback can then overwrite the field later.
            checkUserSchool(curentFilter);
            checkUserWork(curentFilter);

            if (user.getGender() != null) {
                genderTv.setText(user.getFirstBigLetter(user.getGender()));
            } else {
                genderTv.setTextColor(getResources().getColor(R.color.greyButton));
            }

            if (f.getSchool() != null) {
                // Underscores are stored in place of spaces, so "New_York" is shown as "New York";
                // organization and religion are shown without this replacement.
                String scool = f.getSchool().replace("_", " ");
                schoolTv.setText(scool);
            } else if (curentFilter.getSchool() != null) {
                String scool = curentFilter.getSchool().replace("_", " ");
                schoolTv.setText(scool);
            } else {
                schoolTv.setTextColor(getResources().getColor(R.color.greyButton));
            }

            if (f.getOrganization() != null) {
                selYouOrgTv.setText(f.getOrganization());
            } else if (curentFilter.getOrganization() != null) {
                selYouOrgTv.setText(curentFilter.getOrganization());
            } else {
                selYouOrgTv.setTextColor(getResources().getColor(R.color.greyButton));
            }

            if (f.getReligion() != null) {
                religionTv.setText(f.getReligion());
            } else if (curentFilter.getReligion() != null) {
                religionTv.setText(curentFilter.getReligion());
            } else {
                religionTv.setTextColor(getResources().getColor(R.color.greyButton));
            }

            // The order is the reverse of school: the stored row wins over the activity's filters
            // for work.
            if (curentFilter.getWork() != null) {
                String workText = curentFilter.getWork().replace("_", " ");
                workEmailEd.setText(workText);
            } else if (f.getWork() != null) {
                String workText = f.getWork().replace("_", " ");
                workEmailEd.setText(workText);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Facebook only when neither the activity filters nor the stored row has a school; the
     * result is only shown and is not saved.
     */
    private void checkUserSchool(FilterBase curentFilter) {
        if (f.getSchool() == null && curentFilter.getSchool() == null) {
            GetFBUserSchool();
        } else {
            Log.e("NEW", "checkUserSchool f.getSchool()not null ");
        }
    }

    private void checkUserWork(FilterBase curentFilter) {
        if (f.getWork() == null && curentFilter.getWork() == null) {
            GetFBUserWork();
        } else {
            Log.e("NEW", "checkUserWork f.getWork()not null ");
        }
    }

    /**
     * Requests only the "education" field of /me and shows the first High School entry's name. For
     * example, with entries [College X, High School A, High School B], "A" is shown. An entry that
     * has no name adds "" and, if first, shows as empty. An entry that has no "type" throws
     * JSONException, which ends the loop.
     */
    private void GetFBUserSchool() {
        GraphRequest getUserWorkEducation = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.e("NEW", "GetFBUserSchool getError: " + response.getError());
                        Log.e("NEW", "GetFBUserSchool responce: " + response.toString());
                        if (response.getError() == null) {
                            try {
                                if (object.has("education")) {
                                    JSONArray education = object.getJSONArray("education");
                                    List<String> schoolNames = new ArrayList<String>();
                                    for (int e = 0; e < education.length(); e++) {
                                        JSONObject jEdu = education.getJSONObject(e);
                                        // equals is called on the raw "type" value, so only an
                                        // exact "High School" string matches.
                                        if (jEdu.get("type").equals("High School") && jEdu.has("school")) {
                                            JSONObject edu_name = (JSONObject) jEdu.get("school");

                                            String high_school = edu_name.has("name") ? (String) edu_name.get("name") : "";
                                            schoolNames.add(high_school);
                                            Log.e("NEW", "high school is: " + edu_name.get("name"));

                                        }
                                    }
                                    // The list is filled in response order, so the first matching
                                    // entry wins.
                                    if (schoolNames.size() > 0)
                                        schoolTv.setText(schoolNames.get(0));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("NEW", "GetFBUserSchool" + response.getError());
                        }
                    }
                });
        // Restricting "fields" keeps the /me response to the education data only; the call runs
        // asynchronously and its answer arrives in onCompleted.
        Bundle parameters = getUserWorkEducation.getParameters();
        parameters.putString("fields", "education");
        getUserWorkEducation.setParameters(parameters);
        getUserWorkEducation.executeAsync();
    }

    /**
     * Requests only the "work" field of /me and writes the employer name into the work field. Each
     * entry that has an employer overwrites the text, so with two jobs the last one in the array
     * is the one shown. The value is only shown; it is saved only if the user then presses Done.
     */
    private void GetFBUserWork() {
        GraphRequest getUserWorkEducation = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.e("NEW", "GetFBUserWork getError: " + response.getError());
                        Log.e("NEW", "GetFBUserWork responce: " + response.toString());
                        if (response.getError() == null) {
                            try {
                                JSONObject work_name;
                                if (object.has("work")) {
                                    JSONArray work = object.getJSONArray("work");
                                    for (int w = 0; w < work.length(); w++) {
                                        JSONObject jWork = work.getJSONObject(w);
                                        if (jWork.has("employer")) {
                                            work_name = (JSONObject) jWork.get("employer");
                                            workEmailEd.setText(work_name.has("name") ? (String) work_name.get("name") : "");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("NEW", "GetFBUserWork" + response.getError());
                        }
                    }
                });
        Bundle parameters = getUserWorkEducation.getParameters();
        parameters.putString("fields", "work");
        getUserWorkEducation.setParameters(parameters);
        getUserWorkEducation.executeAsync();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mActivity.getReligionArray() == null || mActivity.getOrganizationArray() == null
                || mActivity.getGenderArray() == null) {
            mActivity.loadLists();
        }
    }


    /**
     * Tells the caller whether an avatar result is still being handled or uploaded.
     */
    public boolean getProgresBarVisibility() {
        return startUploading;
    }


    @Override
    public void onClick(View v) {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Bundle args = new Bundle();
        switch (v.getId()) {
            case R.id.cameraIm:
                // On API 23 and above, the dialog only opens when checkListPermission returns an
                // empty list; when permissions are missing it requests them and returns null, so
                // the user has to tap again after granting. Older versions grant permissions at
                // install time.
                if (Build.VERSION.SDK_INT >= 23) {
                    List<String> list = checkListPermission();
                    Log.e("TAG", "permission answer " + list);
                    if (list != null && list.isEmpty()) {
                        new Dialog_camera(this, getActivity()).show();
                    }
                } else {
                    new Dialog_camera(this, getActivity()).show();
                }

                break;
            case R.id.genderLi:
                // The value is added only when a gender is set; a null value would otherwise go
                // into the bundle.
                args.putString("type", String.valueOf(1));
                if (user.getGender() != null)
                    args.putString("value", user.getGender());
                mActivity.SetCurentFragment(9, 0, true, 0, args);
                break;

            case R.id.schoolLl:
                args.putString("type", String.valueOf(4));
                mActivity.SetCurentFragment(9, 0, true, 0, args);
                break;

            case R.id.organizationLl:
                args.putString("type", String.valueOf(2));
                // The displayed text is sent even when it is only the greyed placeholder left from
                // the layout.
                args.putString("value", selYouOrgTv.getText().toString());
                mActivity.SetCurentFragment(9, 0, true, 0, args);
                break;

            case R.id.religionLl:
                args.putString("type", String.valueOf(3));
                args.putString("value", religionTv.getText().toString());
                mActivity.SetCurentFragment(9, 0, true, 0, args);
                break;

            case R.id.editVideoL:
                // The settings flag is set before the switch. A user with no video, or an empty
                // video string, goes to screen 14. Otherwise screen 18 opens with the video path.
                // The tabs are hidden in both cases.
                mActivity.setSettingsLogic(true);
                if (user.getVideo() == null || user.getVideo().length() <= 0) {
                    mActivity.SetCurentFragment(14, 0, true, 0, null);
                } else {
                    args.putString("videoPath", user.getVideo());
                    mActivity.SetCurentFragment(18, 0, true, 0, args);
                }
                mActivity.HideTabs();
                break;
        }
    }

    /**
     * Posts the local file at selectedImagePath as a multipart request to Constants.setAvatar with
     * the current Facebook token, which must not be null since getToken is called on it directly.
     * A null path does nothing and leaves startUploading unchanged.
     */
    private void uploadImage(String selectedImagePath) {
        if (selectedImagePath != null) {
            startUploading = true;
            Response.Listener successListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(LOG, "volley " + response);
                    // The loader caches by URL, and the avatar URL is built from the user id, so
                    // it is the same before and after the upload. The cached entry is dropped so
                    // that ShowUserImageAndData fetches the new picture rather than the old one.
                    ImageHelp.removeCashFromImageLoader(mActivity.getImageLoader(), Constants.avatarUrl + user.getId() + ".jpg");
                    ShowUserImageAndData();
                    startUploading = false;
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(LOG, "volley onErrorResponse " + error.toString());
                    String message = null;
                    // A server body, when present, is decoded as UTF-8 and shown to the user.
                    // Errors without a body, such as timeouts, are only logged, though the flag is
                    // still cleared.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            message = new String(error.networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    if (message != null) {
                        AlertDialogCastom dialog = new AlertDialogCastom(getActivity(), "Error sending file", message);
                        dialog.show();
                        Log.e(LOG, message);
                    }
                    startUploading = false;
                }

            };
            VolleyMultipartRequest requestFiel = new VolleyMultipartRequest(Constants.setAvatar,
                    errorListener,
                    successListener, new File(selectedImagePath), AccessToken.getCurrentAccessToken().getToken());
            // A new RequestQueue is created for each upload; Volley delivers the listener
            // callbacks on the main thread.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(requestFiel);
        }
    }

    /**
     * Same flow as uploadImage, but for an image given as a URL: the path is parsed with new URL,
     * which throws MalformedURLException for a bad string, and VolleyMultipartByteRequest is built
     * from the URL. It is called from a background thread in getSelectedImage.
     */
    private void uploadImageByts(String selectedImagePath) throws MalformedURLException {
        if (selectedImagePath != null) {
            startUploading = true;

            URL imageUrl = new URL(selectedImagePath);

            Response.Listener successListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(LOG, "volley " + response);
                    ImageHelp.removeCashFromImageLoader(mActivity.getImageLoader(), Constants.avatarUrl + user.getId() + ".jpg");
                    ShowUserImageAndData();
                    startUploading = false;
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(LOG, "volley onErrorResponse " + error.toString());
                    String message = null;

                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            message = new String(error.networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (message != null) {
                        AlertDialogCastom dialog = new AlertDialogCastom(getActivity(), "Error sending file", message);
                        dialog.show();
                        Log.e(LOG, message);
                    }
                    startUploading = false;
                }
            };
            VolleyMultipartByteRequest requestFiel = null;
            try {
                // Building the request can throw IOException; when it does, the flag is cleared
                // and nothing is queued.
                requestFiel = new VolleyMultipartByteRequest(Constants.setAvatar,
                        errorListener,
                        successListener, imageUrl, AccessToken.getCurrentAccessToken().getToken());
            } catch (IOException e) {
                e.printStackTrace();
                startUploading = false;
                return;
            }
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(requestFiel);
        }
    }

    @Override
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
    }

    @Override
    public void openCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        currentPicturePath = ImageHelp.getCacheFilename();

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currentPicturePath)));
        Log.e("CameraDemo", "Pic path " + currentPicturePath);
        if (currentPicturePath != null) {
            startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
        } else {
            Toast.makeText(getActivity(), "Can`t get camera,try later", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Any result other than RESULT_CANCELED goes on, and the flag is set before the request
        // code is checked. The camera branch needs no data because the photo is already in the
        // cache file; the gallery branch needs the intent's Uri.
        if (resultCode != activity.RESULT_CANCELED) {
            startUploading = true;
            if (requestCode == TAKE_PHOTO_CODE) {
                imagePb.setVisibility(View.VISIBLE);
                Log.e(LOG, "progresbar is  VISIBLE");
                getPhotoImage();

            } else if (requestCode == SELECT_IMAGE) {
                if (data != null) {
                    imagePb.setVisibility(View.VISIBLE);
                    Log.e(LOG, "progresbar is  VISIBLE");
                    getSelectedImage(data, requestCode);
                } else {
                    Log.e(LOG, "input data is null from intent");
                }
            }
        }
    }

    /**
     * Reads the photo back from ImageHelp.getCacheFilename(), which is expected to return the same
     * path that openCamera gave the camera. It rotates the photo by the orientation ImageHelp
     * computes and shows it at once. It then uploads the file.
     */
    private void getPhotoImage() {
        Log.e("CameraDemo", "Pic saved " + currentPicturePath);
        currentPicturePath = ImageHelp.getCacheFilename();
        // The avatar name is set to id + ".jpg" and pushed to the activity before the upload, so
        // other screens already refer to the new avatar name.
        user.setPictureAvatar(user.getId() + ".jpg");
        mActivity.setUser(user);
        int rotate = ImageHelp.getCameraPhotoOrientation(getActivity(), null, currentPicturePath);
        Bitmap bitmap = ImageHelp.rotateImageIfNeed(rotate, currentPicturePath);
        Log.e(LOG, "ROTATE is " + rotate);
        profile_image.setImageBitmap(bitmap);
        // Kept for onSaveInstanceState; the file, not this bitmap, is what gets uploaded.
        globalBitmap = bitmap;
        uploadImage(currentPicturePath);
    }

    @SuppressLint("NewApi")
    private void getSelectedImage(Intent data, int requestCode) {
        boolean uploadedYet = false;
        try {
            Uri selectedImageUri = data.getData();
            Bitmap bitmap = null;
            Log.e(LOG, "getSelectedImage selectedImageUri is " + selectedImageUri);
            // When FileUtils cannot map the Uri to a path, the content is copied through the
            // content resolver into the cache file and that path is used instead. For example, a
            // content Uri with no file path behind it is copied this way.
            currentPicturePath = FileUtils.getPath(getActivity(), selectedImageUri);
            Log.e(LOG, "currentPicturePath is " + currentPicturePath);
            if (currentPicturePath == null) {
                InputStream is = getActivity().getContentResolver().openInputStream(selectedImageUri);
                FileUtils.copyInputStreamToFile(is, new File(ImageHelp.getCacheFilename()));
                currentPicturePath = ImageHelp.getCacheFilename();
            }
            Log.e(LOG, "currentPicturePath after fix is " + currentPicturePath);
            user.setPictureAvatar(user.getId() + ".jpg");
            mActivity.setUser(user);
            if (currentPicturePath != null) {
                // Paths that contain "http" are treated as remote. The upload then runs on a
                // background thread, and uploadedYet keeps the finally block from also uploading a
                // file.
                if (currentPicturePath.contains("http")) {
                    // Remote images are uploaded from their URL on a background thread
                    uploadedYet = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                uploadImageByts(currentPicturePath);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();


                } else {
                    uploadedYet = false;
                    // bitmap is still null here, so this clears the saved preview; no gallery
                    // preview is shown before the upload reloads the avatar.
                    globalBitmap = bitmap;
                    // A local file that does not end in ".jpg" is copied into the cache file
                    // first, and the cache path is uploaded. For example, "/sdcard/a.png" is
                    // uploaded from the cache copy, while "/sdcard/a.jpg" is uploaded in place.
                    if (!currentPicturePath.endsWith(".jpg")) {
                        Log.e(LOG, "trying copy file currentPicturePath " + currentPicturePath);
                        Log.e(LOG, "saved cash path " + ImageHelp.getCacheFilename());
                        ImageHelp.copyFileUsingFileStreams(new File(currentPicturePath), new File(ImageHelp.getCacheFilename()));
                        currentPicturePath = ImageHelp.getCacheFilename();
                    }
                }

            } else {
                // With no usable path, the upload is skipped and an error toast is shown.
                uploadedYet = true;
                Toast.makeText(getActivity(), "Error, unable to upload selected image", Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Toast.makeText(getActivity(), "Error, unable to upload selected image", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // The cache file is opened for writing; a bitmap is only compressed into it when both
            // the bitmap and the stream exist.
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(ImageHelp.getCacheFilename());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap b = null;
            //Write file
            if (b != null && stream != null) {
                b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                currentPicturePath = ImageHelp.getCacheFilename();
            } else {
                // Setting uploadedYet stops the finally block from uploading, and clearing
                // startUploading reports that no upload is in progress.
                uploadedYet = true;
                startUploading = false;
                Toast.makeText(getActivity(), "Error, unable to upload selected image", Toast.LENGTH_LONG).show();
            }
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (!uploadedYet)
                uploadImage(currentPicturePath);
        }
    }

    /**
     * Looks up the MediaStore DATA column for the Uri and reads it from the first row. When the
     * query returns no cursor, it falls back to the Uri's own path. A null Uri gives null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
            if (cursor != null) {

                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else {
                path = uri.getPath();
            }
        }
        return path;
    }
}
