/*
 * Stand-in for the VLC player (a renderer with native code that no registry serves): what the
 * player tells its listener.
 */
package org.videolan.vlc.listener;

public interface MediaListenerEvent {

    void eventBuffing(int status, float rate);

    void eventPlayInit(boolean status);

    void eventStop(boolean over);

    void eventError(int code, boolean open);

    void eventPlay(boolean play);
}
