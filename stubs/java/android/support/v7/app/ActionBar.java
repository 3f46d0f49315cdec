// Stand-in for the support library's ActionBar: forwards to the framework ActionBar it wraps.
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setSubtitle(CharSequence subtitle) {
        actionBar.setSubtitle(subtitle);
    }

    public void show() {
        actionBar.show();
    }

    public void hide() {
        actionBar.hide();
    }
}
