package com.evdedex.mobile.android.ui.chat;

/**
 * The screen-sharing animation of the chat window. This app does not share screens, so no
 * animation is made and ChatWindowManage.getScreenSharingAnimation() gives null.
 */
public class ScreenSharingAnimation {
}
