/*
 * Declares the calls a view forwards to its host for creative commands such as expand, resize,
 * close and video playback. Four of them receive the calling view itself, and MraidView calls
 * setResizeBounds when it has no web view.
 */
package com.velvovik.exchange.sdk.mraid;

public interface MraidCommandHandler {
    void close();

    void expand();

    void open();

    void resize();

    void useCustomClose();

    void createCalendarEvent();

    void storePicture();

    void reload();

    void setExpandProperties(MraidBaseView mraidView);

    void hide();

    void setResizeProperties(MraidBaseView mraidView);

    void setResizeBounds(MraidBaseView mraidView);

    void pause();

    void resume();

    void dismiss();

    void finish();

    void setDefaultPosition(MraidBaseView mraidView);

    void playVideo(String url);
}
