// Stand-in for the support library's FragmentManager (never named in the code): wraps
// android.app.FragmentManager.
package a.b.c.a;

public final class m {

    private final android.app.FragmentManager manager;

    m(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public q a() {
        return new q(manager.beginTransaction());
    }

    android.app.FragmentManager platform() {
        return manager;
    }
}
