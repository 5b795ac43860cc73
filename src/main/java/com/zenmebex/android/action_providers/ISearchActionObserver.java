package com.zenmebex.android.action_providers;

public interface ISearchActionObserver {
    void onSearchTextChanged(String text);
}
