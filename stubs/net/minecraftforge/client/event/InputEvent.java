// Stand-in for the Minecraft/Forge host (stubs/): raw keyboard and mouse input posted on the game bus.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /** A key press (action 1), release (0) or repeat (2), with GLFW key code and modifiers. */
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() {
            return key;
        }

        public int getScanCode() {
            return scanCode;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }
    }

    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;
        private final int modifiers;

        protected MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
            this.modifiers = modifiers;
        }

        /** 0 left, 1 right, 2 middle. */
        public int getButton() {
            return button;
        }

        /** 1 press, 0 release. */
        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }

        /** Before the game handles the click; canceling stops the game from handling it. */
        public static class Pre extends MouseButton {
            public Pre(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }

            @Override
            public boolean isCancelable() {
                return true;
            }
        }
    }

    /** Mouse wheel outside a screen; canceling stops the game from handling it. */
    public static class MouseScrollingEvent extends InputEvent {
        /**
         * Forge's MouseScrollingEvent also reports whether the left, middle and right buttons are
         * held; this stub keeps only the scroll delta and cursor position.
         */
        private final double scrollDelta;
        private final double mouseX;
        private final double mouseY;

        public MouseScrollingEvent(double scrollDelta, double mouseX, double mouseY) {
            this.scrollDelta = scrollDelta;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getScrollDelta() {
            return scrollDelta;
        }

        public double getMouseX() {
            return mouseX;
        }

        public double getMouseY() {
            return mouseY;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
