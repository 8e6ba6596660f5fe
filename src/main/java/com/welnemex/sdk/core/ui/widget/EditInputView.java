/*
 * Builds a horizontal row in code: an area-code TextView hidden until asked for, an EditText that
 * takes the remaining width, and an icon ImageView. Attributes from an XML layout are read
 * straight off the AttributeSet in the android namespace, so the hint and input type set on this
 * view reach the inner field. The owner reads and writes the field's text, focuses it, and
 * attaches click listeners to the field or the icon. Enabling or disabling the row passes down to
 * both.
 */
package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input field with an area-code text in front and an icon behind. The layout's android:hint
 * and android:inputType reach the field.
 */
public class EditInputView extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final TextView areaCodeTv;
    private final EditText editText;
    private final ImageView iconIv;

    public interface OnEtClickListener {
        void onClick();
    }

    public EditInputView(Context context) {
        this(context, null);
    }

    public EditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        areaCodeTv = new TextView(context);
        areaCodeTv.setVisibility(GONE);
        editText = new EditText(context);
        editText.setSingleLine(true);
        iconIv = new ImageView(context);
        if (attrs != null) {
            // A hint given as a string resource arrives as its id. A literal hint has no resource
            // id, so the lookup returns 0 and the raw attribute text is used instead.
            int hintRes = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            String hint = hintRes != 0 ? context.getString(hintRes) : attrs.getAttributeValue(ANDROID_NS, "hint");
            editText.setHint(hint);
            // Without an inputType attribute the field falls back to plain text.
            editText.setInputType(attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_CLASS_TEXT));
        }
        addView(areaCodeTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the field take whatever width the area code and icon leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(iconIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnEtViewClickListener(final OnEtClickListener listener) {
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public void setOnEtIconClickListener(final OnEtClickListener listener) {
        iconIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public String getInputText() {
        // Leading and trailing spaces are dropped, so "  abc " comes back as "abc".
        return editText.getText().toString().trim();
    }

    public void setInputText(String text) {
        editText.setText(text);
    }

    public void requestEtFocus() {
        editText.requestFocus();
    }

    /**
     * The area-code text; it shows once a code is set.
     */
    public TextView getEtAreaCodeTv() {
        // Asking for the area-code view makes it visible, whether or not the caller then sets any
        // text.
        areaCodeTv.setVisibility(VISIBLE);
        return areaCodeTv;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        iconIv.setEnabled(enabled);
    }
}
