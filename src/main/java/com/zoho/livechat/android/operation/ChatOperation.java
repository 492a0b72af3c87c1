package com.zoho.livechat.android.operation;

/**
 * The operation the host app hands to ChatHelper.setOperation; the SDK only keeps it.
 */
public class ChatOperation {
}
