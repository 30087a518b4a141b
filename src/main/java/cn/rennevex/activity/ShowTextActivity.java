/*
 * Shows a string passed as the "text_content" intent extra and lets the user copy it to the
 * clipboard. The copy button is hidden when that text is null or empty.
 */
package cn.rennevex.activity;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;

public class ShowTextActivity extends BasicActivity {
    /**
     * Key for the intent extra. initView reads the same literal rather than this constant.
     */
    public static final String TEXT_CONGTENT = "text_content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_text);
        initView();
    }

    private void initView() {
        String text_content = getIntent().getStringExtra("text_content");
        final TextView textContent = (TextView) findViewById(R.id.text_content);
        textContent.setText(text_content);
        TextView btnCopy = (TextView) findViewById(R.id.btn_copy);
        if (TextUtils.isEmpty(text_content)) {
            btnCopy.setVisibility(View.GONE);
        }
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the text the TextView currently holds rather than re-reading the extra,
                // then confirms with a long toast.
                cmb.setText(textContent.getText().toString());
                Toast.makeText(ShowTextActivity.this, "复制成功", Toast.LENGTH_LONG).show();
            }
        });
    }
}
