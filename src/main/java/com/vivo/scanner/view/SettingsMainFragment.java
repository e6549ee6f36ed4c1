/*
 * Builds the settings page in code: feature explanations with a divider, a terms block holding the
 * auto-take switch, and an upgrade row whose flag shows the result of an update query. It reads
 * from the hosting SettingsActivity's intent whether it was opened from an upgrade notification
 * and which mode opened it. On resume it either runs an upgrade check, for a notification entry,
 * or asks VersionUpgradeManager for the flag state through a weakly held callback. On stop it
 * reports how long the page was shown. Upgrade checks need the phone-state permission and run at
 * most once a second.
 */
package com.vivo.scanner.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BbkMoveBoolButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vivo.scanner.R;
import com.vivo.scanner.network.AutoUpdateUtils;
import com.vivo.scanner.network.UpdateCallback;
import com.vivo.scanner.network.VersionUpgradeManager;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 设置
 */
public class SettingsMainFragment extends Fragment implements View.OnClickListener {
  private ViewGroup rootLayout;
  private ScrollView scrollView;

  /**
   * Parallel lists filled by collectFunctions: index i of each list gives one item's icon, title
   * and explanation.
   */
  private ArrayList<Integer> iconIds = new ArrayList<>();
  private ArrayList<Integer> titleIds = new ArrayList<>();
  private ArrayList<Integer> contentIds = new ArrayList<>();
  private View upgradeItem;
  private RelativeLayout upgradeContainer;
  private TextView upgradeVersionName;
  private ImageView upgradeFlag;
  /**
   * Start of the visible stay, reset on each resume; onStop reports the time since then.
   */
  private long openTime;
  /**
   * Mode id of the caller, read from ScanPresenter.settingsFromExtra, or 101 when that extra is
   * absent.
   */
  private int fromSource;

