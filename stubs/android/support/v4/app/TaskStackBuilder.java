// Stand-in for the support library's TaskStackBuilder: hands each call on to the framework TaskStackBuilder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class TaskStackBuilder {
    private final android.app.TaskStackBuilder builder;

    private TaskStackBuilder(android.app.TaskStackBuilder builder) {
        this.builder = builder;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(android.app.TaskStackBuilder.create(context));
    }

    public TaskStackBuilder addParentStack(Class<?> activity) {
        builder.addParentStack(activity);
        return this;
    }

    public TaskStackBuilder a(Intent intent) {
        builder.addNextIntent(intent);
        return this;
    }

    /**
     * The support library passes flags through unchanged; this stub adds FLAG_IMMUTABLE from API
     * 23 on.
     */
    public PendingIntent getPendingIntent(int requestCode, int flags) {
        // Android 12 and later refuse a PendingIntent without a mutability flag.
        return builder.getPendingIntent(requestCode, Build.VERSION.SDK_INT >= 23 ? flags | PendingIntent.FLAG_IMMUTABLE : flags);
    }
}
