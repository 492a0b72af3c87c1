/*
 * Fetches the visitor form configuration for one visitor and lead session on its own thread and
 * stores the result in SdkState. startFetch starts the thread only when both ids are non-null. An
 * empty form sets the loading flag; otherwise the form becomes a VisitorChat, blank form messages
 * get localized default prompts by field, and either the last message becomes the current chat
 * (conversation form type) or the whole chat becomes the current operator. After a 200 response
 * the optional FormListener is called through the app handler.
 */
package app.callbacks;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.ChatMessage;
import app.chat.VisitorChat;
import app.chat2.AppContext;
import app.chat2.StringRes;
import app.helpers.ChatUtils;
import app.helpers.SdkState;
import app.io.StreamUtils;
import app.json.JsonParser;
import app.config.ApiConfig;

public class VisitorFormFetcher extends Thread {
    public String visitorId;
    public String leadSessionId;
    public FormListener listener;

    public VisitorFormFetcher(String visitorId,String leadSessionId){
        this.visitorId=visitorId;
        this.leadSessionId=leadSessionId;
    }
    /**
     * When either id is null the thread is never started and the listener never fires.
     */
    public void startFetch(){
        if(visitorId!=null && leadSessionId!=null){
            this.start();
        }
    }

    public void setListener(FormListener listener){
        this.listener=listener;
    }

    @Override
    public void run() {
        String urlString = ApiConfig.getBaseUrl()+"/"+ChatUtils.getScreenName()+ "/fetchvisitorconfigurations.ls";
        urlString += "?avuid="+visitorId+"&lsid="+leadSessionId;
        // Example: visitorId "v1", leadSessionId "s2" and no active conversation give the query
        // ?avuid=v1&lsid=s2&clear_context=true.
        if(!ChatUtils.isConversationActive())
            urlString+="&clear_context=true";

        ChatUtils.log("Form: API url: "+urlString);
        try {
            HttpURLConnection urlConnection = ChatUtils.prepareConnection((HttpURLConnection) new URL(urlString).openConnection());
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setInstanceFollowRedirects(true);
            // An IOException here is not turned into a code as in the presence fetch; it reaches
            // the outer catch and the listener is not called.
            int responseCode = urlConnection.getResponseCode();
            ChatUtils.log("Form: API resp code: "+responseCode);

            if (responseCode == 200) {
                String result = StreamUtils.readString(urlConnection.getInputStream());
                ChatUtils.log("Form: API resp: "+result);
                // Expected shape: a JSON array whose first element holds an objString object,
                // which in turn holds form.
                Hashtable<String, Object> form = ((Hashtable<String, Hashtable>) ((ArrayList<Object>) JsonParser.parse(result)).get(0)).get("objString");
                form=(Hashtable<String, Object>) form.get("form");
                // A present but empty form only sets loading; a null form takes the else branch.
                if(form!=null && form.isEmpty()){
                    SdkState.setLoading(true);
                }else {
                    SdkState.setLoading(false);
                    VisitorChat currentChat = new VisitorChat(form);
                    ArrayList<ChatMessage> messages = currentChat.getMessages();
                    for (ChatMessage message : messages) {
                        // Empty form messages get a default prompt for their field
                        if (message.getMeta() != null && message.getMessage().trim().length() == 0) {
                            // Stays empty for unrecognised field names, or when the meta has
                            // neither field name nor suggestions, so such messages are set to
                            // blank text.
                            String text="";
                            if(message.getMeta().getFieldName()!=null){
                                String fieldName=message.getMeta().getFieldName();
                                if (fieldName.equalsIgnoreCase("visitor_name")) {
                                    text=AppContext.getInstance().getApplication().getString(StringRes.visitorNameRes);
                                }else if (fieldName.equalsIgnoreCase("visitor_email")) {
                                    text=AppContext.getInstance().getApplication().getString(StringRes.visitorEmailRes);
                                }else if (fieldName.equalsIgnoreCase("visitor_phone")) {
                                    text=AppContext.getInstance().getApplication().getString(StringRes.visitorPhoneRes);
                                }else if (fieldName.equalsIgnoreCase("campaign")) {
                                    text=AppContext.getInstance().getApplication().getString(StringRes.campaignRes);
                                }
                            }else if(message.getMeta().getSuggestions()!=null){
                                // The fallback prompt applies only to messages with suggestions
                                // and no field name.
                                text=AppContext.getInstance().getApplication().getString(StringRes.fallbackRes);
                            }
                            message.setMessage(text);
                        }

                    }
                    // Conversation forms keep only the last message as the current chat; any other
                    // form type stores the whole chat.
                    if(currentChat.getFormType().equalsIgnoreCase("conversation")){
                        SdkState.setCurrentChat(messages.get(messages.size()-1));

                    }else{
                        SdkState.setCurrentOperator(currentChat);
                    }
                }
                // The listener is read when the posted runnable runs, not when it is posted; a
                // non-200 response skips this post entirely.
                AppContext.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)
                            listener.onFormLoaded();
                    }
                });
            }

        }catch (Exception e){
            ChatUtils.logException(e);
        }
    }

    /**
     * Callback run on the app handler once a 200 response has been processed.
     */
    public interface FormListener{
        void onFormLoaded();
    }
}
