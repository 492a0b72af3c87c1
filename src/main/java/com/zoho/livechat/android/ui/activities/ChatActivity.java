package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The chat screen of one conversation, opened with its chat id (extra "chid", or "temp_chid" for
 * a new chat). Only its opening is here; the chat screen itself is another part's.
 */
public class ChatActivity extends AppCompatActivity {

    public String chid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chid = getIntent().getStringExtra("chid");
    }
}
