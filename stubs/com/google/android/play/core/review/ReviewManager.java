// Stand-in for Play Core's ReviewManager: the review sheet belongs to the Play Store app, so a flow
// can be had only while that app is installed, and launching it starts the sheet's activity.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    static final String PLAY_STORE = "com.android.vending";
    static final int PLAY_STORE_NOT_FOUND = -1;

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Task.forException(new ReviewException(PLAY_STORE_NOT_FOUND));
        }
        return Task.forResult(new ReviewInfo());
    }

    /**
     * Completes at once here; Play Core completes it only after the flow ends.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        activity.startActivity(new Intent("com.google.android.play.core.review.SHOW_SHEET")
                .setPackage(PLAY_STORE)
                .putExtra("package", activity.getPackageName()));
        return Task.forResult(null);
    }
}
