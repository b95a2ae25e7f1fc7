// Stands in for the native AAC encoder: no native code, the PCM passes through unchanged.
package com.sinaapp.bashell;

public class VoAACEncoder {
    public int Init(int sampleRate, int bitRate, short channels, short adtsUsed) {
        return 0;
    }

    public byte[] Enc(byte[] pcm) {
        return pcm.clone();
    }

    public void Uninit() {
    }
}
