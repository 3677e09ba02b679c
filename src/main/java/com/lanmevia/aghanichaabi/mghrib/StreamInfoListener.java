package com.lanmevia.aghanichaabi.mghrib;

public interface StreamInfoListener {
    void onStreamInfo(StreamInfo info);
}
