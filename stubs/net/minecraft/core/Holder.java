// Stand-in for the Minecraft/Forge host (stubs/): a reference to a (registered) value.
package net.minecraft.core;

public interface Holder<T> {
    /** value. */
    T m_203334_();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }
    }
}
