/*
 * Keeps one composed texture per player UUID, built by the given composer and freed through the
 * release callback. set records the latest valid request and composes only when it differs from
 * what was last composed; reload recomposes every entry from its stored request. A failed compose
 * goes to the failure callback and leaves the previous texture in place. The HashMap has no
 * locking, so calls must not overlap across threads.
 */
package com.valnelio.client;

import com.valnelio.Appearance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/// 按玩家缓存换肤纹理，并保留最后请求的头像以便资源重载。
final class SkinCache<T> {
    interface Composer<T> {
        T compose(UUID player, Appearance appearance) throws Exception;
    }

    /// 已组合头像与其重新生成选项。
    private static final class Entry<T> {
        /**
         * Latest appearance asked for; it is kept even when composing it failed, so reload can try
         * again.
         */
        Appearance requested;
        /**
         * Appearance the current texture was built from; null until the first compose succeeds.
         */
        Appearance composed;
        T texture;

        Entry(Appearance requested) {
            this.requested = requested;
        }
    }

    private final Map<UUID, Entry<T>> entries = new HashMap<>();
    private final Composer<T> composer;
    private final Consumer<T> release;
    private final BiConsumer<UUID, Exception> failure;

    SkinCache(Composer<T> composer, Consumer<T> release, BiConsumer<UUID, Exception> failure) {
        this.composer = composer;
        this.release = release;
        this.failure = failure;
    }

    /// 返回玩家的已计算换肤资源。
    T get(UUID player) {
        Entry<T> entry = entries.get(player);
        return entry == null ? null : entry.texture;
    }

    /// 仅生成发生变化的有效头像。
    void set(UUID player, Appearance appearance) {
        if (!appearance.valid()) return;
        Entry<T> entry = entries.computeIfAbsent(player, id -> new Entry<>(appearance));
        entry.requested = appearance;
        // Repeating an appearance that is already composed does nothing; a request that failed
        // before is tried again on the next set.
        if (!appearance.equals(entry.composed)) rebuild(player, entry);
    }

    /// 先组合替换皮肤，仅在成功后再释放旧纹理。
    private void rebuild(UUID player, Entry<T> entry) {
        T next;
        try {
            // A null result counts as a failure through the exception from requireNonNull.
            next = Objects.requireNonNull(composer.compose(player, entry.requested));
        } catch (Exception e) {
            failure.accept(player, e);
            return;
        }
        T previous = entry.texture;
        entry.texture = next;
        entry.composed = entry.requested;
        // The old texture is released only after the new one is stored, so get never hands out a
        // released value.
        if (previous != null) release.accept(previous);
    }

    /// 重新生成全部活动换肤纹理。
    void reload() {
        entries.forEach(this::rebuild);
    }

    /// 移除并释放玩家的纹理。
    void remove(UUID player) {
        Entry<T> entry = entries.remove(player);
        if (entry != null && entry.texture != null) release.accept(entry.texture);
    }

    /// 移除全部纹理及存储的请求。
    void clear() {
        // The keys are copied first because remove changes the map during the loop.
        for (UUID player : List.copyOf(entries.keySet())) remove(player);
    }
}
