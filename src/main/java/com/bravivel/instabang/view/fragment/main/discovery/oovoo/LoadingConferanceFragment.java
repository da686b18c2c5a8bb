/*
 * Runs the waiting screen that pairs this user with another for a video conference and then joins
 * the shared session. onCreateView caches the activity, resets the logged-in flag and calls
 * SetRoom; SendMathching then starts a matching request through the LoaderManager. If the server
 * answers 404, this side makes a random session id, joins it and registers it with a create
 * request. If it answers 200, the match's profile fills a Friend, and the returned qb_id is used
 * for a connect request; a successful connect joins the session and an error restarts matching.
 * The results share the friend, conferanceId, creator and logined fields, and the filter maps they
 * read are emptied as they are used.
 */
package com.bravivel.instabang.view.fragment.main.discovery.oovoo;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.CreateAsyncTask;
import com.bravivel.instabang.tasks.DELETEAsyncLoader;
import com.bravivel.instabang.tasks.GETAsyncLoader;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.RandomGenerator;
import com.bravivel.instabang.view.fragment.BaseFragment;
import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each loader id maps to one REST call whose reply comes back as a String map; implementing
 * Constants puts the ids and endpoint URLs in scope unqualified.
 */
public class LoadingConferanceFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants {
    private static final String TAG = PreviewFragment.class.getSimpleName();
    /**
     * Cached in onCreateView; the matching handler uses it to look up this user's filter type and
     * to hand the matched friend over.
     */
    MainActivity mActivity;
     /**
      * Session id in use: either a random id made here after a 404, or the server's qb_id after a
      * 200; join and the create and connect requests all read it.
      */
     String conferanceId = null ;
    /**
     * True after a 404 matching reply, when this side creates the session, and false after a 200
     * reply.
     */
    public boolean creator;
    /**
     * Rebuilt on each logged-in matching reply; the create and connect handlers and the frendsAdd
     * request write to or read from it, so they rely on a matching reply having come first.
     */
    private Friend friend;
    /**
     * While false, matching and connect replies are ignored.
     */
    public boolean logined;
    private static User userMain;


    /**
     * Root view inflated in onCreateView.
     */
    private View self = null;

    /**
     * Builds a fragment with no arguments bundle; all working state is set up in onCreateView and
     * the loader callbacks.
     */
    public static final LoadingConferanceFragment newInstance( MenuItem signalStrengthMenuItem,
                                                               MenuItem secureNetworkMenuItem,
                                                               MenuItem informationMenuItem
    ) {
        LoadingConferanceFragment instance = new LoadingConferanceFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        self = inflater.inflate(R.layout.loading_for_participant, container, false);
        mActivity = (MainActivity) getActivity();

        TextView loadingtext=(TextView) self.findViewById(R.id.loadingText);
        loadingtext.setTypeface(DialogsHelper.getLight(getActivity()));

        // The field is static, so the user is shared by every instance of this fragment.
        userMain = mActivity.getUser_2();
        // Replies stay ignored until setloginedState(true) is called.
        setloginedState(false);

        SetRoom();


        return self;
    }



    //--------------------------------------------------------------------------------------------------//
    private String getFilter() {
        String stringFilter = null;
       Map<String,String> filters =  ((MainActivity)getActivity()).getMatchingFilters();
        if(filters != null && filters.size()>0){

            for (Iterator<Map.Entry<String, String>> it = filters.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<String, String> pair = it.next();
                // Prints every filter pair to standard output.
                System.out.println(pair.getKey() + " = " + pair.getValue());

                if(stringFilter == null)
                    stringFilter =  "filters[]="+pair.getKey().toString();
                else
                    stringFilter = stringFilter +"&" + "filters[]="+pair.getKey().toString();

                it.remove(); // each filter is consumed once it is used

            }
        }
        return stringFilter;
    }

    //-------------------------------------------------------------------------------------------------//
    private String[] getFilterArray() {
        String[] stringFilter = new String[]{};
        Map<String,String> filters =  ((MainActivity)getActivity()).getMatchingFilters();
        if(filters != null && filters.size()>0){

            // The array is sized from the map before the loop, and i fills it in iteration order.
            stringFilter =  new String[filters.size()];
            int i = 0;
            for (Iterator<Map.Entry<String, String>> it = filters.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<String, String> pair = it.next();

                stringFilter[i] = pair.getKey().toString();

                i++;

                it.remove(); // each filter is consumed once it is used

            }
        }
        return stringFilter;
    }


