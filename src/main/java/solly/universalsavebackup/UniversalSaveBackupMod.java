package solly.universalsavebackup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.neoforged.fml.common.Mod;

/**
 * The mod's entry point. Its event handlers are the @EventBusSubscriber classes.
 */
@Mod("universal_save_backup")
public class UniversalSaveBackupMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("universal_save_backup");
}
