/*
 * Shows an express tracking result as a card screen, built from an ExpressBean passed in the
 * launching Intent. onCreate runs loadIntent, bindViews and trackExposure in that order.
 * loadIntent copies the bean's fields. bindViews picks the trace, no-trace or unknown layout from
 * the return code and wires buttons and dismiss gestures. trackExposure reads the final button
 * visibility and the flag set during binding. Taps on copy, detail and contact go through onClick,
 * which copies the number, opens a detail target or opens the dialer. canJumpToDetail and
 * openDetail apply the same per-source link rules.
 */
package com.vivo.scanner.scanqr.express;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.express.ExpressBean.FullTraceDetailBean;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.widget.OverScrollLayout;

import java.util.ArrayList;

public class ExpressResultCardActivity extends Activity implements View.OnClickListener {

    private RecyclerView traceList;

    private ExpressAdapter adapter;
    /**
     * The same list object the bean returns. A null here selects the no-result layout in
     * bindViews.
     */
    private ArrayList<FullTraceDetailBean> traceDetails;
    private boolean fromAlbum;

    private TextView lastStatusView;

    private TextView companyView;

    private TextView expressNumView;

    private TextView detailView;

    private TextView contactView;

    private TextView sourceView;

    private TextView updateTimeView;

    private TextView noResultView;

    private TextView updateTimeTitleView;

    private TextView sourceTitleView;

    private ImageView dividerView;

    private LinearLayout copyLayout;

    private ExpressBean expressBean;

    /**
     * Holds -1 until loadIntent runs. In bindViews only 0 counts as a usable answer.
     */
    private int resultCode = -1;

    private String source;

    private String appLink;
    private String rpkLink;

    private String h5Link;

    private ViewGroup container;

    private OverScrollLayout overScrollLayout;

    /**
     * The id passed in by the launcher. It is shown when the bean has no mail number or the result
     * is unknown, and it is sent with the exposure event.
     */
    private String originExpressId;

    /**
     * Set to 1 only when the trace list is shown. It is reported as ls_in.
     */
    private int showResultFlag = 0;

    /**
     * The reported source code: -1 when the bean has no source, 0 and 1 for the two known source
     * names, and 2 for any other name. trackExposure sets it during onCreate, before any click can
     * be reported.
     */
    private int informationSource = -1;

