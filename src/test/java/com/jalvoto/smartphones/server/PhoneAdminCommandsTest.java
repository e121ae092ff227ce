package com.jalvoto.smartphones.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /nephphone status (job 11): operators only, and every line reads the data and the three configs. */
class PhoneAdminCommandsTest {
    @TempDir
    Path worldDir;

    @Test
    void statusIsForOperatorsAndReportsTheLoadedConfigs() throws IOException {
        Path configs = Files.createDirectories(worldDir.resolve("serverconfig"));
        Files.writeString(configs.resolve("jalvoto-smartphones-battery.toml"), "[battery]\nenabled = false\n"
                + "standbyDrainSeconds = 450\ndockBaseChargeIntervalTicksV2 = 70\ndockTopOffStartPercent = 85\n"
                + "dockTopOffMultiplier = 3\nownerLockedChargingDocks = false\n");
        Files.writeString(configs.resolve("jalvoto-smartphones-calls.toml"),
                "[calls]\nspeakerphoneDistance = 12.5\nmaxGroupCallParticipants = 5\n");
        Files.writeString(configs.resolve("jalvoto-smartphones-security.toml"), "[communication]\n"
                + "callsEnabled = false\nsafePhotoMessagesEnabled = false\n[rateLimits]\ndirectMessagesPer10Seconds = 3\n[photoStorage]\nmaxStoredPhotoAttachments = 500\n");
        try (ServerWorld world = new ServerWorld(worldDir)) {
            ServerPlayer admin = world.join("status_admin");
            SmartphoneSavedData.get(world.server).mutate(admin.m_20148_(), data -> data.setMinecraftName("status_admin"));
            Commands commands = new Commands();
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));

            List<String> refused = new ArrayList<>();
            assertEquals(0, commands.performCommand(source(world, admin, 1, refused), "/nephphone status"));
            assertTrue(refused.stream().noneMatch(line -> line.startsWith("Examplelab")), "level 1 is refused");

            List<String> lines = new ArrayList<>();
            assertEquals(1, commands.performCommand(source(world, admin, 2, lines), "/nephphone status"));
            assertEquals(List.of(
                    "Examplelab Smartphones 0.44.59-forge-1.20.1",
                    "Minecraft: 1.20.1",
                    "Forge seguro: 47.4.10–47.4.x",
                    "Simple Voice Chat: ponte indisponível",
                    "Dados: schema 10 · origem 10 · recuperados 0",
                    "Conteúdo: 1 celulares · 0 grupos · 0 fotos",
                    "Comunicação: sim mensagens · não chamadas · sim contatos",
                    "Fotos em mensagens: não · 500 arquivos",
                    "Limites: 3 msg/10s · 4 chamadas/min · espera 8s",
                    "Viva-voz: 12.5 blocos",
                    "Chamada em grupo: até 5 participantes",
                    "Bateria: não · espera 1%/450s · tela 1%/120s · chamada 1%/60s",
                    "Carregamento: 1%/70 ticks · proteção em 85% (x3) · bases protegidas não"), lines);
        }
    }

    private static CommandSourceStack source(ServerWorld world, ServerPlayer player, int level, List<String> out) {
        return new CommandSourceStack(message -> out.add(message.getString()), world.server, level,
                player.m_36316_().getName(), player);
    }
}
