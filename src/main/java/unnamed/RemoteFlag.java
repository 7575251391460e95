/*
 * Serves three roles from one class: a component factory that defers to the analytics connector
 * registrar, a logger for profile install results, and a value source whose kind picks which
 * remote flag getValue reads. The static constants are preset instances with distinct kinds; the
 * gbraid, signal URL and default flags come back as String, the three limit flags as Integer, and
 * the rest as Boolean. Each flag branch first touches its holder's instance before reading from
 * the shared factory or a static flag.
 */
package unnamed;

import android.util.Log;

import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

import java.util.Objects;

public final class RemoteFlag implements ComponentCreator, InstallDiagnostics, ValueSource {
  public static RemoteFlag instance;
  public static final RemoteFlag FLAG_45787041 = new RemoteFlag(7);
  public static final RemoteFlag GATE_FLAG = new RemoteFlag(9);
  public static final RemoteFlag FLAG_45770616 = new RemoteFlag(10);
  public static final RemoteFlag FLAG_45784434 = new RemoteFlag(11);
  public static final RemoteFlag FLAG_45817380 = new RemoteFlag(12);
  public static final RemoteFlag FLAG_45817640 = new RemoteFlag(13);
  public static final RemoteFlag FLAG_45834224 = new RemoteFlag(14);
  public static final RemoteFlag FLAG_45770412 = new RemoteFlag(15);
  public static final RemoteFlag FLAG_45770773 = new RemoteFlag(16);
  public static final RemoteFlag FLAG_45770415 = new RemoteFlag(17);
  public static final RemoteFlag FLAG_45770443 = new RemoteFlag(18);
  public static final RemoteFlag FLAG_45767976 = new RemoteFlag(19);
  public static final RemoteFlag TOGGLE_FLAG = new RemoteFlag(20);
  public static final RemoteFlag RB_ATTRIBUTION_SERVICE = new RemoteFlag(21);
  public static final RemoteFlag RB_ATTRIBUTION_TRIGGER_REDACTION = new RemoteFlag(22);
  public static final RemoteFlag SWITCH_FLAG = new RemoteFlag(23);
  public static final RemoteFlag GBRAID_CAMPAIGN_PARAMS = new RemoteFlag(24);
  public static final RemoteFlag MAX_ERROR_EVENTS_PER_DAY = new RemoteFlag(25);
  public static final RemoteFlag MAX_CONVERSIONS_PER_DAY = new RemoteFlag(26);
  public static final RemoteFlag MAX_STORED_EVENTS_PER_APP = new RemoteFlag(27);
  public static final RemoteFlag SGTM_GOOGLE_SIGNAL_URL = new RemoteFlag(28);
  public static final RemoteFlag FLAG_45787041_SECOND = new RemoteFlag(29);
  public final int kind;

  public RemoteFlag(int i) {
    this.kind = i;
  }

  /**
   * Null is rejected up front with NullPointerException; a CharSequence is returned unchanged and
   * anything else through toString, so Integer 42 becomes "42".
   */
  public static final CharSequence toCharSequence(Object value) {
    Objects.requireNonNull(value);
    if (value instanceof CharSequence) {
      return (CharSequence) value;
    }
    return value.toString();
  }

  @Override
  public final Object createComponent(ComponentProvider container) {
    // The container is passed straight through; no state of this instance is used.
    return AnalyticsConnectorRegistrar.zza(container);
  }

  @Override
  public final void logDiagnosticCompressed() {
    // Takes no input and writes one fixed debug line under the same tag logInstallResult uses.
    Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
  }

  @Override
  public final void logInstallResult(int i, Object obj) {
    String str;
    // Codes 1 to 8, 10 and 11 have names; 9 and any other code fall to an empty message.
    switch (i) {
      case 1:
        str = "RESULT_INSTALL_SUCCESS";
        break;
      case 2:
        str = "RESULT_ALREADY_INSTALLED";
        break;
      case 3:
        str = "RESULT_UNSUPPORTED_ART_VERSION";
        break;
      case 4:
        str = "RESULT_NOT_WRITABLE";
        break;
      case 5:
        str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
        break;
      case 6:
        str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
        break;
      case 7:
        str = "RESULT_IO_EXCEPTION";
        break;
      case 8:
        str = "RESULT_PARSE_EXCEPTION";
        break;
      case 10:
        str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
        break;
      case 11:
        str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
        break;
      default:
        str = "";
        break;
    }
    // Codes 6, 7 and 8 log at error level with obj cast to Throwable, so for them obj must be a
    // Throwable; every other code logs at debug and ignores obj.
    if (i == 6 || i == 7 || i == 8) {
      Log.e("ProfileInstaller", str, (Throwable) obj);
    } else {
      Log.d("ProfileInstaller", str);
    }
  }

