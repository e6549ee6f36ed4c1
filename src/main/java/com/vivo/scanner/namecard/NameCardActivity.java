/*
 * Displays the fields of a recognised card as one editable row per value under a collapsing
 * header. The fields arrive as a JSON object mapping each field key to a list of values. The
 * parsed map and the row key list are static so that the static adapter and its text watchers can
 * reach them. Edits are written straight back into that map, and copying, creating a contact and
 * saving instance state all serialize that same map. Intent data must be parsed before initViews
 * builds the adapter, and on recreation the saved JSON replaces the intent JSON.
 */
package com.vivo.scanner.namecard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vivo.scanner.R;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.view.SingleModelActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 该类继承自AppCompatActivity。
 *
 * 该界面主要用于显示名片的信息。<br/>
 *
 * 将界面分为顶层的伸缩布局以及和底部的可滚动布局两部分。<br/>
 *
 * 伸缩布局：根据滚动情况，显示或隐藏头部返回图标，调整标题的位置，以及对状态栏背景进行调整：展开时透明，折叠时白色。<br/>
 * 使用AppBarLayout<br/>
 * 伸缩布局中，有两种状态:展开时以及折叠时<br/>
 * 伸缩布局中，主要是调整头部标题的位置，以及返回图标是否显示。<br/>
 *
 * 可滚动布局：该布局可以上下滑动。<br/>
 * 该界面主体，显示名片信息。<br/>
 *
 */
