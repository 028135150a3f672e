/*
 * Stand-in for the AudioPlayerView library, which no package registry serves. It holds only what
 * the app calls: a tap plays the given URL with MediaPlayer, a tap again pauses it.
 */
package com.hugomatilla.audioplayerview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AudioPlayerView extends TextView implements View.OnClickListener {
    private String url;
    private MediaPlayer player;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Play");
        setOnClickListener(this);
    }

    public void withUrl(String url) {
        destroy();
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        if (player == null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(url);
                player.prepare();
            } catch (Exception e) {
                destroy();
                return;
            }
        } else if (player.isPlaying()) {
            player.pause();
            setText("Play");
            return;
        }
        player.start();
        setText("Pause");
    }

    public void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        setText("Play");
    }
}
