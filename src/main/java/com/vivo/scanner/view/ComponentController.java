/*
 * Builds the list of scan-mode fragments for the capture screen, creates one instance of each, and
 * swaps which one is visible inside a single container through fragment transactions. In AI mode a
 * fixed, ordered set of several modes is used, with CardMode appended when the device supports
 * contacts card scanning; otherwise exactly one mode is picked from the model id stored in
 * settings. Callers construct it, then bind the slide view and the mode indicator, then call
 * selectInitialModel, which relies on the indicator already being bound. Every switch hides the
 * old fragment, adds or shows the new one, fires their hidden/shown callbacks, updates
 * currentModel, notifies the host and, with network permission, reports the switch.
 */
package com.vivo.scanner.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.vivo.scanner.document.DocumentMode;
import com.vivo.scanner.namecard.CardMode;
import com.vivo.scanner.object.RecognizeObjectFragment;
import com.vivo.scanner.question.QuestionFragment;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.scanqr.ScanQrModel;
import com.vivo.scanner.shopping.ShoppingModel;
import com.vivo.scanner.translate.TranslateFragment;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.widget.ModeIndicatorView;
import com.vivo.scanner.widget.SlideView;
import com.vivo.scanner.wlan.WlanMode;

import java.util.ArrayList;
import java.util.List;

public class ComponentController {

    /**
     * The fragment now shown; null until the first successful selectModel call.
     */
    private BaseScanFragment currentModel;
    /**
     * Instances in the same order as modelClasses; each instance's modeIndex equals its position
     * here.
     */
    private ArrayList<BaseScanFragment> models;
    private ArrayList<Class> modelClasses;
    /**
     * Stays 0 in AI mode; otherwise the model id read from settings, passed to every fragment's
     * setMode and used by reportCurrentModel.
     */
    private int currentMode;
    private boolean aiMode;
    private Context context;
    private FragmentManager fragmentManager;
    private ViewGroup container;
    private ModeIndicatorView indicatorView;
    private ScanView host;

