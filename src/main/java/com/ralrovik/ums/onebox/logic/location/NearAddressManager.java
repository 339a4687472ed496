/*
 * Searches a Places endpoint for places around a coordinate and fills a list the caller supplies.
 * Each request method stores that list in a shared field, builds the query URL and starts a worker
 * thread running RequestRunnable. The worker fetches the reply and parses the JSON into
 * NearAddressInfo objects, appending them to the stored list before reporting success or failure
 * through the listener. Results go to the list passed by the most recent call, so callers should
 * read it only after the listener fires.
 */
package com.ralrovik.ums.onebox.logic.location;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearAddressManager extends BaseAction {

    private static NearAddressManager instance = null;

    /**
     * Caller's list, replaced by each request call and appended to (never cleared) by the parser
     * on the worker thread.
     */
    private List<NearAddressInfo> nearAddressValue = null;

    public static synchronized NearAddressManager getInstance() {
        if (instance == null) {
            instance = new NearAddressManager();
        }
        return instance;
    }

    /**
     * Nearby search with a fixed 500 m radius; returns at once and answers later through the
     * listener. For lat 48.1, lon 11.5 and an English locale the query reads
     * location=48.1,11.5&radius=500&sensor=false&language=en, then the key.
     */
    public void getNearAddress(List<NearAddressInfo> nearAddress, ActionHandlerListener listener, double lat, double lon) {
        nearAddressValue = nearAddress;
        StringBuffer url = new StringBuffer();
        url.append(SettingManager.getInstance().getGooglePlacesUrl()).append("/maps/api/place/search/json?location=");
        url.append(lat).append(",").append(lon);
        url.append("&radius=500&sensor=false&language=").append(Locale.getDefault().getLanguage());
        // Appended last because the log line cuts the URL at "&key=", so nothing from here on is
        // printed.
        url.append("&key=").append(RalroVikDroid.getContext().getString(R.string.google_api_key));

        // the key is left out of the log
        LogUtil.i("tag", "near address url ==" + url.substring(0, url.indexOf("&key=")));

        // Each call gets its own new thread; requests are not queued or shared.
        new Thread(new RequestRunnable(listener, ActionHandlerListener.ActionTypes.GET_NEAR_ADDRESS, url.toString())).start();
    }

    /**
     * Same search as getNearAddress, but with a 5000 m radius and a name filter.
     */
    public void searchNearAddressbyName(List<NearAddressInfo> nearAddress, ActionHandlerListener listener,
                                        double lat, double lon, String name) {
        nearAddressValue = nearAddress;
        StringBuffer url = new StringBuffer();
        url.append(SettingManager.getInstance().getGooglePlacesUrl()).append("/maps/api/place/search/json?location=");
        url.append(lat).append(",").append(lon);
        url.append("&radius=5000&sensor=false&language=").append(Locale.getDefault().getLanguage());
        try {
            // Encoding makes the name valid inside a query string, e.g. "City Hall" becomes
            // City+Hall.
            url.append("&name=").append(URLEncoder.encode(name, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            this.handleActionFailure(ActionHandlerListener.ActionTypes.GET_NEAR_ADDRESS, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
        }

        url.append("&key=").append(RalroVikDroid.getContext().getString(R.string.google_api_key));

        // the key is left out of the log
        LogUtil.i("tag", "near address url ==" + url.substring(0, url.indexOf("&key=")));

        new Thread(new RequestRunnable(listener, ActionHandlerListener.ActionTypes.GET_NEAR_ADDRESS, url.toString())).start();
    }

    /**
     * Runs one request and maps each failing stage to its own error type; being an inner class
     * lets it call the outer handler methods and parser from this worker thread.
     */
    class RequestRunnable implements Runnable {

        private ActionHandlerListener listener;

        private ActionHandlerListener.ActionTypes action;

        private String url;

        public RequestRunnable(ActionHandlerListener listener, ActionHandlerListener.ActionTypes actionType, String url) {
            this.listener = listener;
            this.action = actionType;
            this.url = url;
        }

        @Override
        public void run() {

            String responseStr = null;

            try {
                // Any exception from the request, not only a timeout, is reported as
                // ERROR_HTTP_TIMEOUT and ends the run.
                responseStr = HttpsUtil.sendGoogleRequest(url);
            } catch (Exception e) {
                e.printStackTrace();
                handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_HTTP_TIMEOUT, null, listener);
                return;
            }

            if (StringUtil.isNullOrEmpty(responseStr)) {
                // error
                handleActionFailure (action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
            }  else {
                // ok
                try {
                    JSONObject ro = new JSONObject(responseStr);
                    // A body that is not a JSON object fails here with ERROR_PARSE_DATA.
                    parseNearAddJson(ro, action, listener);
                } catch (JSONException e) {
                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, null, listener);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A missing status is reported as an invalid parameter; any status other than "OK", or a
     * JSONException, is a parse error. An "OK" reply without results still succeeds and adds
     * nothing. If an entry fails midway, entries before it remain in the list.
     */
    public void parseNearAddJson(JSONObject nearsObj, ActionHandlerListener.ActionTypes actionType, ActionHandlerListener listener) {
        if (nearsObj.has("status")) {
            try {
                String status = nearsObj.getString("status");
                if ("OK".equals(status)) {
                    JSONObject nearAddressObj = null;
                    if (nearsObj.has("results")) {
                        JSONArray results = nearsObj.getJSONArray("results");

                        for (int n = 0; n < results.length(); n++) {
                            nearAddressObj = results.getJSONObject(n);
                            NearAddressInfo nearAddres = parseNearAddJson(nearAddressObj);
                            nearAddressValue.add(nearAddres);
                        }
                    }
                    handleActionSuccess(actionType, null, listener);
                }  else {
                    handleActionFailure(actionType, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, null, listener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handleActionFailure(actionType, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, null, listener);
            }
        } else {
            handleActionFailure(actionType, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
        }
    }

    /**
     * Reads geometry.location lat/lng, name and vicinity, and also requires a types array; if any
     * is missing a JSONException is thrown, which the caller reports as a parse failure.
     */
    public NearAddressInfo parseNearAddJson(JSONObject nearAddress) throws JSONException {
        NearAddressInfo nearAddres = new NearAddressInfo();
        JSONObject locationObj = nearAddress.getJSONObject("geometry")
                .getJSONObject("location");
        nearAddres.setLat(locationObj.getDouble("lat"));
        nearAddres.setLng(locationObj.getDouble("lng"));
        nearAddres.setName(nearAddress.getString("name"));
        nearAddres.setVicinity(nearAddress.getString("vicinity"));

        List<String> type = new ArrayList<String>();
        JSONArray types = nearAddress.getJSONArray("types");
        for (int n = 0; n < types.length(); n++) {
            type.add(types.getString(n));
        }
        return nearAddres;
    }
}
