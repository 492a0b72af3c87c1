/*
 * Shows a centered info line for a chat message: the text is rendered from the message's meta by
 * TemplateRenderer in bold type.
 */
package app.chat.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat4.AppPrefs;
import app.chat2.IdRes;
import app.helpers.MessageTemplates.TemplateRenderer;
import app.chat.ChatMessage2;
import app.chat.MessageMeta2;

public class InfoViewHolder extends RecyclerView.ViewHolder {

    public TextView label;

    public InfoViewHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(IdRes.infoText);
        label.setTypeface(AppPrefs.getBoldTypeface());
    }

    public void bind(ChatMessage2 chatMessage) {
        // The text is cleared first, so a recycled holder stays blank when the meta is missing or
        // renders to null.
        label.setText(null);
        MessageMeta2 messageMeta = chatMessage.getMeta();
        if(messageMeta != null) {
            String renderedText = TemplateRenderer.render(label.getContext(),messageMeta);
            if(renderedText != null) {
                label.setText(renderedText);
            }
        }
    }

}
