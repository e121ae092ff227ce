// Stand-in for the Minecraft/Forge host (stubs/): the socket link between the server and client programs:
// length-prefixed packets, each a kind (varint) and a FriendlyByteBuf body, read on a reader thread and handled
// on the receiving program's main thread.
package net.minecraft.network.protocol.host;

import io.netty.buffer.Unpooled;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.network.FriendlyByteBuf;

public final class HostWire implements Closeable {
    private static final int MAX_PACKET = 16 * 1024 * 1024;

    /** Packet kinds. Client to server first, then server to client. */
    public enum Kind {
        HELLO, FRAME, CHAT, USE, SWAP, HOTBAR, PLACE, USE_BLOCK, BREAK, CLICK, CLOSE,
        LOGIN, DISCONNECT, MESSAGE, PLAYERS, INVENTORY, STATE, TIME, MENU_OPEN, SLOT, CARRIED, DATA, MENU_CLOSE,
        // the voice chat's: a client's microphone words and its voice chat on/off; a line of voice a player hears
        TALK, VOICECHAT, VOICE
    }

    /** A received packet. */
    public record Packet(Kind kind, byte[] body) {
        /** Runs reader on the body as a FriendlyByteBuf. */
        public void read(Consumer<FriendlyByteBuf> reader) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(body));
            try {
                reader.accept(buf);
            } finally {
                buf.release();
            }
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private volatile boolean closed;

    public HostWire(Socket socket) throws IOException {
        this.socket = socket;
        socket.setTcpNoDelay(true);
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /** Sends one packet; a failed write closes the link (the reader then reports it closed). */
    public void send(Kind kind, Consumer<FriendlyByteBuf> body) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            buf.m_130130_(kind.ordinal());
            body.accept(buf);
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            synchronized (out) {
                if (closed) return;
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            close();
        } finally {
            buf.release();
        }
    }

    /** Blocks for the next packet; EOFException when the other side closed. */
    public Packet read() throws IOException {
        int length = in.readInt();
        if (length <= 0 || length > MAX_PACKET) throw new IOException("Bad packet length " + length);
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        try {
            int kind = buf.m_130242_();
            if (kind < 0 || kind >= Kind.values().length) throw new IOException("Unknown packet kind " + kind);
            byte[] body = new byte[buf.readableBytes()];
            buf.readBytes(body);
            return new Packet(Kind.values()[kind], body);
        } finally {
            buf.release();
        }
    }

    /**
     * Starts a daemon thread that reads packets and hands each to handler on mainThread; onClose runs on
     * mainThread once the link is closed (with the reason).
     */
    public void startReader(String name, ClassLoader loader, Executor mainThread, Consumer<Packet> handler,
            Consumer<String> onClose) {
        Thread thread = new Thread(() -> {
            String reason = "Connection closed";
            try {
                while (!closed) {
                    Packet packet = read();
                    mainThread.execute(() -> handler.accept(packet));
                }
            } catch (EOFException e) {
                reason = "Connection closed";
            } catch (IOException e) {
                if (!closed) reason = "Connection lost: " + e.getMessage();
            } finally {
                close();
                String why = reason;
                mainThread.execute(() -> onClose.accept(why));
            }
        }, name);
        thread.setContextClassLoader(loader);
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already gone
        }
    }

    /** Runs a BiConsumer-style reader for (kind, body) on each packet; a small adapter for switch handlers. */
    public static Consumer<Packet> dispatch(BiConsumer<Kind, FriendlyByteBuf> handler) {
        return packet -> packet.read(buf -> handler.accept(packet.kind(), buf));
    }
}
