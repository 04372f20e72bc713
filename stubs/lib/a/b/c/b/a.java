// Stand-in for the support library's ContextCompat (obfuscated name): the permission check.
package a.b.c.b;

import android.content.Context;
import android.os.Process;

public final class a {

    private a() {
    }

    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