public class NameCardActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    private static final String logTag = NameCardActivity.class.getSimpleName();
    /**
     * 0 means going back starts CaptureActivity and contact creation uses the receive-result
     * action; any other value is passed on as the mode of SingleModelActivity.
     */
    private int entryMode = 0;
    /**
     * True while the collapsed title layout is applied, so onOffsetChanged switches layouts only
     * when the state changes.
     */
    private boolean isTitleCollapsed = false;
    /**
     * The last vertical offset handled; a repeated callback with the same offset does nothing.
     */
    private int lastOffset = 0;
    // 卡片信息：字段键到字段值列表的映射
    private static Map<String, ArrayList<String>> cardInfoMap;
    // 用于显示的，卡片字段键的列表
    private static List<String> fieldKeys = new ArrayList<>();
    /**
     * Optional path from the intent, forwarded to the contact screen only when it is present.
     */
    private String filePath;
    /**
     * Static so that the static reportClick, which adapter rows also call, can read it; true means
     * the image came from the camera.
     */
    private static boolean fromCamera;
    // 本界面解析得到的卡片信息，销毁时只清理属于自己的数据
    private Map<String, ArrayList<String>> ownCardInfoMap;

    AppBarLayout appBarLayout;
    View headerView;
    RelativeLayout toolbar;
    ImageView backButton;
    TextView titleView;
    Button createContactButton;
    Button copyTextButton;
    RecyclerView infoList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_card_activity);
        // loadIntent must run first: it fills the static map and key list that the adapter reads,
        // and it sets fromCamera before the page view event uses it.
        loadIntent();
        initViews();
    }

    private void loadIntent() {
        Intent intent = getIntent();
        fromCamera = intent.getBooleanExtra("from_camera", false);
        entryMode = intent.getIntExtra("mode", 0);
        filePath = intent.getStringExtra("file_path");
        parseCardJson(intent.getStringExtra("json_key"));
        reportPageView();
    }

    private void initViews() {
        appBarLayout = findViewById(R.id.name_card_AppBar);
        headerView = findViewById(R.id.name_card_header);
        toolbar = findViewById(R.id.name_card_toolBar);
        backButton = findViewById(R.id.name_card_back);
        titleView = findViewById(R.id.name_card_title);
        createContactButton = findViewById(R.id.create_contact_button);
        copyTextButton = findViewById(R.id.copy_text_button);
        infoList = findViewById(R.id.name_card_info_list);

        appBarLayout.addOnOffsetChangedListener(this);
        headerView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        createContactButton.setOnClickListener(this);
        copyTextButton.setOnClickListener(this);

        LinearLayoutManager layoutManager= new LinearLayoutManager(this);

        // The adapter is given no data; it reads the static key list and map each time it counts
        // or binds rows.
        CardInfoAdapter adapter = new CardInfoAdapter();
        infoList.setLayoutManager(layoutManager);
        infoList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the header only finishes with a slide animation; it starts no other screen
            // and reports no click.
            case R.id.name_card_header:
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            case R.id.name_card_back:
                navigateBack();
                reportClick("返回");
                break;
            case R.id.create_contact_button:
                // createContact reports its own click before it builds the intent.
                createContact();
                break;
            case R.id.copy_text_button:
                copyCard();
                reportClick("复制");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same route as the back icon and explicitly starts the
        // entry screen, but it sends no click report.
        navigateBack();
    }

    /**
     * 该方法用于响应伸缩布局的伸缩情况，根据滚动情况，显示或隐藏头部返回图标，调整标题位置，以及对状态栏背景进行调整：展开时透明，折叠时白色。
     * @param appBarLayout  AppBarLayout对象
     * @param offset    垂直方向偏移量
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (lastOffset == offset) {
            return;
        }
        lastOffset = offset;

        // 从收起状态过度到展开状态
        if (isTitleCollapsed) {
            // Any offset change while collapsed first restores the expanded layout: back icon
            // hidden, title centred, transparent status bar and keyboard hidden.
            backButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView.setLayoutParams(titleLayoutParams);
            setTransparentStatusBar();
            hideKeyboard();
            isTitleCollapsed = false;
        }

        RelativeLayout.LayoutParams layoutParams;
        // 从展开状态过渡到收起状态
        if (appBarLayout.getTotalScrollRange() == -offset) {
            // Reached only at full collapse: with a total scroll range of 200, offset -200 applies
            // the collapsed layout, and a later -190 reverts it through the block above.
            backButton.setVisibility(View.VISIBLE);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.top_bar_title_margin_left));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleView.setLayoutParams(layoutParams);
            setLightStatusBar();
            isTitleCollapsed = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Android calls this after onCreate has parsed the intent JSON, so the saved JSON, which
        // carries any row edits, replaces it; fromCamera and filePath come only from the intent.
        entryMode = savedInstanceState.getInt("entry_code");
        parseCardJson(savedInstanceState.getString("card_info_json"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Serializes the live map, so edits made through the row watchers survive recreation.
        outState.putString("card_info_json", cardInfoToJson());
        outState.putInt("entry_code", entryMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An instance that parsed later replaces the shared reference, so only the instance whose
        // own map is still current clears the shared data; an older instance finishing leaves
        // newer data intact.
        if (cardInfoMap != null && cardInfoMap == ownCardInfoMap) {
            cardInfoMap.clear();
            fieldKeys.clear();
        }
    }

    private void navigateBack() {
        Intent intent = new Intent();
        // Mode 0 starts CaptureActivity marked as an inner launch; other modes return to
        // SingleModelActivity with CLEAR_TOP, so an instance already in the task is brought
        // forward rather than stacked.
        if (entryMode == 0) {
            intent.setClass(this, CaptureActivity.class);
            intent.putExtra("inner_intent", true);
            startActivity(intent);
        } else {
            intent.setClass(this, SingleModelActivity.class);
            intent.putExtra("mode", entryMode);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 101);
        }
        finish();

        ReportParams.reportTextEvent(108,"2");
    }

    private void createContact() {
        Logger.debug(logTag, "create new contact");
        // The click is reported before the intent is resolved, so it is counted even when no app
        // handles the intent.
        reportClick("新建联系人&Jump_link=com.android.contacts");

        Intent intent = new Intent();
        if (entryMode == 0) {
            intent.setAction("vivo.contacts.receive_result");
        } else {
            intent.setAction("com.android.contacts.action.LIST_ALL_CONTACTS");
        }
        // Built from the live map, so the contact screen receives any edits made in the rows.
        intent.putExtra("json_key", cardInfoToJson());
        if (filePath != null) {
            intent.putExtra("file_path", filePath);
        }
        intent.putExtra("come_from", fromCamera ? "fromcamera" : "fromalbum");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // When no activity resolves the intent, nothing starts and no message is shown.
        if (AppUtils.canResolveIntent(this, intent)){
            startActivity(intent);
        }
    }

    private void copyCard() {
        Logger.debug(logTag, "copy name card");
        ClipData clip = ClipData.newPlainText("Label", buildCardText());

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The toast appears only when the clipboard service was obtained.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), getString(R.string.success_to_copy), Toast.LENGTH_SHORT).show();
        }
    }

    private String buildCardText() {
        // A null map copies an empty string.
        if(cardInfoMap == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each value gets its own line under the field label; for example,
        // {"cell_phone":["111","222"]} yields two lines, each made of the phone label, " : " and
        // one number.
        for(String fieldKey : cardInfoMap.keySet()) {
            int labelId = NameCardInfo.getLabelResId(fieldKey);
            // 未知字段没有对应的资源，直接使用字段键
            String label = labelId != 0 ? getResources().getString(labelId) : fieldKey;
            ArrayList<String> valueInfoList = cardInfoMap.get(fieldKey);
            sb.append(label + " : " +valueInfoList.get(0) + "\n");
            for(int i = 1; i < valueInfoList.size(); i++) {
                sb.append(label + " : " + valueInfoList.get(i) + "\n");
            }
        }
        return sb.toString();
    }

    private void parseCardJson(String cardInfoJson) {
        Gson gson = new Gson();
        try {
            // Gson returns null for a null string, so a missing extra produces a null map.
            cardInfoMap = gson.fromJson(cardInfoJson, new TypeToken<Map<String, List<String>>>(){}.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Recorded so onDestroy can tell whether the shared map still belongs to this instance.
        ownCardInfoMap = cardInfoMap;
        if(cardInfoMap != null) {
            // 重新解析时先清空旧的字段键，避免重复显示
            fieldKeys.clear();
            // Each value after the first gets a synthetic row key; for example, "fax" with three
            // values gives fax, fax&&1 and fax&&2, and bindHolder splits these back into a key and
            // an index.
            for(String fieldKey : cardInfoMap.keySet()) {
                ArrayList<String> dataList = cardInfoMap.get(fieldKey);
                fieldKeys.add(fieldKey);
                for(int i = 1; i < dataList.size(); i++) {
                    fieldKeys.add(fieldKey + "&&" + i);
                }
            }
        }
    }

    private String cardInfoToJson() {
        Gson gson = new Gson();
        String json = "{}";
        try {
            // A null map serializes to the JSON literal null, which parseCardJson reads back as a
            // null map; the {} default is returned only if serialization throws.
            json = gson.toJson(cardInfoMap);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        // Only a focused view attached to a window can supply the token needed to hide the
        // keyboard.
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 功能说明:  白色停留状态栏上的字体颜色改为黑色
     */
    private void setLightStatusBar() {
        Window window = getWindow();
        View decor = window.getDecorView();
        // Replaces all system UI flags with the light status bar flag alone, which gives dark
        // status icons.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The window must draw system bar backgrounds for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white, null));
    }

    /**
     * 功能说明:  状态栏背景改为透明，字体颜色为黑色
     */
    private void setTransparentStatusBar() {
        Window window = getWindow();
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Same flags as setLightStatusBar; only the colour differs.
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Static, so it holds no activity reference: it counts rows from the static key list, binds
     * values from the static map, and casts the raw holders to CardInfoHolder.
     */
    static class CardInfoAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((CardInfoHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @NonNull
        public CardInfoHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(R.layout.name_card_info, parent, false);
            return new CardInfoHolder(itemView);
        }

        public void bindHolder(@NonNull CardInfoHolder holder, int position) {
            // Splits a synthetic key such as cell_phone&&1 into the map key cell_phone and value
            // index 1; plain keys use index 0.
            String fieldKey = fieldKeys.get(position);
            int valueInfoIndex = 0;
            if(fieldKey.contains("&&")) {
                String[] strings = fieldKey.split("&&");
                fieldKey = strings[0];
                valueInfoIndex = Integer.valueOf(strings[1]);
            }

            // Known keys show their resource label, and unknown keys show the raw key.
            int labelId = NameCardInfo.getLabelResId(fieldKey);
            if(labelId != 0) {
                holder.keyView.setText(labelId);
            } else {
                holder.keyView.setText(fieldKey);
            }
            // A recycled row drops the watcher of the field it showed before, so the new text is
            // not written into that field.
            holder.valueView.removeTextChangedListener(holder.watcher);
            holder.valueView.setText(cardInfoMap.get(fieldKey).get(valueInfoIndex));
            // The new watcher is bound to this row's position and attached after setText, so
            // binding does not write back; keeping it in the holder lets the next bind remove it.
            holder.valueView.addTextChangedListener(holder.watcher = new CardInfoAdapter.ValueTextWatcher(position));
            holder.valueView.setOnClickListener(view -> reportClick("文本编辑框"));
        }

        @Override
        public int getItemCount() {
            return fieldKeys.size();
        }

        static class CardInfoHolder extends RecyclerView.ViewHolder {
            TextView keyView;
            EditText valueView;
            /**
             * The watcher currently attached to valueView, kept so that a rebind can detach it.
             */
            ValueTextWatcher watcher;

            CardInfoHolder(@NonNull View itemView) {
                super(itemView);
                keyView = itemView.findViewById(R.id.card_info_key);
                valueView = itemView.findViewById(R.id.card_info_value);
            }
        }

        static class ValueTextWatcher implements TextWatcher {
            /**
             * Row position captured at bind time and looked up in the static key list on every
             * edit.
             */
            private int position;

            public ValueTextWatcher(int position) {
                this.position = position;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Decodes the key the same way bindHolder does, then writes the edited text into
                // the map's list in place, so later copy, contact and save steps see the edit.
                String fieldKey = fieldKeys.get(position);
                int valueInfoIndex = 0;
                if (fieldKey.contains("&&")) {
                    String[] strings = fieldKey.split("&&");
                    fieldKey = strings[0];
                    valueInfoIndex = Integer.valueOf(strings[1]);
                }
                ArrayList<String> valueInfo = cardInfoMap.get(fieldKey);
                String newValue = s.toString();
                // Unchanged text leaves the list untouched.
                if (!newValue.equals(valueInfo.get(valueInfoIndex))) {
                    valueInfo.set(valueInfoIndex, newValue);
                }
            }
        }
    }

    private void reportPageView() {
        // typeParam receives the negation of fromCamera, so it is true for album launches.
        DataCollector.getInstance().traceEvent("022|001|28|039", ReportParams.fromParam(), ReportParams.typeParam(!fromCamera), ReportParams.rtNdParam("2"));
    }

    /**
     * Static so that the adapter's row click lambda can call it; each click carries the same page
     * and source type parameters, with the button name as content.
     */
    private static void reportClick(String content){
        DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(),
                ReportParams.pageScanParam("7"), ReportParams.typeParam(!fromCamera), ReportParams.contentParam("botton_name=" + content));
    }
}
