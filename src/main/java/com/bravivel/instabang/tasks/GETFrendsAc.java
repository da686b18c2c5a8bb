/*
 * Issues the same token-carrying GET as a framework loader, not a support-library one, but hands
 * back the reply unparsed. "code" holds the status as a string, and on a 200 "friend" holds the
 * raw body for the caller to parse. A 400 or any other status returns the map with "code" only,
 * and a URI or I/O exception returns null instead.
 */
package com.bravivel.instabang.tasks;

import android.content.AsyncTaskLoader;
import android.content.Context;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GETFrendsAc extends AsyncTaskLoader<HashMap<String, String>> {
    String targetUrl;
    String access_token;
    String TAG="GETFrends";


    public GETFrendsAc(Context context, String targetUrl, String access_token) {
        super(context);
        this.targetUrl = targetUrl;
        this.access_token = access_token;
    }

    @Override
    public HashMap<String, String> loadInBackground() {
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            // access_token is concatenated without encoding; a character the URI parser rejects
            // raises URISyntaxException and a null result.
            URI url = new URI(
                    targetUrl + "?access_token="
                            + access_token
            );

                Log.e(TAG, "GETFrends url is   : " + targetUrl);
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(url);
                HttpResponse response = httpClient.execute(request);
                // Written before the status checks, so every map result carries the status even
                // when nothing else is added.
                data.put("code", ""+response.getStatusLine().getStatusCode());
                if(response.getStatusLine().getStatusCode()==200) {
                    HttpEntity httpEntity = response.getEntity();
                    String lines = EntityUtils.toString(httpEntity);
                    Log.e(TAG, "GETFrends lines is   : " + lines);
                    // The body is stored exactly as received, so no JSON error can arise here;
                    // parsing and its failures belong to whoever reads "friend".
                    data.put("friend",lines);
                }else if(response.getStatusLine().getStatusCode()==400){
                    return data;
                }
            Log.e(TAG, "GETAsyncLoader data is   : " + data);
        }  catch (MalformedURLException e) {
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
        }
        return data;
    }

    /**
     * Maps elements by position: an object becomes a Friend under "friend"+i, a string is stored
     * under the bare index, and other types are skipped. name, gender, id, fbFriend, online and
     * country are required, since get and getString throw JSONException when a key is absent.
     * fbFriend must be a JSON boolean, and online counts as true only when its text is "1".
     */
    private void GetJsonArray(HashMap<String, Object> data, JSONArray jsonarray) throws JSONException {
            for(int i=0;i<jsonarray.length();i++){
                if(jsonarray.get(i) instanceof JSONObject){
                    JSONObject obj=jsonarray.getJSONObject(i);
                    Log.e(TAG, "JSONException "+obj.get("name").toString()+" / "+obj.get("gender").toString()+"  / "+obj.get("id").toString());

                    Friend f= new Friend();
                    f.setName(obj.get("name").toString());
                    f.setGender(obj.get("gender").toString());
                    f.setId(obj.get("id").toString());
                    f.setFbFriend((Boolean) obj.get("fbFriend"));
                    if(obj.get("online").toString().equals("1"))
                        f.setOnline(true);
                    else
                        f.setOnline(false);
                    f.setCountry(obj.getString("country"));
                    if(obj.has("picture")){
                        f.setPictureAvatar(obj.getString("picture"));
                    }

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
     * Treats every value of the object as an array; a non-array value throws JSONException.
     * Non-empty arrays go through GetJsonArray into one map with index-based keys, so equal
     * indexes from different arrays overwrite each other, and an empty array maps "list" to null.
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
