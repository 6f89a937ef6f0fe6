/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (not served by any registry): the
 * update-check service is not rebuilt. Every check answers that there is no update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    /**
     * Umeng's version checks online for updates.
     */
    public static void update(Context context) {
        // no update
    }
}
