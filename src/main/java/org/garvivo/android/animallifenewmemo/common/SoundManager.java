/*
 * Plays five bundled sounds through one lazily created SoundPool shared by the singleton. The
 * first play call creates the pool and starts loading all five samples. Any request that arrives
 * before its sample is loaded is parked with its loop count, and the load listener plays it
 * instead. The BGM stream id is kept so stopBgm can stop it, whether the music started at once or
 * from the listener.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import org.garvivo.android.animallifenewmemo.R;

// 効果音とBGMの再生
public class SoundManager {
    private static SoundManager instance = new SoundManager();
    private static final int[] soundResIds = new int[]{
            R.raw.sound_bgm, R.raw.sound_hit, R.raw.sound_miss, R.raw.sound_alarm, R.raw.sound_click
    };
    private final SparseIntArray soundIds = new SparseIntArray();
    // 読み込みが終わった音と、読み込み前に再生を頼まれた音(ループ回数)
    private final SparseBooleanArray loadedSoundIds = new SparseBooleanArray();
    private final SparseIntArray waitingLoops = new SparseIntArray();
    private SoundPool soundPool = null;
    private int bgmStreamId = 0;

    protected SoundManager() {
    }

    public synchronized static SoundManager getInstance() {
        return instance;
    }

    // 最初の再生時にすべての音を読み込む
    private int play(Context context, int rawResId, int loop) {
        // The pool is created once and allows at most four overlapping sounds.
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    loadedSoundIds.put(sampleId, true);
                    // Only requests parked by play are started here; a load nobody has asked for
                    // is just marked as loaded.
                    if (waitingLoops.indexOfKey(sampleId) >= 0) {
                        int streamId = pool.play(sampleId, 1.0f, 1.0f, 1, waitingLoops.get(sampleId), 1.0f);
                        waitingLoops.delete(sampleId);
                        // A BGM request that had to wait gets its real stream id here, replacing
                        // the 0 that playBgm stored.
                        if (sampleId == soundIds.get(R.raw.sound_bgm)) {
                            bgmStreamId = streamId;
                        }
                    }
                }
            });
            for (int resId : soundResIds) {
                soundIds.put(resId, soundPool.load(context, resId, 1));
            }
        }
        // Until its sample is loaded, a request returns stream id 0. A second request for the same
        // sound before then replaces the parked loop count rather than queueing a second play.
        if (!loadedSoundIds.get(soundIds.get(rawResId))) {
            // 読み込みが終わったときに再生する
            waitingLoops.put(soundIds.get(rawResId), loop);
            return 0;
        }
        return soundPool.play(soundIds.get(rawResId), 1.0f, 1.0f, 1, loop, 1.0f);
    }

    // ガチャ画面のBGM(ループ)
    public void playBgm() {
        // Loop -1 makes SoundPool repeat until stopped. The context comes from AppContextManager,
        // so it must already be set if this is the first play call.
        bgmStreamId = play(AppContextManager.getInstance().getContext(), R.raw.sound_bgm, -1);
    }

    public void stopBgm(Context context) {
        if (soundPool != null) {
            soundPool.stop(bgmStreamId);
            // Removing the parked BGM request keeps a load that finishes later from starting the
            // music after it was stopped.
            waitingLoops.delete(soundIds.get(R.raw.sound_bgm));
        }
        bgmStreamId = 0;
    }

    public void playHitSound(Context context) {
        play(context, R.raw.sound_hit, 0);
    }

    public void playMissSound(Context context) {
        play(context, R.raw.sound_miss, 0);
    }

    // メモのアラームのベル
    public void playAlarmSound() {
        play(AppContextManager.getInstance().getContext(), R.raw.sound_alarm, 0);
    }

    public void playClickSound(Context context) {
        play(context, R.raw.sound_click, 0);
    }
}
