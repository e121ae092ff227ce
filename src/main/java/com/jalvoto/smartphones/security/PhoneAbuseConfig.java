/*
 * Defines one Forge config spec in a static initializer, split into communication switches,
 * per-player rate limits and a photo storage cap, and exposes each value through a static getter.
 * The spec is built once when the class loads. The getters read the current config value on every
 * call, and the abuse guard and the status command call them on each check rather than caching the
 * results. Forge must have loaded SPEC before any getter is called.
 */
package com.jalvoto.smartphones.security;

import net.minecraftforge.common.ForgeConfigSpec;

public final class PhoneAbuseConfig
{
    /**
     * Assigned last in the static block: build() captures only the entries defined before it, so
     * any new define has to come before that line.
     */
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue MESSAGES_ENABLED;
    private static final ForgeConfigSpec.BooleanValue PHOTO_MESSAGES_ENABLED;
    private static final ForgeConfigSpec.BooleanValue SAFE_PHOTO_MESSAGES_ENABLED;
    private static final ForgeConfigSpec.BooleanValue CALLS_ENABLED;
    private static final ForgeConfigSpec.BooleanValue CONTACT_REQUESTS_ENABLED;
    private static final ForgeConfigSpec.BooleanValue REPORTS_ENABLED;
    /**
     * These are counts per window. The window lengths (10 seconds or one minute) are fixed in the
     * guard, so changing a window means editing the guard as well as the comment text here.
     */
    private static final ForgeConfigSpec.IntValue DIRECT_MESSAGE_LIMIT;
    private static final ForgeConfigSpec.IntValue GROUP_MESSAGE_LIMIT;
    private static final ForgeConfigSpec.IntValue CONTACT_REQUEST_LIMIT;
    private static final ForgeConfigSpec.IntValue GROUP_CREATE_LIMIT;
    private static final ForgeConfigSpec.IntValue CALL_LIMIT;
    private static final ForgeConfigSpec.IntValue CALL_COOLDOWN_SECONDS;
    private static final ForgeConfigSpec.IntValue REPORT_COOLDOWN_SECONDS;
    private static final ForgeConfigSpec.IntValue PHOTO_UPLOAD_LIMIT;
    private static final ForgeConfigSpec.IntValue PHOTO_DOWNLOAD_LIMIT;
    private static final ForgeConfigSpec.IntValue MAX_STORED_PHOTO_ATTACHMENTS;