  /**
   * True when the page was opened from an upgrade notification; cleared once onResume has run the
   * upgrade.
   */
  private boolean fromNotify;
  /**
   * Time of the last accepted performUpgrade call, used for its one-second throttle.
   */
  private long lastUpdateCheck;
  private SettingsActivity settingsActivity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.settings_fragment, container, false);
    initViews(root);
    return root;
  }

  private void initViews(View root) {
    settingsActivity= (SettingsActivity) getActivity();
    rootLayout = (ViewGroup) root.findViewById(R.id.root);
    scrollView = (ScrollView) root.findViewById(R.id.scroll_view);
    root.findViewById(R.id.back).setOnClickListener(this);
    // Rows are appended in order: feature items and a divider, then the terms block, then the
    // upgrade row.
    addFunctionItems();
    addTermsItem();

    upgradeItem = LayoutInflater.from(getContext()).inflate(R.layout.preference_upgrade, rootLayout, false);
    rootLayout.addView(upgradeItem);
    upgradeContainer = (RelativeLayout) upgradeItem.findViewById(R.id.upgrade_view);
    upgradeFlag = (ImageView) upgradeItem.findViewById(R.id.upgrade_global_search_version_flag);
    upgradeVersionName = (TextView) upgradeItem.findViewById(R.id.upgrade_global_search_version_name);
    upgradeVersionName.setText(AutoUpdateUtils.getInstance().getVersionLabel(getContext()));
    upgradeContainer.setOnClickListener(this);
    if (settingsActivity.getIntent() != null) {
      // An upgrade notification also reports the version it carried.
      fromNotify = settingsActivity.getIntent().getBooleanExtra("vivo_scan_upgrade_notify", false);
      if (fromNotify) {
        reportUpgradeVersion(settingsActivity.getIntent().getStringExtra("version"));
      }
    }
    openTime = System.currentTimeMillis();
    fromSource = settingsActivity.getIntent().getIntExtra(ScanPresenter.settingsFromExtra, 101);
  }

  private void addFunctionItems() {
    collectFunctions();
    final LayoutInflater inflater = LayoutInflater.from(getContext());
    // All three lists have the same length, so the size of contentIds bounds the loop.
    final int n = contentIds.size();
    for(int i = 0; i < n; ++i) {
      // Inflated without a parent, so the layout params are supplied to addView.
      ViewGroup item = (ViewGroup) inflater.inflate(R.layout.item_function_explaination, null);
      ((ImageView) item.findViewById(R.id.icon)).setImageResource(iconIds.get(i));
      ((TextView) item.findViewById(R.id.title)).setText(titleIds.get(i));
      ((TextView) item.findViewById(R.id.content)).setText(contentIds.get(i));
      rootLayout.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    addDivider();
  }

  private void collectFunctions() {
    iconIds.add(R.drawable.function_icon_scan);
    titleIds.add(R.string.vivo_scan_qrcode);
    // The QR explanation has a second wording for devices that support Wi-Fi sharing.
    contentIds.add(AppUtils.isWifiShareSupported(getContext()) ? R.string.explain_scan2 : R.string.explain_scan);
    // The two literals are equal, so supportsAi is true and the object, translate and question
    // items are listed.
    boolean supportsAi = "withAI".equalsIgnoreCase("withAI");
    if (supportsAi) {
      iconIds.add(R.drawable.function_icon_object);
      titleIds.add(R.string.recognize_object);
      // The object explanation depends on lamp support.
      contentIds.add(AppUtils.isLampSupported() ? R.string.explain_object : R.string.explain_object2);
    }
    iconIds.add(R.drawable.function_icon_document);
    titleIds.add(R.string.document);
    contentIds.add(R.string.explain_document);
    if (supportsAi) {
      iconIds.add(R.drawable.function_icon_translate);
      titleIds.add(R.string.translate);
      contentIds.add(R.string.explain_translate);
    }
    iconIds.add(R.drawable.function_icon_shopping);
    titleIds.add(R.string.shopping);
    contentIds.add(R.string.explain_pailigou);
    if (supportsAi) {
      iconIds.add(R.drawable.function_icon_question);
      titleIds.add(R.string.question);
      contentIds.add(R.string.explain_question);
    }
    // The card item comes last and is added only where card scanning is supported.
    if (AppUtils.isContactsCardScanSupported(getContext())) {
      iconIds.add(R.drawable.function_icon_card);
      titleIds.add(R.string.card);
      contentIds.add(R.string.explain_card);
    }
  }

  private void addTermsItem() {
    // With attachToRoot true, inflate returns rootLayout itself, so the lookups below search the
    // whole page.
    View root = LayoutInflater.from(getContext()).inflate(R.layout.settings_sub_layout, rootLayout, true);
    TextView serviceTermsTv = (TextView) root.findViewById(R.id.terms_service);
    String serviceTerms = getString(R.string.server_terms);
    // The text between 《 and 》 becomes the label, e.g. "a《Terms》b" gives "Terms"; without 《 the
    // whole string is used.
    if (serviceTerms.contains("《")) {
      serviceTermsTv.setText(serviceTerms.substring(serviceTerms.indexOf("《") + 1, serviceTerms.indexOf("》")));
    } else {
      serviceTermsTv.setText(serviceTerms);
    }
    RelativeLayout serviceView = (RelativeLayout) root.findViewById(R.id.terms_service_item);
    serviceView.setOnClickListener(v -> {
      settingsActivity.showFragment("service_terms");
      DataCollector.getInstance().singleEvent("00001|039", ReportParams.clickAreaParam(R.id.terms_service_item));
    });
    BbkMoveBoolButton autoTake = (BbkMoveBoolButton) root.findViewById(R.id.auto_take_switch);
    autoTake.setChecked(QRCodeUtils.isAutoTakePhoto());
    // The switch writes the auto-take setting that BaseScanFragment.isActive reads for preview
    // mode 1.
    autoTake.setOnBBKCheckedChangeListener((buttonView, isChecked) -> {
          QRCodeUtils.setAutoTakePhoto(isChecked);
          DataCollector.getInstance().singleEvent("00001|039", ReportParams.clickAreaParam(R.id.auto_take_switch),
                  ReportParams.autoAdjustParam(isChecked));
    });
  }

  private void addDivider() {
    View divider = new View(getContext());
    divider.setBackgroundColor(getResources().getColor(R.color.wifi_text_line_color));
    rootLayout.addView(divider,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.wifi_text_line_height)));
    // The cast relies on rootLayout having turned the plain params into margin params during
    // addView.
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
    int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.vivo_scan_upgrade_alert_margin);
    lp.setMargins(dimensionPixelOffset, 0, dimensionPixelOffset, 0);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resetting here makes the stay reported in onStop cover only the latest visit.
    openTime = System.currentTimeMillis();
    Logger.debug("SettingsMainFragment", "onResume: ");
    // A notification entry shows the flag, runs the upgrade once and clears fromNotify; every
    // other resume only refreshes the upgrade flag.
    if (fromNotify) {
      Logger.debug("SettingsMainFragment", "onResume: fromNotify performUpgrade ");
      upgradeFlag.setVisibility(View.VISIBLE);
      performUpgrade();
      fromNotify = false;
    } else {
      checkUpdate();
    }
    // Posted to the view's queue so the scroll runs after this resume, returning the page to its
    // top.
    scrollView.post(new Runnable() {
      @Override
      public void run() {
        scrollView.scrollTo(0, 0);
      }
    });
  }

  public void onNewIntent(Intent intent) {
    if (intent != null) {
      fromNotify = intent.getBooleanExtra("vivo_scan_upgrade_notify", false);
      if (fromNotify) {
        reportUpgradeVersion(settingsActivity.getIntent().getStringExtra("version"));
      }
      Logger.debug("SettingsMainFragment", "onNewIntent: " + fromNotify);
      fromSource = settingsActivity.getIntent().getIntExtra(ScanPresenter.settingsFromExtra, 101);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // No stay event is sent while fromNotify is still set, that is, when the stop came before
    // onResume consumed it.
    if (!fromNotify) {
      long stay = System.currentTimeMillis() - openTime;
      DataCollector.getInstance().traceEvent("009|001|28|039",
              ReportParams.fromParam(), ReportParams.useTimeParam(stay), ReportParams.prePageParam(ReportParams.peSeCode(fromSource)));
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.upgrade_view:
        ReportParams.startRunning();
        performUpgrade();
        break;
      case R.id.back:
        settingsActivity.onBackPressed();
        break;
    }
  }

  public void reportSettingsEntry() {
    // Reports the entry under the source mode id with the value "1".
    ReportParams.reportTextEvent(fromSource, "1");
  }

  public void checkUpdate() {
    Logger.error("SettingsMainFragment", "  checkUpdate");
    // UpgradeFlagListener holds the fragment weakly, so a slow check does not keep it alive.
    VersionUpgradeManager.getInstance().updateForSettings(getContext(), new UpgradeFlagListener(this));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing lets a recreated view refill the lists without duplicate items, since
    // collectFunctions only appends.
    iconIds.clear();
    titleIds.clear();
    contentIds.clear();
    Logger.info("SettingsMainFragment", "settings view destroy");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Any upgrade check still running is cancelled along with the fragment.
    VersionUpgradeManager.getInstance().cancelUpgrade();
    Logger.info("SettingsMainFragment", "settings fragment destroy");
  }

  /**
   * Check upgrade
   */
  public boolean performUpgrade() {
    // Calls within one second of the last accepted call are ignored. With lastUpdateCheck at 0 a
    // first call runs, one 500 ms later is dropped, and one 1200 ms after the first runs. Returns
    // true only when the phone-state permission had to be requested; the check then continues in
    // onRequestPermissionsResult under code 1001.
    long current = System.currentTimeMillis();
    if (current - lastUpdateCheck > 1000) {
      lastUpdateCheck = current;
      if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
              != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
        return true;
      } else {
        requestUpdateCheck();
      }
    }
    return false;
  }

  private void requestUpdateCheck() {
    VersionUpgradeManager.getInstance().startUpgradeCheck(getContext(), 2);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only one permission is requested, so only its first result is checked; a denial starts
    // nothing.
    if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      requestUpdateCheck();
    }
  }

  private void reportUpgradeVersion(String version) {
    // A missing version is not reported.
    if (version != null) {
      DataCollector.getInstance().singleEvent("00003|039", ReportParams.versionParam(version));
    }
  }

  static class UpgradeFlagListener implements UpdateCallback {

    private WeakReference<SettingsMainFragment> fragmentRef;

    public UpgradeFlagListener(SettingsMainFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onUpdateResult(boolean result) {
      // Does nothing once the fragment has been collected or before its upgrade flag view exists;
      // otherwise the flag is visible only when the result is true.
      if (fragmentRef.get() == null || fragmentRef.get().upgradeFlag == null) {
        return;
      }
      fragmentRef.get().upgradeFlag.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
