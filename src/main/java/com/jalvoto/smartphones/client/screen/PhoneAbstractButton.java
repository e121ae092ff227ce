/*
 * Package-private base for the phone screen's buttons. Position, size and label pass straight to
 * AbstractButton, and subclasses pick up the phone click sound just by extending this class
 * instead of AbstractButton.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.TypingSoundPlayer;

import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * Base of the phone's hand-drawn buttons. Each subclass draws itself, narrates itself and reacts in
 * onPress; this base only swaps the vanilla click for the phone's own.
 */
abstract class PhoneAbstractButton extends AbstractButton {
    PhoneAbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Override
    public void m_7435_(SoundManager soundManager) {
        // Ignores the given SoundManager and plays the phone click instead, as PhoneButton does.
        TypingSoundPlayer.playButtonClick();
    }
}
