/*
 * Shows a card telling the user that nothing was recognized. The title and description depend on
 * whether the lamp is supported and on the "isDashboard" extra. After the first layout, half the
 * card's height is handed to the OverScrollLayout. Scrolling to the bottom or tapping the
 * background simply closes the screen. The try button instead goes through onBackPressed, which
 * reopens CaptureActivity with the inner_intent flag and reports an event.
 */
package com.vivo.scanner.object;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.scanner.R;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.widget.OverScrollLayout;

public class NoResultActivity extends Activity {
    private OverScrollLayout scrollLayout;
    private ViewGroup cardLayout;
    private Button tryButton;
    private View backgroundView;
    private TextView titleView;
    private TextView descriptionView;
    private boolean fromDashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_no_results_layout);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // Must be read before bindViews, because bindViews uses it to choose the texts.
        fromDashboard = getIntent().getBooleanExtra("isDashboard", false);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        scrollLayout = (OverScrollLayout) findViewById(R.id.root_layout);
        cardLayout = (ViewGroup) findViewById(R.id.card_layout);
        tryButton = (Button) findViewById(R.id.common_try_button);
        backgroundView = findViewById(R.id.backgroud_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        descriptionView = (TextView) findViewById(R.id.title_one_tv);
        // Without lamp support the description gets the no-result explanation; it may still be
        // replaced just below.
        if (!AppUtils.isLampSupported()) {
            descriptionView.setText(R.string.explain_text_no_result);
        }
        // This runs after the lamp check, so a dashboard launch overrides the description whatever
        // the lamp support.
        if (fromDashboard) {
            titleView.setText(R.string.notice);
            descriptionView.setText(R.string.no_result_dashboard);
        }
        cardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the height is applied once, on the first
                // layout, when the card has a real height instead of 0.
                cardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int containerHeight = cardLayout.getHeight();
                // Integer half of the measured card, e.g. a 801px card gives 400.
                scrollLayout.setViewHeight(containerHeight / 2);
            }
        });
    }

    private void bindListeners() {
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the back handling so the button returns to the camera instead of only
                // closing.
                onBackPressed();
            }
        });
        scrollLayout.setOnScrollToBottomListener(new OverScrollLayout.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                // A plain finish, so unlike the back path it neither reopens CaptureActivity nor
                // reports.
                finish();
            }
        });
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Starts CaptureActivity with inner_intent set to true, then closes this screen.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("inner_intent", true);
        startActivity(intent);
        finish();
        // Reports with the same 107 that RecognizeObjectFragment returns as its model id.
        ReportParams.reportTextEvent(107, "2");
    }
}
