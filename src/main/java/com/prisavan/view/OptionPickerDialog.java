/*
 * Shows a bottom-anchored dialog with a NumberPicker over a list of items, each displayed as its
 * String.valueOf text. The picker's value is the list index, so confirm reports a position that
 * the caller maps back to its own list. Cancel, a tap outside, and confirm all dismiss the dialog.
 * Only confirm fires the callback, and only when a listener is set and the list is not empty. The
 * width from setWidth is applied in show, so it must be set before show is called.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prisavan.R;

import java.util.List;

/**
 * 底部滚轮单选框（证件类型、考期等）：滚轮选择一项，点“确定”回调选中的位置。
 *
 * @param <T> 选项类型，按 toString() 显示
 */
public class OptionPickerDialog<T> extends Dialog {

    public interface OnItemPickedListener<T> {
        void onItemPicked(int position);
    }

    private final NumberPicker picker;
    private final float density;
    private OnItemPickedListener<T> onItemPickedListener;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;

    public OptionPickerDialog(Context context, List<T> items) {
        super(context, R.style.MyDialogStyle);
        density = context.getResources().getDisplayMetrics().density;
        View view = View.inflate(context, R.layout.dialog_option_picker, null);
        setContentView(view);
        picker = view.findViewById(R.id.option_picker_np);
        TextView cancelView = view.findViewById(R.id.option_picker_cancel_tv);
        TextView confirmView = view.findViewById(R.id.option_picker_confirm_tv);

        // Labels are copied into an array once, so later changes to items are not shown.
        String[] values = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            values[i] = String.valueOf(items.get(i));
        }
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With an empty list the picker keeps its default range and shows no labels. The
        // values.length check on confirm then keeps the callback from firing.
        if (values.length > 0) {
            picker.setMinValue(0);
            picker.setMaxValue(values.length - 1);
            picker.setDisplayedValues(values);
        }

        cancelView.setOnClickListener(v -> dismiss());
        confirmView.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs.
            dismiss();
            if (onItemPickedListener != null && values.length > 0) {
                onItemPickedListener.onItemPicked(picker.getValue());
            }
        });
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** 是否循环滚动 */
    public void setCyclic(boolean cyclic) {
        picker.setWrapSelectorWheel(cyclic);
    }

    public void setCycleEnabled(boolean enabled) {
        setCyclic(enabled);
    }

    /** 初始选中项，超出范围时忽略 */
    public void setSelectedIndex(int index) {
        // The bounds come from the picker, so for a non-empty list only 0 to size - 1 is accepted
        // and anything else keeps the current value.
        if (index >= picker.getMinValue() && index <= picker.getMaxValue()) {
            picker.setValue(index);
        }
    }

    /** 是否显示选中项上下的分隔线 */
    public void setDividerVisible(boolean visible) {
        // At least 1 px when visible; density 2.75 gives 2 px and density 0.75 gives 1 px.
        picker.setSelectionDividerHeight(visible ? Math.max(1, (int) density) : 0);
    }

    public void setLineVisible(boolean visible) {
        setDividerVisible(visible);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setOnItemPickedListener(OnItemPickedListener<T> listener) {
        this.onItemPickedListener = listener;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Applied each time the dialog is shown, after super.show. The width defaults to
            // MATCH_PARENT and the height always wraps its content.
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
