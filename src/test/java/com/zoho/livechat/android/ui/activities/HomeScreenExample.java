/*
 * Drives the home screen end to end under Robolectric and prints what it shows. It starts the chat
 * server, runs the SDK start-up call against it and blocks until the SDK reports enabled. It then
 * opens the home activity on its last tab and waits for the list to get rows. Finally it prints
 * the visible texts as an indented tree and renders the window into target/home.png.
 */
package com.zoho.livechat.android.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.LocalServer;
import app.chat2.AppContext;
import app.helpers.SdkState;
import chatserver.ChatServer;

/**
 * The README's start command (not part of the test run): starts the replacement chat server, makes
 * the SDK's start-up call against it, opens the home screen under Robolectric, prints what it
 * shows and writes target/home.png.
 * mvn -B -q test -Dtest=HomeScreenExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HomeScreenExample {

    @Test
    public void run() throws Exception {
        ChatServer.start(0);
        System.out.println("Chat server: " + ChatServer.baseUrl());
        AppContext.init(RuntimeEnvironment.getApplication(), "app-key", "access-key", ChatServer.baseUrl());
        // The activity is built only after this wait, so the home screen opens on an SDK the
        // start-up call has already enabled.
        LocalServer.await(SdkState::isEnabled);

        SalesIQActivity home = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        // The last tab is index size minus one, so with two tabs it is index 1; passing false
        // switches without the smooth-scroll animation.
        home.viewPager.setCurrentItem(home.tabs.size() - 1, false);
        // The list counts as loaded once it is attached and has at least one child row; until then
        // the view may be absent or empty.
        LocalServer.await(() -> home.findViewById(app.chat2.IdRes.listView) != null
                && ((ViewGroup) home.findViewById(app.chat2.IdRes.listView)).getChildCount() > 0);

        View root = home.getWindow().getDecorView();
        System.out.println("Home screen:");
        print(root, "  ");
        // Exactly 360 by 640 matches the w360dp-h640dp-mdpi qualifier, where one dp is one pixel,
        // so the layout fills the bitmap created next.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/home.png");
        ChatServer.stop();
    }

    /** Prints the shown texts, one a line, indented by depth. */
    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree, so texts inside gone or
        // invisible groups are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Only the children of a RecyclerView get two more spaces, so each list row's
                // texts sit one level under the list; other groups pass the indent on unchanged.
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof androidx.recyclerview.widget.RecyclerView ? "  " : ""));
            }
        }
    }
}
