/*
 * join builds a module link, and goTo starts an ACTION_VIEW Intent with that link as its data. The
 * screen that opens is whichever activity declares the link's scheme and host.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

/**
 * Opens the screens of the app's other modules. A link names the module, as in
 * module://ModComment?sign=news&action=list, and the Intent carries it as its data.
 */
public class Go2Util {

    /**
     * A null sign becomes the text "null" through String.valueOf; extras are added in the map's
     * iteration order.
     */
    public static String join(String sign, String module, Map<String, String> extras) {
        Uri.Builder builder = new Uri.Builder().scheme("module").authority(module)
                .appendQueryParameter("sign", String.valueOf(sign));
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                builder.appendQueryParameter(extra.getKey(), extra.getValue());
            }
        }
        return builder.build().toString();
    }

    public static void goTo(Context context, String link, String title, String id, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // A null or empty title or id is left out of the Intent rather than put as an empty extra.
        if (!Util.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!Util.isEmpty(id)) {
            intent.putExtra("id", id);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so it is added for such contexts.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
