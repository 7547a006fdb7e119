// Replacement for the expanding-toolbar library's listener (not served by a registry), written
// from the app's calls: the app overrides all three and calls super for the first two.
package com.yalantis.jellytoolbar.listener;

public abstract class JellyListener {

    public void onToolbarExpanded() {
    }

    public void onToolbarCollapsed() {
    }

    public abstract void onCancelIconClicked();
}
