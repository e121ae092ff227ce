// Stand-in for the Minecraft/Forge host (stubs/): the server program. `Main <worldDir> [port]` loads the mod
// for the dedicated server, listens on 127.0.0.1, ticks 20 times a second on one main thread, runs console lines
// as op-level-4 commands, and carries players' input, the mod's frames and the host's sync over HostWire.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import de.maxhenkel.voicechat.standin.VoiceServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.host.HostProgram;
import net.minecraft.network.protocol.host.HostWire;
import net.minecraft.network.protocol.host.HostWire.Kind;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.HostLink;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.NetworkTransport;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Main {
    private static final double[] SPAWN = {0.5, 64.0, 0.5};

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        ((Server) session(args, System.out::println)).console("Server console", "stop");
    }

    /**
     * Starts the server on its own threads (the mod is loaded by this class's loader) and returns a function
     * that runs one console line and returns what it printed; other output (log lines, chat) goes to out.
     */
    public static Function<String, String> session(String[] args, Consumer<String> out) {
        // Takes the world folder and port as plain positional arguments. Minecraft's dedicated
        // server reads named options and a server properties file, and it also requires an
        // accepted EULA before it starts.
        if (args.length < 1) throw new IllegalArgumentException("usage: Main <worldDir> [port]");
        Server server = new Server(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 25565, out);
        server.start("Server thread", "Server failed to start");
        return server;
    }

    private static final class Server extends HostProgram {
        private final Path worldDir;
        private final int port;
        private final Map<ServerPlayer, Connection> connections = new ConcurrentHashMap<>();
        private volatile boolean halting;
        private volatile MinecraftServer server;
        private VoiceServer voice;
        private Commands commands;
        private ServerSocket listener;

        Server(Path worldDir, int port, Consumer<String> out) {
            super(out);
            this.worldDir = worldDir;
            this.port = port;
        }

        @Override
        public String apply(String line) {
            String command = line.trim();
            if (command.isEmpty()) return "";
            if (halting) return "Server stopped";
            return runCommand(server, () -> commands.performCommand(
                    new CommandSourceStack(m -> print(m.getString()), server, 4, "Server", null), command), "Server stopped");
        }

        @Override
        protected void load() throws Exception {
            ModLoader.load(Dist.DEDICATED_SERVER);
            server = new MinecraftServer(worldDir);
            commands = new Commands();
            registerHostCommands(commands.getDispatcher());
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
            ConfigTracker.loadServerConfigs(worldDir);
            NetworkTransport.toClient = (player, channel, frame) -> {
                Connection connection = connections.get(player);
                if (connection != null) connection.wire.send(Kind.FRAME, b -> b.m_130085_(channel).m_130087_(frame));
            };
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
            voice = VoiceServer.start(server, (player, line) -> {
                Connection connection = connections.get(player);
                if (connection != null) connection.wire.send(Kind.VOICE, b -> b.writeUtf(line));
            });
            // Binds only the loopback address. A Minecraft server with a blank server-ip listens
            // on every interface instead.
            listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(this::acceptLoop, "Server listener");
            accept.setContextClassLoader(loader);
            accept.setDaemon(true);
            accept.start();
            print("Server started on 127.0.0.1:" + listener.getLocalPort() + " with world " + worldDir);
        }

        @Override
        protected boolean halting() {
            return halting;
        }

        @Override
        protected void tick() {
            server.tickServer();
            for (Connection connection : connections.values()) connection.sync();
        }

        @Override
        protected void ended() {
            if (!halting) {
                for (Connection connection : connections.values()) connection.wire.close();
                try {
                    listener.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
            stopped.complete(null);
        }

        private void acceptLoop() {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    Connection connection = new Connection(new HostWire(socket));
                    connection.wire.startReader("Server connection", loader, server, connection::handle, connection::closed);
                } catch (IOException e) {
                    if (!listener.isClosed()) print("Accept failed: " + e.getMessage());
                }
            }
        }

        /** stop: ServerStoppingEvent, every player saved and removed, the world saved, the listener closed. */
        private void stop() {
            print("Stopping the server");
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
            voice.stop();
            for (Connection connection : List.copyOf(connections.values())) connection.disconnect("Server closed");
            server.saveAll();
            ConfigTracker.unloadServerConfigs();
            server.halt();
            try {
                listener.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            halting = true;
        }

        // ---- host commands ------------------------------------------------------------------------------

        private static final ArgumentType<String> ITEM_ID = reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            return reader.getString().substring(start, reader.getCursor());
        };

        private interface Run {
            int run(CommandContext<CommandSourceStack> context, ServerPlayer player) throws CommandSyntaxException;
        }

        private com.mojang.brigadier.builder.RequiredArgumentBuilder<CommandSourceStack, String> player(Run run) {
            // The target is one bare player name, looked up among online players, where
            // Minecraft's commands take entity selectors such as @a or @p.
            return Commands.m_82129_("player", StringArgumentType.word()).executes(c -> run.run(c, target(c)));
        }

        private ServerPlayer target(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
            String name = StringArgumentType.getString(context, "player");
            ServerPlayer player = server.m_6846_().m_11255_(name);
            if (player == null) throw new CommandSyntaxException(null, Component.m_237113_("No player was found: " + name));
            return player;
        }

        private static void ok(CommandContext<CommandSourceStack> context, String message) {
            context.getSource().m_288197_(() -> Component.m_237113_(message), true);
        }

        private void registerHostCommands(CommandDispatcher<CommandSourceStack> d) {
            d.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                    .then(Commands.m_82129_("player", StringArgumentType.word())
                            .then(Commands.m_82129_("item", ITEM_ID).executes(c -> give(c, 1))
                                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 6400))
                                            .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
            d.register(Commands.m_82127_("op").requires(s -> s.m_6761_(3))
                    .then(Commands.m_82129_("player", StringArgumentType.word()).executes(c -> {
                        String name = StringArgumentType.getString(c, "player");
                        server.m_6846_().op(name, 4);
                        ok(c, "Made " + name + " a server operator");
                        return 1;
                    })));
            // This kill always needs a named player; Minecraft's kill with no argument kills the
            // one who ran it and can target any entities.
            d.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2)).then(player((c, p) -> {
                p.kill();
                die(p);
                ok(c, "Killed " + p.m_36316_().getName());
                return 1;
            })));
            // Minecraft has no hurt or power command; both exist only in this stub. Without an
            // amount, hurt deals 2.
            d.register(Commands.m_82127_("hurt").requires(s -> s.m_6761_(2)).then(player((c, p) -> hurt(c, p, 2))
                    .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 1000))
                            .executes(c -> hurt(c, target(c), IntegerArgumentType.getInteger(c, "amount"))))));
            // Only creative and survival are registered, so adventure and spectator, which
            // Minecraft's gamemode accepts, are unknown here.
            for (GameType mode : List.of(GameType.CREATIVE, GameType.SURVIVAL)) {
                String name = mode.name().toLowerCase(Locale.ROOT);
                d.register(Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_(name).then(player((c, p) -> {
                            p.setGameMode(mode);
                            ok(c, "Set " + p.m_36316_().getName() + "'s game mode to " + name);
                            return 1;
                        }))));
            }
            for (boolean on : new boolean[] {true, false}) {
                d.register(Commands.m_82127_("power").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                .then(Commands.m_82127_(on ? "on" : "off").executes(c -> {
                                                    BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"),
                                                            IntegerArgumentType.getInteger(c, "y"),
                                                            IntegerArgumentType.getInteger(c, "z"));
                                                    server.m_129783_().setPowered(pos, on);
                                                    ok(c, "Redstone signal at " + pos.m_123341_() + " " + pos.m_123342_()
                                                            + " " + pos.m_123343_() + " is now " + (on ? "on" : "off"));
                                                    return 1;
                                                }))))));
            }
            // Accepts only a bare tick count, while Minecraft's time set also takes day, night,
            // noon, midnight and suffixed values such as 1d.
            d.register(Commands.m_82127_("time").requires(s -> s.m_6761_(2)).then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0)).executes(c -> {
                        int ticks = IntegerArgumentType.getInteger(c, "ticks");
                        server.m_129783_().setDayTime(ticks);
                        ok(c, "Set the time to " + ticks);
                        return 1;
                    }))));
            // The maximum shown is always 20, where Minecraft reports its configured max-players.
            d.register(Commands.m_82127_("list").executes(c -> {
                List<String> names = new ArrayList<>();
                for (ServerPlayer p : server.m_6846_().m_11314_()) names.add(p.m_36316_().getName());
                c.getSource().m_288197_(() -> Component.m_237113_("There are " + names.size()
                        + " of a max of 20 players online: " + String.join(", ", names)), false);
                return names.size();
            }));
            // Minecraft names this command save-all; a plain save command does not exist there.
            d.register(Commands.m_82127_("save").requires(s -> s.m_6761_(4)).executes(c -> {
                server.saveAll();
                ok(c, "Saved the game");
                return 1;
            }));
            d.register(Commands.m_82127_("stop").requires(s -> s.m_6761_(4)).executes(c -> {
                stop();
                return 1;
            }));
        }

        private int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
            ServerPlayer player = target(c);
            String id = StringArgumentType.getString(c, "item");
            // item{snbt}: the stack's tag, as Minecraft's give takes it.
            CompoundTag nbt = null;
            if (id.indexOf('{') > 0) {
                try {
                    nbt = TagParser.parseTag(id.substring(id.indexOf('{')));
                } catch (IllegalArgumentException e) {
                    throw new CommandSyntaxException(null, Component.m_237113_("Invalid NBT: " + e.getMessage()));
                }
                id = id.substring(0, id.indexOf('{'));
            }
            ResourceLocation key = ResourceLocation.m_135820_(id.contains(":") ? id : "minecraft:" + id);
            if (key == null || !BuiltInRegistries.f_257033_.keySet().contains(key)) {
                throw new CommandSyntaxException(null, Component.m_237113_("Unknown item '" + id + "'"));
            }
            Item item = BuiltInRegistries.f_257033_.m_7745_(key);
            ItemStack sample = new ItemStack(item);
            int left = count;
            while (left > 0) {
                ItemStack stack = new ItemStack(item, Math.min(left, sample.m_41741_()));
                if (nbt != null) stack.m_41751_(nbt.m_6426_());
                left -= stack.m_41613_();
                if (!player.m_150109_().m_36054_(stack) || !stack.m_41619_()) player.m_36176_(stack, false);
            }
            ok(c, "Gave " + count + " [" + sample.m_41786_().getString() + "] to " + player.m_36316_().getName());
            return count;
        }

        private int hurt(CommandContext<CommandSourceStack> c, ServerPlayer player, int amount) {
            player.hurt(amount);
            ok(c, "Hurt " + player.m_36316_().getName() + " for " + amount);
            if (player.m_21224_()) die(player);
            return 1;
        }

        /** A player's health reached 0: LivingDeathEvent, then (unless canceled) containers close and it respawns. */
        private void die(ServerPlayer player) {
            boolean canceled = MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player));
            if (!canceled) {
                print(player.m_36316_().getName() + " died");
                player.closeContainer();
                player.setPos(SPAWN[0], SPAWN[1], SPAWN[2]);
            }
            // Keeps the player playing: it respawns (or, canceled, lives on) with full health.
            player.setHealth(20.0F);
        }

        // ---- one client ---------------------------------------------------------------------------------

        private final class Connection implements HostLink {
            final HostWire wire;
            ServerPlayer player;
            private byte[] lastInventory = new byte[0];
            private String lastState = "";
            private long lastDayTime = Long.MIN_VALUE;
            // Player actions handled so far; the inventory sync carries it so the client can drop stale copies.
            private int actions;

            Connection(HostWire wire) {
                this.wire = wire;
            }

            void handle(HostWire.Packet packet) {
                try {
                    packet.read(buf -> receive(packet.kind(), buf));
                } catch (RuntimeException e) {
                    print("Bad packet " + packet.kind() + " from " + (player == null ? "a client" : player.m_36316_().getName())
                            + ": " + e);
                    disconnect("Bad packet");
                }
            }

            private void receive(Kind kind, FriendlyByteBuf buf) {
                if (kind == Kind.HELLO) {
                    login(buf);
                    return;
                }
                if (player == null) return;
                ServerLevel level = player.serverLevel();
                if (kind.ordinal() >= Kind.USE.ordinal() && kind.ordinal() <= Kind.CLOSE.ordinal()) {
                    actions++;
                    lastInventory = new byte[0];
                }
                switch (kind) {
                    case FRAME -> NetworkTransport.receive(buf.m_130281_(), buf.m_130052_(), player, server);
                    case CHAT -> chat(buf.readUtf());
                    case TALK -> voice.microphone(player, buf.readUtf());
                    case VOICECHAT -> voice.setDisabled(player, !buf.readBoolean());
                    case USE -> use(buf.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
                    case SWAP -> {
                        ItemStack main = player.m_21120_(InteractionHand.MAIN_HAND);
                        player.m_21008_(InteractionHand.MAIN_HAND, player.m_21120_(InteractionHand.OFF_HAND));
                        player.m_21008_(InteractionHand.OFF_HAND, main);
                    }
                    case HOTBAR -> player.m_150109_().setSelected(buf.m_130242_());
                    case PLACE -> place(level, readPos(buf));
                    case USE_BLOCK -> {
                        BlockPos pos = readPos(buf);
                        for (InteractionHand hand : InteractionHand.values()) {
                            if (level.m_8055_(pos).m_60664_(level, player, hand, new BlockHitResult(pos, Direction.UP)).m_19077_()) break;
                        }
                    }
                    case BREAK -> Block.destroyByPlayer(level, readPos(buf), player);
                    case CLICK -> {
                        int id = buf.m_130242_();
                        int slot = buf.readInt();
                        int button = buf.m_130242_();
                        ClickType type = ClickType.values()[buf.m_130242_()];
                        AbstractContainerMenu menu = player.f_36096_;
                        if (menu.f_38840_ == id && menu != player.f_36095_) {
                            menu.m_150399_(slot, button, type, player);
                            menu.m_38946_();
                        }
                    }
                    case CLOSE -> {
                        if (player.f_36096_.f_38840_ == buf.m_130242_() && player.f_36096_ != player.f_36095_) {
                            player.closeContainer();
                        }
                    }
                    default -> print("Unexpected packet " + kind);
                }
            }

            /** HELLO: name and the client's channel versions; refused on a version mismatch or a name in use. */
            private void login(FriendlyByteBuf buf) {
                String name = buf.m_130136_(16);
                Map<String, String> versions = new LinkedHashMap<>();
                for (int i = buf.m_130242_(); i > 0; i--) versions.put(buf.readUtf(), buf.readUtf());
                String refusal = null;
                if (!name.matches("[A-Za-z0-9_]{1,16}")) refusal = "Invalid player name";
                else if (server.m_6846_().m_11255_(name) != null) refusal = "A player named " + name + " is already online";
                for (SimpleChannel channel : NetworkRegistry.channels()) {
                    String theirs = versions.get(channel.getName().toString());
                    if (refusal == null && (theirs == null || !channel.serverAcceptsClientVersion(theirs))) {
                        refusal = "Incompatible channel " + channel.getName() + ": server " + channel.getVersion()
                                + ", client " + (theirs == null ? "missing" : theirs);
                    }
                }
                if (refusal != null) {
                    print(name + " refused: " + refusal);
                    String reason = refusal;
                    wire.send(Kind.DISCONNECT, b -> b.writeUtf(reason));
                    wire.close();
                    return;
                }
                // Every player gets the offline-mode UUID derived from the name. Minecraft's
                // default online mode authenticates the account instead and uses that account's
                // UUID.
                UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                ServerPlayer joined = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
                joined.setPos(SPAWN[0], SPAWN[1], SPAWN[2]);
                joined.connection.setLink(this);
                server.m_6846_().placeNewPlayer(joined);
                player = joined;
                connections.put(joined, this);
                List<SimpleChannel> channels = List.copyOf(NetworkRegistry.channels());
                wire.send(Kind.LOGIN, b -> {
                    b.m_130077_(id);
                    b.m_130130_(channels.size());
                    for (SimpleChannel channel : channels) b.writeUtf(channel.getName().toString()).writeUtf(channel.getVersion());
                });
                print(name + " joined the game");
                sendPlayerList();
                sync();
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
            }

            private void chat(String text) {
                if (text.startsWith("/")) {
                    ServerPlayer p = player;
                    commands.performCommand(new CommandSourceStack(p::m_213846_, server, p.getPermissionLevel(),
                            p.m_36316_().getName(), p), text.substring(1));
                    return;
                }
                String line = "<" + player.m_36316_().getName() + "> " + text;
                print(line);
                for (ServerPlayer p : server.m_6846_().m_11314_()) p.m_213846_(Component.m_237113_(line));
            }

            /** use(hand): the item's use on the server; a used-up or replaced stack is put back in the hand. */
            private void use(InteractionHand hand) {
                ItemStack stack = player.m_21120_(hand);
                if (stack.m_41619_()) return;
                ItemStack result = stack.m_41682_(player.m_9236_(), player, hand).getObject();
                if (result != stack || result.m_41619_()) player.m_21008_(hand, result.m_41619_() ? ItemStack.f_41583_ : result);
            }

            private void place(ServerLevel level, BlockPos pos) {
                for (InteractionHand hand : InteractionHand.values()) {
                    ItemStack stack = player.m_21120_(hand);
                    if (!(stack.m_41720_() instanceof BlockItem blockItem)) continue;
                    blockItem.m_40576_(new BlockPlaceContext(level, player, hand, stack, pos,
                            Direction.fromYRot(player.getYRot())));
                    if (stack.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
                    return;
                }
                player.m_213846_(Component.m_237113_("No block in hand to place"));
            }

            /** Reads a block position and moves the player next to it (2.5 blocks south, facing north). */
            private BlockPos readPos(FriendlyByteBuf buf) {
                BlockPos pos = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
                player.setPos(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 2.5);
                player.setYRot(180.0F);
                return pos;
            }

            /** Once a tick: inventory, health/mode/op level and time, each when it changed. */
            void sync() {
                if (player == null || wire.isClosed()) return;
                CompoundTag inventory = player.m_150109_().save();
                byte[] bytes = nbtBytes(inventory);
                if (!Arrays.equals(bytes, lastInventory)) {
                    lastInventory = bytes;
                    int handled = actions;
                    wire.send(Kind.INVENTORY, b -> b.m_130130_(handled).writeNbt(inventory));
                }
                String state = player.m_21223_() + "/" + player.m_6103_() + "/" + player.getGameMode() + "/"
                        + player.getPermissionLevel();
                if (!state.equals(lastState)) {
                    lastState = state;
                    wire.send(Kind.STATE, b -> b.writeInt(Float.floatToIntBits(player.m_21223_()))
                            .writeInt(Float.floatToIntBits(player.m_6103_())).m_130130_(player.getGameMode().ordinal())
                            .m_130130_(player.getPermissionLevel()));
                }
                ServerLevel level = player.serverLevel();
                // Time goes out every 20 ticks, as Minecraft does, and also on any tick where the
                // day time did not advance by exactly one.
                if (level.m_46468_() != lastDayTime + 1 || server.m_129921_() % 20 == 0) {
                    wire.send(Kind.TIME, b -> b.writeLong(level.m_46468_()).writeBoolean(level.m_46471_())
                            .writeBoolean(level.m_46470_()));
                }
                lastDayTime = level.m_46468_();
            }

            private void sendPlayerList() {
                List<ServerPlayer> players = server.m_6846_().m_11314_();
                for (Connection connection : connections.values()) {
                    connection.wire.send(Kind.PLAYERS, b -> {
                        b.m_130130_(players.size());
                        for (ServerPlayer p : players) b.m_130077_(p.m_20148_()).writeUtf(p.m_36316_().getName());
                    });
                }
            }

            void disconnect(String reason) {
                wire.send(Kind.DISCONNECT, b -> b.writeUtf(reason));
                wire.close();
                closed(reason);
            }

            /** The link closed: the player logs out (PlayerLoggedOutEvent, saved, removed). */
            void closed(String reason) {
                ServerPlayer leaving = player;
                if (leaving == null) return;
                player = null;
                connections.remove(leaving);
                voice.disconnect(leaving);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(leaving));
                server.m_6846_().remove(leaving);
                print(leaving.m_36316_().getName() + " left the game");
                sendPlayerList();
            }

            // ---- HostLink: what the server says to this player ----

            @Override
            public void system(Component message, boolean actionBar) {
                String text = message.getString();
                wire.send(Kind.MESSAGE, b -> b.writeBoolean(actionBar).writeUtf(text));
            }

            @Override
            public void menuOpened(AbstractContainerMenu menu, int containerId, Component title) {
                ResourceLocation type = BuiltInRegistries.MENU.m_7981_(menu.m_6772_());
                String text = title.getString();
                wire.send(Kind.MENU_OPEN, b -> b.m_130130_(containerId).m_130085_(type).writeUtf(text));
                menu.setSynchronizer(new ContainerSynchronizer() {
                    @Override
                    public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) {
                        wire.send(Kind.SLOT, b -> b.m_130130_(containerId).m_130130_(slot).writeNbt(stack.m_41739_(new CompoundTag())));
                    }

                    @Override
                    public void sendCarriedChange(AbstractContainerMenu m, ItemStack stack) {
                        wire.send(Kind.CARRIED, b -> b.m_130130_(containerId).writeNbt(stack.m_41739_(new CompoundTag())));
                    }

                    @Override
                    public void sendDataChange(AbstractContainerMenu m, int id, int value) {
                        wire.send(Kind.DATA, b -> b.m_130130_(containerId).m_130130_(id).writeInt(value));
                    }
                });
            }

            @Override
            public void menuClosed(AbstractContainerMenu menu) {
                wire.send(Kind.MENU_CLOSE, b -> b.m_130130_(menu.f_38840_));
            }
        }

        private static byte[] nbtBytes(CompoundTag tag) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream data = new DataOutputStream(bytes)) {
                NbtIo.write(tag, data);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }
    }
}
