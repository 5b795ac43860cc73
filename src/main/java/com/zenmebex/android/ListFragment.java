package com.zenmebex.android;

public class ListFragment extends android.app.ListFragment {
    protected int generateLoaderId() {
        return ((Activity) getActivity()).generateLoaderId();
    }
}
