/*
 * Tracks every sound started through one shared instance, keeping playback within a twelve-channel
 * budget, a per-key instance cap and a total volume ceiling. A spatialized player must be set
 * before play, or play throws. Each started sound becomes a Channel held in three places: the
 * channel list, its key's queue in instances, and idMap by playback id. Stop and both eviction
 * paths remove it from all three so they stay in step, and stored volumes feed the gain limit of
 * later calls.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.math.Vector2;

import games.spooky.gdx.sfx.SfxSound;
import games.spooky.gdx.sfx.spatial.SpatializedSoundPlayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundManager {
  private static SoundManager instance;
  private SpatializedSoundPlayer<Vector2> spatialPlayer;
  private final int maxChannels = 12;
  private float clipThreshold = 1.0f;

  /**
   * One playing sound; volume is the gain after the master limit, and timestamp breaks priority
   * ties when choosing what to evict.
   */
  private static class Channel {
    String key;
    SfxSound sound;
    long id;
    int priority;
    boolean highPriority;
    long timestamp;
    float volume;
    /** When a one-shot ends, by its duration and pitch; never for a loop */
    long end;
  }

  private final List<Channel> channels = new ArrayList<>(maxChannels);
  private final Map<String, Deque<Channel>> instances = new HashMap<>();
  private final Map<String, Integer> maxInstances = new HashMap<>();
  private final Map<Long, Channel> idMap = new HashMap<>();

  private SoundManager() {}

  public static synchronized SoundManager get() {
    if (instance == null) instance = new SoundManager();
    return instance;
  }

  public void setSpatializedPlayer(SpatializedSoundPlayer<Vector2> player) {
    this.spatialPlayer = player;
  }

  public void setMaxInstances(String key, int max) {
    maxInstances.put(key, max);
  }

  public float getClipThreshold() {
    return clipThreshold;
  }

  public void setClipThreshold(float threshold) {
    this.clipThreshold = threshold;
  }

  public synchronized long play(
          String key,
          SfxSound sound,
          Vector2 position,
          float intrinsicVol,
          float pitch,
          boolean looping,
          int priority,
          boolean highPriority) {
    if (spatialPlayer == null)
      throw new IllegalStateException("SpatializedSoundPlayer not set");
    long now = System.currentTimeMillis();
    Deque<Channel> list = instances.computeIfAbsent(key, k -> new ArrayDeque<>());
    // Keys with no set cap allow four instances; the loop removes until one slot is free, so with
    // four queued the oldest goes.
    int cap = maxInstances.getOrDefault(key, 4);
    // drop the oldest instances of this key beyond its cap
    while (!list.isEmpty() && list.size() >= cap) {
      Channel old = list.removeFirst();
      spatialPlayer.stop(old.id);
      channels.remove(old);
      idMap.remove(old.id);
    }
    // finished one-shots no longer count
    for (Channel c : new ArrayList<>(channels)) {
      // Iterates a copy because stop removes from channels; loops never expire since their end is
      // Long.MAX_VALUE.
      if (c.end < now) stop(c.id);
    }
    // cap master gain by clip threshold
    double currentSum =
            channels.stream().mapToDouble(c -> c.volume).sum();
    // With threshold 1.0, a tracked sum of 0.6 and a new volume of 0.8, gain is 1/1.4, so the new
    // sound plays at about 0.57.
    float masterGain = (currentSum + intrinsicVol) > clipThreshold
            ? clipThreshold / (float)(currentSum + intrinsicVol)
            : 1f;
    float finalVol = intrinsicVol * masterGain;
    // evict if over channel limit
    if (channels.size() >= maxChannels) {
      // Takes the lowest priority among channels not flagged high, oldest first on ties; if every
      // channel is high priority, the first listed is dropped.
      Channel victim =
              channels.stream()
                      .filter(c -> !c.highPriority)
                      .min(Comparator.<Channel>comparingInt(c -> c.priority).thenComparingLong(c -> c.timestamp))
                      .orElse(channels.get(0));
      spatialPlayer.stop(victim.id);
      channels.remove(victim);
      idMap.remove(victim.id);
      instances.get(victim.key).remove(victim);
    }
    // play
    long id = spatialPlayer.play(position, sound, finalVol, pitch, looping);
    Channel ch = new Channel();
    ch.key = key;
    ch.sound = sound;
    ch.id = id;
    ch.priority = priority;
    ch.highPriority = highPriority;
    ch.timestamp = now;
    ch.volume = finalVol;
    // A 2-second sound at pitch 2 ends 1000 ms after start.
    ch.end = looping ? Long.MAX_VALUE : (long) (now + sound.getDuration() * 1000.0 / pitch);
    channels.add(ch);
    list.addLast(ch);
    idMap.put(id, ch);
    return id;
  }

  public synchronized void stop(long id) {
    Channel ch = idMap.remove(id);
    if (ch != null) {
      spatialPlayer.stop(id);
      channels.remove(ch);
      Deque<Channel> list = instances.get(ch.key);
      if (null != list) list.remove(ch);
    }
  }

  public synchronized void stopAll() {
    // Without a player the bookkeeping is left unchanged.
    if (spatialPlayer != null) {
      spatialPlayer.stop();
      channels.clear();
      instances.clear();
      idMap.clear();
    }
  }

  public synchronized void clear() {
    stopAll();
  }
}
