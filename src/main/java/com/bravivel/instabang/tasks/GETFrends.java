/*
 * Fetches a friends list with a GET to targetUrl carrying access_token as its only query
 * parameter, and turns the reply into a map for the loader's result. loadInBackground stores the
 * status under "code" and parses JSON only from a 200 body. An object goes key by key through
 * GetJsonObject, which hands each array to GetJsonArray, and that writes one Friend per object
 * element into the same shared map. A null result means an exception was caught; a map means the
 * request completed.
 */
package com.bravivel.instabang.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.bravivel.instabang.utils.POJO.Filters;
import com.bravivel.instabang.utils.POJO.Friend;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GETFrends extends AsyncTaskLoader<HashMap<String, Object>> {
    String targetUrl;
    String access_token;
    String TAG="GETFrends";


    public GETFrends(Context context, String targetUrl, String access_token) {
        super(context);
        this.targetUrl = targetUrl;
        this.access_token = access_token;
    }

    @Override
    public HashMap<String, Object> loadInBackground() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        try {
            // The token is appended unencoded, so a character the URI parser rejects, such as a
            // space, ends in URISyntaxException and a null result.
            URI url = new URI(
                    targetUrl + "?access_token="
                            + access_token
            );

                Log.e(TAG, "GETFrends url is   : " + targetUrl);
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(url);
                HttpResponse response = httpClient.execute(request);
                // Stored before the branches, so every map result has it; a status such as 500
                // returns with "code" alone.
                data.put("code", ""+response.getStatusLine().getStatusCode());
                if(response.getStatusLine().getStatusCode()==200) {
                    HttpEntity httpEntity = response.getEntity();
                    String lines = EntityUtils.toString(httpEntity);
                    Log.e(TAG, "GETFrends lines is   : " + lines);
                    // nextValue reads only the first JSON value to learn its type, and the body is
                    // then parsed again in full as that type; a body starting with a string or
                    // number matches neither branch.
                    Object json = new JSONTokener(lines).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject obj = new JSONObject(lines);
                        GetJsonObject(data, obj);
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonarray = new JSONArray(lines);
                        GetJsonArray(data, jsonarray);
                    }
                }else if(response.getStatusLine().getStatusCode()==400){
                    return data;
                }
            Log.e(TAG, "GETAsyncLoader data is   : " + data);
        }catch (HttpHostConnectException e){
            Log.e(TAG, "HttpHostConnectException " + e);
            e.printStackTrace();
            data=null;
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException " + e);
            e.printStackTrace();
            data=null;
        } catch (IOException e) {
            Log.e(TAG, "IOException " + e);
            e.printStackTrace();
            data=null;
        } catch (URISyntaxException e) {
            Log.e(TAG, "URISyntaxException " + e);
            e.printStackTrace();
            data=null;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e);
            e.printStackTrace();
            data=null;
        }
        return data;
    }

    /**
     * Keys come from position: an object element becomes a Friend under "friend"+i, a string is
     * stored under the bare index, and other types are skipped, so ["a", {...}] yields "0" mapped
     * to "a" and "friend1" mapped to a Friend.
     */
    private void GetJsonArray(HashMap<String, Object> data, JSONArray jsonarray) throws JSONException {
            for(int i=0;i<jsonarray.length();i++){
                if(jsonarray.get(i) instanceof JSONObject){
                    JSONObject obj=jsonarray.getJSONObject(i);
                    Log.e(TAG, "JSONException +"+obj);
                    Log.e(TAG, "JSONException "+obj.get("name").toString()+" / "+obj.get("gender").toString()+"  / "+obj.get("id").toString());

                    // get and getString throw JSONException for an absent key, so one element
                    // lacking name, gender, id, fbFriend, online, country or birthday nulls the
                    // whole result; picture and the four filter fields are optional.
                    Friend f= new Friend();
                    f.setName(obj.get("name").toString());
                    f.setGender(obj.get("gender").toString());
                    f.setId(obj.get("id").toString());
                    // fbFriend must be a JSON true or false; a quoted "true" fails the cast.
                    f.setFbFriend((Boolean) obj.get("fbFriend"));
                    // Compared as text, so 1 and "1" mean online, while true or 0 mean offline.
                    if(obj.get("online").toString().equals("1"))
                        f.setOnline(true);
                    else
                        f.setOnline(false);
                    f.setCountry(obj.getString("country"));
                    if(obj.has("picture")){
                        f.setPictureAvatar(obj.getString("picture"));
                    }
                    f.setBirthday(obj.get("birthday").toString());
                    Filters filters=new Filters();
                    if(obj.has("school"))
                        filters.setSchool(obj.get("school").toString());
                    if(obj.has("organization"))
                        filters.setOrganization(obj.get("organization").toString());
                    if(obj.has("work"))
                        filters.setWork(obj.get("work").toString());
                    if(obj.has("religion"))
                        filters.setReligion(obj.get("religion").toString());
                    f.setfilters(filters);
                    data.put("friend"+i,f);
                }else if(jsonarray.get(i) instanceof String){
                    data.put(""+i,jsonarray.get(i).toString());
                }

            }

    }


    /**
     * Every value must be an array, or getJSONArray throws and the result becomes null. All arrays
     * share one map with index-based keys, so two arrays that both write "friend0" leave the later
     * one's entry; an empty array maps "list" to null.
     */
    private void GetJsonObject(HashMap<String, Object> data, JSONObject obj) throws JSONException {
        Iterator<String> iter = obj.keys();

            while (iter.hasNext()) {
                String key = iter.next();


                    JSONArray value = obj.getJSONArray(key);
                    if(value.length()>0){
                    GetJsonArray(data, value);
                    }else   data.put("list", null);

            }

    }
}
