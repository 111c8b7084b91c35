/*
 * Builds the privacy screen in code, with no layout resource: scrolling text fills the height
 * above a row of two equal buttons. Each button sets its result and finishes, so the caller reads
 * the choice from the result code in its activity-result callback.
 */
package ad.activity;

import ad.Config;
import ad.Util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the privacy text (lang "privacy"). Accept answers result 1; Decline, like back, answers
 * RESULT_CANCELED.
 */
public class PrivacyActivity extends Activity {

    /**
     * Each button gets zero width and weight 1, so the row splits evenly whatever the label
     * lengths.
     */
    private void addButton(LinearLayout parent, String label, final int result)
    {
        final Button button = new Button(this);

        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                setResult(result);
                finish();
            }
        });
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why content is
        // set last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final int          padding = Util.dpiToPixels(this, 16);
        final LinearLayout root    = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        final ScrollView scroll = new ScrollView(this);
        final TextView   text   = new TextView(this);
        text.setTextColor(Color.rgb(33, 33, 33));
        text.setTextSize(16);
        // The text comes from the config's lang section for the device language. A missing key
        // gives null, which leaves the view empty.
        text.setText(Config.lang("privacy"));
        scroll.addView(text);
        // Zero height with weight 1 lets the scroll view take all the height the buttons leave, so
        // the buttons stay on screen under long text.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        final LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        addButton(buttons, "Decline", RESULT_CANCELED);
        // 1 differs from both RESULT_CANCELED (0) and RESULT_OK (-1), so callers must test for 1
        // itself.
        addButton(buttons, "Accept", 1);
        root.addView(buttons);
        setContentView(root);
    }
}
