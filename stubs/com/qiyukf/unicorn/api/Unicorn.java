// Stand-in for the Qiyu customer-service SDK (a chat service that cannot be reached here): it
// shows on the output which customer-service screen it would open.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

    public static void openServiceActivity(Context context, String title) {
        System.out.println("Qiyu customer service: \"" + title + "\" for " + context.getPackageName());
    }
}
