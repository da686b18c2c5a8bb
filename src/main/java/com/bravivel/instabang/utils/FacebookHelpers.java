/*
 * Wraps the Facebook Graph and share calls the app uses. Two search methods query /search for
 * schools matching an input field's current text and put the returned names into either an
 * autocomplete adapter or a list adapter. A friends method fetches taggable friends for a callback
 * the caller supplies. RunFeedDialog posts a tagged link through ShareApi and reports the outcome
 * in a ChooseFrendToShareFragment's progress dialog via FragmentDIalogHelper. GetFacebookUserInfo,
 * run as an AsyncTask, issues a blocking profile request whose callback then runs a blocking
 * work-and-education request, so both requests fill one User before it is returned.
 */
package com.bravivel.instabang.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.view.adapters.LoginChoosesAdapter;
import com.bravivel.instabang.view.adapters.MyArrayAdapter;
import com.bravivel.instabang.view.fragment.signin.ChooseFrendToShareFragment;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelpers {
    /**
     * Asynchronous: the query text is read at call time, and the adapter is replaced only after
     * the response arrives in the callback.
     */
    public  static void SendSearchRequest(AccessToken at, final Activity activity , final AutoCompleteTextView s){
        final GraphRequest request = GraphRequest.newGraphPathRequest(
                at, "/search", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // On any Graph error the autocomplete keeps its previous adapter.
                        if (response.getError() != null) return;
                        try {
                            // The data array holds one object per match; with fields=name each one
                            // carries a name, and an empty array yields an empty adapter. A
                            // JSONException on any entry skips setting the adapter, because the
                            // adapter is set only after the loop.
                            JSONArray js = (JSONArray) (response.getJSONObject()).get("data");
                            String[] names = new String[js.length()];


                            for (int i = 0; i < js.length(); i++) {
                                names[i] = js.getJSONObject(i).get("name").toString();
                            }

                            ArrayAdapter<String> adapter = new MyArrayAdapter<String>(activity, names);
                            s.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("type", "adeducationschool");
        parameters.putString("q", s.getText().toString());
        parameters.putString("fields", "name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Runs the same search as the autocomplete version, but the names replace the contents of the
     * given LoginChoosesAdapter through swap, and that adapter is then attached to the list.
     */
    public  static void SendSearchRequest(AccessToken at, final EditText s, final ListView listView, final LoginChoosesAdapter llAdapter){
        final GraphRequest request = GraphRequest.newGraphPathRequest(
                at, "/search", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) return;
                        try {
                            JSONArray js = (JSONArray) (response.getJSONObject()).get("data");
                            String[] names = new String[js.length()];

                            for (int i = 0; i < js.length(); i++) {
                                names[i] =  js.getJSONObject(i).get("name").toString();
                            }

                            llAdapter.swap(names);
                            listView.setAdapter(llAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("type", "adeducationschool");
        parameters.putString("q",  s.getText().toString());
        parameters.putString("fields", "name");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Requests /{id}/taggable_friends; for example, id "123" gives "/123/taggable_friends". The
     * empty parameter bundle adds no fields, and the caller's callback handles the response.
     */
    public  static void SendFrendsRequest(AccessToken at, GraphRequest.Callback callBack, String id){

        GraphRequest request = GraphRequest.newGraphPathRequest(
                at, "/"+id+"/taggable_friends", callBack);
        Bundle parameters = new Bundle();
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Posts a link with the given people tagged directly through ShareApi, without showing a share
     * dialog. Every outcome rewrites the message of the progress dialog found under
     * TAG_DOWNLOAD_PROGRESS_DIALOG in the fragment; only success also closes it.
     */
    public static void RunFeedDialog(AccessToken at, final Activity activity,
                                     final List<String> peopleIds, final ChooseFrendToShareFragment chooseFrendToShareFragment){

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("Your Title")
                .setContentDescription(
                        "Your Description")
                .setContentUrl(Uri.parse("http://images.example/share/content.jpg"))
                .setPeopleIds(peopleIds)
                .setImageUrl(Uri.parse("https://images.example/share/preview.jpg"))
                .build();
        final ShareApi sA = new ShareApi(content);
        // canShare is checked first. When it returns false, the dialog text reports the failure
        // and nothing is sent.
        if(sA.canShare()){

            sA.share(new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    FragmentDIalogHelper.updateDownloadProgressDialogText("Succes sended ", ChooseFrendToShareFragment.TAG_DOWNLOAD_PROGRESS_DIALOG, chooseFrendToShareFragment);
                    // The Handler binds to the looper of the thread running onSuccess, and the
                    // dialog is dismissed on that thread 5000 ms after the success text appears.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentDIalogHelper.closeDownloadProgressDialog(ChooseFrendToShareFragment.TAG_DOWNLOAD_PROGRESS_DIALOG,
                                    chooseFrendToShareFragment);
                        }
                    }, 5000); // <-- Delay in milliseconds

                }

                // Cancel and error both show the same retry message and leave the dialog open.
                @Override
                public void onCancel() {
                    Log.e("NEW","onCancel fb  ");
                    FragmentDIalogHelper.updateDownloadProgressDialogText("Canceled sending...\n Try again later ", ChooseFrendToShareFragment.TAG_DOWNLOAD_PROGRESS_DIALOG, chooseFrendToShareFragment);

                }

                @Override
                public void onError(FacebookException error) {
                    Log.e("NEW","onError fb "+error);
                    FragmentDIalogHelper.updateDownloadProgressDialogText("Canceled sending...\n "+
                            "Try again later " , ChooseFrendToShareFragment.TAG_DOWNLOAD_PROGRESS_DIALOG, chooseFrendToShareFragment);
                }
            });
        }else {
            Log.e("NEW","cant share photo to fb");
            FragmentDIalogHelper.updateDownloadProgressDialogText("Can`t sending...\n "+
                    "Try again later " , ChooseFrendToShareFragment.TAG_DOWNLOAD_PROGRESS_DIALOG, chooseFrendToShareFragment);
        }
    }
    /**
     * Shares the same link content in two ways: ShareDialog.show opens the share UI on the
     * activity, and ShareApi also posts it directly when canShare allows. The callbacks only log.
     */
    public static void SharePost(AccessToken at, final Activity activity){

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("Your Title")
                .setContentDescription(
                        "Your Description")
                .setContentUrl(Uri.parse("http://images.example/share/content.jpg"))
                .setImageUrl(Uri.parse("http://images.example/share/preview.gif"))
                .build();
        ShareDialog.show(activity, content);

        final ShareApi sA = new ShareApi(content);
        if(sA.canShare()){
            sA.share(new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                }

                @Override
                public void onCancel() {
                    Log.e("NEW", "onCancel fb  ");

                }

                @Override
                public void onError(FacebookException error) {
                    Log.e("NEW","onError fb "+error);
                }
            });
        }else {
            Log.e("NEW","cant share photo to fb");
        }
    }

    /**
     * Collects the current user's Facebook profile into a User. Both requests use
     * AccessToken.getCurrentAccessToken().
     */
    public static class GetFacebookUserInfo extends AsyncTask<User,User,User> {

        Activity ac;

        public GetFacebookUserInfo (Activity ac){
            this.ac=ac;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
        }

            /**
             * executeAndWait blocks this background thread and runs its callback before it
             * returns. So by the return, the profile fields are set, and the work and school
             * fields are set too if the profile request succeeded. If the profile request fails,
             * the work-and-education request never runs and the User keeps its defaults.
             */
            @Override
            protected User doInBackground(User... params) {
                final User user = new User();
                final GraphRequest getUserWorkEducation = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject objectW,
                            GraphResponse response) {
                        Log.e("NEW", "getUserWorkEducation getError: " + response.getError());
                        Log.e("NEW", "getUserWorkEducation responce: " + response.toString());
                        if (response.getError() == null) {

                            try {
                                // Each work entry with an employer overwrites the work name, so
                                // the last one wins: entries for A and then B leave B.
                                if (objectW.has("work")) {
                                    JSONArray work = objectW.getJSONArray("work");
                                    for (int w = 0; w < work.length(); w++) {
                                        JSONObject jWork = work.getJSONObject(w);
                                        if (jWork.has("employer")) {
                                            JSONObject work_name = (JSONObject) jWork.get("employer");
                                            user.setWorkName(work_name.has("name") ? (String) work_name.get("name") : "");
                                        }
                                    }
                                }
                                if (objectW.has("education")) {
                                    JSONArray education = objectW.getJSONArray("education");
                                    List<String> schoolNames = new ArrayList<>();
                                    for (int e = 0; e < education.length(); e++) {
                                        JSONObject jEdu = education.getJSONObject(e);
                                        // Only entries whose type is "High School" count, and the
                                        // first name collected becomes the school name, even when
                                        // it is the "" stored for a school without a name. An
                                        // entry without a type throws, which ends parsing of the
                                        // remaining education entries.
                                        if (jEdu.get("type").equals("High School")) {
                                            if (jEdu.has("school")) {

                                                JSONObject edu_name = (JSONObject) jEdu.get("school");
                                                schoolNames.add(edu_name.has("name") ? (String) edu_name.get("name") : "");
                                                Log.e("NEW", "high school is: " + edu_name.get("name"));
                                            }
                                        }
                                    }
                                    if (schoolNames.size() > 0) {
                                        user.setSchoolName(schoolNames.get(0));
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("NEW", "" + response.getError());
                        }
                    }
                });
                final GraphRequest requestUser = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        Log.e("NEW", "requestUser getError: " + response.getError());
                        Log.e("NEW", "requestUser responce: " + response.toString());
                        if (response.getError() == null) {
                            try {
                                // Each field missing from the response is stored as an empty
                                // string instead of null.
                                user.setFbId(object.has("id") ? (String) object.get("id") : "");
                                user.setLocale(object.has("locale") ? (String) object.get("locale") : "");
                                user.setLink(object.has("link") ? (String) object.get("link") : "");
                                user.setGender(object.has("gender") ? (String) object.get("gender") : "");
                                user.setBirthday(object.has("birthday") ? (String) object.get("birthday") : "");
                                user.setEmail(object.has("email") ? (String) object.get("email") : "");
                                // Timezone is stored as the string of its number, e.g. 2 becomes "2" and 5.5 "5.5".
                                user.setTimezone(object.has("timezone") ? object.getString("timezone") : "");
                                user.setUpdated_time(object.has("updated_time") ? (String) object.get("updated_time") : "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Reached only after a successful profile response. The work request
                            // takes its own parameter bundle with fields set to work and
                            // education, and it executes synchronously inside this callback, still
                            // on the background thread.
                            Bundle parametersW = getUserWorkEducation.getParameters();
                            parametersW.putString("fields", "work, education");
                            getUserWorkEducation.setParameters(parametersW);
                            getUserWorkEducation.executeAndWait();
                        } else {
                            Log.e("NEW", "" + response.getError());
                        }

                    }

                });
                Bundle parameters = new Bundle();
                // The profile request asks for the fields that its callback reads back.
                parameters.putString("fields", "id,name,locale,link,gender,birthday,email,timezone,updated_time");
                requestUser.setParameters(parameters);
                requestUser.executeAndWait();

                return user;
            }


    }


}
