/*
 * Registers a nephphone command tree with a status subcommand that prints saved-data counts and
 * the current communication, call and battery settings. Bank helpers are also defined here.
 * resolveBankAccount turns a typed player name into a UUID and phone data. changeBankBalance
 * parses an amount, checks the bounds for the chosen operation, writes the new balance through
 * SmartphoneSavedData.mutate, and sends a fresh snapshot to the player if they are online. Each
 * command method returns 1 on success and 0 when it stops early.
 */
package com.jalvoto.smartphones.server;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.jalvoto.smartphones.battery.PhoneBatteryConfig;
import com.jalvoto.smartphones.call.PhoneCallConfig;
import com.jalvoto.smartphones.call.audio.VoiceCallAudio;
import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.network.SmartphoneNetwork;
import com.jalvoto.smartphones.security.PhoneAbuseConfig;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class PhoneAdminCommands
{
    private PhoneAdminCommands()
    {
    }

    /**
     * Only status is attached under the root here. The requires predicate applies to every
     * subcommand added under root.
     */
    public static void register(RegisterCommandsEvent event)
    {
        final LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("nephphone")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status").executes(context -> status(context.getSource())));

        event.getDispatcher().register(root);
    }

    /**
     * Builds a literal followed by the jogador and valor arguments, both read as single words. The
     * operation is fixed by the caller, so one literal maps to exactly one BankOperation.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> bankMutation(String literal,
            BankOperation operation)
    {
        return Commands.m_82127_(literal).then(Commands.m_82129_("jogador", StringArgumentType.word())
                .then(Commands.m_82129_("valor", StringArgumentType.word())
                        .executes(context -> changeBankBalance(context.getSource(),
                                StringArgumentType.getString(context, "jogador"),
                                StringArgumentType.getString(context, "valor"), operation))));
    }

    /**
     * Returns 0 without writing anything when resolution fails, because resolveBankAccount has
     * already sent the error text. An account that has not been created yet shows the placeholder
     * text but still shows the stored balance.
     */
    private static int showBank(CommandSourceStack source, String playerName)
    {
        final ResolvedBankAccount resolved = resolveBankAccount(source, playerName);
        if (resolved == null) return 0;
        final String account = resolved.data().bankAccountCreated()
                ? resolved.data().bankAccountName() + " · "
                        + resolved.data().bankAccountId()
                : "Conta ainda não criada";
        source.m_288197_(() -> Component
                .m_237113_(resolved.name() + " · ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(account + " · ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(BankCurrency.format(resolved.data().bankBalanceCents()))
                        .m_130940_(ChatFormatting.GREEN)), false);
        return 1;
    }

    private static int changeBankBalance(CommandSourceStack source, String playerName,
            String amountText, BankOperation operation)
    {
        final long amount;
        try
        {
            // The amount is parsed before the player is resolved, so a bad amount fails without
            // touching saved data. SET uses parseBalanceCents, while ADD and REMOVE use
            // parseCents.
            amount = operation == BankOperation.SET ? BankCurrency.parseBalanceCents(amountText)
                    : BankCurrency.parseCents(amountText);
        }
        catch (IllegalArgumentException exception)
        {
            source.m_81352_(Component.m_237113_("Valor inválido. Use, por exemplo, 125 ou 125,50."));
            return 0;
        }
        final ResolvedBankAccount resolved = resolveBankAccount(source, playerName);
        if (resolved == null) return 0;
        final long current = resolved.data().bankBalanceCents();
        final long updated;
        if (operation == BankOperation.ADD)
        {
            // Written as current > MAX - amount instead of current + amount > MAX, so the sum is
            // never computed when it could overflow a long. Example with a cap of 1000: current
            // 950 and amount 100 give 950 > 900, so the change is rejected.
            if (current > BankCurrency.MAX_BALANCE_CENTS - amount)
            {
                source.m_81352_(
                        Component.m_237113_("O saldo ultrapassaria o limite da conta."));
                return 0;
            }
            updated = current + amount;
        }
        else if (operation == BankOperation.REMOVE)
        {
            // Keeps the balance from going negative. Example: current 500 and amount 600 are
            // rejected, while 500 and 500 give 0.
            if (current < amount)
            {
                source.m_81352_(Component.m_237113_(
                        "A conta não possui saldo suficiente para essa remoção."));
                return 0;
            }
            updated = current - amount;
        }
        else
        {
            // SET stores the parsed amount directly, with no check beyond what parseBalanceCents
            // enforces.
            updated = amount;
        }

        final SmartphoneSavedData saved = SmartphoneSavedData.get(source.m_81377_());
        // The change is written by UUID, and the online player is then looked up by that same
        // UUID, so the snapshot reaches them even if their name differs from what was typed.
        saved.mutate(resolved.playerId(), data -> data.setBankBalanceCents(updated));
        final ServerPlayer online = source.m_81377_().m_6846_().m_11259_(resolved.playerId());
        if (online != null) SmartphoneNetwork.sendSnapshot(online, resolved.playerId());
        source.m_288197_(
                () -> Component.m_237113_(operation.label + " · " + resolved.name() + " · ")
                        .m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(BankCurrency.format(updated))
                                .m_130940_(ChatFormatting.GREEN)),
                true);
        return 1;
    }

    private static ResolvedBankAccount resolveBankAccount(CommandSourceStack source,
            String playerName)
    {
        final SmartphoneSavedData saved = SmartphoneSavedData.get(source.m_81377_());
        final ServerPlayer online = source.m_81377_().m_6846_().m_11255_(playerName);
        // An online name match is tried first. findPlayerByMinecraftName is the fallback for
        // offline players, so a player who has never been recorded in the saved data cannot be
        // resolved.
        final UUID playerId = online == null ? saved.findPlayerByMinecraftName(playerName)
                : online.m_20148_();
        if (playerId == null)
        {
            source.m_81352_(Component
                    .m_237113_("Jogador desconhecido. Ele precisa ter usado um celular neste mundo."));
            return null;
        }
        // When the player is online, the stored name is refreshed from their getName value before
        // the data is read, so the display name below uses the current name.
        if (online != null) saved.mutate(playerId,
                data -> data.setMinecraftName(online.m_36316_().getName()));
        final var data = saved.phone(playerId);
        // Falls back to the name typed in the command when the stored name is blank.
        final String name = data.minecraftName().isBlank() ? playerName : data.minecraftName();
        return new ResolvedBankAccount(playerId, name, data);
    }

    /**
     * Every value is read fresh from the saved data and the config getters on each run, so the
     * output reflects config reloads without a restart.
     */
    private static int status(CommandSourceStack source)
    {
        final SmartphoneSavedData data = SmartphoneSavedData.get(source.m_81377_());
        source.m_288197_(() -> Component
                .m_237113_("Examplelab Smartphones 0.44.59-forge-1.20.1")
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        line(source, "Minecraft", "1.20.1");
        line(source, "Forge seguro", "47.4.10–47.4.x");
        // The text of this line depends only on VoiceCallAudio.installed().
        line(source, "Simple Voice Chat", VoiceCallAudio.installed() ? "ponte ativa (API 2.6.20)"
                : "ponte indisponível");
        line(source, "Dados", "schema " + data.schemaVersion() + " · origem "
                + data.migrationSourceVersion() + " · recuperados " + data.recoveredEntryCount());
        final String content = data.phoneCount() + " celulares · " + data.groupCount() + " grupos · "
                + data.photoAttachmentCount() + " fotos";
        line(source, "Conteúdo", content);
        line(source, "Comunicação", enabled(PhoneAbuseConfig.messagesEnabled()) + " mensagens · "
                + enabled(PhoneAbuseConfig.callsEnabled()) + " chamadas · "
                + enabled(PhoneAbuseConfig.contactRequestsEnabled()) + " contatos");
        line(source, "Fotos em mensagens", enabled(PhoneAbuseConfig.photoMessagesEnabled()) + " · "
                + PhoneAbuseConfig.maxStoredPhotoAttachments() + " arquivos");
        line(source, "Limites", PhoneAbuseConfig.directMessageLimit() + " msg/10s · "
                + PhoneAbuseConfig.callLimit() + " chamadas/min · espera "
                + PhoneAbuseConfig.callCooldownSeconds() + "s");
        line(source, "Viva-voz", PhoneCallConfig.speakerphoneDistance() + " blocos");
        line(source, "Chamada em grupo",
                "até " + PhoneCallConfig.maxGroupParticipants() + " participantes");
        line(source, "Bateria", enabled(PhoneBatteryConfig.enabled()) + " · espera 1%/"
                + PhoneBatteryConfig.standbySeconds() + "s · tela 1%/"
                + PhoneBatteryConfig.screenSeconds() + "s · chamada 1%/"
                + PhoneBatteryConfig.callSeconds() + "s");
        line(source, "Carregamento",
                "1%/" + PhoneBatteryConfig.chargeIntervalTicks() + " ticks · proteção em "
                        + PhoneBatteryConfig.topOffStartPercent() + "% (x"
                        + PhoneBatteryConfig.topOffMultiplier() + ") · bases protegidas "
                        + enabled(PhoneBatteryConfig.ownerLockedDocks()));
        return 1;
    }

    /**
     * Returns the Portuguese yes or no word used on every status line.
     */
    private static String enabled(boolean value)
    {
        return value ? "sim" : "não";
    }

    /**
     * Formats one status row as a gray label followed by a white value.
     */
    private static void line(CommandSourceStack source, String label, String value)
    {
        source.m_288197_(() -> Component.m_237113_(label + ": ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(value).m_130940_(ChatFormatting.WHITE)), false);
    }

    /**
     * Reads only the jogador argument and passes it to showBank.
     */
    private static int showBankCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException
    {
        return showBank(context.getSource(), StringArgumentType.getString(context, "jogador"));
    }

    /**
     * Each label is used as the prefix of the confirmation shown after a balance change.
     */
    private enum BankOperation
    {
        ADD("Saldo adicionado"),
        SET("Saldo definido"),
        REMOVE("Saldo removido");

        private final String label;

        BankOperation(String label)
        {
            this.label = label;
        }
    }

    /**
     * Holds the resolved UUID, the display name and the phone data as read at resolution time.
     * changeBankBalance reads the current balance from this data.
     */
    private record ResolvedBankAccount(UUID playerId, String name, PhoneData data)
    {
    }
}
