// Stand-in for the support library's FragmentTransaction (obfuscated name): wraps
// android.app.FragmentTransaction.
package a.b.c.a;

public final class q {

    private final android.app.FragmentTransaction transaction;

    q(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public q b(int containerId, android.app.Fragment fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public q f(android.app.Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public q h(android.app.Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public int d() {
        return transaction.commit();
    }

    public int e() {
        return transaction.commitAllowingStateLoss();
    }
}
