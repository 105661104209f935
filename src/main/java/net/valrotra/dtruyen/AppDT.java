package net.valrotra.dtruyen;

import android.content.Context;
import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import app.util.ViewKt;

import java.util.Calendar;

import net.valrotra.core.config.ConstBase;
import net.valrotra.core.config.IRIS;
import net.valrotra.core.inappbilling.BillingSubs;

import app.dialog.SettingsDialog;

import app.font.FontManager;

import app.config.AppConfig;

public final class AppDT extends AppConfig {

  @Override public void onCreate() {
    Logger.d("SafeDK|SafeDK: App> Lnet/valrotra/dtruyen/AppDT;->onCreate()V");
    DexBridge.appClassOnCreateBefore(this);
    IRIS.INSTANCE.setServer("https://stories.example");
    IRIS.INSTANCE.setConfig("https://stories.example/config/config.php");
    AppConfig.Companion.setAdFree(true);
    AppConfig.Companion.setVipEnabled(true);
    SettingsDialog.Companion.setTheme(2132017200);
    BillingSubs.Companion.setSUB_DESCRIPTION_VI(
        "Ứng dụng không hiển thị quảng cáo\n"
            + "Sử dụng AI đọc truyện không giới hạn\n"
            + "Sử dụng bong bóng đọc truyện không giới hạn");
    BillingSubs.Companion.setSUB_DESCRIPTION_EN(
        "The application does not display ads\n"
            + "Use AI to read story unlimited\n"
            + "Use bubble to read story unlimited");
    // The values set above are already in place while AppConfig's onCreate runs, and the ones
    // below are set only after it returns.
    super.onCreate();
    ConstBase.INSTANCE.setIndicator("CubeTransitionIndicator");
    // The year comes from the device calendar at startup.
    ConstBase.INSTANCE.setName("© " + Calendar.getInstance().get(Calendar.YEAR) + " Sample Studio Ltd");
    ConstBase.INSTANCE.setAnimLogo(false);
    // 200 dp is converted to pixels for the device's density.
    ConstBase.INSTANCE.setWidthLogo(ViewKt.dpIntToPx(200));
    FontManager.Companion.setDefaultFont("Nunito");
  }

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex.install runs after super.attachBaseContext, because it needs the base context to be
    // attached.
    MultiDex.install(this);
  }
}
