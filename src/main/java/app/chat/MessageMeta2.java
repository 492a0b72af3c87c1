/*
 * Holds the metadata attached to a chat message, such as file details, rating, status and user
 * lists, and converts it to and from a loosely typed Hashtable. The Hashtable constructor reads
 * known keys and accepts a second key name for operation user, user list and message time. toMap
 * writes only the fields that are set, under one key name each, and toString turns that map into
 * JSON. Two other constructors fill only rating fields or only file fields from local values.
 */
package app.chat;

import java.util.ArrayList;
import java.util.Hashtable;

import app.helpers.ChatUtils;
import app.json.JsonParser;

public class MessageMeta2 {

    public long size;
    public String blurImg;
    public String content;
    public String url;
    public String fileName;
    public String fileId;
    public Hashtable dim;
    public Hashtable opruser;
    public Hashtable userList;
    public String mode;
    public String ratingMessage;
    public String comment;
    public String type;
    /**
     * Both stay 0 when absent, and toMap treats 0 as unset.
     */
    public long msgTime, userId;
    public ArrayList rejectedUsers;
    public int rating;
    public Hashtable transferDetails;
    public boolean hideEmailView = false;
    public int statusCode;
    public String statusText;

    /**
     * Each field is set only when its key is present, so absent keys leave Java defaults of null,
     * 0 or false. Nested values are cast directly. A dim, opruser, user list or transfer details
     * value that is not a Hashtable, or a rejected_users value that is not an ArrayList, throws
     * ClassCastException out of this constructor; the Cursor constructor in ChatMessage2 catches
     * and logs it.
     */
    public MessageMeta2(Hashtable meta) {

        if (meta.containsKey("mode")) {
            mode = ChatUtils.asString(meta.get("mode"));
        }

        if (meta.containsKey("fileId")) {
            fileId = ChatUtils.asString(meta.get("fileId"));
        }

        if (meta.containsKey("content")) {
            content = ChatUtils.asString(meta.get("content"));
        }

        if (meta.containsKey("blurimg")) {
            blurImg = ChatUtils.asString(meta.get("blurimg"));
        }

        if (meta.containsKey("size")) {
            size = ChatUtils.asLong(meta.get("size"));
        }

        if (meta.containsKey("fName")) {
            fileName = ChatUtils.asString(meta.get("fName"));
        }

        if (meta.containsKey("url")) {
            url = ChatUtils.asString(meta.get("url"));
        }

        if (meta.containsKey("dim")) {
            dim = (Hashtable) meta.get("dim");
        }

        // The short key wins when both are present. For example, a map with only operation_user
        // fills opruser, and toMap later writes it back under opruser.
        if (meta.containsKey("opruser")) {
            opruser = (Hashtable) meta.get("opruser");
        } else if(meta.containsKey("operation_user")) {
            opruser = (Hashtable) meta.get("operation_user");
        }

        if (meta.containsKey("userlist")) {
            userList = (Hashtable) meta.get("userlist");
        } else if(meta.containsKey("user_list")) {
            userList = (Hashtable) meta.get("user_list");
        }

        if (meta.containsKey("transferdetails")) {
            this.transferDetails = (Hashtable) meta.get("transferdetails");
        }

        if (meta.containsKey("hideemailview")) {
            hideEmailView = ChatUtils.asBoolean(meta.get("hideemailview"));
        }

        if (meta.containsKey("ratingmessage")) {
            ratingMessage = ChatUtils.asString(meta.get("ratingmessage"));
        }

        if (meta.containsKey("rating")) {
            rating = ChatUtils.asInt(meta.get("rating"));
        }

        // Unlike the other keys, these two are read without a presence check, so a missing key
        // gives whatever ChatUtils returns for null.
        statusCode = ChatUtils.asInt(meta.get("status_code"));
        statusText = ChatUtils.asString(meta.get("status_text"));

        // msg_time takes priority over time; only one of them is used.
        if (meta.containsKey("msg_time")) {
            msgTime = ChatUtils.asLong(meta.get("msg_time"));
        }
        else if (meta.containsKey("time")) {
            msgTime = ChatUtils.asLong(meta.get("time"));
        }

        if (meta.containsKey("userid")) {
            userId = ChatUtils.asLong(meta.get("userid"));
        }

        if(meta.containsKey("type")) {
            type = ChatUtils.asString(meta.get("type"));
        }

        if(meta.containsKey("comment")) {
            comment = ChatUtils.asString(meta.get("comment"));
        }

        if (meta.containsKey("rejected_users")) {
            rejectedUsers = (ArrayList) meta.get("rejected_users");
        }
    }