    /**
     * Encodes which action buttons are visible: 0 for detail and contact, 1 for detail only, 2 for
     * contact only, 3 for neither.
     */
    private int buttonType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("ExpressResultCardActivity", "onCreate");
        setContentView(R.layout.activity_express_result_card);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // The order matters. bindViews reads the fields loadIntent fills, and trackExposure reads
        // the visibility and flag that bindViews sets.
        loadIntent();
        bindViews();
        trackExposure();

    }

    public void loadIntent() {
        Intent intent = getIntent();
        // The "data" extra must hold an ExpressBean, because the getter calls below dereference it
        // at once.
        expressBean = (ExpressBean) intent.getSerializableExtra("data");
        originExpressId = intent.getStringExtra("origin_express_id");
        fromAlbum = intent.getBooleanExtra("fromAlbum", false);
        resultCode = expressBean.getRetCode();
        source = expressBean.getSource();
        appLink = expressBean.getAppLink();
        rpkLink = expressBean.getRpkLink();
        h5Link = expressBean.getH5Link();
        // The cast needs the list to be an ArrayList or null.
        traceDetails = (ArrayList<FullTraceDetailBean>) expressBean.getFullTraceDetail();
    }

    public void bindViews() {
        traceList = findViewById(R.id.rc_express);
        noResultView = findViewById(R.id.tv_express_no_result_content);
        lastStatusView = findViewById(R.id.express_last_status);
        companyView = findViewById(R.id.express_company);
        expressNumView = findViewById(R.id.express_num);
        sourceTitleView = findViewById(R.id.express_source_title);
        sourceView = findViewById(R.id.express_source);
        detailView = findViewById(R.id.tv_express_detail);
        contactView = findViewById(R.id.tv_express_contact);
        updateTimeView = findViewById(R.id.express_update_time);
        updateTimeTitleView = findViewById(R.id.express_update_time_title);
        copyLayout = findViewById(R.id.express_copy_layout);
        dividerView = findViewById(R.id.line3);
        copyLayout.setOnClickListener(this);
        detailView.setOnClickListener(this);
        contactView.setOnClickListener(this);


        traceList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        Logger.d("ExpressResultCardActivity", "return code:" + resultCode);
        // There are three cases. Code 0 with a trace list shows the timeline. Code 0 with a null
        // list shows the no-result layout filled from the bean. Any other code shows the unknown
        // layout. For example, retCode 0 with no trace goes to showNoResult.
        if (resultCode == 0 && traceDetails != null) {
            Logger.d("ExpressResultCardActivity", "showResult");
            showResultFlag = 1;
            showResult();
        } else if (resultCode == 0 && traceDetails == null) {
            Logger.d("ExpressResultCardActivity", "showNoResult");
            showNoResult();
        } else {
            Logger.d("ExpressResultCardActivity", "showUnknowResult");
            showUnknownResult();
        }

        overScrollLayout = findViewById(R.id.express_root_layout);
        container = findViewById(R.id.express_container);
        // Waits for the first layout pass so the container has a real height, and removes itself
        // so it runs only once. It then passes half that height to OverScrollLayout, so a 1200 px
        // container gives 600.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = container.getHeight();
                overScrollLayout.setViewHeight(height / 2);
            }
        });
        // Pulling the card past the bottom closes the screen, and so does a tap on the head view.
        overScrollLayout.setOnScrollToBottomListener(new OverScrollLayout.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                finish();
            }
        });
        findViewById(R.id.express_head_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (TextUtils.isEmpty(expressBean.getContact())) {
            contactView.setVisibility(View.GONE);
        }
        // This runs after the layout branch, so it sets the detail button's final visibility from
        // canJumpToDetail, whatever the show methods set before.
        detailView.setVisibility(canJumpToDetail() ? View.VISIBLE : View.GONE);

    }


    /**
     * 检测是否可以跳转应用、快应用或者H5页面查看详情
     *
     * @return 是否可以
     */
    private boolean canJumpToDetail() {
        // Returns false when all three links are empty, and otherwise applies per-source rules.
        if (TextUtils.isEmpty(appLink) && TextUtils
                .isEmpty(rpkLink) && TextUtils.isEmpty(h5Link)) {
            return false;
        }

        // A null source matches neither known source here, so no link is offered. These
        // rules must stay in step with openDetail so a visible detail button has a target.
        if ("快递100".equalsIgnoreCase(source)) {
            // For the first known source, any of three targets is enough: an app in the named
            // package that resolves the link, an installed hybrid runtime with a link, or a
            // non-empty H5 link.
            if (canLaunch("com.Kingdee.Express", appLink) || isHybridSupported(rpkLink) || !TextUtils.isEmpty(h5Link)) {
                return true;
            } else {
                return false;
            }
        } else if ("京东".equalsIgnoreCase(source)) {
            // The second known source has no H5 fallback, so an H5 link alone leaves the button
            // hidden.
            if (canLaunch("com.jingdong.app.mall", appLink) || isHybridSupported(rpkLink)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 检测是否安装可以处理应用链接
     *
     * @param packageName 包名
     * @param link        链接
     * @return 是否支持处理
     */
    private boolean canLaunch(String packageName, String link) {
        // Builds a VIEW intent pinned to the given package, so the result is true only when that
        // package can handle the link.
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        intent.setPackage(packageName);
        return AppUtils.canResolveIntent(this, intent);
    }

    /**
     * 检测是否支持打开Hybrid应用
     *
     * @param link 链接
     * @return 是否支持打开
     */
    private boolean isHybridSupported(String link) {
        // True only when the hybrid runtime is installed and a link is present. The form of the
        // link is not checked.
        return AppUtils.isHybridInstalled() && !TextUtils
                .isEmpty(link);
    }

    /**
     * Hides the trace and update-time parts, and shows the unknown-company label and the
     * launcher's id instead of bean fields. The source text is set only when one is given, and its
     * title stays visible either way.
     */
    private void showUnknownResult() {
        noResultView.setVisibility(View.VISIBLE);
        traceList.setVisibility(View.GONE);
        lastStatusView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        updateTimeTitleView.setVisibility(View.GONE);
        updateTimeView.setVisibility(View.GONE);

        companyView.setText(R.string.unknown_express_compay);
        expressNumView.setText(originExpressId);
        detailView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(expressBean.getSource())) {
            sourceView.setText(expressBean.getSource());
        }
    }

    private void showNoResult() {
        noResultView.setVisibility(View.VISIBLE);
        traceList.setVisibility(View.GONE);
        lastStatusView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        updateTimeTitleView.setVisibility(View.GONE);
        updateTimeView.setVisibility(View.GONE);

        // Falls back to the unknown-company label when cpName is empty, and to the launcher's id
        // when mailNo is empty. Empty source hides both the source and its title.
        if (TextUtils.isEmpty(expressBean.getCpName())) {
            companyView.setText(R.string.unknown_express_compay);
        } else {
            companyView.setText(expressBean.getCpName());
        }
        if (TextUtils.isEmpty(expressBean.getMailNo())) {
            expressNumView.setText(originExpressId);
            detailView.setVisibility(View.GONE);
        } else {
            expressNumView.setText(expressBean.getMailNo());
        }
        if (TextUtils.isEmpty(expressBean.getSource())) {
            sourceTitleView.setVisibility(View.GONE);
            sourceView.setVisibility(View.GONE);
        } else {
            sourceView.setText(expressBean.getSource());
        }

    }

    /**
     * Sets up a vertical LinearLayoutManager and a new adapter fed with the whole bean.
     * setHasFixedSize tells RecyclerView that item changes do not change its own size. The header
     * fields then get the same fallbacks that showNoResult uses.
     */
    private void showResult() {
        noResultView.setVisibility(View.GONE);
        traceList.setVisibility(View.VISIBLE);
       LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
       traceList.setLayoutManager(linearLayoutManager);
       traceList.setHasFixedSize(true);
         adapter = new ExpressAdapter(this);
        adapter.setData(expressBean, false);
        traceList.setAdapter(adapter);


        // Shown here, then hidden again below if the bean has no update time.
        updateTimeTitleView.setVisibility(View.VISIBLE);
        updateTimeView.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(expressBean.getStatusDesc())) {
            lastStatusView.setVisibility(View.GONE);
        } else {
            lastStatusView.setText(expressBean.getStatusDesc());
        }
        if (TextUtils.isEmpty(expressBean.getLastUpdateTime())) {
            updateTimeTitleView.setVisibility(View.GONE);
            updateTimeView.setVisibility(View.GONE);
        } else {
            updateTimeView.setText(AppUtils.formatDate(expressBean.getLastUpdateTime(), "MM-dd HH:mm:ss"));
        }
        if (TextUtils.isEmpty(expressBean.getCpName())) {
            companyView.setText(R.string.unknown_express_compay);
        } else {
            companyView.setText(expressBean.getCpName());
        }
        if (TextUtils.isEmpty(expressBean.getMailNo())) {
            expressNumView.setText(originExpressId);
        } else {
            expressNumView.setText(expressBean.getMailNo());
        }
        if (TextUtils.isEmpty(expressBean.getSource())) {
            detailView.setVisibility(View.GONE);
            sourceView.setVisibility(View.GONE);
        } else {
            sourceView.setText(expressBean.getSource());
        }
        // A single step halves the list's dimension height. Because this runs in onCreate, the new
        // height applies at the first layout pass.
        if (traceDetails.size() == 1) {
            // 如果只有一条物流数据，使recyclerview高度减半
            traceList.getLayoutParams().height = getResources()
                    .getDimensionPixelOffset(R.dimen.scan_express_recycle_view_htight) / 2;
        }
    }

    @Override
    public void onClick(View v) {
        // A detail tap is reported inside openDetail, which knows the chosen target. Copy and
        // contact taps are reported here, before the action runs.
        switch (v.getId()) {
            case R.id.express_copy_layout:
                trackClick("复制", null);
                copyExpressNumber();
                break;
            case R.id.tv_express_detail:
                openDetail();
                break;
            case R.id.tv_express_contact:
                trackClick("联系客服", null);
                dialContact();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the text currently shown in the number view, so it matches whichever of mailNo or the
     * launcher's id was displayed. The toast appears only when the clipboard service is returned.
     */
    private void copyExpressNumber() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(
                CLIPBOARD_SERVICE);
        ClipData clipData = ClipData
                .newPlainText("ExpressNum", expressNumView.getText().toString());
        if (cmb != null) {
            cmb.setPrimaryClip(clipData);
            Toast.makeText(getApplicationContext(), R.string.has_copied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The contact is appended to "tel:" unchanged. The dialer opens only when some app resolves
     * the intent; otherwise nothing happens.
     */
    private void dialContact() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + expressBean.getContact()));
        if (AppUtils.canResolveIntent(this, intent)) {
            startActivity(intent);
        }
    }

    /**
     * Tries targets in the same order that canJumpToDetail checks them: the app pinned to its
     * package, then the hybrid link, then, for the first source only, the H5 link. The hybrid and
     * H5 intents carry no package, so the system picks the handler. source is dereferenced
     * directly. A visible button implies canJumpToDetail matched a known name, so source is
     * non-null.
     */
    private void openDetail() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (source.equalsIgnoreCase("快递100")) {
            if (canLaunch("com.Kingdee.Express", appLink)) {
                intent.setData(Uri.parse(appLink));
                intent.setPackage("com.Kingdee.Express");
                trackClick("查看详情", "com.Kingdee.Express");
                startActivity(intent);
            } else {
                if (isHybridSupported(rpkLink)) {
                    Logger.d("ExpressResultCardActivity", "jump to KD hybird");
                    trackClick("查看详情", "com.application.kuaidi100");
                    intent.setData(Uri.parse(rpkLink));
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(h5Link)) {
                    Logger.d("ExpressResultCardActivity", "jump to H5");
                    trackClick("查看详情", h5Link);
                    intent.setData(Uri.parse(h5Link));
                    startActivity(intent);
                }
            }
        } else if (source.equalsIgnoreCase("京东")) {

            if (canLaunch("com.jingdong.app.mall", appLink)) {
                intent.setData(Uri.parse(appLink));
                intent.setPackage("com.jingdong.app.mall");
                trackClick("查看详情", "com.jingdong.app.mall");
                startActivity(intent);
            } else {
                if (isHybridSupported(rpkLink)) {
                    Logger.d("ExpressResultCardActivity", "jump to JD hybird");
                    intent.setData(Uri.parse(rpkLink));
                    startActivity(intent);
                }
            }
        } else {
            // Any other source only reports the click. The visible button never leads here,
            // because canJumpToDetail returns false for such sources.
            trackClick("查看详情", null);
        }

    }

    /**
     * Must run after bindViews, because it reads the final button visibility. For example, a shown
     * trace, the first known source and both buttons visible give content
     * "ls_in=1&ls_re=0&ae_bn=0".
     */
    private void trackExposure() {
        String sourceName = expressBean.getSource();
        if (!TextUtils.isEmpty(sourceName)) {
            if (sourceName.equalsIgnoreCase("快递100")) {
                informationSource = 0;
            } else if (sourceName.equalsIgnoreCase("京东")) {
                informationSource = 1;
            } else {
                informationSource = 2;
            }
        }

        if (detailView.getVisibility() == View.VISIBLE &&
            contactView.getVisibility() == View.VISIBLE) {
            buttonType = 0;
        } else if (detailView.getVisibility() == View.VISIBLE) {
            buttonType = 1;
        } else if (contactView.getVisibility() == View.VISIBLE) {
            buttonType = 2;
        } else {
            buttonType = 3;
        }
        String exposureEventId = "002|002|28|039";
        StringBuilder exposureParamsBuilder = new StringBuilder();
        exposureParamsBuilder.append("ls_in=")
                .append(showResultFlag)
                .append("&ls_re=")
                .append(informationSource)
                .append("&ae_bn=")
                .append(buttonType);
        DataCollector.getInstance().traceEvent(exposureEventId,
                ReportParams.fromParam(),
                ReportParams.typeParam(fromAlbum),
                ReportParams.gotoParam("7"),
                ReportParams.codeValueParam(originExpressId),
                ReportParams.contentParam(exposureParamsBuilder.toString()));
    }

    /**
     * Appends Jump_link only when a link is given. For example, the copy tap with source code 0
     * sends "information_source=0&botton_name=" followed by the button name.
     */
    private void trackClick(String buttonName, String jumpLink) {
        String eventId = "002|004|01|039";

        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("information_source=")
                .append(informationSource)
                .append("&botton_name=")
                .append(buttonName);
        if (!TextUtils.isEmpty(jumpLink)) {
            paramsBuilder.append("&Jump_link=")
                    .append(jumpLink);
        }

        DataCollector.getInstance().traceEvent(eventId,
                ReportParams.fromParam(),
                ReportParams.pageScanParam("0"),
                ReportParams.typeParam(fromAlbum),
                ReportParams.contentParam(paramsBuilder.toString()));
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation is applied on each finish call, including those from the over-scroll
        // and head-view listeners.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

}
