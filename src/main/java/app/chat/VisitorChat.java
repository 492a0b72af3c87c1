package app.chat;

import java.util.ArrayList;
import java.util.Hashtable;

import app.json.JsonParser;

/**
 * Chat data read from a hashtable: visitor question, form type, department name, title and messages.
 */
public class VisitorChat {
    /**
     * The question provided by the visitor
     */
    public String visitorQuestion;
    /**
     * The form type
     */
    public String formType;
    /**
     * The department name
     */
    public String departmentName;
    /**
     * The title
     */
    public String title;
    /**
     * The messages
     */
    public ArrayList<ChatMessage> messages;

    /**
     * Fields are cast directly to String; a non-string value for any of these keys throws
     * ClassCastException.
     */
    public VisitorChat(Hashtable jsonObject) {
        this.visitorQuestion = (String) jsonObject.get("visitor_question");
        this.formType = (String) jsonObject.get("form_type");
        this.departmentName = (String) jsonObject.get("dname");
        this.title = (String) jsonObject.get("title");

        // messages stays null, not empty, when "msglist" is absent, so callers must check
        // getMessages() for null.
        final ArrayList jsonArray = (ArrayList) jsonObject.get("msglist");

        if (jsonArray != null) {
            this.messages = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                final Hashtable eachMessage = (Hashtable) jsonArray.get(i);
                this.messages.add(new ChatMessage(eachMessage));
            }
        }
    }

    /**
     * The department name
     */
    public String getDepartmentName() {
        return this.departmentName;
    }

    /**
     * The form type
     */
    public String getFormType() {
        return this.formType;
    }

    /**
     * The messages
     */
    public ArrayList<ChatMessage> getMessages() {
        return this.messages;
    }

    /**
     * The title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Null fields are left out rather than written as nulls, so a round trip through the
     * constructor keeps them null.
     */
    public Hashtable toHashtable() {
        Hashtable jSONObject = new Hashtable();
        if (this.visitorQuestion != null) {
            jSONObject.put("visitor_question", this.visitorQuestion);
        }
        if (this.formType != null) {
            jSONObject.put("form_type", this.formType);
        }
        if (this.departmentName != null) {
            jSONObject.put("dname", this.departmentName);
        }
        if (this.title != null) {
            jSONObject.put("title", this.title);
        }
        if (this.messages != null) {
            // Each message as its hashtable, the form the constructor reads back.
            final ArrayList msglist = new ArrayList();
            for (ChatMessage message : this.messages) {
                msglist.add(message.toHashtable());
            }
            jSONObject.put("msglist", msglist);
        }

        return jSONObject;
    }

    public String toString() {
        return JsonParser.toJson(this.toHashtable());
    }
}
