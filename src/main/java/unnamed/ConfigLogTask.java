/*
 * Formats one log message into a compact entry and stores it in the persisted config's
 * preferences, keeping one sampled entry plus a count. On first use it resolves a process marker,
 * 'C' for the app's main process and 'c' otherwise, and a default version, and caches both on the
 * LogConfig. When the persisted config is not initialized, it writes an error to logcat and stores
 * nothing.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public final class ConfigLogTask implements Runnable {
   public final int level;
   public final String tag;
   public final Object arg1;
   public final Object arg2;
   public final Object arg3;
   public final LogConfig config;

   public ConfigLogTask(LogConfig config, int level, String tag, Object arg1, Object arg2, Object arg3) {
      this.level = level;
      this.tag = tag;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.arg3 = arg3;
      this.config = config;
   }

   @Override
   public final void run() {
      LogConfig config = this.config;
      PersistedConfig persisted = ((AppServices)config.container).persistedConfig;
      AppServices.checkComponent(persisted);
      if(persisted.initialized) {
         // '\0' means the process marker has not been resolved yet.
         if(config.processMarker == '\0') {
            AppConfig appConfig = ((AppServices)config.container).appConfig;
            if(appConfig.isMainProcess == null) {
               // The null check is repeated under the AppConfig monitor, so the process-name
               // comparison runs at most once.
               synchronized(appConfig) {
                  if(appConfig.isMainProcess == null) {
                     AppServices services = (AppServices)appConfig.container;
                     ApplicationInfo applicationInfo = services.context.getApplicationInfo();
                     String processName = ProcessUtils.currentProcessName();
                     if(applicationInfo != null) {
                        String appProcessName = applicationInfo.processName;
                        appConfig.isMainProcess = appProcessName != null && appProcessName.equals(processName);
                     }
                     // When the application info is null, the process is taken as the main one and
                     // an error is logged.
                     if(appConfig.isMainProcess == null) {
                        appConfig.isMainProcess = Boolean.TRUE;
                        LogConfig logger = services.logger;
                        AppServices.checkLogger(logger);
                        logger.errors.log("My process not in the list of running processes");
                     }
                  }
               }
            }
            if(appConfig.isMainProcess) {
               config.processMarker = 'C';
            } else {
               config.processMarker = 'c';
            }
         }
         // A negative logVersion counts as unset and falls back to 192000.
         if(config.logVersion < 0L) {
            config.logVersion = 192000L;
         }

         int level = this.level;
         char marker = config.processMarker;
         long version = config.logVersion;
         String tag = this.tag;
         Object arg1 = this.arg1;
         Object arg2 = this.arg2;
         Object arg3 = this.arg3;
         // level indexes a nine-character string, so Android priorities 2 to 7 map to V, D, I, W,
         // E and A, and a level outside 0 to 8 throws.
         char levelChar = "01VDIWEA?".charAt(level);
         String message = LogConfig.formatMessage(true, tag, arg1, arg2, arg3);
         // Example: level 6, marker 'C', version 192000 and message "x" give the entry
         // "2EC192000:x".
         int prefixLength = String.valueOf(levelChar).length() + 1 + String.valueOf(marker).length() + String.valueOf(version).length() + 1;
         int length = message.length();
         String entry = new StringBuilder(prefixLength + length).append('2').append(levelChar).append(marker).append(version).append(':')
               .append(message).toString();
         // An entry longer than 1024 characters is replaced by the tag alone, itself cut to 1024.
         if(entry.length() > 1024) {
            entry = tag.substring(0, Math.min(tag.length(), 1024));
         }

         ConfigEntry configEntry = persisted.entry;
         if(configEntry != null) {
            String valueKey = configEntry.valueKey;
            PersistedConfig owner = configEntry.owner;
            owner.ensureReady();
            // A zero start time resets the entry before the count is read.
            if(configEntry.owner.getPreferences().getLong(configEntry.startKey, 0L) == 0L) {
               configEntry.reset();
            }

            SharedPreferences preferences = owner.getPreferences();
            String countKey = configEntry.countKey;
            long count = preferences.getLong(countKey, 0L);
            // The first entry is stored unconditionally, with count 1.
            if(count <= 0L) {
               SharedPreferences.Editor editor = owner.getPreferences().edit();
               editor.putString(valueKey, entry);
               editor.putLong(countKey, 1L);
               editor.apply();
               return;
            }

            // Keeps one entry, replacing it with falling probability as the count grows
            AnalyticsUtils utils = ((AppServices)owner.container).utils;
            AppServices.checkComponent(utils);
            long random = utils.getRandom().nextLong() & 0x7fffffffffffffffL;
            long nextCount = count + 1L;
            // The replacement chance is about 1/(count+1). With count 3 the threshold is
            // Long.MAX_VALUE/4, so a non-negative random long falls below it about a quarter of
            // the time, and the count advances either way.
            long threshold = Long.MAX_VALUE / nextCount;
            SharedPreferences.Editor editor = owner.getPreferences().edit();
            if(random < threshold) {
               editor.putString(valueKey, entry);
            }
            editor.putLong(countKey, nextCount);
            editor.apply();
         }
         return;
      }

      Log.println(6, config.logTag(), "Persisted config not initialized. Not logging error/warn");
   }
}