    //--------------------------------------------------------------------------------------------------//
    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle bundles) {
        Loader<HashMap<String, String>> loaderTask = null;
        // Replaced in every case; for matching it is filled but never passed on.
        HashMap<String, String> send = new HashMap<>();


        switch (id) {
            case matchingId:
                Log.e(TAG, "start send mathing");
                send = new HashMap<>();
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());




                // The token and filters travel in the URL; with a token T and a work filter the
                // URL is Constants.matching + "?access_token=T&filters[]=work".
                String filter = getFilter();

                String make_url;
                if(filter == null )
                {
                     make_url = Constants.matching + "?access_token=" + AccessToken.getCurrentAccessToken().getToken();
                }
                else
                {
                     make_url = Constants.matching + "?access_token=" + AccessToken.getCurrentAccessToken().getToken() + "&" + filter;
                }



                // No parameter map is passed because everything is already in the URL.
                loaderTask = new GETAsyncLoader(getActivity().getApplicationContext(),
                        make_url ,
                        null);
                loaderTask.forceLoad();
                break;
            case createId:

                send = new HashMap<>();
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                // The bundle must hold conferanceId, since get() is followed by toString();
                // SendCreateRequest stores it with putSerializable.
                send.put("qb_id", bundles.get("conferanceId").toString());

                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(),
                        Constants.create,
                        send);
                loaderTask.forceLoad();
                break;
            case connectId:
                send = new HashMap<>();
                // Read with getString, which matches SendConnectRequest's putString.
                send.put("qb_id", bundles.getString("conferanceId"));
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());

                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(),
                        Constants.connect,
                        send);
                loaderTask.forceLoad();
                break;
            case getUserInfoId:
                send = new HashMap<>();
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());

                // Unlike matching, the token goes in the parameter map rather than the URL.
                loaderTask = new GETAsyncLoader(getActivity().getApplicationContext(),
                        Constants.getUserInfo,
                        send);
                loaderTask.forceLoad();
                break;

            case frendsAddId:
                send = new HashMap<>();
                // The friend id comes from the friend field set by the last matching reply, not
                // from the bundle.
                send.put("friendId", friend.getId());
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());

                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(),
                        Constants.frendsAdd,
                        send);
                loaderTask.forceLoad();
                break;
            case frendsRemId:
                send = new HashMap<>();
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                // frendsRem, unlike frendsAdd, takes the friend id from the bundle, so callers
                // must put friendId there.
                send.put("friendId", bundles.get("friendId").toString());

                loaderTask  = new DELETEAsyncLoader(getActivity().getApplicationContext(),
                        Constants.frendsRem,
                        send);
                loaderTask.forceLoad();
                break;

            case setCoordinatesId:
                send = new HashMap<>();
                // The coordinates string comes from the activity at the moment the loader is
                // created.
                send.put("coords", ( ((MainActivity)getActivity()).getCoordinates() ));
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());

                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(),
                    Constants.setCoordinates,
                    send);
                loaderTask.forceLoad();
                break;
            default:
                break;
        }
        return loaderTask;
    }

    //--------------------------------------------------------------------------------------------------//
    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        Log.e(TAG, " data incaming is " + (data != null ? data.keySet() : null));
        if (data != null) {
            switch (loader.getId()) {
                case matchingId:
                    if (logined) {
                        friend = new Friend();
                        Log.e(TAG, "code for matching returned is:  "+ data.get("code"));
                        // On a 404 this side becomes the host: RandomGenerator.getSalt(8) supplies
                        // the session id, which is stored on the friend, joined, and then
                        // registered with the server.
                        if (data.get("code").equals("404")) {

                            Log.e(TAG, " 5 .  I am create session");
                            setConferanceId(RandomGenerator.getSalt(8));
                            Log.e("TAG", "rendChar  is  " + getConferanceId());

                            friend.setSessionId(getConferanceId());
                            join(getConferanceId());
                            SendCreateRequest(getConferanceId());
                            creator = true;

                        } else if(data.get("code").equals("200")) {
                            creator = false;

                            // Each of these keys must be present, because toString() is called on
                            // every value.
                            friend.setId(data.get("id").toString());
                            friend.setName(data.get("name").toString());
                            friend.setGender(data.get("gender").toString());
                            friend.setAge(data.get("age").toString());
                            friend.setLikes(data.get("likes").toString());
                            try {
                               // One filter value is chosen for display. A key equal to this
                               // user's own filter type always sets it. Otherwise the first
                               // organization, religion, work or school value that is not "any
                               // school", "any work" or "0" is kept while nothing is set yet. For
                               // example, {"school":"any school","work":"bakery"} with no own
                               // filter gives "bakery".
                               String  parameters = "";
                                if(data.containsKey("user_filters")) {

                                    parameters = data.get("user_filters").toString();
                                }
                                if(parameters.length() > 0) {

                                JSONObject jsonObject = new JSONObject(parameters);
                                    Iterator<String> iter = jsonObject.keys();

                                    String myFilterValue = "";
                                    if(mActivity.getFilterBase() != null) {
                                        myFilterValue = mActivity.getFilterType(mActivity.getFilterBase());
                                    }
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        Object value = jsonObject.get(key);

                                        if(key.equals(myFilterValue)) {
                                            friend.setFiltersString(value.toString());
                                        }
                                        else if(friend.getFiltersString() == null &&  (key.equals("organization") || key.equals("religion") ||
                                                key.equals("work") || key.equals("school")) && (!value.toString().equals("any school") && !value.toString().equals("any work") && !value.toString().equals("0")))
                                        {
                                            friend.setFiltersString(value.toString());
                                        }



                                    }
                                }

                            } catch (JSONException e) {
                                // Something went wrong!
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                // A bad user_filters JSON or a null along the way leaves the
                                // filter string unset, and the rest of the 200 branch still runs.
                                e.printStackTrace();
                            }

                            // The picture is optional; without it the avatar is left as it was.
                            if(data.containsKey("picture"))
                            friend.setPictureAvatar(data.get("picture").toString());

                            // The returned qb_id becomes the session id, but this side joins only
                            // after the connect request succeeds.
                            setConferanceId( data.get("qb_id"));
                             friend.setSessionId(getConferanceId());
                            SendConnectRequest(getConferanceId());
                            Log.e("TAG", " 5 . connect to "+  data.get("name") + " conferance id "+ getConferanceId());
                        }
                        // Reached for every code on a logged-in reply, so a code other than 404 or
                        // 200 hands over an empty Friend.
                        mActivity.setFriendFromJoin(friend);
                    }
                    break;
                case createId:
                    // Only runs when SendCreateRequest used the loader, meaning there were no
                    // filters; with filters, CreateAsyncTask's reply never comes back here.
                    friend.setSessionId( data.get("sessionId"));
                    friend.setToken(data.get("token"));
                    break;
                case connectId:
                    Log.e(TAG, "data connected info returned "+ data.keySet());
                    // A connect reply without an error key joins the session and stores its token;
                    // an error starts matching again, so failed connects loop back to a new match.
                    if(logined) {
                        if (!data.containsKey("error")) {
                            Log.e("TAG", " 5.1 . connect to " + data.get("name") + " conferance id " + getConferanceId());
                            join(getConferanceId());
                            friend.setToken(data.get("token"));
                        } else {
                           SendMathching();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    //--------------------------------------------------------------------------------------------------//
    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {
    }



    //-------------------------------------------------------------------------------------------------//
    private void join(String conferanceId) {

        // When offline, only a toast is shown; no id is stored and nothing is joined.
        if (!app().isOnline()) {
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
            return;
        } else {

            Log.e("TAG", " 6 . Start join to session : " + conferanceId + " +" + getCreator());

            // The id is stored before join is called.
            app().setConferenceId(conferanceId);
            app().join(conferanceId, false);

        }
    }
//-------------------------------------------------------------------------------------------------//
    public boolean getCreator() {

      return creator;
    }
//-------------------------------------------------------------------------------------------------//
    public String getConferanceId() {

        return conferanceId;
    }
//-------------------------------------------------------------------------------------------------//
    public void setConferanceId(String s){
        conferanceId = s;
    }
//-------------------------------------------------------------------------------------------------//
    public void setloginedState(boolean login){
        logined = login;
    }
//-------------------------------------------------------------------------------------------------//
    public void SetRoom(){
        // Delegates to app().room(); it is called from onCreateView before any matching runs.
        app().room();
    }
//-------------------------------------------------------------------------------------------------//
    public void SendMathching(){

        Log.e(TAG, " 4 . sendMatching");

        // restartLoader discards any earlier matching loader, so each call sends a fresh request;
        // the empty bundle is fine because matching reads nothing from it.
        getLoaderManager().restartLoader(matchingId, new Bundle(), this);

    }
//-------------------------------------------------------------------------------------------------//
    public void SendCreateRequest(String conferanceId){

        Log.e(TAG, "SendCreateRequest");

        Bundle b = new Bundle();
        b.putSerializable("conferanceId", conferanceId);

        // With no filters, the create call goes through the LoaderManager so its reply reaches
        // onLoadFinished; with filters, CreateAsyncTask sends them with the id instead.
        String[] stringFilter  =  getFilterArray();
        if(stringFilter.length == 0){
            getLoaderManager().restartLoader(createId, b, this);
        }
        else {

            CreateAsyncTask createAsyncTask = new CreateAsyncTask(Constants.create,AccessToken.getCurrentAccessToken().getToken(),conferanceId,stringFilter);

            createAsyncTask.execute();

        }
    }
    //--------------------------------------------------------------------------------------------------//
    public void SendConnectRequest(String conferanceId){

        Log.e(TAG, "sendConnectRequest");

        Bundle b = new Bundle();
        b.putString("conferanceId", conferanceId);

        // restartLoader replaces any earlier connect loader, so each call sends a new request for
        // this id.
        getLoaderManager().restartLoader(connectId, b, this);

    }


}
