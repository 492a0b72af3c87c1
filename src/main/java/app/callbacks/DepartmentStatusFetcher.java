/*
 * Runs as a thread that fetches department presence for one app and merges each returned
 * department's status and queue sizes into the department list cached as JSON under the
 * "android_channel" preference. After a 200 response it stores whether any department is
 * "available" under "embedstatus", refreshes the launcher, completes an optional listener with
 * department models from the repository, sends a local "receivelivechat" broadcast and, unless
 * turned off, posts an operator online/offline event to the app handler. Without a 200 response
 * only the listener is completed. notifyOperatorStatus raises an event only when the status
 * differs from the last one kept in SdkState.
 */
package app.callbacks;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.listeners.DepartmentListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.Agent;
import app.chat2.AppContext;
import app.chat2.DepartmentModel;
import app.chat4.AppPrefs;
import app.chat4.ChatHelper;
import app.config.ApiConfig;
import app.helpers.ChatRepository;
import app.helpers.ChatUtils;
import app.helpers.SdkState;
import app.io.StreamUtils;
import app.json.JsonParser;

//GET Operator status
public class DepartmentStatusFetcher extends Thread {
    /**
     * Application id placed in the presence URL path; run reads it when building the request, so
     * it must be set before start.
     */
    public String appId;
    /**
     * Optional; when null, no department models are built and the DEPARTMENT_API_TIME stamp is not
     * written.
     */
    public DepartmentListener listener=null;
    /**
     * Only gates the operator status event after a 200 response; the broadcast and preference
     * writes happen either way.
     */
    public boolean shouldNotify=true;

    public DepartmentStatusFetcher(String chatAppId){
        appId=chatAppId;
    }

    public DepartmentStatusFetcher(String appId, DepartmentListener listener){
        this.appId = appId;
        this.listener = listener;
    }

    /**
     * run reads the flag only at its last step, so set it before start to be sure it applies to
     * this run.
     */
    public void setShouldNotify(boolean notify){
        this.shouldNotify = notify;
    }

