/*
 * Holds the state of one visitor chat as a mutable record: public fields, each with a getter and a
 * setter. Most setters store their argument unchanged. setRating and setChatStatus instead take
 * integer codes and store a word, so the getters for those two return strings. toString prints
 * every field on one line.
 */
package app.chat2;

public class VisitorChat {

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }

    public void setRating(int rating) {
        // Codes 1, 2 and 3 map to "sad", "neutral" and "happy". Any other value, such as 0 or 4,
        // stores null, so getRating then returns null.
        this.rating = rating == 1 ? "sad" : rating == 2 ? "neutral" : rating == 3 ? "happy" : null;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * The fields are public, so callers may also assign them directly. Only the setters translate
     * rating and status codes; a direct write stores whatever string is given.
     */
    public String chatId;
    public String question;
    public String attenderName;
    public String attenderEmail;
    public String attenderId;
    public boolean isBotAttender;
    public String departmentName;
    public String chatStatus;
    public String feedback;
    public String rating;
    public String lastMessage;
    public long lastMessageTime;
    public String lastMessageSender;
    /**
     * Both counts start at 0 until a setter or a direct write changes them.
     */
    public int unreadCount = 0;
    public int queuePosition = 0;

    public String getAttenderEmail() {
        return attenderEmail;
    }

    public String getAttenderId() {
        return attenderId;
    }

    public String getAttenderName() {
        return attenderName;
    }

    public String getChatId() {
        return chatId;
    }

    public String getChatStatus() {
        return chatStatus;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getLastMessageSender() {
        return lastMessageSender;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public String getQuestion() {
        return question;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public String getRating() {
        return rating;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isBotAttender() {
        return isBotAttender;
    }

    public void setAttenderEmail(String attenderEmail) {
        this.attenderEmail = attenderEmail;
    }

    public void setAttenderId(String attenderId) {
        this.attenderId = attenderId;
    }

    public void setAttenderName(String attenderName) {
        this.attenderName = attenderName;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setChatStatus(int chatStatus) {
        // The status code is used as an array index. For example, 2 gives "CONNECTED", both 1 and
        // 5 give "WAITING", and 0 gives an empty string. A code below 0 or above 7 throws
        // ArrayIndexOutOfBoundsException.
        String[] chatStatuses = {"", "WAITING", "CONNECTED", "MISSED", "CLOSED", "WAITING", "TRIGGERED", "PROACTIVE"};
        this.chatStatus = chatStatuses[chatStatus];
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setBotAttender(boolean botAttender) {
        isBotAttender = botAttender;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageSender(String lastMessageSender) {
        this.lastMessageSender = lastMessageSender;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, including the numbers and the boolean. A null
        // field prints as null inside them, e.g. rating = 'null'.
        return "VisitorChat { chatid = '" + this.chatId + "', question = '" + this.question
                + "', attenderName = '" + this.attenderName
                + "', attenderEmail = '" + this.attenderEmail
                + "', attenderId = '" + this.attenderId
                + "', isBotAttender = '" + this.isBotAttender
                + "', departmentName = '" + this.departmentName
                + "', chatStatus = '" + this.chatStatus
                + "', unreadCount = '" + this.unreadCount
                + "', feedback = '" + this.feedback
                + "', rating = '" + this.rating
                + "', queuePosition = '" + this.queuePosition
                + "', lastMessage = '" + this.lastMessage
                + "', lastMessageTime = '" + this.lastMessageTime
                + "', lastMessageSender = '" + this.lastMessageSender + "'}";
    }
}
