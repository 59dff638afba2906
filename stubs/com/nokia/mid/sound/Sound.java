// Stand-in for Nokia's com.nokia.mid.sound.Sound, which no registry serves: the emulator has no
// Nokia tone player, so this keeps the tune and its playing state and makes no sound.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private int type;
    private int loops;

    public Sound(byte[] data, int type) {
        if (data == null) throw new IllegalArgumentException("no sound data");
        this.data = data;
        this.type = type;
    }

    public void play(int loops) {
        this.loops = loops;
    }

    public void stop() {
        loops = 0;
    }
}
