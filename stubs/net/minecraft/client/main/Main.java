// Stand-in for the Minecraft/Forge host (stubs/): the client program. `Main --username <name> [--server
// 127.0.0.1:<port>] [--gameDir <dir>]` loads the mod for the client, connects over HostWire, ticks 20 times a
// second (client tick events, the open screen), draws the HUD and the screen into a recording GuiGraphics, and
// takes a player's input as command lines (screen, click, type, key, use, ...), run on the main thread between ticks.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.host.HostProgram;
import net.minecraft.network.protocol.host.HostWire;
import net.minecraft.network.protocol.host.HostWire.Kind;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.NetworkTransport;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Main {
    /** GLFW key codes of the key names `key` takes (letters and digits map to their own codes). */
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("enter", 257), Map.entry("escape", 256),
            Map.entry("esc", 256), Map.entry("backspace", 259), Map.entry("tab", 258), Map.entry("delete", 261),
            Map.entry("right", 262), Map.entry("left", 263), Map.entry("down", 264), Map.entry("up", 265),
            Map.entry("home", 268), Map.entry("end", 269), Map.entry("space", 32));

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        ((Client) session(args, System.out::println)).console("Client console", "quit");
    }

    /**
     * Starts the client on its own threads (the mod is loaded by this class's loader) and returns a function
     * that runs one command line and returns what it printed; other output (chat, sounds) goes to out.
     */
    public static Function<String, String> session(String[] args, Consumer<String> out) {
        Client client = new Client(out);
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--username" -> client.username = args[i + 1];
                case "--server" -> client.address = args[i + 1];
                case "--gameDir" -> client.gameDir = new File(args[i + 1]);
                // An unknown option stops startup here, whereas the real client's option parser
                // lets unrecognized options through; a trailing option with no value is skipped by
                // the loop bound.
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        client.start("Render thread", "Client failed to start");
        return client;
    }

    private static final class Client extends HostProgram {
        private final Object tickLock = new Object();
        String username = "Player";
        @Nullable
        String address;
        File gameDir = new File(".");
        private Minecraft mc;
        private GuiGraphics frame;
        @Nullable
        private HostWire wire;
        private long ticks;
        // Actions sent (use, swap, hotbar, clicks...); an inventory copy from before the server handled them all is stale.
        private int actions;
        private boolean inventoryLoaded;
        private volatile boolean quitting;

        Client(Consumer<String> out) {
            super(out);
        }

        @Override
        public String apply(String line) {
            String command = line.trim();
            if (command.isEmpty()) return "";
            if (stopped.isDone()) return "Client closed";
            String[] words = command.split("\\s+");
            if (words[0].equals("wait")) {
                waitTicks(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                return "";
            }
            return runCommand(mc, () -> {
                try {
                    run(command, words);
                } catch (RuntimeException e) {
                    print("error: " + e);
                }
            }, "Client closed");
        }

        private void waitTicks(int count) {
            synchronized (tickLock) {
                long target = ticks + count;
                while (ticks < target && !stopped.isDone()) {
                    try {
                        tickLock.wait(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

        // ---- main thread --------------------------------------------------------------------------------

        @Override
        protected void load() throws Exception {
            mc = new Minecraft(gameDir, username);
            mc.m_91106_().printer = this::print;
            ModLoader.load(Dist.CLIENT);
            frame = new GuiGraphics(mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
            if (address == null) print("Not connected: no --server 127.0.0.1:<port> given");
            else connect();
        }

        @Override
        protected boolean halting() {
            return quitting;
        }

        @Override
        protected void ended() {
            HostWire link = wire;
            if (link != null) link.close();
            stopped.complete(null);
            synchronized (tickLock) {
                tickLock.notifyAll();
            }
        }

        /** One tick: queued tasks (network, commands), client tick events around the screen's tick, then a frame. */
        @Override
        protected void tick() {
            mc.runTasks();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (mc.f_91073_ != null) mc.f_91073_.tickTime();
            if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            render();
            synchronized (tickLock) {
                ticks++;
                tickLock.notifyAll();
            }
        }

        /** A frame: the HUD event (in a world; listeners check hideGui themselves), then the open screen over it. */
        private void render() {
            // Partial tick is always zero here, where the real client passes the fraction of a
            // tick elapsed since the last one, so frames here never interpolate between ticks.
            float partialTick = 0.0F;
            double scale = mc.m_91268_().getGuiScale();
            int mouseX = (int) (mc.f_91067_.m_91589_() / scale);
            int mouseY = (int) (mc.f_91067_.m_91594_() / scale);
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(partialTick, mc.f_91066_.fov, true));
            frame.clear();
            if (mc.f_91073_ != null) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(frame, partialTick));
            }
            Screen screen = mc.f_91080_;
            if (screen != null) {
                screen.m_88315_(frame, mouseX, mouseY, partialTick);
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, frame, mouseX, mouseY, partialTick));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        }

        // ---- connection ---------------------------------------------------------------------------------

        /** Connects and logs in: HELLO with the channel versions, then LOGIN (or DISCONNECT with a reason). */
        private void connect() {
            // Login here is a HostWire HELLO/LOGIN exchange, not the Minecraft login protocol the
            // real client speaks; the 30-second read timeout covers only the wait for the server's
            // first reply and is lifted once that reply arrives.
            int colon = address.lastIndexOf(':');
            String host = colon < 0 ? address : address.substring(0, colon);
            int port = colon < 0 ? 25565 : Integer.parseInt(address.substring(colon + 1));
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), 10_000);
                socket.setSoTimeout(30_000);
                HostWire link = new HostWire(socket);
                List<SimpleChannel> channels = List.copyOf(NetworkRegistry.channels());
                link.send(Kind.HELLO, b -> {
                    b.m_130072_(username, 16).m_130130_(channels.size());
                    for (SimpleChannel channel : channels) b.writeUtf(channel.getName().toString()).writeUtf(channel.getVersion());
                });
                HostWire.Packet first = link.read();
                socket.setSoTimeout(0);
                if (first.kind() != Kind.LOGIN) {
                    first.read(b -> print("disconnected: " + (first.kind() == Kind.DISCONNECT ? b.readUtf() : first.kind())));
                    link.close();
                    return;
                }
                String[] refusal = new String[1];
                UUID[] id = new UUID[1];
                first.read(b -> {
                    id[0] = b.m_130259_();
                    for (int i = b.m_130242_(); i > 0; i--) {
                        SimpleChannel channel = NetworkRegistry.findChannel(new ResourceLocation(b.readUtf()));
                        String version = b.readUtf();
                        if (channel != null && !channel.clientAcceptsServerVersion(version)) {
                            refusal[0] = "Incompatible channel " + channel.getName() + ": client " + channel.getVersion()
                                    + ", server " + version;
                        }
                    }
                });
                if (refusal[0] != null) {
                    print("disconnected: " + refusal[0]);
                    link.close();
                    return;
                }
                joined(link, new GameProfile(id[0], username));
            } catch (IOException | RuntimeException e) {
                print("Could not connect to " + address + ": " + e.getMessage());
            }
        }

        private void joined(HostWire link, GameProfile profile) {
            wire = link;
            ClientLevel level = new ClientLevel();
            LocalPlayer player = new LocalPlayer(mc, level, profile);
            player.messageSink = (message, actionBar) -> print((actionBar ? "actionbar " : "chat ") + message.getString());
            mc.f_91073_ = level;
            mc.f_91074_ = player;
            mc.connection = new ClientPacketListener(profile);
            NetworkTransport.toServer = (channel, frame) -> link.send(Kind.FRAME, b -> b.m_130085_(channel).m_130087_(frame));
            AbstractContainerScreen.slotClicks = (menu, slot, button, type) -> act(Kind.CLICK,
                    b -> b.m_130130_(menu.f_38840_).writeInt(slot).m_130130_(button).m_130130_(type.ordinal()));
            AbstractContainerScreen.menuClosed = menu -> {
                act(Kind.CLOSE, b -> b.m_130130_(menu.f_38840_));
                player.f_36096_ = player.f_36095_;
            };
            link.startReader("Client connection", loader, mc, HostWire.dispatch(this::receive), this::disconnected);
            print("Connected to " + address + " as " + profile.getName());
        }

        /** A packet from the server (main thread). */
        private void receive(Kind kind, FriendlyByteBuf buf) {
            LocalPlayer player = mc.f_91074_;
            if (player == null) return;
            AbstractContainerMenu menu = player.f_36096_;
            switch (kind) {
                case FRAME -> NetworkTransport.receive(buf.m_130281_(), buf.m_130052_(), null, mc);
                case MESSAGE -> {
                    boolean actionBar = buf.readBoolean();
                    player.m_5661_(Component.m_237113_(buf.readUtf()), actionBar);
                }
                case PLAYERS -> {
                    List<GameProfile> profiles = new ArrayList<>();
                    for (int i = buf.m_130242_(); i > 0; i--) profiles.add(new GameProfile(buf.m_130259_(), buf.readUtf()));
                    mc.connection.setPlayers(profiles);
                }
                case INVENTORY -> {
                    // After the first copy (which brings the saved selected slot) the hotbar slot is the client's
                    // to choose; a copy from before the server handled every action sent is stale.
                    if (buf.m_130242_() < actions) return;
                    int selected = player.m_150109_().f_35977_;
                    player.m_150109_().load(buf.readNbt());
                    if (inventoryLoaded) player.m_150109_().setSelected(selected);
                    inventoryLoaded = true;
                }
                case STATE -> {
                    player.setHealth(Float.intBitsToFloat(buf.readInt()));
                    player.setAbsorptionAmount(Float.intBitsToFloat(buf.readInt()));
                    player.setGameMode(GameType.values()[buf.m_130242_()]);
                    player.setPermissionLevel(buf.m_130242_());
                }
                case TIME -> {
                    mc.f_91073_.setDayTime(buf.readLong());
                    mc.f_91073_.setRaining(buf.readBoolean());
                    mc.f_91073_.setThundering(buf.readBoolean());
                }
                case MENU_OPEN -> openMenu(player, buf.m_130242_(), buf.m_130281_(), buf.readUtf());
                case SLOT -> {
                    int id = buf.m_130242_();
                    int slot = buf.m_130242_();
                    ItemStack stack = ItemStack.m_41712_(buf.readNbt());
                    if (menu.f_38840_ == id && menu != player.f_36095_) menu.setItem(slot, stack);
                }
                case CARRIED -> {
                    int id = buf.m_130242_();
                    ItemStack stack = ItemStack.m_41712_(buf.readNbt());
                    if (menu.f_38840_ == id && menu != player.f_36095_) menu.m_142503_(stack);
                }
                case DATA -> {
                    int id = buf.m_130242_();
                    int index = buf.m_130242_();
                    int value = buf.readInt();
                    if (menu.f_38840_ == id && menu != player.f_36095_) menu.m_7511_(index, value);
                }
                case MENU_CLOSE -> {
                    if (menu.f_38840_ == buf.m_130242_() && menu != player.f_36095_) {
                        player.f_36096_ = player.f_36095_;
                        if (mc.f_91080_ instanceof AbstractContainerScreen<?> screen && screen.m_6262_() == menu) {
                            mc.m_91152_(null);
                        }
                    }
                }
                case VOICE -> print(buf.readUtf());
                case DISCONNECT -> {
                    HostWire link = wire;
                    disconnected(buf.readUtf());
                    if (link != null) link.close();
                }
                default -> print("Unexpected packet " + kind);
            }
        }

        /** The server opened a menu: the client's copy of it and its registered screen. */
        private void openMenu(LocalPlayer player, int id, ResourceLocation typeId, String title) {
            MenuType<?> type = BuiltInRegistries.MENU.m_7745_(typeId);
            if (type == null) {
                print("Unknown menu type " + typeId);
                return;
            }
            AbstractContainerMenu menu = type.m_39985_(id, player.m_150109_());
            player.f_36096_ = menu;
            Screen screen = MenuScreens.create(type, menu, player.m_150109_(), Component.m_237113_(title));
            if (screen == null) print("No screen registered for menu " + typeId);
            mc.m_91152_(screen);
        }

        /** The link closed (main thread): the client leaves the world. */
        private void disconnected(String reason) {
            if (wire == null) return;
            wire = null;
            if (!quitting) print("disconnected: " + reason);
            leaveWorld();
        }

        private void leaveWorld() {
            if (mc.f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
            mc.m_91152_(null);
            mc.f_91074_ = null;
            mc.f_91073_ = null;
            mc.connection = null;
            NetworkTransport.toServer = null;
        }

        // ---- commands (main thread) ---------------------------------------------------------------------

        private void run(String command, String[] words) {
            String rest = command.substring(words[0].length()).trim();
            switch (words[0]) {
                case "screen" -> printScreen();
                case "fills" -> frame.fills().forEach(f -> print(String.format(Locale.ROOT, "  fill %d,%d %d,%d #%08X",
                        f.x1(), f.y1(), f.x2(), f.y2(), f.color())));
                case "texts" -> frame.texts().forEach(t -> print(String.format(Locale.ROOT, "  \"%s\" %d,%d #%08X",
                        t.text(), t.x(), t.y(), t.color())));
                case "click" -> click(rest);
                case "clickat" -> clickAt(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
                case "drag" -> drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "scroll" -> scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "type" -> {
                    if (mc.f_91080_ == null) print("No screen open");
                    else rest.codePoints().forEach(c -> mc.f_91080_.m_5534_((char) c, 0));
                }
                case "key" -> key(rest);
                case "quit" -> quit();
                default -> playerCommand(words[0], words, rest);
            }
        }

        private void playerCommand(String name, String[] words, String rest) {
            LocalPlayer player = mc.f_91074_;
            HostWire link = wire;
            if (player == null || link == null) {
                print(List.of("use", "swap", "hotbar", "inv", "place", "useblock", "break", "chat", "talk", "voicechat").contains(name)
                        ? "Not connected to a server" : "Unknown command: " + name);
                return;
            }
            switch (name) {
                case "use" -> use(player);
                case "swap" -> {
                    ItemStack main = player.m_21120_(InteractionHand.MAIN_HAND);
                    player.m_21008_(InteractionHand.MAIN_HAND, player.m_21120_(InteractionHand.OFF_HAND));
                    player.m_21008_(InteractionHand.OFF_HAND, main);
                    act(Kind.SWAP, b -> { });
                }
                case "hotbar" -> {
                    int slot = Integer.parseInt(words[1]);
                    if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot 0-8");
                    player.m_150109_().setSelected(slot);
                    act(Kind.HOTBAR, b -> b.m_130130_(slot));
                }
                case "inv" -> printInventory(player.m_150109_());
                case "place", "useblock", "break" -> {
                    int x = Integer.parseInt(words[1]);
                    int y = Integer.parseInt(words[2]);
                    int z = Integer.parseInt(words[3]);
                    if (!mouseButton(name.equals("break") ? 0 : 1)) return;
                    if (name.equals("place") && !(player.m_21205_().m_41720_() instanceof BlockItem)
                            && !(player.m_21206_().m_41720_() instanceof BlockItem)) {
                        print("No block item in hand");
                        return;
                    }
                    Kind kind = name.equals("place") ? Kind.PLACE : name.equals("useblock") ? Kind.USE_BLOCK : Kind.BREAK;
                    act(kind, b -> b.writeInt(x).writeInt(y).writeInt(z));
                }
                case "chat" -> link.send(Kind.CHAT, b -> b.writeUtf(rest));
                case "talk" -> link.send(Kind.TALK, b -> b.writeUtf(rest));
                case "voicechat" -> {
                    if (!rest.equals("on") && !rest.equals("off")) throw new IllegalArgumentException("voicechat on|off");
                    link.send(Kind.VOICECHAT, b -> b.writeBoolean(rest.equals("on")));
                    print("Voice chat " + (rest.equals("on") ? "on" : "off"));
                }
                default -> print("Unknown command: " + name);
            }
        }

        /** use: right click; each hand in turn (main first) until the item's use takes the action, as Minecraft does. */
        private void use(LocalPlayer player) {
            if (mc.f_91080_ != null) {
                print("A screen is open");
                return;
            }
            if (!mouseButton(1)) return;
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = player.m_21120_(hand);
                if (stack.m_41619_()) continue;
                act(Kind.USE, b -> b.writeBoolean(hand == InteractionHand.OFF_HAND));
                if (stack.m_41682_(player.m_9236_(), player, hand).getResult().m_19077_()) return;
            }
        }

        /** Sends a player action (main thread). */
        private void act(Kind kind, Consumer<FriendlyByteBuf> body) {
            HostWire link = wire;
            if (link == null) return;
            actions++;
            link.send(kind, body);
        }

        /** Posts a mouse press and release as InputEvent.MouseButton.Pre; false when the press was canceled. */
        private boolean mouseButton(int button) {
            boolean canceled = MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 1, 0));
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 0, 0));
            return !canceled;
        }

        private void setMouse(double x, double y) {
            double scale = mc.m_91268_().getGuiScale();
            mc.f_91067_.setPosition(x * scale, y * scale);
        }

        private void clickAt(double x, double y, int button) {
            setMouse(x, y);
            Screen screen = mc.f_91080_;
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 1, 0)) && screen != null) {
                screen.m_6375_(x, y, button);
            }
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 0, 0)) && screen != null) {
                screen.m_6348_(x, y, button);
            }
        }

        /** drag: left press at (x1, y1), one move to (x2, y2) with the button held, release there. */
        private void drag(double x1, double y1, double x2, double y2) {
            setMouse(x1, y1);
            Screen screen = mc.f_91080_;
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 1, 0)) && screen != null) {
                screen.m_6375_(x1, y1, 0);
            }
            setMouse(x2, y2);
            if (screen != null) screen.m_7979_(x2, y2, 0, x2 - x1, y2 - y1);
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 0, 0)) && screen != null) {
                screen.m_6348_(x2, y2, 0);
            }
        }

        private void scroll(double x, double y, double delta) {
            setMouse(x, y);
            double scale = mc.m_91268_().getGuiScale();
            if (mc.f_91080_ != null) mc.f_91080_.m_6050_(x, y, delta);
            else MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, x * scale, y * scale));
        }

        /** key [shift+|ctrl+|alt+]<name>: to the open screen, and always as InputEvent.Key (press, release). */
        private void key(String spec) {
            int modifiers = 0;
            String name = spec.toLowerCase(Locale.ROOT);
            for (String[] mod : new String[][] {{"shift+", "1"}, {"ctrl+", "2"}, {"alt+", "4"}}) {
                if (name.startsWith(mod[0])) {
                    modifiers |= Integer.parseInt(mod[1]);
                    name = name.substring(mod[0].length());
                }
            }
            Integer code = KEYS.get(name);
            if (code == null && name.matches("f([1-9]|1[0-2])")) code = 289 + Integer.parseInt(name.substring(1));
            if (code == null && name.matches("[a-z0-9]")) code = (int) Character.toUpperCase(name.charAt(0));
            if (code == null) {
                print("Unknown key " + spec);
                return;
            }
            Screen.setHeldModifiers(modifiers);
            try {
                // The scancode is always 0 here, where the real client passes the scancode GLFW
                // reports, so only the key code identifies the key.
                if (mc.f_91080_ != null) mc.f_91080_.m_7933_(code, 0, modifiers);
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 1, modifiers));
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 0, modifiers));
            } finally {
                Screen.setHeldModifiers(0);
            }
        }

        private void quit() {
            quitting = true;
            if (wire != null) {
                HostWire link = wire;
                wire = null;
                leaveWorld();
                link.close();
            }
            print("Quit");
        }

        // ---- printing -----------------------------------------------------------------------------------

        private List<AbstractWidget> widgets(Screen screen) {
            List<AbstractWidget> widgets = new ArrayList<>();
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractWidget widget) widgets.add(widget);
            }
            return widgets;
        }

        private static String label(AbstractWidget widget) {
            return widget instanceof EditBox box ? box.m_94155_() : widget.m_6035_().getString();
        }

        private void click(String target) {
            Screen screen = mc.f_91080_;
            if (screen == null) {
                print("No screen open");
                return;
            }
            List<AbstractWidget> widgets = widgets(screen);
            AbstractWidget found = null;
            if (target.matches("\\d+")) {
                int index = Integer.parseInt(target);
                if (index >= 1 && index <= widgets.size()) found = widgets.get(index - 1);
            }
            for (int pass = 0; pass < 2 && found == null; pass++) {
                for (AbstractWidget widget : widgets) {
                    String label = label(widget).trim();
                    boolean match = pass == 0 ? label.equalsIgnoreCase(target)
                            : label.toLowerCase(Locale.ROOT).contains(target.toLowerCase(Locale.ROOT));
                    if (widget.f_93624_ && widget.f_93623_ && match) {
                        found = widget;
                        break;
                    }
                }
            }
            if (found == null) {
                print("No visible active widget " + target);
                return;
            }
            int x = found.m_252754_() + found.m_5711_() / 2;
            int y = found.m_252907_() + found.m_93694_() / 2;
            print("click " + (widgets.indexOf(found) + 1) + " \"" + label(found) + "\" at " + x + " " + y);
            clickAt(x, y, 0);
        }

        /** screen: class and title, the widgets numbered, then what the last frame drew. */
        private void printScreen() {
            Screen screen = mc.f_91080_;
            if (screen == null) {
                print("screen none");
            } else {
                print("screen " + screen.getClass().getName() + " \"" + screen.title().getString() + "\"");
                int n = 0;
                for (AbstractWidget w : widgets(screen)) {
                    String type = w.getClass().getSimpleName().isEmpty() ? w.getClass().getName() : w.getClass().getSimpleName();
                    print(String.format(Locale.ROOT, "  %d %s \"%s\"%s%s %d,%d %dx%d", ++n, type, label(w),
                            w.f_93623_ ? "" : " inactive", w.f_93624_ ? "" : " hidden", w.m_252754_(), w.m_252907_(),
                            w.m_5711_(), w.m_93694_()));
                }
                if (screen instanceof AbstractContainerScreen<?> container) {
                    for (Slot slot : container.m_6262_().f_38839_) {
                        ItemStack stack = slot.m_7993_();
                        print(String.format(Locale.ROOT, "  slot %d %s %d,%d", slot.f_40219_, stack.m_41619_() ? "empty"
                                : BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + " x" + stack.m_41613_(),
                                container.getGuiLeft() + slot.f_40220_ + 8, container.getGuiTop() + slot.f_40221_ + 8));
                    }
                    ItemStack carried = container.m_6262_().m_142621_();
                    if (!carried.m_41619_()) {
                        print("  carried " + BuiltInRegistries.f_257033_.m_7981_(carried.m_41720_()) + " x" + carried.m_41613_());
                    }
                }
            }
            print("drawn:");
            for (GuiGraphics.DrawnText text : frame.texts()) {
                if (text.text().isBlank()) continue;
                print(String.format(Locale.ROOT, "  \"%s\" %d,%d%s", text.text(), text.x(), text.y(),
                        text.clipped() ? " clipped" : ""));
            }
            for (GuiGraphics.DrawnTooltip tooltip : frame.tooltips()) {
                print("  tooltip " + tooltip.x() + "," + tooltip.y() + ": " + String.join(" | ", tooltip.lines()));
            }
        }

        private void printInventory(Inventory inventory) {
            print("selected " + inventory.f_35977_);
            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (stack.m_41619_()) continue;
                String where = slot < 9 ? "hotbar " + slot : slot < 36 ? "slot " + slot : slot < 40 ? "armor " + (slot - 36) : "offhand";
                CompoundTag tag = stack.m_41783_();
                print(where + " " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + " x" + stack.m_41613_()
                        + (tag == null ? "" : " " + tag));
            }
        }
    }
}
