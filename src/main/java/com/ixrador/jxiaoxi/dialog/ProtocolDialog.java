/*
 * Shows a non-cancellable consent dialog whose text embeds two tappable links, to the service
 * agreement and the privacy policy, each opened in OpenWebActivity. The text is built with
 * SpannableFactory, where each foregroundColor and click call styles the segment appended just
 * before it. The cancel and confirm buttons both dismiss the dialog and then report the choice to
 * the optional listener.
 */
package com.ixrador.jxiaoxi.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixrador.jxiaoxi.R;
import com.ixrador.jxiaoxi.activity.OpenWebActivity;
import com.ixrador.jxiaoxi.base.BaseDialog;
import com.ixrador.jxiaoxi.utils.SpannableFactory;

public class ProtocolDialog extends BaseDialog {

    private onDialogListener onDialogListener;

    public ProtocolDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setOnDialogListener(ProtocolDialog.onDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    @Override
    protected int layoutId() {
        return R.layout.dialog_protocol;
    }

    @Override
    protected void onContentViewSet(View view) {
        initView(view);
    }

    private void initView(View view) {
        TextView tvContent = view.findViewById(R.id.tv_content);
        // LinkMovementMethod is needed for the ClickableSpans in the text to receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence resultContent = SpannableFactory
                .create("请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括单不限于向你提供消息推送、内容分享等服务，我们需要收集您的设备信息、地址定位等个人信息。你可阅读").append("《服务协议》")
                .foregroundColor(0xff1E85D4)
                .click(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The URL comes from a string resource, read through the tapped widget's
                        // context.
                        String userServiceProtocol = widget.getContext().getString(R.string.user_service_protocol_url);
                        OpenWebActivity.startSelf(ProtocolDialog.this.getContext(), userServiceProtocol);
                    }
                }).append("和").append("《隐私政策》").foregroundColor(0xff1E85D4).click(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        String privacy = widget.getContext().getString(R.string.privacy_url);
                        OpenWebActivity.startSelf(ProtocolDialog.this.getContext(), privacy);
                    }
                }).append("了解详细信息，如果你同意，请点击“同意”按钮，继续使用。").build();
        tvContent.setText(resultContent);
        // dismiss runs before the callback. With no listener set, the buttons only close the
        // dialog.
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
            if (onDialogListener != null) onDialogListener.onCancel();
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dismiss();
            if (onDialogListener != null) onDialogListener.onConfirm();
        });
    }

    /**
     * Receives which of the two buttons closed the dialog.
     */
    public interface onDialogListener {
        void onCancel();

        void onConfirm();
    }
}