    @Override
    public void run() {
        try {
            int responseCode;
            // Example: with screen name "s1" and appId "a7" the request goes to the base URL plus
            // /visitor/v2/s1/apps/a7/presence.
            String targetUrl = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/apps/%2$s/presence", ChatUtils.getScreenName(), appId);
            HttpURLConnection urlConnection;

            URL url = new URL(targetUrl);
            urlConnection = ChatUtils.prepareConnection((HttpURLConnection)url.openConnection());
            // 30-second connect and read limits; reaching either raises an IOException, which the
            // catch below turns into code -1.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
            try {
                responseCode = urlConnection.getResponseCode();
            } catch (IOException e) {
                // No answer (network failure or timeout) is handled like a non-200 response.
                ChatUtils.logException(e);
                responseCode = -1;
            }

            if ((responseCode == 200)) {
                // Becomes true if at least one returned department with a status field reports
                // "available", case ignored; stays false on an empty or missing departments array.
                boolean hasActiveDept = false;
                // Starts empty so that, with no cached channel data, the saved JSON holds just the
                // departments list.
                Hashtable<String, Object> output = new Hashtable<>();
                SharedPreferences pref = AppPrefs.getPreferences();
                ArrayList<Hashtable<String, Object>> deptList = new ArrayList<>();
                if (pref != null){
                    // Cached channel JSON; its departments array is the list updated in place
                    // below, so departments absent from the cache are never added.
                    String info = pref.getString("android_channel", null);
                    if(info!=null){
                        output=(Hashtable) JsonParser.parse(info);
                        if(output!=null)
                            deptList= (ArrayList<Hashtable<String, Object>>) output.get("departments");
                    }
                }

                Hashtable deptData = (Hashtable) JsonParser.parse(StreamUtils.readString(urlConnection.getInputStream()));
                if (deptData != null && deptData.containsKey("data")) {
                    Hashtable data=(Hashtable) deptData.get("data");
                    if (data.containsKey("departments")){
                        ArrayList<Hashtable<String, Object>> returnedDepts = (ArrayList<Hashtable<String, Object>>) data.get("departments");
                        if(returnedDepts!=null){
                            // For each returned department with a status, the cached entry with
                            // the same id (case ignored) receives status and both queue sizes; the
                            // inner loop stops at the first match, and entries without status are
                            // left out of the merge.
                            for (int i = 0; i < returnedDepts.size(); i++) {
                                Hashtable<String, Object> innerData = returnedDepts.get(i);
                                // Queue values are read for every entry but only stored when the
                                // entry has a status and its id matches a cached one.
                                int queueCount = ChatUtils.asInt(innerData.get("current_queue_size"));
                                int departmentLimit = ChatUtils.asInt(innerData.get("queue_size"));
                                if (innerData.containsKey("status")) {
                                    String status = ChatUtils.asString(innerData.get("status"));
                                    if (status.equalsIgnoreCase("available")) {
                                        hasActiveDept = true;
                                    }
                                    String id = ChatUtils.asString(innerData.get("id"));
                                    for (int j = 0; j < deptList.size(); j++) {
                                        Hashtable<String, Object> details = deptList.get(j);
                                        String savedId = ChatUtils.asString(details.get("id"));
                                        if (id.equalsIgnoreCase(savedId)) {
                                            details.put("status", status);
                                            details.put("current_queue_size", queueCount);
                                            details.put("queue_size", departmentLimit);
                                            // details is the object already held at index j, so
                                            // this stores the same reference again.
                                            deptList.set(j, details);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Written back even when the response had no departments, so the cache then keeps
                // its earlier entries unchanged.
                output.put("departments", deptList);
                if(pref!=null) {
                    SharedPreferences.Editor editor = pref.edit();
                    // embedstatus reflects only this response: false unless some department
                    // reported available.
                    editor.putBoolean("embedstatus", hasActiveDept);
                    String resultString = JsonParser.toJson(output);
                    editor.putString("android_channel", resultString);
                    editor.apply();
                    // apply updates the in-memory preferences at once, so the launcher refresh
                    // sees the new values.
                    if(AppContext.getInstance()!=null)
                        AppContext.getInstance().refreshLauncher();
                }
                if (listener != null) {
                    ArrayList<DepartmentModel> models = new ArrayList<>();
                    // Each model carries id, name and whether the department can take a chat; a
                    // null or empty repository list yields an empty model list.
                    ArrayList<Agent> departments = ChatRepository.getDepartments(false,null);
                    if(departments!=null && departments.size()>0){
                        for (int i = 0; i < departments.size(); i++) {
                            Agent department=departments.get(i);
                            models.add(new DepartmentModel(department.getId(),department.getName(),department.canTakeChat()));
                        }
                    }
                    if (pref != null) {
                        SharedPreferences.Editor editor = pref.edit();
                        // Stamps the server time of this department fetch; the failure branch
                        // below writes the same key.
                        editor.putLong("DEPARTMENT_API_TIME",ChatHelper.getServerTime());
                        editor.apply();
                    }
                    listener.onSuccess(models);
                }
                // Local broadcast lets in-process receivers reload app status after the cache
                // update.
                Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "appstatus");
                LocalBroadcastManager.getInstance(AppContext.getInstance().getApplication()).sendBroadcast(intent);

                try {
                    // Copied into an effectively final local because the anonymous Runnable
                    // captures it.
                    boolean finalHasActiveDept = hasActiveDept;
                    if(shouldNotify)
                    AppContext.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyOperatorStatus(finalHasActiveDept);
                        }
                    });
                }catch (Exception e){
                    ChatUtils.logException(e);
                }
            }else{
                // A non-200 response or no answer still completes the listener with locally known
                // departments, so callers always receive onSuccess and never see a failure.
                if (listener != null) {
                    ArrayList<DepartmentModel> models = new ArrayList<>();
                    ArrayList<Agent> departments=ChatRepository.getDepartments(false,null);
                    if(departments!=null && departments.size()>0){
                        for (int i = 0; i < departments.size(); i++) {
                            Agent department=departments.get(i);
                            models.add(new DepartmentModel(department.getId(),department.getName(),department.canTakeChat()));
                        }
                    }
                    SharedPreferences sharedPref=AppPrefs.getPreferences();
                    if(sharedPref!=null){
                        SharedPreferences.Editor editor=sharedPref.edit();
                        editor.putLong("DEPARTMENT_API_TIME",ChatHelper.getServerTime());
                        editor.apply();
                    }
                    listener.onSuccess(models);
                }

            }

        }catch (Exception e){
            // Any other exception, such as a bad URL or a parse or cast failure, is only logged,
            // and the listener then gets no callback.
            ChatUtils.logException(e);
        }
    }

    /**
     * Edge-triggered: with no status recorded yet the event always fires, afterwards only on
     * change. Example: calls with true, true, false raise OPERATOR_ONLINE once, then
     * OPERATOR_OFFLINE.
     */
    public static void notifyOperatorStatus(boolean status){
        try{
            if(SdkState.getLastOperatorStatus()==null || status!=SdkState.getLastOperatorStatus()){
                String title;
                if(status) {
                    title = "OPERATOR_ONLINE";
                }else{
                    title = "OPERATOR_OFFLINE";
                }
                ChatUtils.triggerEvent(title, null, null);
                // Recorded after triggering, so if triggerEvent throws, the status is not stored
                // and the next call raises the event again.
                SdkState.setLastOperatorStatus(status);
            }
        }catch (Exception e){
            ChatUtils.logException(e);
        }
    }

}