    static
    {
        final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Each push must be matched by a pop before the next push. Without the pop, the next
        // section would nest inside this one and every key below it would move to a different path
        // in the file.
        builder.push("communication");
        MESSAGES_ENABLED = builder.comment("Allow player-to-player and group phone messages.")
                .define("messagesEnabled", true);
        PHOTO_MESSAGES_ENABLED = builder.comment("Legacy compatibility flag from the paused photo implementation.")
                .define("photoMessagesEnabled", false);
        SAFE_PHOTO_MESSAGES_ENABLED = builder
                .comment("Allow the memory-safe, on-demand photo flow in direct and group messages.")
                .define("safePhotoMessagesEnabled", true);
        CALLS_ENABLED = builder.comment("Allow phone calls on this server.").define("callsEnabled", true);
        CONTACT_REQUESTS_ENABLED = builder.comment("Allow players to send contact requests.")
                .define("contactRequestsEnabled", true);
        REPORTS_ENABLED = builder.comment("Allow in-phone reports and notify online operators.")
                .define("reportsEnabled", true);
        builder.pop();

        builder.push("rateLimits");
        // The minimum of 1 keeps every limit above zero. The guard rejects only when size >=
        // limit, so a limit of 1 still admits one event per window. Forge handles values outside
        // the range rather than passing them through.
        DIRECT_MESSAGE_LIMIT = builder.comment("Direct messages allowed per player every 10 seconds.")
                .defineInRange("directMessagesPer10Seconds", 8, 1, 100);
        GROUP_MESSAGE_LIMIT = builder.comment("Group messages allowed per player every 10 seconds.")
                .defineInRange("groupMessagesPer10Seconds", 12, 1, 100);
        CONTACT_REQUEST_LIMIT = builder.comment("Contact requests allowed per player every minute.")
                .defineInRange("contactRequestsPerMinute", 6, 1, 100);
        GROUP_CREATE_LIMIT = builder.comment("Groups a player may create every minute.")
                .defineInRange("groupCreationsPerMinute", 3, 1, 30);
        CALL_LIMIT = builder.comment("Call attempts allowed per player every minute.")
                .defineInRange("callAttemptsPerMinute", 4, 1, 100);
        // A value of 0 turns the cooldown off. The guard's test now - previous < 0 is false for
        // any forward clock, so only callAttemptsPerMinute then limits calls.
        CALL_COOLDOWN_SECONDS = builder
                .comment("Minimum time between call attempts from the same player.")
                .defineInRange("callCooldownSeconds", 8, 0, 300);
        // The floor of 5 means a player can never send reports faster than one every 5 seconds,
        // whatever the file says.
        REPORT_COOLDOWN_SECONDS = builder.comment("Minimum time between reports from the same player.")
                .defineInRange("reportCooldownSeconds", 60, 5, 3600);
        PHOTO_UPLOAD_LIMIT = builder.comment("Photo uploads allowed per player every minute.")
                .defineInRange("photoUploadsPerMinute", 6, 1, 60);
        PHOTO_DOWNLOAD_LIMIT = builder.comment("Photo downloads allowed per player every 10 seconds.")
                .defineInRange("photoDownloadsPer10Seconds", 12, 1, 100);
        builder.pop();

        builder.push("photoStorage");
        // Only a cap is defined here, with a range of 64 to 20000. The removal of old files is
        // done by whoever reads this value.
        MAX_STORED_PHOTO_ATTACHMENTS = builder
                .comment("Maximum message photos kept on disk. Oldest files are removed first.")
                .defineInRange("maxStoredPhotoAttachments", 2048, 64, 20000);
        builder.pop();

        SPEC = builder.build();
    }

    private PhoneAbuseConfig()
    {
    }

    public static boolean messagesEnabled()
    {
        return MESSAGES_ENABLED.get();
    }

    /**
     * Reads the safePhotoMessagesEnabled entry, so the status command's photo line reflects that
     * key.
     */
    public static boolean photoMessagesEnabled()
    {
        return SAFE_PHOTO_MESSAGES_ENABLED.get();
    }

    public static boolean callsEnabled()
    {
        return CALLS_ENABLED.get();
    }

    public static boolean contactRequestsEnabled()
    {
        return CONTACT_REQUESTS_ENABLED.get();
    }

    public static boolean reportsEnabled()
    {
        return REPORTS_ENABLED.get();
    }

    public static int directMessageLimit()
    {
        return DIRECT_MESSAGE_LIMIT.get();
    }

    public static int groupMessageLimit()
    {
        return GROUP_MESSAGE_LIMIT.get();
    }

    public static int contactRequestLimit()
    {
        return CONTACT_REQUEST_LIMIT.get();
    }

    public static int groupCreateLimit()
    {
        return GROUP_CREATE_LIMIT.get();
    }

    public static int callLimit()
    {
        return CALL_LIMIT.get();
    }

    /**
     * Returned in seconds. The guard converts it with * 1000L, a long multiply, before comparing
     * it with millisecond timestamps.
     */
    public static int callCooldownSeconds()
    {
        return CALL_COOLDOWN_SECONDS.get();
    }

    public static int reportCooldownSeconds()
    {
        return REPORT_COOLDOWN_SECONDS.get();
    }

    public static int photoUploadLimit()
    {
        return PHOTO_UPLOAD_LIMIT.get();
    }

    public static int photoDownloadLimit()
    {
        return PHOTO_DOWNLOAD_LIMIT.get();
    }

    public static int maxStoredPhotoAttachments()
    {
        return MAX_STORED_PHOTO_ATTACHMENTS.get();
    }
}
