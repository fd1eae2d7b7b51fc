package com.obvaza.dada.fragment;

/**
 * What BaseActivity.showFragmentIfNeeded needs from a fragment it switches.
 */
public interface FragmentListener {
    /**
     * Tag the fragment is added under and found by.
     */
    String getTagName();

    /**
     * Id of the view the fragment is added into.
     */
    int getContainerId();

    /**
     * Called each time an added fragment is shown again.
     */
    void onShow();

    /**
     * Called when the fragment is hidden for another one.
     */
    void onHide();

    /**
     * How the fragment leaves the screen; 0 means hide.
     */
    int getDisappearFlag();
}
