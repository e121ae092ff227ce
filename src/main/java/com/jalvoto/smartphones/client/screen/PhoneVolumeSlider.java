/*
 * A 0–100 volume slider whose label shows the current percentage. Each drag step reports the
 * rounded value through changed, and committed runs once the mouse is released.
 */
package com.jalvoto.smartphones.client.screen;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class PhoneVolumeSlider extends AbstractSliderButton {
    private final IntConsumer changed;
    private final Runnable committed;

    PhoneVolumeSlider(int x, int y, int width, int volume, IntConsumer changed, Runnable committed) {
        // Volume 0–100 maps to the slider's 0.0–1.0 value, and the constructor refreshes the label
        // so the percentage shows at once.
        super(x, y, width, 20, Component.m_237119_(), volume / 100.0);
        this.changed = changed;
        this.committed = committed;
        m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.jalvoto_smartphones.settings.tooltip.volume")));
        m_5695_();
    }

    @Override
    protected void m_5695_() {
        m_93666_(Component.m_237113_(Math.round(f_93577_ * 100) + "%"));
    }

    @Override
    protected void m_5697_() {
        changed.accept((int) Math.round(f_93577_ * 100));
    }

    @Override
    public void m_7691_(double mouseX, double mouseY) {
        super.m_7691_(mouseX, mouseY);
        committed.run();
    }

    void setVolume(int volume) {
        // Out-of-range volumes clamp, so 150 becomes 1.0 (100%) and -5 becomes 0.0. This sets the
        // value directly, so changed is not called.
        f_93577_ = Math.max(0, Math.min(100, volume)) / 100.0;
        m_5695_();
    }
}