    /**
     * Classes must be chosen before createModels runs, because it instantiates exactly that list;
     * restored tells it whether the fragment manager may already hold fragments from a previous
     * instance.
     */
    ComponentController(ScanView host,
                        FragmentActivity activity,
                        ViewGroup container,
                        boolean restored,
                        boolean aiMode) {
        modelClasses = new ArrayList<>();
        models = new ArrayList<>();
        this.host = host;
        this.context = activity;
        this.aiMode = aiMode;
        fragmentManager = activity.getSupportFragmentManager();
        this.container = container;

        populateModelClasses();

        // If a class cannot be instantiated, the stack trace is printed and models keeps only the
        // instances created before that class.
        try {
            createModels(restored);
        } catch (IllegalAccessException | InstantiationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both branches start from an empty list and currentMode 0, so a repeated call rebuilds from
     * scratch.
     */
    private void populateModelClasses() {
        modelClasses.clear();
        currentMode = 0;

        if (aiMode) {
            Context context = this.context;
            String productName = "withAI";
            if ("withAI".equalsIgnoreCase(productName)) {
                modelClasses.add(QuestionFragment.class);
                modelClasses.add(TranslateFragment.class);
                modelClasses.add(ShoppingModel.class);
                modelClasses.add(ScanQrModel.class);
                modelClasses.add(RecognizeObjectFragment.class);
                modelClasses.add(DocumentMode.class);
            } else {
                modelClasses.add(ShoppingModel.class);
                modelClasses.add(ScanQrModel.class);
                modelClasses.add(DocumentMode.class);
            }
            if(AppUtils.isContactsCardScanSupported(context)) {
                modelClasses.add(CardMode.class);
            }
        } else {
            // The id selects exactly one class, e.g. 109 gives a list holding only WlanMode; an id
            // not in the switch leaves the list empty, so no fragment is created and nothing can
            // be selected later.
            currentMode = host.getSettingsAccess().getModelId();
            switch (currentMode) {
                case 201:
                    modelClasses.add(ScanQrModel.class);
                    break;
                case 108:
                    modelClasses.add(CardMode.class);
                    break;
                case 103:
                    modelClasses.add(DocumentMode.class);
                    break;
                case 106:
                    modelClasses.add(QuestionFragment.class);
                    break;
                case 109:
                    modelClasses.add(WlanMode.class);
                    break;
                default:
                    break;
            }
        }
    }

    private void createModels(boolean restored) throws IllegalAccessException, InstantiationException {
        currentModel = null;
        BaseScanFragment aModel;

        // Fragments recreated by the system are removed in one transaction so that only the
        // instances built below are ever added to the container and old and new copies don't stack
        // up.
        if (restored) {
            // 会被操作系统自动恢复
            List<Fragment> fragments = fragmentManager.getFragments();
            if (!fragments.isEmpty()){
                final FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                for (Fragment fragment : fragments) {
                    fragmentTransaction.remove(fragment);
                }

                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        // newInstance needs a public no-argument constructor; modeIndex is taken before add, so
        // the third class gets index 2.
        for (Class modelClass : modelClasses) {
            aModel = ((BaseScanFragment) modelClass.newInstance());
            aModel.modeIndex = models.size();
            if (aiMode) {
                aModel.setMode(0);
            } else {
                aModel.setMode(currentMode);
            }

            models.add(aModel);
        }
    }

    /**
     * Titles are passed in model order, so indicator position i matches models.get(i); a tapped
     * title is matched case-insensitively and the first fragment with that title wins.
     */
    void bindIndicator(ModeIndicatorView bindingView) {
        this.indicatorView = bindingView;

        ArrayList<String> titles = new ArrayList<String>();
        for (BaseScanFragment fragment : this.models) {
            titles.add(fragment.getTitle());
        }
        indicatorView.setModeAdapter(titles);
        indicatorView.setOnItemSelectedListener(new ModeIndicatorView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item) {
                Logger.debug("ComponentController", "onItemSelected: "+item);
                for (BaseScanFragment fragment : models) {
                    if (item.equalsIgnoreCase(fragment.getTitle())){
                        selectModel(fragment);
                        // currentModel is read after selectModel, so the new mode's id is
                        // reported; if the tapped mode was already current, selectModel does
                        // nothing and the report still fires for it.
                        ReportParams.reportTextEvent(
                                currentModel.getModelId(),
                                "1");
                        break;
                    }
                }
            }
        });
    }

    /**
     * Icons go in model order; the QR fragment's icon is also handed to setAlphaItem.
     */
    void bindSlideView(SlideView bindingView) {
        ArrayList<Integer> iconList = new ArrayList<Integer>();
        for (BaseScanFragment fragment : this.models) {
            iconList.add(fragment.getIconRes());
            if(fragment instanceof ScanQrModel){
                bindingView.setAlphaItem(fragment.getIconRes());
            }
        }
        bindingView.setImageResource(iconList);
    }

    /**
     * A new list typed as ModeComponent, so adding or removing entries does not change models; the
     * elements are the same fragment objects.
     */
    ArrayList<ModeComponent> getModels() {
        ArrayList<ModeComponent> modelsCopy = new ArrayList<ModeComponent>();
        modelsCopy.addAll(models);
        return modelsCopy;
    }

    BaseScanFragment getCurrentModel() {
        return currentModel;
    }

    /**
     * Uses the settings model id when it is nonzero and present in models; otherwise keeps any
     * existing selection, or falls back to 101 when none exists. If no fragment has the chosen id,
     * e.g. a single-mode list built for 201 while falling back to 101, the loop selects nothing
     * and the indicator is left untouched.
     */
    void selectInitialModel() {
        int modelId = host.getSettingsAccess().getModelId();
        if (modelId == 0
                || !containsModel(modelId)) {
            if (currentModel != null) {
                return;
            }
            // 没有已选择的，且intent不可用，则选择默认模块
            modelId = 101;
        } else {
            Logger.debug("ComponentController", "get current model from intent: "+modelId);
        }

        for (BaseScanFragment fragment : this.models) {
            if (fragment.getModelId() == modelId) {
                selectModel(fragment);
                int idx = models.indexOf(fragment);

                // indicatorView is set only by bindIndicator, which must have run first.
                indicatorView.setCurrentModeIndicatorIndex(idx);
                indicatorView.scheduleSelect(idx);
                reportCurrentModel();
                break;
            }
        }
    }

    private boolean containsModel(int modelId) {
        for (BaseScanFragment fragment : this.models) {
            if (fragment.getModelId() == modelId) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null target or the already-current fragment leaves everything unchanged, so no
     * transaction, callback or report happens.
     */
    private void selectModel(BaseScanFragment target) {
        if (null == target) {
            return;
        }

        BaseScanFragment priv = this.currentModel;
        if (priv == target) {
            return;
        }

        switchFragment(priv, target);
    }

    /**
     * Hiding instead of removing keeps the previous fragment attached, so switching back to it
     * only needs show; a fragment is added once, tagged with its class's simple name.
     */
    private void switchFragment(BaseScanFragment last, BaseScanFragment next) {
        final FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (last != null) {
            fragmentTransaction.hide(last);
        }

        if (!next.isAdded()) {
            fragmentTransaction.add(container.getId(), next, next.getClass()
                    .getSimpleName());
        } else {
            fragmentTransaction.show(next);
        }

        // commitAllowingStateLoss lets a switch run even after state has been saved; commit only
        // schedules the transaction, so onHidden and onShown below run before it is carried out.
        fragmentTransaction.commitAllowingStateLoss();
        if (last != null) {
            last.onHidden();
        }
        next.onShown();
        // Set before the host is notified and before reporting, because reportModelSwitch reads
        // currentModel.
        this.currentModel = (BaseScanFragment) next;
        this.host.switchFragment(last, next);
        if (QRCodeUtils.hasAuthNetPermission()) {
            reportModelSwitch();
        }
    }

    private void reportModelSwitch() {
        // The current model id is converted by ReportParams.peSeCode and sent as the event's
        // parameters.
        String contentValues = ReportParams.peSeCode(currentModel.getModelId());
        DataCollector.getInstance().traceEvent("001|008|01|039", ReportParams.fromParam(),
                ReportParams.bnNdParam(contentValues));
    }

    /**
     * In AI mode reports the shown fragment's id, otherwise the settings id captured at
     * construction; the flag is "0" here and "1" for indicator taps.
     */
    public void reportCurrentModel() {
        if (QRCodeUtils.hasAuthNetPermission()) {
            ReportParams.reportTextEvent(
                    aiMode ? currentModel.getModelId() : currentMode,
                    "0");
        }
    }

}
