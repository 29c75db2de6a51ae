/*
 * Builds the chat window for the hosting ChatMainActivity each time its view is made, and marks
 * the chat screen as up so the app's chat button stays hidden.
 */
package com.evdedex.mobile.android.ui.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdedex.mobile.android.service.StateHandler;

/**
 * Shows the chat window of the activity's chat manager.
 */
public class ChatMainFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null && getActivity().getActionBar() != null) {
            // The window draws its own top bar, so the platform action bar is hidden.
            getActivity().getActionBar().hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StateHandler.setOverlayActivityUp(true);
        // The host is cast, so this fragment works only inside ChatMainActivity.
        ChatWindowManage chatWindowManage = new ChatWindowManage(getActivity(), ((ChatMainActivity) getActivity()).getChatManager());
        // Null when the window could not be shown; an alert is shown instead.
        return chatWindowManage.beginSession();
    }
}