  @Override
  public Object getValue() {
    // No constant uses kind 8, and kinds 7 and 29, along with any kind not listed, land in the
    // default branch, so both 45787041 constants read the same string flag.
    switch (this.kind) {
      case 9:
        // The supplier value is read into an unused local; only the static enabled flag decides
        // the result, and the same holds for kinds 20 and 23.
        GateFlags gateFlags = (GateFlags) GateFlagsHolder.instance.supplier.value;
        // Unboxing then reboxing means a null flag value throws NullPointerException here, as it
        // does in kinds 10 to 20.
        return Boolean.valueOf(((Boolean) GateFlags.enabled.get()).booleanValue());
      case 10:
        NumericFlagsHolder.instance.get();
        return Boolean.valueOf(((Boolean) NumericFlags.factory.booleanFlag(9, "45770616", true).get()).booleanValue());
      case 11:
        NumericFlagsHolder.instance.get();
        return Boolean.valueOf(((Boolean) NumericFlags.factory.booleanFlag(6, "45784434", false).get()).booleanValue());
      case 12:
        NumericFlagsHolder.instance.get();
        return Boolean.valueOf(((Boolean) NumericFlags.factory.booleanFlag(5, "45817380", false).get()).booleanValue());
      case 13:
        NumericFlagsHolder.instance.get();
        return Boolean.valueOf(((Boolean) NumericFlags.factory.booleanFlag(2, "45817640", false).get()).booleanValue());
      case 14:
        NumericFlagsHolder.instance.get();
        return Boolean.valueOf(((Boolean) NumericFlags.factory.booleanFlag(0, "45834224", false).get()).booleanValue());
      case 15:
        NumericFlagsHolder.instance.get();
        return Boolean.valueOf(((Boolean) NumericFlags.factory.booleanFlag(11, "45770412", true).get()).booleanValue());
      case 16:
        NumericFlagsHolder.instance.get();
        return Boolean.valueOf(((Boolean) NumericFlags.factory.booleanFlag(17, "45770773", true).get()).booleanValue());
      case 17:
        NumericFlagsHolder.instance.get();
        return Boolean.valueOf(((Boolean) NumericFlags.factory.booleanFlag(18, "45770415", true).get()).booleanValue());
      case 18:
        NumericFlagsHolder.instance.get();
        return Boolean.valueOf(((Boolean) NumericFlags.factory.booleanFlag(12, "45770443", true).get()).booleanValue());
      case 19:
        NumericFlagsHolder.instance.get();
        return Boolean.valueOf(((Boolean) NumericFlags.factory.booleanFlag(8, "45767976", true).get()).booleanValue());
      case 20:
        ToggleFlags toggleFlags = (ToggleFlags) ToggleFlagsHolder.instance.supplier.value;
        return Boolean.valueOf(((Boolean) ToggleFlags.enabled.get()).booleanValue());
      case 21:
        RbAttributionFlagsHolder.instance.get();
        // Kinds 21 to 23 return the Boolean without unboxing, so a null from the flag reaches the
        // caller unchanged.
        return (Boolean) RbAttributionFlags.factory.booleanFlag(4, "measurement.rb.attribution.service", true).get();
      case 22:
        RbAttributionFlagsHolder.instance.get();
        return (Boolean) RbAttributionFlags.factory.booleanFlag(5, "measurement.rb.attribution.enable_trigger_redaction", true).get();
      case 23:
        SwitchFlags switchFlags = (SwitchFlags) SwitchFlagsHolder.instance.supplier.value;
        return (Boolean) SwitchFlags.enabled.get();
      case 24:
        MeasurementConfigHolder.instance.get();
        return (String) MeasurementConfig.factory.stringFlag(4, "measurement.gbraid_campaign.campaign_params_triggering_info_update", "gclid,gbraid,gad_campaignid").get();
      case 25:
        MeasurementConfigHolder.instance.get();
        // The long flag is narrowed with an int cast, so a stored value above 2147483647 wraps;
        // 3000000000 becomes -1294967296.
        return Integer.valueOf((int) ((Long) MeasurementConfig.factory.longFlag(1000L, "measurement.upload.max_error_events_per_day", 74).get()).longValue());
      case 26:
        MeasurementConfigHolder.instance.get();
        return Integer.valueOf((int) ((Long) MeasurementConfig.factory.longFlag(10000L, "measurement.upload.max_conversions_per_day", 73).get()).longValue());
      case 27:
        MeasurementConfigHolder.instance.get();
        return Integer.valueOf((int) ((Long) MeasurementConfig.factory.longFlag(100000L, "measurement.store.max_stored_events_per_app", 20).get()).longValue());
      case 28:
        MeasurementConfigHolder.instance.get();
        return (String) MeasurementConfig.factory.stringFlag(16, "measurement.sgtm.google_signal.url", "https://app-measurement.com/s/d").get();
      default:
        MeasurementConfigHolder.instance.get();
        return (String) MeasurementConfig.factory.stringFlag(47, "45787041", "de.aboutyou.mobile.app:100,de.zalando.prive:100,it.gruppobper.ams.android.bper:100").get();
    }
  }
}