    /**
     * Builds rating-only metadata; toMap then emits just rating, when nonzero, and ratingmessage,
     * when non-null.
     */
    public MessageMeta2(int rating, String ratingMessage) {
        this.rating = rating;
        this.ratingMessage = ratingMessage;
    }

    /**
     * Builds file metadata from local values; fields not assigned here keep their defaults and are
     * left out of toMap.
     */
    public MessageMeta2(String data, String blurImg, Hashtable meta, long length, String fileName, String fileId, long msgTime) {
        this.content = data;
        this.blurImg = blurImg;
        this.dim = meta;
        this.size = length;
        this.fileName = fileName;
        this.url = fileId;
        this.msgTime = msgTime;
    }

    public Hashtable getOpRuser() {
        return opruser;
    }

    public String getBlurImg() {
        return blurImg;
    }

    public String getUrl() {
        return url;
    }

    public String getComment() {
        return comment;
    }

    public Hashtable getDim() {
        return dim;
    }

    public int getRating() {
        return rating;
    }

    public Hashtable getUserList() {
        return userList;
    }

    public String getRatingMessage() {
        return ratingMessage;
    }

    public Hashtable getTransferDetails() {
        return this.transferDetails;
    }

    /**
     * Each field is added only when it differs from its default, so rating 0 with ratingMessage
     * "ok" yields a map holding only ratingmessage. A zero size, rating, status code, time or user
     * id, or a false hideEmailView, is never written and reads back as the same default. Nested
     * maps and lists are put in as the same instances, not copies.
     */
    public final Hashtable toMap() {
        Hashtable ht = new Hashtable();
        if (fileId != null) {
            ht.put("fileId", fileId);
        }

        if (content != null) {
            ht.put("content", content);
        }

        if (blurImg != null) {
            ht.put("blurimg", blurImg);
        }

        if (size != 0) {
            ht.put("size", size);
        }

        if (fileName != null)
            ht.put("fName", fileName);

        if (url != null) {
            ht.put("url", url);
        }

        if (dim != null)
            ht.put("dim", dim);

        if (opruser != null) {
            ht.put("opruser", opruser);
        }

        if (userList != null) {
            ht.put("userlist", userList);
        }

        if (transferDetails != null) {
            ht.put("transferdetails", transferDetails);
        }

        if (mode != null) {
            ht.put("mode", mode);
        }

        if (rating != 0) {
            ht.put("rating", rating);
        }

        if (ratingMessage != null) {
            ht.put("ratingmessage", ratingMessage);
        }

        if (hideEmailView) {
            ht.put("hideemailview", hideEmailView);
        }

        if (statusCode != 0) {
            ht.put("status_code", statusCode);
        }

        if (statusText != null) {
            ht.put("status_text", statusText);
        }

        if (msgTime != 0)
            ht.put("msg_time", msgTime);

        if (userId != 0)
            ht.put("userid", userId);

        if (type != null) {
            ht.put("type" , type);
        }

        if (comment != null) {
            ht.put("comment", comment);
        }

        if (rejectedUsers != null) {
            ht.put("rejected_users", rejectedUsers);
        }

        return ht;
    }

    /**
     * Serializes the result of toMap, so the JSON holds only the set fields, under the key names
     * the Hashtable constructor reads.
     */
    @Override
    public String toString() {
        return JsonParser.toJson(toMap());
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getMode() {
        return mode;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getContent() {
        return content;
    }

    public void setUrl(String fileUrl){
        url = fileUrl;
    }
}
