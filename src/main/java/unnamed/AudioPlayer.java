/*
 * Abstract base for track playback built on MIDP Player objects, with one player slot per resource
 * path. create builds a SoundPlayer sized to the number of paths and immediately asks it to load
 * them. Subclasses fill players and move playerIndex, which the shared methods read to find the
 * current track. setVolume and isPlaying act only on that current entry, and openResource turns a
 * path index into a classpath stream.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音频播放抽象类
 */
public abstract class AudioPlayer {
    // 音量设置
    protected int volume = 80;
    // 最大可播放音轨数
    protected int maxTracks;
    // 是否已开始播放
    protected boolean started;
    // 当前播放器索引
    protected int playerIndex;
    // 音频资源路径
    protected String[] resourcePaths;

    /**
     * Indexed by playerIndex; a negative playerIndex means no current track, and a non-negative
     * one must stay below the array length or isPlaying throws.
     */
    protected Player[] players;

    /**
     * 创建播放器并加载音频资源
     *
     * @return 已加载资源的播放器
     */
    public static final AudioPlayer create(int presetMap, String[] resourcePaths) {
        // The player count equals the number of paths, so each path index maps to one player slot.
        SoundPlayer player;
        (player = new SoundPlayer(resourcePaths.length)).loadResources(resourcePaths);
        return player;
    }

    /**
     * 加载音频资源文件
     */
    protected abstract boolean loadResources(String[] resourcePaths);

    /**
     * 开始播放指定音轨
     *
     * @param trackId    音轨ID
     */
    public abstract void startTone(int trackId, int loopCount);

    /**
     * 释放所有音频资源
     */
    public abstract void release();

    /**
     * 调整播放音量
     *
     * @param volume 音量值
     */
    public final void setVolume(int volume) {
        // The level is stored even when nothing is playing; it is pushed to the device only if the
        // current player is STARTED and exposes a VolumeControl.
        this.volume = volume;
        VolumeControl vc;
        if (isPlaying()
                && (vc = (VolumeControl) ((Controllable) players[playerIndex])
                .getControl("VolumeControl")) != null) vc.setLevel(this.volume);
    }

    /**
     * 打开音频资源输入流
     *
     * @param index 资源索引
     * @return 输入流，失败时返回null
     */
    protected final InputStream openResource(int index) {
        // 获取资源流
        InputStream is = null;
        // Any exception, such as an index past the end of resourcePaths, is printed and null is
        // returned, so callers must check for null.
        try {
            StringBuffer sb;
            (sb = new StringBuffer()).append(resourcePaths[index]);
            is = this.getClass().getResourceAsStream(sb.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return is;
    }

    /**
     * 检查是否正在播放
     *
     * @return 如果正在播放返回true
     */
    public final boolean isPlaying() {
        // A null slot or a negative index counts as not playing rather than failing.
        if (playerIndex >= 0 && players[playerIndex] != null)
            return players[playerIndex].getState() == Player.STARTED;

        return false;
    }

    /**
     * 获取当前播放器索引
     *
     * @return 当前播放的音轨ID
     */
    public final int getPlayerIndex() {
        return playerIndex;
    }
}
