/*
 * Alerts the user with a looping ringtone, or with repeating vibration when the ring stream is at
 * volume zero, and adjusts speakerphone and music volume through AudioManager. play and stopPlay
 * share the player, vibrator and saved music volume under a lock on this instance: play saves the
 * music volume before raising it to the ring level, and stopPlay restores it and cancels
 * vibration.
 */
package com.x.dauglas.atfirstsight.main.controller.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * 铃声
 */
public class AFRinger {

    /**
     * Music volume saved by play before raising it, restored by stopPlay.
     */
    private int _oldVolume;
    private Vibrator _vibrator;
    private AudioManager _audioMgr;
    private Context _context;
    /**
     * Set by play and cleared by stopPlay; while non-null, play starts no second player.
     */
    MediaPlayer _mp;

    public AFRinger(Context context) {
        _context = context;
        //获取震动服务
        _vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
        _audioMgr = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 播放铃声
     * @param resID
     * 		资源ID
     */
    public void play(int resID) {
        synchronized(this) {
            int streamVolume = _audioMgr.getStreamVolume (AudioManager.STREAM_RING);
            if (streamVolume == 0) {

                //震动设置
                long [] pattern = {100, 400, 100, 400}; 	// 停止 开启 停止 开启
                // Index 2 makes the vibrator loop the last two entries, 100 ms off then 400 ms on,
                // until stopPlay cancels it.
                _vibrator.vibrate(pattern, 2);   // repate 从pattern的指定下标开始重复
            } else {
                if (_mp == null) {
                    // The current music level is saved first so stopPlay can put it back after the
                    // ringtone is played at the ring level.
                    _oldVolume = _audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    _audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, AudioManager.FLAG_PLAY_SOUND);
                    _mp = MediaPlayer.create(_context, resID);
                    _mp.seekTo(0);
                    _mp.start();
                    _mp.setLooping(true);
                }
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        synchronized(this) {
            if (_mp != null) {
                _audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, _oldVolume, AudioManager.FLAG_PLAY_SOUND);
                if (_mp.isPlaying()) {
                    _mp.stop();
                    _mp.release();
                    _mp = null;
                }
            }
            _vibrator.cancel();
        }
    }

    /**
     * 打开扬声器
     */
    public void openSpeaker() {
            // Speakerphone is switched on only when it is currently off.
            if (!this.isSpeakerOn()) {
                _audioMgr.setSpeakerphoneOn(true);
            }
    }

    /**
     * 增加音量到最大
     */
    public void startMaxVolume() {
            // 获取最大音量
            int amStreamMusicMaxVol = _audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Sets the music stream to the device maximum; stopPlay restores only the level saved
            // by play.
            _audioMgr.setStreamVolume (AudioManager.STREAM_MUSIC, amStreamMusicMaxVol, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 是否开启扬声器
     * @return
     */
    public boolean isSpeakerOn() {
            return _audioMgr.isSpeakerphoneOn();
    }

    /**
     * 关闭扬声器
     */
    public void closeSpeaker() {
            _audioMgr.setSpeakerphoneOn(false);
    }
}
