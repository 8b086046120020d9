/*
 * Registers the /usb command tree with create, list, load and remove for command sources with
 * permission level 2, through the NeoForge event bus. create and load hand their slow disk work to
 * a new thread, and the world saves that work needs run on the server thread through
 * executeBlocking. list and remove run directly on the calling thread. load and remove look up the
 * name argument with resolveBackupFile. Tab completion offers backup names without ".zip", and
 * resolveBackupFile adds the extension back.
 */
package solly.universalsavebackup.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import solly.universalsavebackup.config.USBConfig;
import solly.universalsavebackup.system.USBFileUtil;

@EventBusSubscriber(modid = "universal_save_backup")
public class USBCommands {

    /**
     * Lists the backups folder again on every completion request.
     */
    private static final SuggestionProvider<CommandSourceStack> BACKUP_NAME_SUGGESTIONS =
        (ctx, builder) -> {
            MinecraftServer server = ctx.getSource().getServer();
            File dir = USBFileUtil.getBackupsDir(server);
            for (File f : USBFileUtil.listBackups(dir)) {
                String name = f.getName();
                // The ".zip" is dropped so that the suggestion and a hand-typed name resolve the
                // same way.
                builder.suggest(name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name);
            }
            return builder.buildFuture();
        };

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The permission check covers every subcommand. The name arguments use Brigadier's string
        // type, so a name with spaces must be quoted.
        dispatcher.register(
            Commands.literal("usb")
                .requires(src -> src.hasPermission(2))

                .then(Commands.literal("create")
                    .executes(USBCommands::executeCreate))

                .then(Commands.literal("list")
                    .executes(USBCommands::executeList))

                .then(Commands.literal("load")
                    .then(Commands.argument("name", StringArgumentType.string())
                        .suggests(BACKUP_NAME_SUGGESTIONS)
                        .executes(USBCommands::executeLoad)))

                .then(Commands.literal("remove")
                    .then(Commands.argument("name", StringArgumentType.string())
                        .suggests(BACKUP_NAME_SUGGESTIONS)
                        .executes(USBCommands::executeRemove)))
        );
    }

    private static int executeCreate(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.getServer();

        // Passing true also broadcasts the message to other operators.
        source.sendSuccess(() -> Component.translatable("usb.command.create"), true);

        // Saving and zipping are driven from a separate thread, so the command returns at once.
        // Replies are passed through server.execute so they go out on the server thread.
        new Thread(() -> {
            try {
                // Ensure world is flushed to disk before zipping. The save runs on the server
                // thread, which this thread waits for.
                server.executeBlocking(() -> server.saveAllChunks(false, true, false));
                // Runs only after the blocking save above has returned, so the zip holds the
                // flushed region files.
                File zip = USBFileUtil.createBackupSync(server, "Manual");
                // Pruning runs after creation, so the new zip counts toward maxBackups.
                USBFileUtil.pruneOldBackups(USBFileUtil.getBackupsDir(server), USBConfig.current.maxBackups);
                server.execute(() ->
                    source.sendSuccess(() -> Component.translatable("usb.command.created", zip.getName()), true)
                );
            } catch (IOException e) {
                server.execute(() ->
                    source.sendFailure(Component.translatable("usb.command.failed", e.getMessage()))
                );
            }
        }).start();

        // The result is 1 as soon as the thread starts, before the backup has finished.
        return 1;
    }

    private static int executeList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        File[] files = USBFileUtil.listBackups(USBFileUtil.getBackupsDir(source.getServer()));

        if (files.length == 0) {
            source.sendSuccess(() -> Component.translatable("usb.command.no_backups"), false);
            // The command result is the number of backups listed, 0 when there are none.
            return 0;
        }

        source.sendSuccess(() -> Component.translatable("usb.command.list_header", files.length), false);
        for (File f : files) {
            // Each backup is sent as a separate chat line.
            source.sendSuccess(() -> Component.translatable("usb.command.list_entry", f.getName()), false);
        }
        return files.length;
    }

    private static int executeRemove(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "name");
        File backupsDir = USBFileUtil.getBackupsDir(source.getServer());
        // null means either no such file or a name that points outside the backups folder.
        File target = resolveBackupFile(backupsDir, name);

        if (target == null) {
            source.sendFailure(Component.translatable("usb.command.not_found", name));
            return 0;
        }

        // deleteBackup reports success as a boolean, and each outcome gets its own message.
        if (USBFileUtil.deleteBackup(target)) {
            source.sendSuccess(() -> Component.translatable("usb.command.deleted", target.getName()), true);
            return 1;
        } else {
            source.sendFailure(Component.translatable("usb.command.delete_failed", target.getName()));
            return 0;
        }
    }

    private static int executeLoad(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.getServer();
        String name = StringArgumentType.getString(ctx, "name");
        File backupsDir = USBFileUtil.getBackupsDir(server);
        File target = resolveBackupFile(backupsDir, name);

        if (target == null) {
            source.sendFailure(Component.translatable("usb.command.not_found", name));
            return 0;
        }

        // Picks which start message is shown, depending on whether the server is dedicated.
        boolean dedicated = server.isDedicatedServer();
        source.sendSuccess(
            () -> Component.translatable(
                dedicated ? "usb.command.restore_started_dedicated" : "usb.command.restore_started_single"
            ),
            true
        );

        Component kickMessage = Component.translatable("usb.command.kick_message");
        // The player list is copied before disconnecting, because a disconnect can take a player
        // out of the server's own list during the loop.
        List<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
        for (ServerPlayer player : players) {
            player.connection.disconnect(kickMessage);
        }

        new Thread(() -> {
            try {
                // Flush regions before touching files on disk, on the server thread.
                server.executeBlocking(() -> server.saveAllChunks(false, true, true));
                // The world folder is looked up while the server is still running, before halt.
                File worldDir = USBFileUtil.getWorldDir(server);
                // The server is stopped, and its shutdown save done, before extraction, so that
                // save cannot overwrite the restored files.
                server.halt(true);
                // Waits 500 ms after the stop before extraction writes into the world folder.
                Thread.sleep(500);
                // Unpacks the chosen zip into the world folder of the halted server.
                USBFileUtil.extractBackupSync(target, worldDir);
            } catch (IOException | InterruptedException e) {
                // The server has stopped, so the failure is reported from this thread.
                source.sendFailure(Component.translatable("usb.command.restore_failed", e.getMessage()));
            }
        }).start();

        // The result is 1 once the restore thread starts. Failures are reported later from that
        // thread.
        return 1;
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    // Accepts names with or without ".zip" extension.
    private static File resolveBackupFile(File backupsDir, String name) {
        // "world" becomes "world.zip", and "world.zip" stays as it is.
        String fileName = name.endsWith(".zip") ? name : name + ".zip";
        File direct = new File(backupsDir, fileName);
        // Reject names that resolve outside the backups folder.
        if (!backupsDir.getAbsoluteFile().toPath().normalize()
                .equals(direct.getAbsoluteFile().toPath().normalize().getParent())) {
            return null;
        }
        // A name that passes the folder check but has no file also returns null.
        return direct.exists() ? direct : null;
    }
}
