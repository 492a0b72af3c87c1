/*
 * Lists kinds of message; CHAT is currently its only constant.
 */
package app.chat2;

public enum MessageKind {
    CHAT;
}
