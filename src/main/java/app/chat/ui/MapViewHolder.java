/*
 * Renders a location message as a card with a map image and the message text as its address, and
 * opens a maps web page when the card is tapped. The constructor styles the fixed-width card once.
 * bind reads the latitude, longitude and image URL from the message's card data, loads the image
 * and attaches the click handler that builds the URL.
 */
package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat2.IdRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import images.ImageLoader;

public class MapViewHolder extends MessageViewHolder {

    private LinearLayout container;
    private LinearLayout wrapper;

    private ImageView image;
    private TextView addressText;

    public MapViewHolder(View itemView, boolean outgoing) {
        super(itemView, outgoing);

        container = itemView.findViewById(IdRes.locationContainer);
        RelativeLayout.LayoutParams containerParams=new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        wrapper = itemView.findViewById(IdRes.locationLayout);
        wrapper.setBackgroundColor(ThemeUtils.getPrimaryThemeColor(itemView.getContext()));
        image = itemView.findViewById(IdRes.locationImage);
        addressText = itemView.findViewById(IdRes.locationText);
        onBubble(addressText);
        addressText.setTypeface(AppPrefs.getBoldTypeface());
    }

    @Override
    public void bind(Chat chat, final ChatMessage2 message, boolean isLatest) {
        super.bind(chat, message, isLatest);

        // Requires the message to have metadata whose card data value is a Hashtable; the lat, lng
        // and image keys are read as strings through toStringOrEmpty.
        Hashtable data = (Hashtable) message.getMsgMeta().getCardData().getValue();
        final String lat = ChatUtils.toStringOrEmpty(data.get("lat"));
        final String lng = ChatUtils.toStringOrEmpty(data.get("lng"));
        String url = ChatUtils.toStringOrEmpty(data.get("image"));
        ImageLoader.load(image, url, 12f);

        addressText.setText(message.getText());

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder sb = new StringBuilder();
                sb.append("https://maps.google.com/maps?");
                sb.append("q=");
                try {
                    sb.append(URLEncoder.encode(message.getText(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    ChatUtils.logException(e);
                }
                sb.append("@").append(lat).append(",").append(lng);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
                // The activity is started only when some activity resolves the intent, which
                // avoids an ActivityNotFoundException on a device with nothing to open the URL.
                if (intent.resolveActivity(itemView.getContext().getPackageManager()) != null) {
                    itemView.getContext().startActivity(intent);
                }
            }
        });
    }
}
