/*
 * Describes how a value is written to and read from a FriendlyByteBuf, and builds codecs from
 * plain functions. of wraps an encoder lambda and a decoder lambda. unit, map and both composite
 * overloads are built on of, so every codec made here is such a wrapper. Decoding must read fields
 * in the same order that encoding wrote them.
 */
package com.jalvoto.smartphones.network.compat;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

public interface PhoneStreamCodec<B extends FriendlyByteBuf, T> {
    void encode(B buffer, T value);

    T decode(B buffer);

    static <B extends FriendlyByteBuf, T> PhoneStreamCodec<B, T> of(BiConsumer<B, T> encoder,
                                                                     Function<B, T> decoder) {
        return new PhoneStreamCodec<>() {
            @Override
            public void encode(B buffer, T value) {
                encoder.accept(buffer, value);
            }

            @Override
            public T decode(B buffer) {
                return decoder.apply(buffer);
            }
        };
    }

    /**
     * Writes nothing and always decodes to the same given instance, so a payload with no fields
     * round-trips through zero bytes.
     */
    static <B extends FriendlyByteBuf, T> PhoneStreamCodec<B, T> unit(T value) {
        return of((buffer, ignored) -> {
        }, buffer -> value);
    }

    /**
     * Encoding converts the R value to T before writing, and decoding reads a T and then converts
     * it to R. For example, map(Object::toString, Integer::parseInt) on an Integer codec gives a
     * String codec that sends "42" as the integer 42.
     */
    default <R> PhoneStreamCodec<B, R> map(Function<T, R> decoderTransform,
                                            Function<R, T> encoderTransform) {
        PhoneStreamCodec<B, T> source = this;
        return of((buffer, value) -> source.encode(buffer, encoderTransform.apply(value)),
                buffer -> decoderTransform.apply(source.decode(buffer)));
    }

    static <B extends FriendlyByteBuf, V, T> PhoneStreamCodec<B, T> composite(
            PhoneStreamCodec<B, V> valueCodec,
            Function<T, V> getter,
            Function<V, T> factory) {
        return of((buffer, value) -> valueCodec.encode(buffer, getter.apply(value)),
                buffer -> factory.apply(valueCodec.decode(buffer)));
    }

    /**
     * Java evaluates the factory's arguments left to right, so the first codec reads before the
     * second, matching the write order in the encoder.
     */
    static <B extends FriendlyByteBuf, A, C, T> PhoneStreamCodec<B, T> composite(
            PhoneStreamCodec<B, A> firstCodec, Function<T, A> firstGetter,
            PhoneStreamCodec<B, C> secondCodec, Function<T, C> secondGetter,
            BiFunction<A, C, T> factory) {
        return of((buffer, value) -> {
            firstCodec.encode(buffer, firstGetter.apply(value));
            secondCodec.encode(buffer, secondGetter.apply(value));
        }, buffer -> factory.apply(firstCodec.decode(buffer), secondCodec.decode(buffer)));
    }
}
